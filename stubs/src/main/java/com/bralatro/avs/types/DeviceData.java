/* Stand-in for the maker's verification service types (com.bralatro.avs): a device the service verifies for, and after verify whether the build passed on it. */
package com.bralatro.avs.types;

import java.io.Serializable;

public class DeviceData implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String deviceId;
	private final String manufacturer;
	private final String name;
	private final boolean passed;

	public DeviceData(String deviceId, String manufacturer, String name, boolean passed) {
		this.deviceId = deviceId;
		this.manufacturer = manufacturer;
		this.name = name;
		this.passed = passed;
	}

	public String getDeviceId() { return deviceId; }
	public String getManufacturer() { return manufacturer; }
	public String getName() { return name; }
	public boolean isPassed() { return passed; }
}
