/* Stand-in for the maker's common core plug-in (com.bralatro.jump.common.core.exceptions): base of
 * the checked exceptions of the Jump plug-ins. */
package com.bralatro.jump.common.core.exceptions;

public class JumpBaseException extends Exception {
	private static final long serialVersionUID = 1L;

	public JumpBaseException(String message) {
		super(message);
	}

	public JumpBaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public JumpBaseException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
