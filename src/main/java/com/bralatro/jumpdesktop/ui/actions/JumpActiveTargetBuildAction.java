/* Missing own class of the plug-in: the "Jump active target" pulldown action (full jump); the base of
 * DebugJumpActiveTargetBuildAction. */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jumpdesktop.platform.internal.base.JumpType;

public class JumpActiveTargetBuildAction extends AbstractJumpActiveTargetBuildAction {
	public JumpActiveTargetBuildAction() {
		super();
	}

	/**
	 * Every run of this action uses the full jump type; a subclass can override this method to
	 * pick another type.
	 */
	protected JumpType getJumpType() {
		return JumpType.FULL_JUMP;
	}
}
