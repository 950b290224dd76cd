/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a group of device properties. */
package com.bralatro.jumpdesktop.platform.internal.base.devices;

public class DevicePropertyCategory implements Comparable<DevicePropertyCategory> {

	private final String id;
	private final String name;

	public DevicePropertyCategory(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int compareTo(DevicePropertyCategory o) {
		return String.valueOf(name).compareToIgnoreCase(String.valueOf(o.name));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DevicePropertyCategory && String.valueOf(id).equals(String.valueOf(((DevicePropertyCategory) o).id));
	}

	@Override
	public int hashCode() {
		return String.valueOf(id).hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
