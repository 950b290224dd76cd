/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): common part of the Jump
 * project model classes. */
package com.bralatro.jumpdesktop.platform.core;

import java.io.File;

import com.bralatro.jumpdesktop.platform.internal.base.IJumpEntity;

abstract class JumpEntity implements IJumpEntity {

	private final String id;
	private final String friendlyName;
	private final File rootDirectory;

	JumpEntity(String id, String friendlyName, File rootDirectory) {
		this.id = id;
		this.friendlyName = friendlyName;
		this.rootDirectory = rootDirectory;
	}

	public String getId() {
		return id;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public File getRootDirectory() {
		return rootDirectory;
	}

	@Override
	public String toString() {
		return friendlyName;
	}
}
