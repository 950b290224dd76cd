/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the plug-in's entry point that
 * hands out the platform. */
package com.bralatro.jumpdesktop.platform.core;

import org.eclipse.core.runtime.Preferences;

import com.bralatro.jumpdesktop.platform.internal.base.IJumpPlatform;

@SuppressWarnings("deprecation")
public class JumpPlatformEclipsePlugin {

	private static final JumpPlatformEclipsePlugin INSTANCE = new JumpPlatformEclipsePlugin();

	public static JumpPlatformEclipsePlugin getDefault() {
		return INSTANCE;
	}

	/** The current platform. */
	public IJumpPlatform getJumpPlatform() {
		return JumpPlatform.getDefault();
	}

	/** A platform with these settings; with makeDefault it becomes the one getJumpPlatform() returns. */
	public IJumpPlatform getJumpPlatform(Preferences preferences, boolean makeDefault) {
		JumpPlatform platform = new JumpPlatform(new JumpEnvironment(preferences));
		if (makeDefault) {
			JumpPlatform.setDefault(platform);
		}
		return platform;
	}
}
