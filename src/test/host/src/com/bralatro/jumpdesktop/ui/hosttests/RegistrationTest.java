/*
 * Checks the extension registrations of the UI plug-in and of the platform core bundle inside a
 * running host. Every class attribute under the com.bralatro prefix must load through the bundle
 * that declares it, and the File > New wizard list must leave out two wizards. The first test
 * walks each bundle's extensions and recurses through nested configuration elements, collecting
 * the values that fail to load. The second test reads the newWizards extension point across all
 * bundles.
 */
package com.bralatro.jumpdesktop.ui.hosttests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.bralatro.jumpdesktop.ui.wizards.newaspect.NewAspectWizard;
import com.bralatro.jumpdesktop.ui.wizards.newproject.NewJumpProjectWizard;

/** Every class that plugin.xml of the plug-in and of the stand-in bundle registers loads in the host; File > New offers only wizards that run there. */
public class RegistrationTest {

	@Test
	public void everyRegisteredClassLoads() {
		List<String> missing = new ArrayList<String>();
		int count = 0;
		// Each id serves both as the bundle to load through and as the contributor name given to
		// getExtensions. So each bundle is asked only for the extensions it declares itself, and
		// their classes load through that same bundle.
		for (String id : new String[] { "com.bralatro.jumpdesktop.ui", "com.bralatro.jumpdesktop.platform.core" }) {
			Bundle bundle = Platform.getBundle(id);
			for (IExtension extension : Platform.getExtensionRegistry().getExtensions(id)) {
				for (IConfigurationElement element : extension.getConfigurationElements()) {
					count += load(bundle, element, missing);
				}
			}
		}
		// The lower bound keeps the test from passing on nothing: with an empty registry, missing
		// would be empty and the next assertion alone would succeed.
		assertTrue("registered classes: " + count, count > 50);
		assertTrue("not loadable: " + missing, missing.isEmpty());
	}

	/** File > New offers neither the Jump project wizard nor the aspect wizard: they run only from their own entries. */
	@Test
	public void fileNewOffersNoWizardThatNeedsItsOwnEntry() {
		List<String> offered = new ArrayList<String>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.newWizards")) {
			offered.add(element.getAttribute("class"));
		}
		assertFalse(offered.contains(NewJumpProjectWizard.class.getName()));
		assertFalse(offered.contains(NewAspectWizard.class.getName()));
	}

	private static int load(Bundle bundle, IConfigurationElement element, List<String> missing) {
		int count = 0;
		for (String name : element.getAttributeNames()) {
			String value = element.getAttribute(name);
			// Only class attributes naming com.bralatro classes are counted and loaded; platform
			// classes named in the same files are skipped.
			if (name.equals("class") && value.startsWith("com.bralatro")) {
				count++;
				try {
					// A registry class value may carry data after a colon, so only the part before
					// the first colon is loaded. A failure records the whole raw value for the
					// report.
					bundle.loadClass(value.split(":")[0]);
				} catch (ClassNotFoundException e) {
					missing.add(value);
				}
			}
		}
		// Class attributes can sit on nested elements, so children are visited recursively and
		// their counts added to this element's.
		for (IConfigurationElement child : element.getChildren()) {
			count += load(bundle, child, missing);
		}
		return count;
	}
}
