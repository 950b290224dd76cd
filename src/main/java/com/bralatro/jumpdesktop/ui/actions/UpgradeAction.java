/*
 * A browser-opening action whose only specialization is the preference key it returns.
 */
package com.bralatro.jumpdesktop.ui.actions;

public class UpgradeAction extends AbstractOpenWebBrowserAction {

	@Override
	protected String getPrefName() {
		return "jump.upgrade.url.name";
	}

}
