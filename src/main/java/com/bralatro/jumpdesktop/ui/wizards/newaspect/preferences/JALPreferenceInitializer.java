/*
 * Registers the default values for the JAL preference keys in the UI plug-in's preference store,
 * so reading a key the user never set falls back to these values instead of the store's empty
 * default.
 */
package com.bralatro.jumpdesktop.ui.wizards.newaspect.preferences;

import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initializes the default preference settings
 */
public class JALPreferenceInitializer extends AbstractPreferenceInitializer 
{	
	/**
	 * Constructs a new PreferenceInitializer
	 */
	public JALPreferenceInitializer() 
	{
	}

	/**
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() 
	{
		IPreferenceStore store = JumpDesktopUIPlugin.getDefault().getPreferenceStore();
		// Defaults are given as the strings "true" and "false", and a boolean read of the store
		// parses them, so the friendly-signature option is the only one that starts off.
		store.setDefault(JALPreferenceConstants.PREF_METHOD_SIGS, "true");
		store.setDefault(JALPreferenceConstants.PREF_CONSTRUCTOR_SIGS, "true");
		store.setDefault(JALPreferenceConstants.PREF_OCCURRENCE_PROMPT, "true");
		store.setDefault(JALPreferenceConstants.PREF_EXTRACT_BODY_PROMPT, "true");
		store.setDefault(JALPreferenceConstants.PREF_FRIENDLY_SIGS, "false");
		store.setDefault(JALPreferenceConstants.PREF_FULLY_QUALIFIED_TYPES, "true");
	}
}
