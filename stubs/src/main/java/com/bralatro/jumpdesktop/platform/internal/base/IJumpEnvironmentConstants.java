/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): default values of the platform settings. */
package com.bralatro.jumpdesktop.platform.internal.base;

import org.eclipse.core.runtime.QualifiedName;

public interface IJumpEnvironmentConstants {

	String JUMPLET_CACHE_DIR = "jumplet.cache.dir";
	String JUMP_WEAVER_PORT = "jump.weaver.port";
	String JUMP_WEAVER_TIMEOUT = "jump.weaver.timeout";

	Integer CORE_PREF_DEFAULT_JUMP_WEAVER_PORT = Integer.valueOf(9753);
	/** Milliseconds. */
	Integer CORE_PREF_DEFAULT_JUMP_WEAVER_TIMEOUT = Integer.valueOf(120000);
	/** Hours a cached device list stays valid. */
	Integer CORE_PREF_DEFAULT_DEVICE_CACHE_TTL = Integer.valueOf(24);

	/** Workspace root property: set once the cached jumplets were imported as projects. */
	QualifiedName PPK_JUMPLETS_IMPORTED = new QualifiedName("com.bralatro.jumpdesktop.platform.core", "jumpletsImported");
}
