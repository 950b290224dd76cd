/* Missing own class of the plug-in: the icon of a jumplet by its type. */
package com.bralatro.jumpdesktop.ui.utils;

public class JumpletIconResolver {
	/** Type 1 resource, 2 source, 3 bytecode, 4 packaging; any other type shows the source icon. */
	public static String getJumpletIconName(int type) {
		// Type 2 has no case of its own and takes the default, as do 0, negative numbers and
		// anything above 4, so a path is always returned.
		switch (type) {
		case 1:
			return "/icons-cache/jumplets/resource_jumplet.gif"; //$NON-NLS-1$
		case 3:
			return "/icons-cache/jumplets/bytecode_jumplet.gif"; //$NON-NLS-1$
		case 4:
			return "/icons-cache/jumplets/packaging_jumplet.gif"; //$NON-NLS-1$
		default:
			return "/icons-cache/jumplets/source_jumplet.gif"; //$NON-NLS-1$
		}
	}
}
