/* Stand-in for the maker's device database plug-in (com.bralatro.jump.devices): a failed device
 * database operation. */
package com.bralatro.jump.devices.core.exceptions;

import com.bralatro.jump.common.core.exceptions.JumpBaseException;

public class DeviceException extends JumpBaseException {

	private static final long serialVersionUID = 1L;

	public DeviceException(String message) {
		super(message);
	}

	public DeviceException(Throwable cause) {
		super(cause);
	}
}
