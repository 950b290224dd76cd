/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a jumplet another jumplet refers to. */
package com.bralatro.jumpdesktop.platform.internal.base.model;

public class JumpletReference {

	private final String id;
	private final String name;

	public JumpletReference(String id, String name) {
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
