/*
 * Hands callers of the devices core preference-store extension interface the preference store of
 * the desktop UI plugin's default instance.
 */
package com.bralatro.jumpdesktop.ui.extensions;

import com.bralatro.jump.devices.core.extensions.IPreferenceStoreProvider;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceStoreProvider implements IPreferenceStoreProvider {

	public PreferenceStoreProvider() {

	}

	@Override
	public IPreferenceStore getPreferenceStore() {
		return JumpDesktopUIPlugin.getDefault().getPreferenceStore();
	}

}
