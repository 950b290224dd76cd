/* Stand-in for the maker's repository server exception (com.solviza.coreserv.repository.exception), thrown by the local repository (com.bralatro.jump.repository.core.LocalJumpRepository). */
package com.solviza.coreserv.repository.exception;

/** Thrown by the repository when the caller is not signed in or may not touch a record. */
public class SecurityException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SecurityException(String message) {
		super(message);
	}
}
