/* Stand-in for the Jump platform SDK (com.bralatro.jumpdesktop.platform.sdk): the type jumplet code gets a
 * device property as; the plug-in only uses the type's name (completion of property ids), jumplet code its value. */
package com.bralatro.jumpdesktop.platform.sdk.devices;

public interface IDeviceTransformationProperty {
	String getStringValue();
}
