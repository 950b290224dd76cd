/*
 * Enables a related-targets action only for a project whose session property maps it to a
 * non-empty collection of target paths, and opens a JumpMembersChangedDialog for that project when
 * run. selectionChanged gets the project from an IProject or IJavaProject selection and keeps it
 * in the project field, which run reads. Any other outcome clears the field and disables the
 * action, so run then does nothing.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.ui.listeners.workspace.JumpMembersChangedDialog;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class DisplayRelatedTargetsAction implements IViewActionDelegate, IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	IProject project;

	public DisplayRelatedTargetsAction() {
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void run(IAction action) {
		if (project == null) return;
		new JumpMembersChangedDialog(project, false).open();
	}

	public void selectionChanged(IAction action, ISelection sel) {
		if (!(sel instanceof IStructuredSelection)) return;
		
		Object selection=IStructuredSelection.class.cast(sel).getFirstElement();
		// A Java project selection is reduced to its underlying workspace project, so both kinds
		// share the session-property lookup below.
		if (selection instanceof IProject) project = (IProject) selection;
		else if (selection instanceof IJavaProject) project = IJavaProject.class.cast(selection).getProject();
		else { 
			project = null; 
			action.setEnabled(false);
			return; 
		}
			
		try {
			@SuppressWarnings("unchecked")
			Collection<IPath> projectToTargets = (Collection<IPath>)
				project.getSessionProperty(IJumpCommonUIMainConstants.SPK_PROJECT_TO_TARGET);
			if (projectToTargets != null &&	projectToTargets.size() > 0) {				
				action.setEnabled(true);
				return;
			}
		} catch (Exception e) {}
		project = null;
		action.setEnabled(false);
	}

	public void init(IViewPart view) {		
	}

	public void dispose() {		
	}

	public void init(IWorkbenchWindow window) {		
	}
}
