/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): an aspect file of a jumplet. */
package com.bralatro.jumpdesktop.platform.internal.base.model;

public class JumpletAspect extends JumpletPart {

	public JumpletAspect(String id, String name) {
		super(id, name);
	}
}
