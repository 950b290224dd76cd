/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a Jump project: an application and its reference builds. */
package com.bralatro.jumpdesktop.platform.internal.base;

import java.util.Set;

import org.eclipse.core.runtime.MultiStatus;

public interface IJumpProject extends IJumpEntity {

	Set<IReferenceBuild> getReferenceBuilds();

	void addReferenceBuild(IReferenceBuild referenceBuild);

	String getApplicationFriendlyName();

	void setApplicationFriendlyName(String name);

	String getApplicationPublisherFriendlyName();

	void setApplicationPublisherFriendlyName(String name);

	/** Problems met while the project was opened (folders without valid metadata). */
	MultiStatus getCreationStatus();

	void clearCreationStatus();
}
