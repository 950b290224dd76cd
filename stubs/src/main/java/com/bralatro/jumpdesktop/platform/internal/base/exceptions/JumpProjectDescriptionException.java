/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a Jump project could not be described (its metadata is missing or wrong). */
package com.bralatro.jumpdesktop.platform.internal.base.exceptions;

import com.bralatro.jump.common.core.exceptions.JumpBaseException;

public class JumpProjectDescriptionException extends JumpBaseException {

	private static final long serialVersionUID = 1L;

	public JumpProjectDescriptionException(String message) {
		super(message);
	}
}
