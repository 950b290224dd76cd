/* Stand-in for the maker's common UI plug-in (com.bralatro.jump.common.ui.preferences.pages): one
 * row (name, value) of a list preference page. */
package com.bralatro.jump.common.ui.preferences.pages;

public class Property {
	public String key;
	public String value;

	public Property(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
