/* Stand-in for the maker's device database plug-in (com.bralatro.jump.devices): the device look-ups of
 * the devices service. */
package com.bralatro.jump.devices.core;

import com.bralatro.jump.common.core.IJumpCommonCoreProgressMonitor;
import com.bralatro.jump.devices.core.exceptions.DeviceException;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;

import java.util.Set;

public interface IJumpDevicesMainOperations {

	/** Throws DeviceException when no device has this id. */
	Device getDeviceByID(String deviceId, IJumpCommonCoreProgressMonitor monitor) throws DeviceException;

	/** Manufacturer friendly name and model; throws DeviceException when no device matches. */
	Device getDeviceByManufacturerAndDeviceModel(String manufacturer, String model, IJumpCommonCoreProgressMonitor monitor) throws DeviceException;

	/** Devices related to the given one, in data file order; empty for an unknown device. */
	Set<Device> getRelatedDevices(Device device, IJumpCommonCoreProgressMonitor monitor) throws DeviceException;
}
