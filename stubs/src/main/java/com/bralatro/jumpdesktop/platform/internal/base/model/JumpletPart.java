/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the id and name that every
 * part of a jumplet's manifest has (aspects, files, copied and injected files, references). */
package com.bralatro.jumpdesktop.platform.internal.base.model;

public abstract class JumpletPart {

	private final String id;
	private final String name;

	protected JumpletPart(String id, String name) {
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
