package com.bralatro.jumpdesktop.ui.wizards.newproject.actions;

import com.bralatro.jumpdesktop.ui.views.JumpExplorerNodes;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;

/**
 * Action delegate that launches the new Jump project wizard for a project
 * selected in the associated Jump Explorer. The action is enabled only when
 * the Jump Explorer holds Jump applications and a project is selected.
 *
 */
public class AssociateWithJumpApplcationWizardAction extends RunNewJumpProjectWizardAction {
	
	/**
	 * Selection changed event - disables the action when the Jump Explorer has no
	 * applications or the application group is selected, and enables it when
	 * a project is selected.
	 */
	public void selectionChanged (IAction action, ISelection selection) {
		// jumpExplorer is set only when the delegate is initialised from a Jump Explorer view.
		// Without it, or with no applications, the action stays off, and _shouldBeEnabled is
		// cleared so a later devicesInitialized does not switch it back on.
		if (jumpExplorer == null
				|| jumpExplorer.getApplications() == null
				|| jumpExplorer.getApplications().length == 0) {
			action.setEnabled (false);
			_shouldBeEnabled = false;
			return;
		}
		if (selection instanceof ITreeSelection) {
			TreePath paths[] = ITreeSelection.class.cast (selection).getPaths();
			if (paths.length == 1
					&& paths[0].getFirstSegment() instanceof JumpExplorerNodes.ApplicationGroup) {
				action.setEnabled (false);
				_shouldBeEnabled = false;
			}
			Object selectedElement = ITreeSelection.class.cast (selection).getFirstElement();
			IProject selectedProject = null;
			if (selectedElement instanceof IProject) {
				selectedProject = (IProject) selectedElement;
			} else if (selectedElement instanceof IJavaProject) {
				selectedProject = IJavaProject.class.cast (selectedElement).getProject();
			}
			// Enabling waits on the device cache: _shouldBeEnabled records the wish, and
			// devicesInitialized applies it if devices are not ready yet.
			if (selectedProject != null) {
				// run passes this name to the wizard as the reference project.
				referenceProjectName = selectedProject.getName();
				_shouldBeEnabled = true;
				action.setEnabled (_devicesReady);
			}
		}
	}
	
}
