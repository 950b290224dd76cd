/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a reference source that is the
 * weaved source project of a target build of another Jump project (a lateral jump). */
package com.bralatro.jumpdesktop.platform.core;

import java.io.File;

import com.bralatro.jumpdesktop.platform.internal.base.IReferenceSource;
import com.bralatro.jumpdesktop.platform.internal.base.devices.TargetDevice;

public class JumpProjectLink implements IReferenceSource {

	private final File jumpProjectRoot;
	private String id;
	private final String referenceAlias;
	private final String version;
	private final String targetAlias;
	private final String jadFileName;
	private final TargetDevice targetDevice;
	private File root;

	/**
	 * @param id the name of the weaved source Eclipse project of the linked target build
	 */
	public JumpProjectLink(File jumpProjectRoot, String id, String referenceAlias, String version,
			String targetAlias, String jadFileName, TargetDevice targetDevice) {
		this.jumpProjectRoot = jumpProjectRoot;
		this.id = id;
		this.referenceAlias = referenceAlias;
		this.version = version;
		this.targetAlias = targetAlias;
		this.jadFileName = jadFileName;
		this.targetDevice = targetDevice;
	}

	public ReferenceSourceType getReferenceSourceType() {
		return ReferenceSourceType.JUMP;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public File getJumpProjectRoot() {
		return jumpProjectRoot;
	}

	public String getReferenceAlias() {
		return referenceAlias;
	}

	public String getVersion() {
		return version;
	}

	public String getTargetAlias() {
		return targetAlias;
	}

	public String getJadFileName() {
		return jadFileName;
	}

	public TargetDevice getTargetDevice() {
		return targetDevice;
	}

	private File getTargetRoot() {
		return new File(new File(new File(jumpProjectRoot, JumpPlatform.folderName(referenceAlias)), version),
				JumpPlatform.folderName(targetAlias));
	}

	/** The linked target build's weaved-src folder unless set otherwise. */
	public File getReferenceSourceRootDirectory() {
		return root != null ? root : new File(getTargetRoot(), TargetBuild.WEAVED_SRC);
	}

	public void setReferenceSourceRootDirectory(File root) {
		this.root = root;
	}

	public File getJadFile() {
		return jadFileName == null ? null : new File(new File(getTargetRoot(), TargetBuild.DIST), jadFileName);
	}

	public File[] getSourceDirectories() {
		return new File[] { getReferenceSourceRootDirectory() };
	}

	public File getResourceDirectory() {
		return getReferenceSourceRootDirectory();
	}
}
