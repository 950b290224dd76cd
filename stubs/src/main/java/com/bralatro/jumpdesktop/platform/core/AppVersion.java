/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a version label. */
package com.bralatro.jumpdesktop.platform.core;

import com.bralatro.jumpdesktop.platform.internal.base.IAppVersion;

public class AppVersion implements IAppVersion {

	private final String version;

	public AppVersion(String version) {
		this.version = version;
	}

	public String getVersionString() {
		return version;
	}

	@Override
	public String toString() {
		return version;
	}
}
