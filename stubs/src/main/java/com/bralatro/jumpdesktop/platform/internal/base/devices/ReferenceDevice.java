/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the device a Jump project's
 * reference builds are made for. */
package com.bralatro.jumpdesktop.platform.internal.base.devices;

public class ReferenceDevice {

	private final Device device;

	public ReferenceDevice(Device device) {
		this.device = device;
	}

	public Device getDevice() {
		return device;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ReferenceDevice && java.util.Objects.equals(device, ((ReferenceDevice) o).device);
	}

	@Override
	public int hashCode() {
		return device == null ? 0 : device.hashCode();
	}
}
