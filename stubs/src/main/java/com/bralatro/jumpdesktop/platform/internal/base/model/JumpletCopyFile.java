/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a file a jumplet copies into the target. */
package com.bralatro.jumpdesktop.platform.internal.base.model;

public class JumpletCopyFile extends JumpletPart {

	public JumpletCopyFile(String id, String name) {
		super(id, name);
	}
}
