/*
 * Stand-in for the maker's user UI plug-in (com.bralatro.jump.user.ui): what the signed-in user may
 * do. Permissions are granted by a setting: the service preference "service.permissions.pref" lists
 * permission names (e.g. USER_PERMISSION_PERFORM_CREATE_APPLICATION), separated by commas or spaces;
 * none by default. The notice shown after sign-in is the preference "service.notification.pref".
 */
package com.bralatro.jump.user.ui;

import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.jump.user.core.security.JumpUserPermissionsManager.JumpUserPermission;

import java.util.Arrays;

public class JumpUserUIPermissionsManager {

	public static final String PREF_PERMISSIONS = "service.permissions.pref";
	public static final String PREF_NOTIFICATION = "service.notification.pref";

	public static boolean userIsAuthenticated() {
		return JumpUserUIPlugin.getSignedInUser() != null;
	}

	public static boolean userHasPermission(JumpUserPermission permission) {
		if (!userIsAuthenticated())
			return false;
		String granted = ServicePreferencePlugin.getDefault().getPluginPreferences().getString(PREF_PERMISSIONS);
		return Arrays.asList(granted.trim().split("[,\\s]+")).contains(permission.name());
	}

	/** The notice for the signed-in user; null or empty when there is none. */
	public static String getUserNotificationMessage() {
		if (!userIsAuthenticated())
			return null;
		return ServicePreferencePlugin.getDefault().getPluginPreferences().getString(PREF_NOTIFICATION);
	}
}
