/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a Jump project in memory. */
package com.bralatro.jumpdesktop.platform.core;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;

public class JumpProject extends JumpEntity implements IJumpProject {

	private final Set<IReferenceBuild> referenceBuilds = new LinkedHashSet<IReferenceBuild>();
	private String applicationName;
	private String publisherName;
	private MultiStatus creationStatus;

	public JumpProject(String id, String friendlyName, File rootDirectory, String applicationName,
			String publisherName) {
		super(id, friendlyName, rootDirectory);
		this.applicationName = applicationName;
		this.publisherName = publisherName;
		clearCreationStatus();
	}

	public Set<IReferenceBuild> getReferenceBuilds() {
		return referenceBuilds;
	}

	public void addReferenceBuild(IReferenceBuild referenceBuild) {
		referenceBuilds.add(referenceBuild);
	}

	public String getApplicationFriendlyName() {
		return applicationName;
	}

	public void setApplicationFriendlyName(String name) {
		applicationName = name;
	}

	public String getApplicationPublisherFriendlyName() {
		return publisherName;
	}

	public void setApplicationPublisherFriendlyName(String name) {
		publisherName = name;
	}

	public MultiStatus getCreationStatus() {
		return creationStatus;
	}

	public void clearCreationStatus() {
		creationStatus = new MultiStatus(JumpPlatform.BUNDLE_ID, IStatus.OK, "Opening Jump project " + getId(), null);
	}
}
