/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the description of one
 * device property (not a device's value for it). */
package com.bralatro.jumpdesktop.platform.internal.base.devices;

public class DeviceProperty implements Comparable<DeviceProperty> {

	/** Value kinds: a list of values, a min/max range, a boolean. */
	public static final int TYPE_LIST = 0;
	public static final int TYPE_RANGE = 1;
	public static final int TYPE_BOOLEAN = 2;

	private final String id;
	private final String name;
	private final String description;
	private final DevicePropertyCategory category;
	private final int type;
	private final String[] values;

	public DeviceProperty(String id, String name, String description, DevicePropertyCategory category,
			int type, String[] values) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.category = category;
		this.type = type;
		this.values = values == null ? new String[0] : values;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public DevicePropertyCategory getCategory() {
		return category;
	}

	public int getType() {
		return type;
	}

	public String[] getValues() {
		return values;
	}

	public int compareTo(DeviceProperty o) {
		int c = String.valueOf(name).compareToIgnoreCase(String.valueOf(o.name));
		return c != 0 ? c : String.valueOf(id).compareTo(String.valueOf(o.id));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DeviceProperty && String.valueOf(id).equals(String.valueOf(((DeviceProperty) o).id));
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
