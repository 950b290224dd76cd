/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): where a reference version's source comes from: an Eclipse project, or the weaved source
 * project of a target build of another Jump project. */
package com.bralatro.jumpdesktop.platform.internal.base;

import java.io.File;

public interface IReferenceSource {

	enum ReferenceSourceType {
		ECLIPSE, JUMP
	}

	ReferenceSourceType getReferenceSourceType();

	/** The Eclipse project name of the source. */
	String getId();

	void setId(String id);

	File getReferenceSourceRootDirectory();

	void setReferenceSourceRootDirectory(File root);

	File getJadFile();

	File[] getSourceDirectories();

	File getResourceDirectory();
}
