/* Stand-in for the maker's Eclipse helper plug-in (com.bralatro.eclipse.core.util): dialog settings helpers. */
package com.bralatro.eclipse.core.util;

import com.bralatro.eclipse.core.IPluginContext;

import org.eclipse.jface.dialogs.IDialogSettings;

public class DialogSettingsUtils {
	/** The plug-in's section of that name, created when missing. */
	public static IDialogSettings getSection(IPluginContext plugin, String name) {
		IDialogSettings settings = plugin.getDialogSettings();
		IDialogSettings section = settings.getSection(name);
		return section != null ? section : settings.addNewSection(name);
	}

	/** The stored value, or "" when none. */
	public static String getSafeString(IDialogSettings settings, String key) {
		String value = settings == null ? null : settings.get(key);
		return value == null ? "" : value;
	}
}
