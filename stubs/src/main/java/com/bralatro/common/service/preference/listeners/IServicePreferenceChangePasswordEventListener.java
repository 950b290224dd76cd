/* Stand-in for the maker's service preference plug-in (com.bralatro.common.service.preference):
 * handler called by ServicePreferencePlugin.fireChangePasswordEvent(). */
package com.bralatro.common.service.preference.listeners;

public abstract class IServicePreferenceChangePasswordEventListener extends IServicePreferenceEventListener {
}
