/* Stand-in for the maker's device database plug-in (com.bralatro.jump.devices): the UI plug-in's access
 * to the devices cache and to the preference store a plug-in contributes through the extension point
 * com.bralatro.jumpdesktop.platform.core.preferenceStoreProvider (element "provider", attribute "class"). */
package com.bralatro.jump.devices.ui;

import com.bralatro.jump.devices.core.cache.IJumpDevicesCacheManager;
import com.bralatro.jump.devices.core.cache.JumpDevicesCacheManager;
import com.bralatro.jump.devices.core.extensions.IPreferenceStoreProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;

public final class JumpDevicesUIPlugin {

	public static final String PREFERENCE_STORE_PROVIDER_POINT = "com.bralatro.jumpdesktop.platform.core.preferenceStoreProvider";

	private static JumpDevicesCacheManager cacheManager;

	private JumpDevicesUIPlugin() {
	}

	/** The devices cache; the first call starts loading the device list in the background. */
	public static synchronized IJumpDevicesCacheManager getCacheManager() {
		if (cacheManager == null) {
			IPreferenceStore store = getPreferenceStore();
			cacheManager = new JumpDevicesCacheManager(JumpDevicesCacheManager.class.getResource(JumpDevicesCacheManager.DATA_FILE),
					store == null ? 0 : store.getInt(JumpDevicesCacheManager.TTL_PREFERENCE));
		}
		cacheManager.initialize();
		return cacheManager;
	}

	/** The store of the first contributed provider, or null. */
	public static IPreferenceStore getPreferenceStore() {
		if (Platform.getExtensionRegistry() == null) {
			return null;
		}
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(PREFERENCE_STORE_PROVIDER_POINT)) {
			try {
				return ((IPreferenceStoreProvider) element.createExecutableExtension("class")).getPreferenceStore();
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
