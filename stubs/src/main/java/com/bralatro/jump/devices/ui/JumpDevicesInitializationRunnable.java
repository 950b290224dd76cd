/* Stand-in for the maker's device database plug-in (com.bralatro.jump.devices): the step of the
 * desktop's initialization sequence (resource com/bralatro/jumpdesktop/ui/initialization/config.properties,
 * key initialization.sequence) that loads the devices cache; the cache then fires devicesInitialized. */
package com.bralatro.jump.devices.ui;

import com.bralatro.jump.common.core.IJumpCommonUIRunnable;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;

public class JumpDevicesInitializationRunnable implements IJumpCommonUIRunnable {

	public String getFriendlyName() {
		return "Loading the device database";
	}

	public void execute() throws JumpBaseException {
		JumpDevicesUIPlugin.getCacheManager().getDevices();
	}
}
