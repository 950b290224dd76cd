/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the version label of a reference version. */
package com.bralatro.jumpdesktop.platform.internal.base;

public interface IAppVersion {

	String getVersionString();

	/** Same as getVersionString. */
	String toString();
}
