/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): makes platform objects. */
package com.bralatro.jumpdesktop.platform.core;

import java.io.File;

import com.bralatro.jumpdesktop.platform.internal.base.IJumpWorkspace;

public class JumpPlatformFactory {

	public static IJumpWorkspace createNewWorkspace(File root) {
		return new JumpWorkspace();
	}
}
