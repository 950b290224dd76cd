/*
 * Base for clipboard actions on the target editor's tree: it holds the shared clipboard, finds the
 * active editor and reads the viewer selection in a form that subclasses can iterate.
 */
package com.bralatro.jumpdesktop.ui.dnd;

import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.ui.IEditorPart;

public abstract class BaseDNDAction extends Action {
	protected Clipboard _clipboard;
	
	public BaseDNDAction(Clipboard clipboard) {
		_clipboard = clipboard;
		setEnabled(true);
	}

	/**
	 * Returns null when the active editor is not a TargetEditor, so callers must stop in that
	 * case.
	 */
	protected TargetEditor getActiveEditor() {
		IEditorPart rc = JumpDesktopUIPlugin.getActiveWorkbenchPage().getActiveEditor();
		if (rc instanceof TargetEditor) {
			return (TargetEditor)rc;
		}
		return null;
	}
	
	protected IStructuredSelection getStructuredSelection(ISelectionProvider provider) {
		ISelection selection = provider.getSelection();
		if (selection instanceof IStructuredSelection) {
			return (IStructuredSelection)selection;
		}
		// A selection that is not structured becomes an empty one, so callers get an empty
		// selection rather than null.
		return new StructuredSelection();		
	}
	

}
