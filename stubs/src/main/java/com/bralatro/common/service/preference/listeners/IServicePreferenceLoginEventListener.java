/* Stand-in for the maker's service preference plug-in (com.bralatro.common.service.preference):
 * handler called by ServicePreferencePlugin.fireLoginEvent(). */
package com.bralatro.common.service.preference.listeners;

public abstract class IServicePreferenceLoginEventListener extends IServicePreferenceEventListener {
}
