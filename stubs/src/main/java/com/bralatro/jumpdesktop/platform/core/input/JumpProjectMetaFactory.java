/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): builds a Jump project (without
 * its builds) from its descriptor. */
package com.bralatro.jumpdesktop.platform.core.input;

import java.io.File;

import com.bralatro.jumpdesktop.platform.core.JumpProject;
import com.bralatro.jumpdesktop.platform.core.input.model.JumpProjectMetaProjectNode;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpWorkspace;

public class JumpProjectMetaFactory {

	private static final JumpProjectMetaFactory INSTANCE = new JumpProjectMetaFactory();

	public static JumpProjectMetaFactory getInstance() {
		return INSTANCE;
	}

	public IJumpProject createJumpProjectFromNode(JumpProjectMetaProjectNode node, File projectDirectory,
			IJumpWorkspace workspace) {
		return new JumpProject(node.getId(), node.getFriendlyName(), projectDirectory, node.getApplicationName(),
				node.getPublisherName());
	}
}
