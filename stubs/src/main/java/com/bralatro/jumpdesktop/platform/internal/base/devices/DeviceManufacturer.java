/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a device maker. */
package com.bralatro.jumpdesktop.platform.internal.base.devices;

public class DeviceManufacturer implements Comparable<DeviceManufacturer> {

	private final String id;
	private final String friendlyName;

	public DeviceManufacturer(String id, String friendlyName) {
		this.id = id;
		this.friendlyName = friendlyName;
	}

	public String getId() {
		return id;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public int compareTo(DeviceManufacturer o) {
		return String.valueOf(friendlyName).compareToIgnoreCase(String.valueOf(o.friendlyName));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DeviceManufacturer && String.valueOf(id).equals(String.valueOf(((DeviceManufacturer) o).id));
	}

	@Override
	public int hashCode() {
		return String.valueOf(id).hashCode();
	}

	@Override
	public String toString() {
		return friendlyName;
	}
}
