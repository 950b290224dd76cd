/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a file of a jumplet. */
package com.bralatro.jumpdesktop.platform.internal.base.model;

public class JumpletFile extends JumpletPart {

	public JumpletFile(String id, String name) {
		super(id, name);
	}
}
