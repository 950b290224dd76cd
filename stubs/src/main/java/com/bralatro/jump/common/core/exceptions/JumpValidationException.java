/* Stand-in for the maker's common core plug-in (com.bralatro.jump.common.core.exceptions): thrown
 * when data given to a service does not pass its checks. Not a JumpBaseException: the plug-in
 * catches it after JumpBaseException (JumpletCheckInJob). */
package com.bralatro.jump.common.core.exceptions;

public class JumpValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public JumpValidationException(String message) {
		super(message);
	}
}
