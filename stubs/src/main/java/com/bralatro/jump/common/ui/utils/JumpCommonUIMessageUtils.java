/* Stand-in for the maker's common UI plug-in (com.bralatro.jump.common.ui.utils): message dialogs whose
 * texts come from the plug-in's resource bundle. */
package com.bralatro.jump.common.ui.utils;

import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;

import org.eclipse.jface.dialogs.MessageDialog;

public class JumpCommonUIMessageUtils {
	/** Error dialog with keys "<simple name of c>.<key>.title" and "...<key>.message". */
	public static void openError(AbstractJumpCommonUIPlugin plugin, Class<?> c, String key) {
		MessageDialog.openError(AbstractJumpCommonUIPlugin.getActiveWorkbenchShell(),
				plugin.getResourceBundleString(c, key + ".title"),
				plugin.getResourceBundleString(c, key + ".message"));
	}
}
