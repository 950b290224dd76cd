/*
 * Menu action that deletes jumplet dependencies through the active dependencies page; it tracks
 * that page from the active part and ignores selection changes.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.EditJumpletDependenciesPage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class DeleteJumpletDependencyAction implements IObjectActionDelegate {
	EditJumpletDependenciesPage page;

	public DeleteJumpletDependencyAction() {
	}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		if (targetPart instanceof EditJumpletDependenciesPage) {
			page = (EditJumpletDependenciesPage) targetPart;
		} else page = null;
	}

	public void run(IAction action) {
		// Does nothing when the active part was not a dependencies page, because setActivePart
		// leaves page null in that case.
		if (page !=null) page.deleteDependencies();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
