/*
 * Workbench-window action that opens a page in a browser supplied by the workbench browser
 * support. run takes the browser title from a resource string keyed by the concrete class and the
 * URL from the plugin preference whose name the subclass supplies.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.IWebBrowser;

public abstract class AbstractOpenWebBrowserAction implements IWorkbenchWindowActionDelegate {
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		openBrowser(getBrowserTitle(), getPrefName());
	}
	
	protected String getBrowserTitle() {
		// getClass() is the runtime subclass, so each subclass looks up its own browser_title
		// string.
		return JumpDesktopUIPlugin.getResourceString(getClass(), "browser_title");
	}
	
	/**
	 * Returns a preference key rather than a URL; openBrowser reads the URL stored under that key.
	 */
	protected abstract String getPrefName();
	
	
	private static void openBrowser(String title, String url) {
		IWebBrowser webBrowser;
		try {
			webBrowser = JumpDesktopUIPlugin.getWorkbenchBrowserSupport().createBrowser(title); //$NON-NLS-1$
			// A stored value that is not a valid URL throws MalformedURLException, which is only
			// printed, whereas a PartInitException is reported to the user through MessageUtils.
			webBrowser.openURL(new URL(JumpDesktopUIPlugin.getDefault().getPreferenceStore().getString(url)));
		} catch (PartInitException e) {
			MessageUtils.openError(AbstractOpenWebBrowserAction.class, "error", e);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

}
