/* Missing own class of the plug-in: names of preferences looked up in the plug-in's messages, under
 * "PreferenceMessages.<key>". */
package com.bralatro.jumpdesktop.ui.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class PreferenceMessages {
	private static final String BUNDLE_NAME = "com.bralatro.jumpdesktop.ui.locale.en.messages"; //$NON-NLS-1$

	/** The message of the key, or null when there is none. */
	public static String getString(String key) {
		try {
			// Locale.ROOT selects the base bundle with no locale search; for example,
			// getString("path") looks up "PreferenceMessages.path".
			return ResourceBundle.getBundle(BUNDLE_NAME, java.util.Locale.ROOT, PreferenceMessages.class.getClassLoader())
					.getString(PreferenceMessages.class.getSimpleName() + "." + key); //$NON-NLS-1$
		} catch (MissingResourceException e) {
			// Both a missing bundle and a missing key end here.
			return null;
		}
	}
}
