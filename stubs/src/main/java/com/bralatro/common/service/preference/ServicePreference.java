/* Stand-in for the maker's service preference plug-in (com.bralatro.common.service.preference):
 * the current service settings, read from the preferences at creation; "" when unset. */
package com.bralatro.common.service.preference;

import org.eclipse.core.runtime.Preferences;

public class ServicePreference {
	private final String _url;
	private final String _username;
	private final String _password;
	private final String _organization;

	ServicePreference(Preferences prefs) {
		_url = prefs.getString(ServicePreferencePlugin.PREF_SERVICE_URL);
		_username = prefs.getString(ServicePreferencePlugin.PREF_USERNAME);
		_password = prefs.getString(ServicePreferencePlugin.PREF_PASSWORD);
		_organization = prefs.getString(ServicePreferencePlugin.PREF_ORGANIZATION);
	}

	public String getUrl() {
		return _url;
	}

	public String getUsername() {
		return _username;
	}

	public String getPassword() {
		return _password;
	}

	public String getOrganization() {
		return _organization;
	}
}
