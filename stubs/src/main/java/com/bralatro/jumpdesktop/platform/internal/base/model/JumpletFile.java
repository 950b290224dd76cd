/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a file of a jumplet. */
package com.bralatro.jumpdesktop.platform.internal.base.model;

public class JumpletFile {

	private final String id;
	private final String name;

	public JumpletFile(String id, String name) {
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
