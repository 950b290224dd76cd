/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a new jumplet project: its manifest and the starting classes. */
package com.bralatro.jumpdesktop.platform.internal.base;

public interface IJumpletProject {

	/** 1 = plain jumplet, 2 = jumplet with aspects. */
	byte getType();

	String getPackageName();

	String getMainClassName();

	String getMainClassContents();

	String getAspectsPackageName();

	String getAspectEngineClassName();

	String getAspectEngineClassContents();

	/** Project-relative path of the manifest file. */
	String getManifestFilename();
}
