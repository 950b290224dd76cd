/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): path helpers. */
package com.bralatro.jumpdesktop.platform.core.util;

import java.io.File;

public class PathUtil {

	/** The path of child relative to root ("../" steps where child is not under root), '/'-separated. */
	public static String getRelativePath(File root, File child) {
		String[] base = root.getAbsoluteFile().toPath().normalize().toString().split("[\\\\/]+");
		String[] target = child.getAbsoluteFile().toPath().normalize().toString().split("[\\\\/]+");
		int common = 0;
		while (common < base.length && common < target.length && base[common].equals(target[common])) {
			common++;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = common; i < base.length; i++) {
			sb.append("../");
		}
		for (int i = common; i < target.length; i++) {
			sb.append(target[i]).append(i < target.length - 1 ? "/" : "");
		}
		return sb.length() == 0 ? "." : sb.toString();
	}

	public static boolean isPathRelative(String path) {
		return path != null && !new File(path).isAbsolute();
	}
}
