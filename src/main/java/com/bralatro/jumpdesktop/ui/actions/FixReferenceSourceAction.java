/*
 * Repairs a Jump version folder whose reference source cannot be resolved by letting the user pick
 * a non-Jump workspace project as that source. selectionChanged enables the action and keeps the
 * folder in two cases. Either the folder has no related Jump entity even after its project
 * properties are re-synced, or its reference version names a project missing from the workspace.
 * run then points the folder's reference version at the chosen project's location and name.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.JumpSyncUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.dialogs.ListDialog;

public class FixReferenceSourceAction implements IViewActionDelegate, IJumpCommonUIMainConstants {

	IFolder folder;

	public FixReferenceSourceAction() {
	}

	public void run(IAction action) {
		ListDialog ld = new ListDialog(JumpDesktopUIPlugin.getActiveWorkbenchShell());
		ld.setInput(WorkspaceUtils.getVisibleNonJumpProjectNames(null));
		ld.setContentProvider(new ArrayContentProvider());
		ld.setLabelProvider(new LabelProvider());
		ld.setMessage(JumpDesktopUIPlugin.getResourceString(this, "selectOneProjectAsReferenceSource.message"));
		ld.setTitle(JumpDesktopUIPlugin.getResourceString(this, "selectOneProjectAsReferenceSource.title"));
		if (ld.open() != Window.OK) return;
		// Only the first chosen name is used.
		IProject project = WorkspaceUtils.findProject((String) ld.getResult()[0]);
		try {
			// The reference version is looked up from the folder's own project, not from the
			// chosen project.
			IJumpProject jumpProject = JumpDesktopUIPlugin.getJumpProject(folder.getProject());
			IReferenceVersion refVer = WorkspaceUtils.findReferenceVersion(jumpProject, folder);
			refVer.getReferenceSource().setReferenceSourceRootDirectory(project.getLocation().toFile());
			refVer.getReferenceSource().setId(project.getName());
			// Resets the folder's unresolved-project warned flag to FALSE once a source is set.
			folder.setSessionProperty(SPK_UNRESOLVED_PROJECT_WARNED, Boolean.FALSE);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JumpSyncUtils.syncWorkspaceJddProjectsSessionProperties(false);
			JumpDesktopUIPlugin.refreshJumpExplorer();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object object = IStructuredSelection.class.cast(selection).getFirstElement();
			if (WorkspaceUtils.isJumpVersionFolder(object)) {
				IFolder res = IFolder.class.cast(object);
				try {
					Object refVerCandidate = JumpUtils.getRelatedJumpEntity(res);
					if (refVerCandidate == null) {
						// Re-sync the project properties and look again
						JumpSyncUtils.syncProjectProperties(res.getProject());
						refVerCandidate = JumpUtils.getRelatedJumpEntity(res);
						if (refVerCandidate == null) {
							action.setEnabled(true);
							this.folder = res;
							return;
						}
					}
					if (refVerCandidate instanceof IReferenceVersion) {
						String projectName = IReferenceVersion.class.cast(refVerCandidate).getReferenceSource().getId();
						if (WorkspaceUtils.findProject(projectName) == null) {
							action.setEnabled(true);
							this.folder = res;
							return;
						}
					}
				} catch (Exception e) { } // Failures fall through to disabling the action
			}
		}
		// Every selection that does not qualify ends here, so folder is null whenever the action
		// is disabled.
		action.setEnabled(false);
		this.folder = null;
	}

	public void init(IViewPart view) {
	}
}
