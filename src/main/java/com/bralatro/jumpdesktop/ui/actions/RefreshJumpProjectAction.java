package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMessageUtils;
import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jumpdesktop.platform.core.JumpPlatform;
import com.bralatro.jumpdesktop.platform.core.JumpPlatformFactory;
import com.bralatro.jumpdesktop.platform.core.input.JumpProjectManager;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpWorkspace;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.JumpSyncUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Display;

/**
 * Refreshes the Eclipse project of the selected Jump Project and, once that
 * is done, reopens the Jump Project model and links it with the Eclipse
 * project again.
 */
public class RefreshJumpProjectAction
	extends AbstractJumpProjectAction
{

	@Override
	public void run(IAction action) {
		// the model held in memory is dropped first, so that the refresh's sync reads the files on disk
		// instead of saving it over them
		JumpDesktopUIPlugin.removeJumpProject(_jumpEclipseProject);
		Job job = runRefreshEclipseProjectJob(true);

		// the project contents will be refreshed only after it has been created
		job.addJobChangeListener(
				new JumpProjectModelRefresher());
	}

	/**
	 * Job listener that reopens the Jump Project model when the Eclipse refresh job finishes,
	 * whatever the job's result.
	 */
	private class JumpProjectModelRefresher
		extends JobChangeAdapter
	{
		private IProject _project;
		private File _projectRoot;
		public JumpProjectModelRefresher()
		{
			// The project and its root folder are captured when the listener is created, so later
			// changes to _jumpEclipseProject do not change which project gets reopened.
			_project = _jumpEclipseProject;
			_projectRoot = WorkspaceUtils.getIoFile(_project);
		}

		public void done(IJobChangeEvent event) {
			super.done(event);

			// done runs on the job's thread. syncExec moves the model work onto the UI thread,
			// which handleException needs for its dialog, and blocks until that work completes.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					try {
						// Nothing is reopened if the refresh left no project.
						if (_project == null || !_project.exists())
							return;

						// A new Jump workspace is built from the workspace root location on every
						// refresh.
						IJumpWorkspace workspace =
								JumpPlatformFactory.createNewWorkspace(
										ResourcesPlugin.getWorkspace()
											.getRoot().getLocation().toFile());
						IJumpProject jumpProject =
							JumpProjectManager.getInstance(
									JumpDevicesUIPlugin.getCacheManager())
									.openJumpProject(
											JumpPlatform.getDefault(),
											workspace, _projectRoot);

						// link jump project with eclipse project
						JumpUtils.setRelatedJumpEntity(_project, jumpProject);

						JumpSyncUtils.syncProjectProperties(_project);
					} catch (Exception e) {
						// Failures are printed, shown to the user and logged, and never reach the
						// job.
						e.printStackTrace();
						handleException(e);
					}
				}
			});
		}
	}

	/**
	 * Opens the error dialog and writes e to the bundle's error log with the localized message.
	 */
	protected void handleException(Exception e)
	{
		AbstractJumpCommonUIPlugin plugin = JumpDesktopUIPlugin.getDefault();
		JumpCommonUIMessageUtils.openError(plugin,
				RefreshJumpProjectAction.class,
				"refreshJumpProject.error");
		AbstractJumpCommonUIPlugin.printToErrorLog(plugin.getBundle(), e, 
				plugin.getResourceBundleString(RefreshJumpProjectAction.class,
						"refreshJumpProject.error.message"));
	}
}
