/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a target build, in folder
 * <project>/<reference device>/<version label>/<target device>, with target.config.jfm, the target
 * device's properties, weaved-src/, dist/ and the generated Ant files in ant/. */
package com.bralatro.jumpdesktop.platform.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.devices.TargetDevice;
import com.solviza.jump.doc.config.xml.JumpTargetConfig;

public class TargetBuild extends JumpEntity implements ITargetBuild {

	public static final String TARGET_CONFIG = "target.config.jfm";
	public static final String DEVICE_PROPERTIES = "target.device.properties";
	public static final String WEAVED_SRC = "weaved-src";
	public static final String DIST = "dist";
	public static final String ANT = "ant";
	public static final String JUMP_BUILD_FILE = "build.xml"; // TiraAntLaunchShortcut waits for the Ant console of "build.xml"

	private final IReferenceVersion referenceVersion;
	private final TargetDevice targetDevice;
	private final String jadFileName;
	private List<File> buildClassPathEntries = new ArrayList<File>();

	public TargetBuild(IReferenceVersion referenceVersion, TargetDevice targetDevice, String jadFileName) {
		this(referenceVersion, targetDevice, jadFileName, new File(referenceVersion.getRootDirectory(),
				JumpPlatform.folderName(targetDevice.getDevice().getFriendlyName())));
	}

	public TargetBuild(IReferenceVersion referenceVersion, TargetDevice targetDevice, String jadFileName, File root) {
		super(root.getName(), targetDevice.getDevice().getFriendlyName(), root);
		this.referenceVersion = referenceVersion;
		this.targetDevice = targetDevice;
		this.jadFileName = jadFileName;
	}

	public IReferenceVersion getReferenceVersion() {
		return referenceVersion;
	}

	public TargetDevice getTargetDevice() {
		return targetDevice;
	}

	public File getTargetConfigFile() {
		return new File(getRootDirectory(), TARGET_CONFIG);
	}

	public JumpTargetConfig getJumpTargetConfig() {
		try {
			return JumpDocumentManager.getInstance().openJumpTargetConfigDocument(getTargetConfigFile());
		} catch (Exception e) {
			return null;
		}
	}

	public File getTargetDevicePropertyFile() {
		return new File(getRootDirectory(), DEVICE_PROPERTIES);
	}

	public File getWeavedSourceDirectory() {
		return new File(getRootDirectory(), WEAVED_SRC);
	}

	public File getDistDirectory() {
		return new File(getRootDirectory(), DIST);
	}

	public File getAntDirectory() {
		return new File(getRootDirectory(), ANT);
	}

	public File getJumpBuildFile() {
		return new File(getAntDirectory(), JUMP_BUILD_FILE);
	}

	public String getJadFileName() {
		return jadFileName;
	}

	public List<File> getBuildClassPathEntries() {
		return buildClassPathEntries;
	}

	public void setBuildClassPathEntries(List<File> entries) {
		buildClassPathEntries = entries == null ? new ArrayList<File>() : new ArrayList<File>(entries);
	}
}
