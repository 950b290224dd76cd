/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): the error of the source adjustment engine. */
package com.bralatro.jal.exceptions;

public class AdjustException extends Exception {
	private static final long serialVersionUID = 1L;

	public AdjustException(String message) {
		super(message);
	}

	public AdjustException(Throwable cause) {
		super(cause);
	}
}
