/*
 * Unchecked exception for wizard failures that either carries a plain message or wraps a
 * JumpProjectCreateException, copying its message and keeping the original for getNestedException.
 */
package com.bralatro.jumpdesktop.ui.wizards;

import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectCreateException;

public class JumpWizardException extends RuntimeException {
	
	private Exception nestedException;
	private static final long serialVersionUID = 8340626331771219892L;
	
	public JumpWizardException(String message) {
		super(message);
	}
	
	public JumpWizardException(JumpProjectCreateException e) {
		super(e.getMessage());
		nestedException = e;
	}

	public Exception getNestedException() {
		return nestedException;
	}

}
