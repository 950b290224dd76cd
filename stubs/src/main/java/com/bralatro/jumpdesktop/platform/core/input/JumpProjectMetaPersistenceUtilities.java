/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): reads and writes the metadata
 * files of the Jump project model, one properties file per folder:
 *   <project>/.jumpproject                                   id, name, application, publisher
 *   <project>/<ref device>/jump.refbuild                     device, application, publisher
 *   <project>/<ref device>/<label>/jump.refversion           version and reference source
 *   <project>/<ref device>/<label>/<target>/jump.target      device, jad, build class path */
package com.bralatro.jumpdesktop.platform.core.input;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.bralatro.jumpdesktop.platform.core.EclipseProjectLink;
import com.bralatro.jumpdesktop.platform.core.JumpProjectLink;
import com.bralatro.jumpdesktop.platform.core.input.model.JumpProjectMetaProjectNode;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceSource;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.platform.internal.base.devices.DeviceManufacturer;
import com.bralatro.jumpdesktop.platform.internal.base.devices.TargetDevice;
import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectCreateException;
import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectDescriptionException;

public class JumpProjectMetaPersistenceUtilities {

	public static final String PROJECT_META = ".jumpproject";
	public static final String REFERENCE_BUILD_META = "jump.refbuild";
	public static final String REFERENCE_VERSION_META = "jump.refversion";
	public static final String TARGET_BUILD_META = "jump.target";

	private static final String LIST_SEPARATOR = "|";

	/** Held while a metadata file is read or written, so that threads saving and opening one project never overlap. */
	private static final Object LOCK = new Object();

	private static final JumpProjectMetaPersistenceUtilities INSTANCE = new JumpProjectMetaPersistenceUtilities();

	public static JumpProjectMetaPersistenceUtilities getInstance() {
		return INSTANCE;
	}

	public File getJumpProjectMetaFile(File projectDirectory) throws FileNotFoundException {
		File file = new File(projectDirectory, PROJECT_META);
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		return file;
	}

	public JumpProjectMetaProjectNode loadJumpProjectMeta(File metaFile) throws JumpProjectDescriptionException {
		Properties p = load(metaFile);
		if (p.getProperty("id") == null) {
			throw new JumpProjectDescriptionException("No project id in " + metaFile);
		}
		return new JumpProjectMetaProjectNode(p);
	}

	public void saveJumpProjectMeta(IJumpProject project) throws JumpProjectCreateException {
		Properties p = new Properties();
		put(p, "id", project.getId());
		put(p, "name", project.getFriendlyName());
		put(p, "application", project.getApplicationFriendlyName());
		put(p, "publisher", project.getApplicationPublisherFriendlyName());
		store(p, new File(project.getRootDirectory(), PROJECT_META));
	}

	public void saveReferenceBuildMeta(IReferenceBuild build) throws JumpProjectCreateException {
		Properties p = new Properties();
		putDevice(p, build.getReferenceDevice().getDevice());
		put(p, "application", build.getApplicationFriendlyName());
		put(p, "publisher", build.getApplicationPublisherFriendlyName());
		store(p, new File(build.getRootDirectory(), REFERENCE_BUILD_META));
	}

	public void saveReferenceVersionMeta(IReferenceVersion version) throws JumpProjectCreateException {
		Properties p = new Properties();
		put(p, "version", version.getAppVersion().getVersionString());
		IReferenceSource source = version.getReferenceSource();
		if (source != null) {
			put(p, "source.type", source.getReferenceSourceType().name());
			put(p, "source.id", source.getId());
			File root = source.getReferenceSourceRootDirectory();
			put(p, "source.root", root == null ? "" : root.getPath());
			if (source instanceof JumpProjectLink) {
				JumpProjectLink link = (JumpProjectLink) source;
				put(p, "source.jumpProject", link.getJumpProjectRoot().getPath());
				put(p, "source.referenceAlias", link.getReferenceAlias());
				put(p, "source.version", link.getVersion());
				put(p, "source.targetAlias", link.getTargetAlias());
				put(p, "source.jad", link.getJadFileName());
				if (link.getTargetDevice() != null) {
					putDevice(p, link.getTargetDevice().getDevice());
				}
			} else {
				put(p, "source.jad", relative(root, source.getJadFile()));
				StringBuilder sb = new StringBuilder();
				for (File dir : source.getSourceDirectories()) {
					sb.append(sb.length() == 0 ? "" : LIST_SEPARATOR).append(relative(root, dir));
				}
				put(p, "source.sources", sb.toString());
				put(p, "source.resources", relative(root, source.getResourceDirectory()));
			}
		}
		store(p, new File(version.getRootDirectory(), REFERENCE_VERSION_META));
	}

	public void saveJumpTargetBuildMeta(ITargetBuild target) throws JumpProjectCreateException {
		Properties p = new Properties();
		putDevice(p, target.getTargetDevice().getDevice());
		put(p, "jad", target.getJadFileName());
		StringBuilder sb = new StringBuilder();
		for (File entry : target.getBuildClassPathEntries()) {
			sb.append(sb.length() == 0 ? "" : File.pathSeparator).append(entry.getPath());
		}
		put(p, "classpath", sb.toString());
		store(p, new File(target.getRootDirectory(), TARGET_BUILD_META));
	}

	/** Reads a metadata file; a missing or unreadable one is a JumpProjectDescriptionException. */
	Properties load(File file) throws JumpProjectDescriptionException {
		Properties p = new Properties();
		synchronized (LOCK) {
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			} catch (IOException e) {
				throw new JumpProjectDescriptionException("Cannot read " + file + ": " + e.getMessage());
			}
		}
		return p;
	}

	Device readDevice(Properties p) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		return new Device(p.getProperty("device.id"), p.getProperty("device.name"),
				new DeviceManufacturer(p.getProperty("device.manufacturer.id"), p.getProperty("device.manufacturer.name")),
				p.getProperty("device.model"), values);
	}

	IReferenceSource readSource(Properties p) {
		String type = p.getProperty("source.type");
		if (type == null) {
			return null;
		}
		IReferenceSource source;
		if (IReferenceSource.ReferenceSourceType.JUMP.name().equals(type)) {
			source = new JumpProjectLink(new File(p.getProperty("source.jumpProject", "")), p.getProperty("source.id"),
					p.getProperty("source.referenceAlias"), p.getProperty("source.version"),
					p.getProperty("source.targetAlias"), p.getProperty("source.jad"),
					p.getProperty("device.id") == null ? null : new TargetDevice(readDevice(p)));
		} else {
			String sources = p.getProperty("source.sources", "");
			List<String> list = new ArrayList<String>();
			for (String s : sources.split("\\" + LIST_SEPARATOR)) {
				if (s.length() > 0) {
					list.add(s);
				}
			}
			source = new EclipseProjectLink(p.getProperty("source.root", ""), p.getProperty("source.id"),
					p.getProperty("source.jad"), list.toArray(new String[list.size()]), p.getProperty("source.resources"));
		}
		String root = p.getProperty("source.root");
		if (root != null && root.length() > 0) {
			source.setReferenceSourceRootDirectory(new File(root));
		}
		return source;
	}

	List<File> readClassPath(Properties p) {
		List<File> entries = new ArrayList<File>();
		for (String s : p.getProperty("classpath", "").split(File.pathSeparator)) {
			if (s.length() > 0) {
				entries.add(new File(s));
			}
		}
		return entries;
	}

	private static void putDevice(Properties p, Device device) {
		put(p, "device.id", device.getDeviceId());
		put(p, "device.name", device.getFriendlyName());
		put(p, "device.model", device.getModel());
		if (device.getDeviceManufacturer() != null) {
			put(p, "device.manufacturer.id", device.getDeviceManufacturer().getId());
			put(p, "device.manufacturer.name", device.getDeviceManufacturer().getFriendlyName());
		}
	}

	private static String relative(File root, File file) {
		if (file == null) {
			return "";
		}
		if (root != null && root.getPath().length() > 0) {
			String r = root.getAbsolutePath(), f = file.getAbsolutePath();
			if (f.equals(r)) {
				return ".";
			}
			if (f.startsWith(r + File.separator)) {
				return f.substring(r.length() + 1);
			}
		}
		return file.getPath();
	}

	private static void put(Properties p, String key, String value) {
		if (value != null) {
			p.setProperty(key, value);
		}
	}

	private static void store(Properties p, File file) throws JumpProjectCreateException {
		file.getParentFile().mkdirs();
		synchronized (LOCK) {
			try (OutputStream out = new FileOutputStream(file)) {
				p.store(out, "Jump project metadata");
			} catch (IOException e) {
				throw new JumpProjectCreateException("Cannot write " + file + ": " + e.getMessage());
			}
		}
	}
}
