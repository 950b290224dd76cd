/*
 * Copies the target editor's tree selection to the clipboard as node data and tells the paste
 * action which mode to use; subclasses change only that mode.
 */
package com.bralatro.jumpdesktop.ui.dnd;

import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;

public class CopyNodeAction extends BaseDNDAction {
	private PasteNodeAction _pasteAction;
	
	public CopyNodeAction(PasteNodeAction pasteAction, Clipboard clipboard) {
		super(clipboard);
		_pasteAction = pasteAction;
	}
	
	
	@Override
	public void run() {
		TargetEditor activeEditor = getActiveEditor();
		if (activeEditor == null) return;
		IStructuredSelection sel = getStructuredSelection(activeEditor.getTreePart()
				.getTreeViewer());
		// A selection that mixes element classes is refused, so one copy only ever holds elements
		// of a single class.
		if (sel != null && !sel.isEmpty() && !differentTypes(sel) && _clipboard != null) {
			List<?> items = sel.toList();
			Object[] data = items.toArray();
			// The array is wrapped once more because the clipboard pairs each content object with
			// one transfer; NodeTransfer serialises the inner array.
			_clipboard.setContents(new Object[] { data }, new Transfer[] { NodeTransfer
				.getInstance() });
			// The paste mode changes only with the clipboard's contents.
			_pasteAction.setMode(getMode());
		}

	}
	
	protected PasteNodeAction.ClipboardMode getMode() {
		return PasteNodeAction.ClipboardMode.COPY;
	}
	
	private boolean differentTypes(IStructuredSelection selection) {
		// Only reached with a non-empty selection, so the first element exists; every element must
		// have exactly its runtime class, and a subclass counts as different.
		Class<?> type = selection.getFirstElement().getClass();
		for (Iterator<?> it = selection.toList().iterator(); it.hasNext();) {
			Object item = it.next();
			if (!item.getClass().equals(type))
				return true;
		}
		return false;
	}	
	
	
}
