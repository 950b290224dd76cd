/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): an aspect file of a jumplet. */
package com.bralatro.jumpdesktop.platform.internal.base.model;

public class JumpletAspect {

	private final String id;
	private final String name;

	public JumpletAspect(String id, String name) {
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
