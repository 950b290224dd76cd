/* Stand-in for the maker's service preference plug-in (com.bralatro.common.service.preference):
 * common base of the service preference event handlers. */
package com.bralatro.common.service.preference.listeners;

public abstract class IServicePreferenceEventListener {
	public abstract void handleEvent();
}
