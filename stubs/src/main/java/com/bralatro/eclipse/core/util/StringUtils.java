/* Stand-in for the maker's Eclipse helper plug-in (com.bralatro.eclipse.core.util): string helpers. */
package com.bralatro.eclipse.core.util;

public class StringUtils {
	/** "" for null, else s. */
	public static String empty(String s) {
		return s == null ? "" : s;
	}

	/** "" for null, else s. */
	public static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/** True for null, "" or only blanks. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isJavaIdentifier(String s) {
		if (s == null || s.length() == 0 || !Character.isJavaIdentifierStart(s.charAt(0))) {
			return false;
		}
		for (int i = 1; i < s.length(); i++) {
			if (!Character.isJavaIdentifierPart(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** At most max characters of s. */
	public static String truncate(String s, int max) {
		return s == null || s.length() <= max ? s : s.substring(0, max);
	}
}
