/* Stand-in for the Jump platform SDK (com.bralatro.jumpdesktop.platform.sdk): a Jump build step failed. */
package com.bralatro.jumpdesktop.platform.sdk.exceptions;

public class JumpProcessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JumpProcessException(String message) {
		super(message);
	}
}
