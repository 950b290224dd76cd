/* Missing own class of the plug-in: checks on the resources that actions are offered for. */
package com.bralatro.jumpdesktop.ui.utils;

import org.eclipse.core.resources.IResource;

public class ActionUtils {
	/** A resource can be jumped when it is, or lies in, a target build folder of a Jump project. */
	public static boolean isResourceJumpable(IResource resource) {
		// Null or inaccessible resources, such as one in a closed project, fail before the
		// ancestor lookup.
		return resource != null && resource.isAccessible() && JumpUtils.getTargetBuildAncestor(resource) != null;
	}
}
