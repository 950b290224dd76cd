/* Stand-in for the maker's common core plug-in (com.bralatro.jump.common.core.initialization):
 * told when a service (e.g. the device cache) is ready and when the user signs in or out. */
package com.bralatro.jump.common.core.initialization;

public interface IInitializationListener {
	void devicesInitialized();

	void userAuthenticated();

	void userSignedOut();
}
