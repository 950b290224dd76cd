/* Stand-in for the maker's Eclipse helper plug-in (com.bralatro.eclipse.ui.wizard): base of the maker's wizard
 * pages (com.bralatro.jump.common.ui.wizards.pages.AbstractJumpWizardPage extends it), so wizards
 * can set the error message of their current page. */
package com.bralatro.eclipse.ui.wizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;

public abstract class AbstractWizardPage extends WizardPage {
	protected AbstractWizardPage(String pageName) {
		super(pageName);
	}

	protected AbstractWizardPage(String pageName, String title, ImageDescriptor image) {
		super(pageName, title, image);
	}
}
