/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a file a jumplet injects into the target. */
package com.bralatro.jumpdesktop.platform.internal.base.model;

public class JumpletInject extends JumpletPart {

	public JumpletInject(String id, String name) {
		super(id, name);
	}
}
