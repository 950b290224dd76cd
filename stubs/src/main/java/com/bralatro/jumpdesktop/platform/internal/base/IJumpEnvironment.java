/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the settings the platform runs with (preferences plus defaults). */
package com.bralatro.jumpdesktop.platform.internal.base;

public interface IJumpEnvironment {

	/** The setting's value, or null when it is not set. */
	String getProperty(String key);
}
