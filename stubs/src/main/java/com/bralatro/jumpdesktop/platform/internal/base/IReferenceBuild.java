/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the builds of a Jump project for one reference device. */
package com.bralatro.jumpdesktop.platform.internal.base;

import java.util.Set;

import com.bralatro.jumpdesktop.platform.internal.base.devices.ReferenceDevice;

public interface IReferenceBuild extends IJumpEntity {

	IJumpProject getJumpProject();

	ReferenceDevice getReferenceDevice();

	Set<IReferenceVersion> getReferenceVersions();

	String getApplicationFriendlyName();

	String getApplicationPublisherFriendlyName();
}
