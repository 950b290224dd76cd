/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a jumplet another jumplet refers to. */
package com.bralatro.jumpdesktop.platform.internal.base.model;

public class JumpletReference extends JumpletPart {

	public JumpletReference(String id, String name) {
		super(id, name);
	}
}
