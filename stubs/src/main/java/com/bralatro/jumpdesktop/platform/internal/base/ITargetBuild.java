/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the port of a reference version to one target device. */
package com.bralatro.jumpdesktop.platform.internal.base;

import java.io.File;
import java.util.List;

import com.bralatro.jumpdesktop.platform.internal.base.devices.TargetDevice;
import com.solviza.jump.doc.config.xml.JumpTargetConfig;

public interface ITargetBuild extends IJumpEntity {

	IReferenceVersion getReferenceVersion();

	TargetDevice getTargetDevice();

	File getTargetConfigFile();

	/** The target configuration read from the target config file (null when it cannot be read). */
	JumpTargetConfig getJumpTargetConfig();

	File getTargetDevicePropertyFile();

	File getWeavedSourceDirectory();

	File getDistDirectory();

	File getAntDirectory();

	/** The Ant file that builds this target. */
	File getJumpBuildFile();

	String getJadFileName();

	List<File> getBuildClassPathEntries();

	void setBuildClassPathEntries(List<File> entries);
}
