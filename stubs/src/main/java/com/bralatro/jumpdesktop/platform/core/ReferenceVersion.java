/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a labelled version of a
 * reference build, in folder <project>/<reference device>/<version label>. */
package com.bralatro.jumpdesktop.platform.core;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import com.bralatro.jumpdesktop.platform.internal.base.IAppVersion;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceSource;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;

public class ReferenceVersion extends JumpEntity implements IReferenceVersion {

	public static final String DEVICE_PROPERTIES = "reference.device.properties";

	private final IReferenceBuild referenceBuild;
	private final IAppVersion appVersion;
	private final IReferenceSource referenceSource;
	private final Set<ITargetBuild> targetBuilds = new LinkedHashSet<ITargetBuild>();

	public ReferenceVersion(IReferenceBuild referenceBuild, IAppVersion appVersion, IReferenceSource source) {
		super(appVersion.getVersionString(), appVersion.getVersionString(),
				new File(referenceBuild.getRootDirectory(), appVersion.getVersionString()));
		this.referenceBuild = referenceBuild;
		this.appVersion = appVersion;
		this.referenceSource = source;
	}

	public IReferenceBuild getReferenceBuild() {
		return referenceBuild;
	}

	public IAppVersion getAppVersion() {
		return appVersion;
	}

	public IReferenceSource getReferenceSource() {
		return referenceSource;
	}

	public File getReferenceDevicePropertyFile() {
		return new File(getRootDirectory(), DEVICE_PROPERTIES);
	}

	public Set<ITargetBuild> getTargetBuilds() {
		return targetBuilds;
	}
}
