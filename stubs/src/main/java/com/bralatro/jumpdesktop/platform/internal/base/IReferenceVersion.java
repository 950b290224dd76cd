/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): one labelled version of the application on a reference device. */
package com.bralatro.jumpdesktop.platform.internal.base;

import java.io.File;
import java.util.Set;

public interface IReferenceVersion extends IJumpEntity {

	IReferenceBuild getReferenceBuild();

	IAppVersion getAppVersion();

	IReferenceSource getReferenceSource();

	/** The reference device's transformation properties. */
	File getReferenceDevicePropertyFile();

	Set<ITargetBuild> getTargetBuilds();
}
