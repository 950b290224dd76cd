/*
 * Stand-in for the maker's verification service (com.bralatro.avs): a small local replacement. It
 * offers the devices of the device database and checks a build's JAD against its JAR: required
 * MIDlet attributes, MIDlet-Jar-Size equal to the JAR's size, the manifest agreeing with the JAD,
 * the MIDlet classes present, and per device the MIDP/CLDC versions and the largest JAR it takes.
 * The mail address, time limit and comment of verify are not used here.
 */
package com.bralatro.avs.service;

import com.bralatro.avs.types.DeviceData;
import com.bralatro.avs.types.VerificationResults;
import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import org.apache.commons.lang.StringEscapeUtils;

public class AvsServiceImpl implements AvsService {

	private static final String[] JAD_REQUIRED = {"MIDlet-Name", "MIDlet-Version", "MIDlet-Vendor", "MIDlet-Jar-URL",
			"MIDlet-Jar-Size"};
	private static final String[] MANIFEST_REQUIRED = {"MIDlet-Name", "MIDlet-Version", "MIDlet-Vendor"};

	public List<DeviceData> getDevices() throws Exception {
		List<DeviceData> list = new ArrayList<DeviceData>();
		for (Device d : JumpDevicesUIPlugin.getCacheManager().getDevices())
			list.add(new DeviceData(d.getDeviceId(), manufacturer(d), d.getModel(), false));
		return list;
	}

	public VerificationResults verify(byte[] jad, byte[] jar, String jadName, List<DeviceData> devices, String mailTo,
			long timeout, String comment) throws Exception {
		Map<String, String> jadAttrs = parseJad(jad);
		Map<String, String> mf = new LinkedHashMap<String, String>();
		Set<String> entries = new HashSet<String>();
		List<String> problems = new ArrayList<String>();
		readJar(jar, mf, entries, problems);

		for (String key : JAD_REQUIRED) {
			if (!jadAttrs.containsKey(key))
				problems.add("The JAD lacks " + key + ".");
		}
		String size = jadAttrs.get("MIDlet-Jar-Size");
		if (size != null && !size.equals(String.valueOf(jar.length)))
			problems.add("MIDlet-Jar-Size is " + size + " but the JAR has " + jar.length + " bytes.");
		for (String key : MANIFEST_REQUIRED) {
			if (!mf.containsKey(key))
				problems.add("The manifest lacks " + key + ".");
		}
		for (Map.Entry<String, String> e : jadAttrs.entrySet()) {
			String m = mf.get(e.getKey());
			if (m != null && !m.equals(e.getValue()))
				problems.add(e.getKey() + " is \"" + e.getValue() + "\" in the JAD but \"" + m + "\" in the manifest.");
		}
		Map<String, String> all = new LinkedHashMap<String, String>(mf);
		all.putAll(jadAttrs);
		if (!all.containsKey("MIDlet-1"))
			problems.add("No MIDlet-1 attribute names a MIDlet.");
		for (int i = 1; all.containsKey("MIDlet-" + i); i++) {
			String[] parts = all.get("MIDlet-" + i).split(",");
			String cls = parts.length > 2 ? parts[2].trim() : "";
			if (cls.length() == 0 || !entries.contains(cls.replace('.', '/') + ".class"))
				problems.add("MIDlet-" + i + " names class \"" + cls + "\", which is not in the JAR.");
		}
		for (String key : new String[] {"MicroEdition-Profile", "MicroEdition-Configuration"}) {
			if (!all.containsKey(key))
				problems.add("Neither JAD nor manifest gives " + key + ".");
		}

		List<DeviceData> results = new ArrayList<DeviceData>();
		StringBuilder html = new StringBuilder("<html><head><title>Verification results</title></head><body>");
		html.append("<h1>Verification of ").append(esc(jadName != null ? jadName : all.get("MIDlet-Name"))).append("</h1>");
		html.append("<h2>Build</h2>").append(list(problems));
		for (DeviceData d : devices) {
			List<String> deviceProblems = deviceProblems(d.getDeviceId(), all, jar.length);
			boolean passed = problems.isEmpty() && deviceProblems.isEmpty();
			results.add(new DeviceData(d.getDeviceId(), d.getManufacturer(), d.getName(), passed));
			html.append("<h2>").append(esc(d.getManufacturer() + " " + d.getName())).append(": ")
					.append(passed ? "passed" : "failed").append("</h2>").append(list(deviceProblems));
		}
		return new VerificationResults(results, html.append("</body></html>").toString());
	}

	/** What keeps the build from the device, by the device's JavaPlatform, JavaConfiguration and MaxJarSize. */
	private static List<String> deviceProblems(String deviceId, Map<String, String> attrs, int jarSize) throws Exception {
		List<String> problems = new ArrayList<String>();
		Device device = JumpDevicesUIPlugin.getCacheManager().getDeviceByID(deviceId, null);
		if (device == null) {
			problems.add("The device " + deviceId + " is unknown.");
			return problems;
		}
		Map<String, String> p = device.getProperties();
		supports(problems, attrs.get("MicroEdition-Profile"), p.get("JavaPlatform"));
		supports(problems, attrs.get("MicroEdition-Configuration"), p.get("JavaConfiguration"));
		String max = p.get("MaxJarSize");
		if (max != null && max.trim().matches("\\d+") && Integer.parseInt(max.trim()) > 0
				&& jarSize > Integer.parseInt(max.trim()) * 1024)
			problems.add("The JAR (" + jarSize + " bytes) is larger than the device takes (" + max.trim() + " KB).");
		return problems;
	}

	/** Checks each required "NAME-x.y" against the device's "NAME/x.y" values (comma separated). */
	private static void supports(List<String> problems, String required, String device) {
		if (required == null || device == null || device.trim().length() == 0)
			return;
		for (String req : required.trim().split("\\s+")) {
			String[] need = req.split("[/-]");
			boolean named = false;
			boolean ok = false;
			for (String value : device.split(",")) {
				String[] has = value.trim().split("[/-]");
				if (need.length == 2 && has.length == 2 && need[0].equalsIgnoreCase(has[0])) {
					named = true;
					ok |= need[1].compareTo(has[1]) <= 0;
				}
			}
			if (named && !ok)
				problems.add("The build needs " + req + "; the device has " + device.trim() + ".");
		}
	}

	private static Map<String, String> parseJad(byte[] jad) {
		Map<String, String> attrs = new LinkedHashMap<String, String>();
		for (String line : new String(jad, StandardCharsets.UTF_8).split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon > 0)
				attrs.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
		return attrs;
	}

	private static void readJar(byte[] jar, Map<String, String> mf, Set<String> entries, List<String> problems) {
		try (JarInputStream in = new JarInputStream(new ByteArrayInputStream(jar))) {
			Manifest manifest = in.getManifest();
			for (JarEntry e = in.getNextJarEntry(); e != null; e = in.getNextJarEntry()) {
				entries.add(e.getName());
				if (manifest == null && JarFile.MANIFEST_NAME.equalsIgnoreCase(e.getName()))
					manifest = new Manifest(in);
			}
			if (manifest == null) {
				problems.add("The JAR has no manifest.");
				return;
			}
			for (Map.Entry<Object, Object> a : manifest.getMainAttributes().entrySet())
				mf.put(((Attributes.Name) a.getKey()).toString(), String.valueOf(a.getValue()).trim());
		} catch (IOException e) {
			problems.add("The JAR cannot be read: " + e.getMessage());
		}
	}

	private static String manufacturer(Device d) {
		return d.getDeviceManufacturer() != null ? d.getDeviceManufacturer().getFriendlyName() : "";
	}

	private static String list(List<String> items) {
		if (items.isEmpty())
			return "<p>No problems found.</p>";
		StringBuilder s = new StringBuilder("<ul>");
		for (String item : items)
			s.append("<li>").append(esc(item)).append("</li>");
		return s.append("</ul>").toString();
	}

	private static String esc(String s) {
		return StringEscapeUtils.escapeHtml(String.valueOf(s));
	}
}
