/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the reference build of a Jump
 * project for one device, in folder <project>/<reference device>. */
package com.bralatro.jumpdesktop.platform.core;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.devices.ReferenceDevice;

public class ReferenceBuild extends JumpEntity implements IReferenceBuild {

	private final IJumpProject jumpProject;
	private final ReferenceDevice referenceDevice;
	private final String applicationName;
	private final String publisherName;
	private final Set<IReferenceVersion> referenceVersions = new LinkedHashSet<IReferenceVersion>();

	public ReferenceBuild(IJumpProject jumpProject, File rootDirectory, ReferenceDevice referenceDevice,
			String applicationName, String publisherName) {
		super(rootDirectory.getName(), referenceDevice.getDevice().getFriendlyName(), rootDirectory);
		this.jumpProject = jumpProject;
		this.referenceDevice = referenceDevice;
		this.applicationName = applicationName;
		this.publisherName = publisherName;
	}

	public IJumpProject getJumpProject() {
		return jumpProject;
	}

	public ReferenceDevice getReferenceDevice() {
		return referenceDevice;
	}

	public Set<IReferenceVersion> getReferenceVersions() {
		return referenceVersions;
	}

	public String getApplicationFriendlyName() {
		return applicationName;
	}

	public String getApplicationPublisherFriendlyName() {
		return publisherName;
	}
}
