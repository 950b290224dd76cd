/* Stand-in for the maker's device database plug-in (com.bralatro.jump.devices): the local cache of the
 * device database. */
package com.bralatro.jump.devices.core.cache;

import com.bralatro.jump.common.core.IJumpCommonCoreProgressMonitor;
import com.bralatro.jump.devices.core.IJumpDevicesMainOperations;
import com.bralatro.jump.devices.core.exceptions.DeviceException;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.platform.internal.base.devices.DeviceProperty;
import com.bralatro.jumpdesktop.platform.internal.base.devices.DevicePropertyCategory;

import java.io.File;
import java.util.Collection;
import java.util.SortedSet;

public interface IJumpDevicesCacheManager extends IJumpDevicesMainOperations {

	IJumpDevicesMainOperations getMainOperations();

	/** All devices, in data file order. */
	Collection<Device> getDevices() throws DeviceException;

	/** The device whose friendly name (as used for folder names) matches, or null. */
	Device getDeviceByFullName(String friendlyName, IJumpCommonCoreProgressMonitor monitor) throws DeviceException;

	/** Categories sorted by name. */
	Collection<DevicePropertyCategory> getDevicePropertyCategories(IJumpCommonCoreProgressMonitor monitor) throws DeviceException;

	Collection<DeviceProperty> getDeviceProperties(DevicePropertyCategory category, IJumpCommonCoreProgressMonitor monitor) throws DeviceException;

	/** Properties whose id starts with the prefix (any case); all of them for a null prefix. */
	SortedSet<DeviceProperty> getAllDeviceProperties(String idPrefix, IJumpCommonCoreProgressMonitor monitor) throws DeviceException;

	/** Writes the device's property values to the file as a transformation properties document. */
	void saveTransformationPropertiesToFile(Device device, File file, IJumpCommonCoreProgressMonitor monitor) throws DeviceException;
}
