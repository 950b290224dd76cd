/* Stand-in for the maker's Eclipse helper plug-in (com.bralatro.eclipse.core): what the helper
 * utilities (PluginUtils, DialogSettingsUtils) need from a plug-in. AbstractUIPlugin provides all. */
package com.bralatro.eclipse.core;

import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.osgi.framework.Bundle;

public interface IPluginContext {
	Bundle getBundle();

	ILog getLog();

	IDialogSettings getDialogSettings();
}
