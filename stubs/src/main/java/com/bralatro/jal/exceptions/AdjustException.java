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

	/** Thrown by the members only jumplet code calls: the build engine stand-in applies no jumplets. */
	public static AdjustException notApplied() {
		return new AdjustException("Not applied: the build engine stand-in applies no jumplets");
	}
}
