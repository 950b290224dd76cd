/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): turns code into the text of a
 * Java string literal for the generated aspect code. */
package com.bralatro.jal.utilimpl;

import java.util.ArrayList;
import java.util.List;

/**
 * A JAL expression macro "#{expr}" in code stands for a Java expression of the aspect, evaluated
 * when the aspect runs; the rest of the code is literal text.
 */
public class JALUtils {
	/** Splits code into literal text (even indexes) and macro expressions (odd indexes). */
	public static String[] escapeJALExpressionMacros(String code) {
		List<String> parts = new ArrayList<String>();
		String rest = code == null ? "" : code;
		int start;
		while ((start = rest.indexOf("#{")) >= 0) {
			int end = rest.indexOf('}', start + 2);
			if (end < 0) break;
			parts.add(rest.substring(0, start));
			parts.add(rest.substring(start + 2, end));
			rest = rest.substring(end + 1);
		}
		parts.add(rest);
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Joins the parts into the inside of a string literal: text is escaped when escape is set,
	 * a macro becomes "\" + (expr) + \"".
	 */
	public static String processParts(String[] parts, boolean escape) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i % 2 == 1) sb.append("\" + (").append(parts[i]).append(") + \"");
			else sb.append(escape ? escape(parts[i]) : parts[i]);
		}
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
	}
}
