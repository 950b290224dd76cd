/* Stand-in for the maker's device database plug-in (com.bralatro.jump.devices): hands the devices cache
 * a preference store (read: "device.cache.ttl"). Contributed through the extension point
 * com.bralatro.jumpdesktop.platform.core.preferenceStoreProvider, element "provider", attribute "class". */
package com.bralatro.jump.devices.core.extensions;

import org.eclipse.jface.preference.IPreferenceStore;

public interface IPreferenceStoreProvider {

	IPreferenceStore getPreferenceStore();
}
