/*
 * Opens a web page whose address is stored in the plug-in preference store, in a workbench
 * browser, as a window menu action. The URL is read on every run, so a changed preference applies
 * on the next click; init, selection and dispose do nothing.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;

import java.net.URL;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.browser.IWebBrowser;

public class OpenDeviceAnywhereAction implements IWorkbenchWindowActionDelegate {

	
    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    @Override
    public void run(IAction action) {
        try {
            // The browser is created under a fixed id, so repeated runs can reuse the same
            // browser.
            IWebBrowser webBrowser = JumpDesktopUIPlugin.getWorkbenchBrowserSupport()
                    .createBrowser("KnowledgeBase");
            webBrowser.openURL(new URL(JumpDesktopUIPlugin.getDefault().getPreferenceStore().getString("jump.deviceAnywhere.url.name")));
        } catch(Throwable t) {
        	// A failure in browser creation or URL parsing is shown as an error dialog instead of
        	// propagating.
        	MessageUtils.openError(this.getClass(), "error", t);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    @Override
    public void dispose() {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    @Override
    public void init(IWorkbenchWindow window) {
    }

}
