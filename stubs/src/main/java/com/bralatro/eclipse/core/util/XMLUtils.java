/* Stand-in for the maker's Eclipse helper plug-in (com.bralatro.eclipse.core.util): XML text helpers. */
package com.bralatro.eclipse.core.util;

public class XMLUtils {
	/** The value's text with &amp; &lt; &gt; &quot; &apos; escaped; "" for null. */
	public static String escapeCharacters(Object value) {
		if (value == null) {
			return "";
		}
		String s = value.toString();
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
