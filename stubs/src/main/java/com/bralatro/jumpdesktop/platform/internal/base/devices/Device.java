/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a handset of the device
 * database, with its property values keyed by property id. */
package com.bralatro.jumpdesktop.platform.internal.base.devices;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Device implements Comparable<Device> {

	private final String deviceId;
	private final String friendlyName;
	private final DeviceManufacturer deviceManufacturer;
	private final String model;
	private final Map<String, String> properties;

	public Device(String deviceId, String friendlyName, DeviceManufacturer deviceManufacturer, String model,
			Map<String, String> properties) {
		this.deviceId = deviceId;
		this.friendlyName = friendlyName;
		this.deviceManufacturer = deviceManufacturer;
		this.model = model;
		this.properties = properties == null ? new LinkedHashMap<String, String>() : properties;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public DeviceManufacturer getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public String getModel() {
		return model;
	}

	/** Property values of this device, keyed by DeviceProperty id. */
	public Map<String, String> getProperties() {
		return Collections.unmodifiableMap(properties);
	}

	/** Ordered by friendly name, then id, as device lists show them. */
	public int compareTo(Device o) {
		int c = String.valueOf(friendlyName).compareToIgnoreCase(String.valueOf(o.friendlyName));
		return c != 0 ? c : String.valueOf(deviceId).compareTo(String.valueOf(o.deviceId));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Device && String.valueOf(deviceId).equals(String.valueOf(((Device) o).deviceId));
	}

	@Override
	public int hashCode() {
		return String.valueOf(deviceId).hashCode();
	}

	@Override
	public String toString() {
		return friendlyName;
	}
}
