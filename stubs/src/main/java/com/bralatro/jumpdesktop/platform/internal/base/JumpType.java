/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the kind of build a target build runs. */
package com.bralatro.jumpdesktop.platform.internal.base;

public enum JumpType {
	FULL_JUMP, DEBUG_JUMP
}
