/* Stand-in for the maker's Eclipse helper plug-in (com.bralatro.eclipse.core.util): clipboard helper. */
package com.bralatro.eclipse.core.util;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

public class ClipboardUtils {
	/** Puts text on the system clipboard. */
	public static void copyTo(Display display, String text) {
		Clipboard clipboard = new Clipboard(display);
		try {
			clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		}
		finally {
			clipboard.dispose();
		}
	}
}
