/* Stand-in for the maker's common core plug-in (com.bralatro.jump.common.core.initialization):
 * listener with empty handlers, for subclasses that handle only some events. */
package com.bralatro.jump.common.core.initialization;

public class BaseInitializationListener implements IInitializationListener {
	public void devicesInitialized() {
	}

	public void userAuthenticated() {
	}

	public void userSignedOut() {
	}
}
