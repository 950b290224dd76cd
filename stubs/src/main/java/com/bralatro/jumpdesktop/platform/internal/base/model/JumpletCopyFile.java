/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a file a jumplet copies into the target. */
package com.bralatro.jumpdesktop.platform.internal.base.model;

public class JumpletCopyFile {

	private final String id;
	private final String name;

	public JumpletCopyFile(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
