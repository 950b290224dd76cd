package com.bralatro.jumpdesktop.ui.initialization;

import com.bralatro.jump.common.ui.initialization.JumpDeveloperDesktopInitializationException;

/**
 * An interface for schedulers which will execute the Jump Developer Desktop initialization tasks. 
 * 
 */
public interface IJumpDeveloperDesktopInitializationScheduler {

	/**
	 * Executes the initialization sequence described by the given {@link IJumpDeveloperDesktopInitializationConfiguration} object.
	 * @param configuration the configuration describing the initialization sequence that needs to be performed
	 * @throws JumpDeveloperDesktopInitializationException when the initialization fails
	 */
	public void startInitializationSequence(IJumpDeveloperDesktopInitializationConfiguration configuration) throws JumpDeveloperDesktopInitializationException;
	
}
