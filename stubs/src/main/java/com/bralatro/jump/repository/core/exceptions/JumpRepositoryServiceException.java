/* Stand-in for the maker's repository plug-in (com.bralatro.jump.repository): the failure of a repository operation. */
package com.bralatro.jump.repository.core.exceptions;

public class JumpRepositoryServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public JumpRepositoryServiceException(String message) {
		super(message);
	}

	public JumpRepositoryServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
