/*
 * Loads or creates the weaved source project for one folder as a single workspace operation. The
 * folder is fixed in the constructor. Run loads the existing project if the folder already holds a
 * project descriptor, otherwise it creates a new one, and passes the progress monitor through
 * either way. Checked failures from either path are rethrown as CoreException, so the workspace
 * runner sees a single exception type.
 */
package com.bralatro.jumpdesktop.ui.utils.target;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectDescriptionException;
import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectOpenException;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import java.io.FileNotFoundException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CreateWeavedSourceProjectWorkspaceRunnable implements IWorkspaceRunnable {

	private IFolder _weavedSourceFolder;

	public CreateWeavedSourceProjectWorkspaceRunnable(final IFolder weavedSourceFolder) {
		_weavedSourceFolder = weavedSourceFolder;
	}

	public void run(final IProgressMonitor monitor) throws CoreException {
		try {
			// findMember returns null when no resource exists at the descriptor path, and that
			// null result is what selects creation over loading.
			if (_weavedSourceFolder.findMember(IJumpCommonUIMainConstants.PROJECT_DESCRIPTOR_PATH) != null) {
				JumpTargetWeavedSourceUtils.loadWeavedSourceProject(_weavedSourceFolder, monitor);
			} else {
				JumpTargetWeavedSourceUtils.createNewWeavedSourceProject(_weavedSourceFolder, monitor);
			}
		} catch (JumpProjectOpenException e) {
			// Each status carries WARNING severity, IStatus.ERROR as its code, the plugin id and
			// the exception's localized message, with the exception itself as cause. All four
			// handlers build the same kind of status.
			throw new CoreException(new Status(IStatus.WARNING, JumpDesktopUIPlugin.getDefault().getId(), IStatus.ERROR, e.getLocalizedMessage(),
					e));
		} catch (FileNotFoundException e) {
			throw new CoreException(new Status(IStatus.WARNING, JumpDesktopUIPlugin.getDefault().getId(), IStatus.ERROR, e.getLocalizedMessage(),
					e));
		} catch (JumpProjectDescriptionException e) {
			throw new CoreException(new Status(IStatus.WARNING, JumpDesktopUIPlugin.getDefault().getId(), IStatus.ERROR, e.getLocalizedMessage(),
					e));
		} catch (JddUiException e) {
			throw new CoreException(new Status(IStatus.WARNING, JumpDesktopUIPlugin.getDefault().getId(), IStatus.ERROR, e.getLocalizedMessage(),
					e));
		}
	}

}
