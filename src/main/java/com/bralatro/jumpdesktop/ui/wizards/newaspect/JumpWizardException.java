/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.bralatro.jumpdesktop.ui.wizards.newaspect;

public class JumpWizardException extends RuntimeException {

	private static final long serialVersionUID = 8340626331771219892L;

	public JumpWizardException(String message){
		super(message);
	}
}
