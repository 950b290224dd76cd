/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the folder holding Jump projects. */
package com.bralatro.jumpdesktop.platform.core;

import java.io.File;

import com.bralatro.jumpdesktop.platform.internal.base.IJumpWorkspace;

class JumpWorkspace implements IJumpWorkspace {

	private final File root;

	JumpWorkspace(File root) {
		this.root = root;
	}

	public File getRootDirectory() {
		return root;
	}
}
