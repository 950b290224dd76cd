/* The plug-in's list preferences: the Jumplet Properties entries as the jobs read them. */
package com.bralatro.jumpdesktop.ui;

import static org.junit.Assert.assertEquals;

import com.bralatro.jump.common.ui.preferences.pages.AbstractJumpListPreferencePage;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class JumpDesktopUIPluginTest {

	/** The Jumplet Properties page stores typed entries; getJumpletProperties reads them back without type prefix, a cleared one gone. */
	@Test
	public void jumpletPropertiesListPreference() throws Exception {
		JumpDesktopUIPlugin plugin = Headless.plugin();
		String prefix = "_preference.prefix._jumpletProperties.";
		// The key "old" is stored under the same prefix before setListPreferences runs, and the
		// expected map leaves it out, so the call must remove keys that are missing from the new
		// entries.
		plugin.getPluginPreferences().setValue(prefix + "old", "S|x");
		Map<String, String> entries = new LinkedHashMap<String, String>();
		// Only screen.width carries a type prefix, made by addPrefix; vendor goes in plain and
		// must come back unchanged.
		entries.put("screen.width", AbstractJumpListPreferencePage.addPrefix("Integer", "176"));
		entries.put("vendor", "Acme");
		plugin.setListPreferences(prefix, entries);
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("screen.width", "176");
		expected.put("vendor", "Acme");
		// Map.equals ignores order, so this compares keys and values only.
		assertEquals(expected, JumpDesktopUIPlugin.getJumpletProperties());
	}
}
