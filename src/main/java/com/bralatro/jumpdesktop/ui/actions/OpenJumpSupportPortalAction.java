/*
 * Opens the support site in a workbench browser. run passes a title and a preference key to the
 * static two-argument openBrowser, which reads the URL stored under that key and hands it to the
 * three-argument overload. That overload parses the URL, creates a browser using the title as its
 * name, title and tooltip, and opens the page; any failure is shown in an error dialog. Both
 * overloads are static, so other code can open a page without an instance.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;

import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.browser.IWebBrowser;

/**
 * Opens the Support Portal site.
 */
public class OpenJumpSupportPortalAction extends AbstractOpenWebBrowserAction {
	
	// Path to the local portal redirection page.
	private static final String PORTAL_REDIRECT_HTML = "welcome//content//portal_redirect.html"; //$NON-NLS-1$
	
	/* (non-Javadoc)
	 * @see com.bralatro.jumpdesktop.ui.actions.AbstractOpenWebBrowserAction#run(org.eclipse.jface.action.IAction)
	 */
	@Override
	public void run(IAction action) {
		openBrowser(getBrowserTitle(), getPrefName());
	}
	
	@Override
	protected String getPrefName() {
		// Preference key whose value holds the support site address; it is read again on each run.
		return "jump.support.url.name";
	}
	
	private static String getPortalParams(String redirect) {
		String username = ServicePreferencePlugin.getServicePreference().getUsername();
		String org = ServicePreferencePlugin.getServicePreference().getOrganization();
		String password = ServicePreferencePlugin.getServicePreference().getPassword();
		StringBuffer buf = new StringBuffer();
		try
		{
			buf.append("?password=");
			buf.append(URLEncoder.encode(password, "UTF-8"));
			buf.append("&username=");
			buf.append(URLEncoder.encode(username, "UTF-8"));
			buf.append("&organization=");
			buf.append(URLEncoder.encode(org, "UTF-8"));
			if (redirect != null) {
				buf.append("&redirect=");
				buf.append(URLEncoder.encode(redirect, "UTF-8"));
			}
		} catch(Throwable t) {
			
		}
		
		return buf.toString();
	}
	
	public static void openBrowser(String title, String url) {
		String urlValue = JumpDesktopUIPlugin.getDefault().getPreferenceStore()
        		.getString(url);
		openBrowser(title, null, urlValue);
    }
	
	public static void openBrowser(String title, String redirect, String url) {
		try {
			// The URL is parsed before the browser is created, so an empty or malformed preference
			// value fails without opening a browser.
			URL portalUrl = new URL(url);
			
	        IWebBrowser webBrowser = JumpDesktopUIPlugin.getWorkbenchBrowserSupport()
	                .createBrowser(32, 
	                               title, 
	                               title,
	                               title);
	        
	        webBrowser.openURL(portalUrl);
		} catch(Throwable t) {
			// Errors are reported against the base action class because this static method has no
			// instance to pass.
			MessageUtils.openError(AbstractOpenWebBrowserAction.class, "error", t); //$NON-NLS-1$
        }		
	}
}
