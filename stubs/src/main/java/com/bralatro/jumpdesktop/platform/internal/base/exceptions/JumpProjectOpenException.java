/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a Jump project could not be opened. */
package com.bralatro.jumpdesktop.platform.internal.base.exceptions;

import com.bralatro.jump.common.core.exceptions.JumpBaseException;

public class JumpProjectOpenException extends JumpBaseException {

	private static final long serialVersionUID = 1L;

	public JumpProjectOpenException(String message) {
		super(message);
	}
}
