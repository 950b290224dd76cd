/* Missing own class of the plug-in: access to the active workbench page and shell. */
package com.bralatro.jumpdesktop.ui.utils;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractJumpProjectPlugin {
	public static IWorkbenchPage getActiveWorkbenchPage() {
		// Returns null when there is no active window, as when called outside the UI thread.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Null under the same conditions, so callers opening dialogs must check it.
		return window == null ? null : window.getShell();
	}
}
