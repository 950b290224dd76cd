/*
 * Works like copy, but marks the clipboard contents so that a later paste uses cut mode.
 */
package com.bralatro.jumpdesktop.ui.dnd;

import org.eclipse.swt.dnd.Clipboard;

public class CutNodeAction extends CopyNodeAction {
	public CutNodeAction(PasteNodeAction pasteAction, Clipboard clipboard) {
		super(pasteAction, clipboard);
	}
	
	@Override
	protected PasteNodeAction.ClipboardMode getMode() {
		return PasteNodeAction.ClipboardMode.CUT;
	}	
}
