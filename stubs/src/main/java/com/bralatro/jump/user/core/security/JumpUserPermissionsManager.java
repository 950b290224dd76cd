/* Stand-in for the maker's user plug-in (com.bralatro.jump.user): the permissions a signed-in user may hold. */
package com.bralatro.jump.user.core.security;

public class JumpUserPermissionsManager {

	public enum JumpUserPermission {
		USER_PERMISSION_PERFORM_COMMIT_PUBLIC_ISSUES,
		USER_PERMISSION_PERFORM_COMMIT_PUBLIC_JUMPLETS,
		USER_PERMISSION_PERFORM_CREATE_APPLICATION
	}
}
