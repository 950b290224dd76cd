/* Stand-in for the maker's device database plug-in (com.bralatro.jump.devices): the devices cache. It
 * loads the device list from the data file devices/devices.xml of this bundle in a background job at
 * first use, then tells the InitializationListenerManager listeners registered under this class. The
 * list is loaded again once older than the "device.cache.ttl" preference (hours; 0 = never). */
package com.bralatro.jump.devices.core.cache;

import com.bralatro.jump.common.core.IJumpCommonCoreProgressMonitor;
import com.bralatro.jump.common.core.initialization.InitializationListenerManager;
import com.bralatro.jump.devices.core.IJumpDevicesMainOperations;
import com.bralatro.jump.devices.core.exceptions.DeviceException;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.platform.internal.base.devices.DeviceManufacturer;
import com.bralatro.jumpdesktop.platform.internal.base.devices.DeviceProperty;
import com.bralatro.jumpdesktop.platform.internal.base.devices.DevicePropertyCategory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JumpDevicesCacheManager implements IJumpDevicesCacheManager {

	public static final String DATA_FILE = "/devices/devices.xml";
	public static final String TTL_PREFERENCE = "device.cache.ttl";

	/** Property kinds as named in the data file, indexed by DeviceProperty.TYPE_*. */
	private static final List<String> KINDS = Arrays.asList("list", "range", "boolean");
	/** Value types of the transformation properties file, indexed by DeviceProperty.TYPE_*. */
	private static final String[] FILE_TYPES = { "string", "integer", "boolean" };

	private final URL dataFile;
	private final int ttlHours;
	private Job loadJob;
	private long loadedAt;
	private Data data;
	private Exception loadError;
	private boolean announced;

	/** One loaded device list. */
	private static class Data {
		Map<String, Device> devices = new LinkedHashMap<String, Device>();
		Map<String, String[]> related = new HashMap<String, String[]>();
		Map<String, DeviceProperty> properties = new LinkedHashMap<String, DeviceProperty>();
		SortedSet<DevicePropertyCategory> categories = new TreeSet<DevicePropertyCategory>();
	}

	public JumpDevicesCacheManager(URL dataFile, int ttlHours) {
		this.dataFile = dataFile;
		this.ttlHours = ttlHours;
	}

	/** Starts loading in a background job unless a load is running or the data are still fresh. */
	public synchronized void initialize() {
		boolean expired = data != null && ttlHours > 0 && System.currentTimeMillis() - loadedAt > ttlHours * 3600000L;
		if (loadJob != null && !expired && (loadError == null || loadJob.getState() != Job.NONE)) {
			return;
		}
		loadJob = new Job("Loading the device database") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				load();
				return Status.OK_STATUS;
			}
		};
		loadJob.setSystem(true);
		loadJob.schedule();
	}

	private void load() {
		try {
			Data loaded = read();
			boolean first;
			synchronized (this) {
				data = loaded;
				loadedAt = System.currentTimeMillis();
				loadError = null;
				first = !announced;
				announced = true;
			}
			if (first) {
				InitializationListenerManager.getInstance().fireDevicesInitialized(JumpDevicesCacheManager.class);
			}
		} catch (Exception e) {
			synchronized (this) {
				loadError = e;
			}
			e.printStackTrace();
		}
	}

	private Data read() throws Exception {
		if (dataFile == null) {
			throw new IOException("Device data file " + DATA_FILE + " not found");
		}
		Element root;
		InputStream in = dataFile.openStream();
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} finally {
			in.close();
		}
		Data d = new Data();
		Map<String, DeviceManufacturer> manufacturers = new HashMap<String, DeviceManufacturer>();
		for (Element e : children(root, "manufacturer")) {
			manufacturers.put(e.getAttribute("id"), new DeviceManufacturer(e.getAttribute("id"), e.getAttribute("name")));
		}
		Map<String, DevicePropertyCategory> categories = new HashMap<String, DevicePropertyCategory>();
		for (Element e : children(root, "category")) {
			DevicePropertyCategory category = new DevicePropertyCategory(e.getAttribute("id"), e.getAttribute("name"));
			categories.put(category.getId(), category);
			d.categories.add(category);
		}
		for (Element e : children(root, "property")) {
			int type = KINDS.indexOf(e.getAttribute("type"));
			String values = e.getAttribute("values");
			DevicePropertyCategory category = categories.get(e.getAttribute("category"));
			if (type < 0 || category == null) {
				throw new IOException("Bad property " + e.getAttribute("id") + " in " + dataFile);
			}
			d.properties.put(e.getAttribute("id"), new DeviceProperty(e.getAttribute("id"), e.getAttribute("name"),
					e.getAttribute("description"), category, type, values.length() == 0 ? null : values.split(",")));
		}
		for (Element e : children(root, "device")) {
			Map<String, String> values = new LinkedHashMap<String, String>();
			for (Element v : children(e, "value")) {
				values.put(v.getAttribute("property"), v.getTextContent().trim());
			}
			String id = e.getAttribute("id");
			d.devices.put(id, new Device(id, e.getAttribute("name"), manufacturers.get(e.getAttribute("manufacturer")),
					e.getAttribute("model"), values));
			String related = e.getAttribute("related").trim();
			d.related.put(id, related.length() == 0 ? new String[0] : related.split("\\s*,\\s*"));
		}
		return d;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	/** The loaded data; waits for a running load. */
	private Data data() throws DeviceException {
		initialize();
		Job job;
		synchronized (this) {
			job = data == null ? loadJob : null;
		}
		try {
			if (job != null) {
				job.join();
			}
		} catch (InterruptedException e) {
			throw new DeviceException(e);
		}
		synchronized (this) {
			if (data == null) {
				throw loadError == null ? new DeviceException("The device database is not loaded") : new DeviceException(loadError);
			}
			return data;
		}
	}

	/** All devices, in data file order. */
	public Collection<Device> getDevices() throws DeviceException {
		return new ArrayList<Device>(data().devices.values());
	}

	public IJumpDevicesMainOperations getMainOperations() {
		return this;
	}

	public Device getDeviceByID(String deviceId, IJumpCommonCoreProgressMonitor monitor) throws DeviceException {
		Device device = data().devices.get(deviceId);
		if (device == null) {
			throw new DeviceException("Unknown device id " + deviceId);
		}
		return device;
	}

	public Device getDeviceByManufacturerAndDeviceModel(String manufacturer, String model, IJumpCommonCoreProgressMonitor monitor) throws DeviceException {
		for (Device device : data().devices.values()) {
			if (device.getDeviceManufacturer() != null && device.getDeviceManufacturer().getFriendlyName().equalsIgnoreCase(manufacturer)
					&& device.getModel().equalsIgnoreCase(model)) {
				return device;
			}
		}
		throw new DeviceException("Unknown device " + manufacturer + " " + model);
	}

	public Device getDeviceByFullName(String friendlyName, IJumpCommonCoreProgressMonitor monitor) throws DeviceException {
		for (Device device : data().devices.values()) {
			if (device.getFriendlyName().equalsIgnoreCase(friendlyName)) {
				return device;
			}
		}
		return null;
	}

	public Set<Device> getRelatedDevices(Device device, IJumpCommonCoreProgressMonitor monitor) throws DeviceException {
		Data d = data();
		Set<Device> related = new LinkedHashSet<Device>();
		String[] ids = device == null ? null : d.related.get(device.getDeviceId());
		if (ids != null) {
			for (String id : ids) {
				if (d.devices.containsKey(id)) {
					related.add(d.devices.get(id));
				}
			}
		}
		return related;
	}

	public Collection<DevicePropertyCategory> getDevicePropertyCategories(IJumpCommonCoreProgressMonitor monitor) throws DeviceException {
		return new ArrayList<DevicePropertyCategory>(data().categories);
	}

	public Collection<DeviceProperty> getDeviceProperties(DevicePropertyCategory category, IJumpCommonCoreProgressMonitor monitor) throws DeviceException {
		List<DeviceProperty> list = new ArrayList<DeviceProperty>();
		for (DeviceProperty property : data().properties.values()) {
			if (property.getCategory().equals(category)) {
				list.add(property);
			}
		}
		return list;
	}

	public SortedSet<DeviceProperty> getAllDeviceProperties(String idPrefix, IJumpCommonCoreProgressMonitor monitor) throws DeviceException {
		SortedSet<DeviceProperty> set = new TreeSet<DeviceProperty>();
		for (DeviceProperty property : data().properties.values()) {
			if (idPrefix == null || property.getId().toLowerCase().startsWith(idPrefix.toLowerCase())) {
				set.add(property);
			}
		}
		return set;
	}

	/**
	 * Writes {@code <properties><property><name/><type/><value/><description/></property>...</properties>},
	 * one property per value the device has, named by property id (the form the Transformation
	 * Properties view reads and writes).
	 */
	public void saveTransformationPropertiesToFile(Device device, File file, IJumpCommonCoreProgressMonitor monitor) throws DeviceException {
		Data d = data();
		Device known = d.devices.get(device.getDeviceId());
		Map<String, String> values = known != null ? known.getProperties() : device.getProperties();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<properties>\n");
		for (Map.Entry<String, String> value : values.entrySet()) {
			DeviceProperty property = d.properties.get(value.getKey());
			xml.append("\t<property>\n");
			element(xml, "name", value.getKey());
			element(xml, "type", property == null ? FILE_TYPES[0] : FILE_TYPES[property.getType()]);
			element(xml, "value", value.getValue());
			element(xml, "description", property == null ? "" : property.getDescription());
			xml.append("\t</property>\n");
		}
		xml.append("</properties>\n");
		try {
			FileUtils.writeStringToFile(file, xml.toString(), "UTF-8");
		} catch (IOException e) {
			throw new DeviceException(e);
		}
	}

	private static void element(StringBuilder xml, String name, String text) {
		xml.append("\t\t<").append(name).append('>');
		for (char c : String.valueOf(text).toCharArray()) {
			xml.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : String.valueOf(c));
		}
		xml.append("</").append(name).append(">\n");
	}
}
