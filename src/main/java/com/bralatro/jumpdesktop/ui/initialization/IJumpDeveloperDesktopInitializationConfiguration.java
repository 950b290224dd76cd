package com.bralatro.jumpdesktop.ui.initialization;

import com.bralatro.jump.common.core.IJumpCommonUIRunnable;

/**
 * An interface to represent the configuration of a Jump Developer Desktop initialization job. 
 * 
 */
public interface IJumpDeveloperDesktopInitializationConfiguration {

	/**
	 * The sequence of actions that must be performed in order to initialize the Jump Developer Desktop.
	 * @return an array of actions that must be performed and in which sequence
	 */
	public IJumpCommonUIRunnable[] getInitializationSequence();
	
}
