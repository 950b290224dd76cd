/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the platform settings: the
 * given preferences over the defaults. jumplet.cache.dir defaults to jumplet-cache/ in the state folder
 * (the bundle's state location, or ~/.jump outside OSGi). */
package com.bralatro.jumpdesktop.platform.core;

import java.io.File;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.osgi.framework.Bundle;

import com.bralatro.jumpdesktop.platform.internal.base.IJumpEnvironment;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpEnvironmentConstants;

@SuppressWarnings("deprecation")
class JumpEnvironment implements IJumpEnvironment, IJumpEnvironmentConstants {

	/** The folder the platform keeps its own files in. */
	static final String STATE_DIR = "jump.state.dir";

	private final Properties properties = new Properties();

	JumpEnvironment(Preferences preferences) {
		File state = stateLocation();
		properties.setProperty(STATE_DIR, state.getAbsolutePath());
		properties.setProperty(JUMPLET_CACHE_DIR, new File(state, "jumplet-cache").getAbsolutePath());
		properties.setProperty(JUMP_WEAVER_PORT, CORE_PREF_DEFAULT_JUMP_WEAVER_PORT.toString());
		properties.setProperty(JUMP_WEAVER_TIMEOUT, CORE_PREF_DEFAULT_JUMP_WEAVER_TIMEOUT.toString());
		if (preferences != null) {
			for (String key : preferences.defaultPropertyNames()) {
				set(key, preferences.getDefaultString(key));
			}
			for (String key : preferences.propertyNames()) {
				set(key, preferences.getString(key));
			}
		}
	}

	private void set(String key, String value) {
		if (value != null && value.length() > 0) {
			properties.setProperty(key, value);
		}
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	private static File stateLocation() {
		try {
			if (Platform.isRunning()) {
				Bundle bundle = Platform.getBundle(JumpPlatform.BUNDLE_ID);
				if (bundle != null) {
					return Platform.getStateLocation(bundle).toFile();
				}
			}
		} catch (RuntimeException e) {
			// no instance location: fall back to the user's home
		}
		return new File(System.getProperty("user.home"), ".jump");
	}
}
