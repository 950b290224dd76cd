/*
 * Editor action delegate that tracks the current TargetEditor and the single JumpletNode selected
 * in it. run reads the id of the selected jumplet.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class RemoveJumpletFromRepository implements IEditorActionDelegate {

    protected TargetEditor targetEditor;
    protected JumpletNode jumpletNode;

    @Override
    public void setActiveEditor(IAction action, IEditorPart targetEditorPart) {
	try {
	    // With no editor part given, the active workbench page's editor is used. If that editor is
	    // not a TargetEditor the cast fails, and targetEditor keeps its previous value.
	    if (targetEditorPart == null
		    && JumpDesktopUIPlugin.getActiveWorkbenchPage() != null) {
		this.targetEditor = (TargetEditor) JumpDesktopUIPlugin
			.getActiveWorkbenchPage().getActiveEditor();
	    } else
		this.targetEditor = (TargetEditor) targetEditorPart;

	} catch (ClassCastException cce) {
	}
    }

    @Override
    public void run(IAction action) {

	jumpletNode.getJumplet().getId();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
	setActiveEditor(action, null);

	if (selection instanceof IStructuredSelection) {
	    IStructuredSelection currSelection = IStructuredSelection.class
		    .cast(selection);
	    // Only a single selected JumpletNode is stored, and any other selection leaves jumpletNode
	    // unchanged.
	    if (currSelection.size() == 1) {
		Object o = currSelection.getFirstElement();
		if (o instanceof JumpletNode) {
		    jumpletNode = (JumpletNode) o;
		    return;
		}
	    }
	}
    }

}
