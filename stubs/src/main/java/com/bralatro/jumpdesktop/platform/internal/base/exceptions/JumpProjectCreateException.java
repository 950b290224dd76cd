/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a Jump project could not be created. */
package com.bralatro.jumpdesktop.platform.internal.base.exceptions;

import com.bralatro.jump.common.core.exceptions.JumpBaseException;

public class JumpProjectCreateException extends JumpBaseException {

	private static final long serialVersionUID = 1L;

	public JumpProjectCreateException(String message) {
		super(message);
	}
}
