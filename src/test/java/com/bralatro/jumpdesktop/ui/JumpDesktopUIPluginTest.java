/* Issue 4: the rules of the common base classes as the plug-in uses them: resource strings with
 * arguments, list preferences, field validation. */
package com.bralatro.jumpdesktop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralatro.eclipse.ui.form.EmptyFieldValidator;
import com.bralatro.eclipse.ui.form.IntegerFieldValidator;
import com.bralatro.jump.common.ui.preferences.pages.AbstractJumpListPreferencePage;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.ReferenceTargetWizardPage;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class JumpDesktopUIPluginTest {

	/** Key "<simple class name>.<token>" from the plug-in's own bundle, with the arguments filled in. */
	@Test
	public void resourceStringWithArguments() throws Exception {
		Headless.plugin();
		assertEquals("At most 10 targets can be added at once; 12 are selected.", JumpDesktopUIPlugin
				.getResourceString(ReferenceTargetWizardPage.class, "tooManyTargetsSelected.message", new Object[] { 10, 12 }));
	}

	/** The Jumplet Properties page stores typed entries; getJumpletProperties reads them back without type prefix, a cleared one gone. */
	@Test
	public void jumpletPropertiesListPreference() throws Exception {
		JumpDesktopUIPlugin plugin = Headless.plugin();
		String prefix = "_preference.prefix._jumpletProperties.";
		plugin.getPluginPreferences().setValue(prefix + "old", "S|x");
		Map<String, String> entries = new LinkedHashMap<String, String>();
		entries.put("screen.width", AbstractJumpListPreferencePage.addPrefix("Integer", "176"));
		entries.put("vendor", "Acme");
		plugin.setListPreferences(prefix, entries);
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("screen.width", "176");
		expected.put("vendor", "Acme");
		assertEquals(expected, JumpDesktopUIPlugin.getJumpletProperties());
	}

	/** The value checks EditTransformPropertyDialog.createValueField puts on "integer" and "string" properties. */
	@Test
	public void transformPropertyValueChecks() {
		IntegerFieldValidator integer = new IntegerFieldValidator(true);
		assertTrue(integer.isValid(" 176 "));
		assertFalse(integer.isValid("17a"));
		assertFalse(integer.isValid(""));
		assertFalse(new EmptyFieldValidator(true).isValid("  "));
	}
}
