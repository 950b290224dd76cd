/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): an element of the Jump project model kept in a folder on disk. */
package com.bralatro.jumpdesktop.platform.internal.base;

import java.io.File;

public interface IJumpEntity {

	/** The name of the entity's folder (for a Jump project, the Eclipse project name). */
	String getId();

	String getFriendlyName();

	File getRootDirectory();
}
