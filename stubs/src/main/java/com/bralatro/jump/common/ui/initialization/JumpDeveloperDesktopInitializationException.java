/* Stand-in for the maker's common UI plug-in (com.bralatro.jump.common.ui.initialization): failure while
 * starting up the desktop. */
package com.bralatro.jump.common.ui.initialization;

public class JumpDeveloperDesktopInitializationException extends Exception {
	private static final long serialVersionUID = 1L;

	public JumpDeveloperDesktopInitializationException(String message) {
		super(message);
	}

	public JumpDeveloperDesktopInitializationException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
