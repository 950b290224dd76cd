/* Stand-in for the Jump platform SDK (com.bralatro.jumpdesktop.platform.sdk): what a jump gives the jumplets it applies. */
package com.bralatro.jumpdesktop.platform.sdk;

import com.bralatro.jumpdesktop.platform.sdk.devices.IDeviceTransformationProperties;

public interface IJumpContext {
	/** The target device's properties. */
	IDeviceTransformationProperties getTargetProperties();
}
