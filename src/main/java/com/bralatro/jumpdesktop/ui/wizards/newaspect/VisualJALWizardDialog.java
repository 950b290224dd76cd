/* Missing own class of the plug-in: the dialog of the Visual JAL (new aspect) wizard. */
package com.bralatro.jumpdesktop.ui.wizards.newaspect;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class VisualJALWizardDialog extends WizardDialog {
	/**
	 * The constructor takes only a NewAspectWizard, so this dialog opens on no other wizard; the
	 * rest is WizardDialog's behaviour.
	 */
	public VisualJALWizardDialog(Shell parentShell, NewAspectWizard wizard) {
		super(parentShell, wizard);
	}
}
