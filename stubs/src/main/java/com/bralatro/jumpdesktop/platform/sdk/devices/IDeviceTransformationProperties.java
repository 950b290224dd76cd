/* Stand-in for the Jump platform SDK (com.bralatro.jumpdesktop.platform.sdk): a device's properties as jumplet code gets them. */
package com.bralatro.jumpdesktop.platform.sdk.devices;

public interface IDeviceTransformationProperties {
	/** The property of that id, or null. */
	IDeviceTransformationProperty getProperty(String id);
}
