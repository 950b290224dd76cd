/*
 * Stand-in for the maker's repository UI plug-in (com.bralatro.jump.repository.ui): hands out the
 * operations of the local repository (LocalJumpRepository) while a user is signed in, null otherwise.
 */
package com.bralatro.jump.repository.ui;

import com.bralatro.jump.repository.core.LocalJumpRepository;
import com.bralatro.jump.repository.core.issues.IJumpRepositoryIssuesOperations;
import com.bralatro.jump.repository.core.jumplets.IJumpRepositoryJumpletsOperations;
import com.bralatro.jump.repository.core.sharing.IJumpRepositorySharingOperations;
import com.bralatro.jump.user.ui.JumpUserUIPermissionsManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class JumpRepositoryUIPlugin {

	private static final JumpRepositoryUIPlugin plugin = new JumpRepositoryUIPlugin();
	private LocalJumpRepository session;

	public static JumpRepositoryUIPlugin getDefault() {
		return plugin;
	}

	/** The session of the signed-in user, opened on first use; null when nobody is signed in. */
	private synchronized LocalJumpRepository session() {
		if (!JumpUserUIPermissionsManager.userIsAuthenticated())
			return null;
		if (session == null)
			session = new LocalJumpRepository();
		return session;
	}

	public synchronized void destroyServiceSession() {
		session = null;
	}

	public static IJumpRepositoryJumpletsOperations getJumpletsOperations() {
		return plugin.session();
	}

	public static IJumpRepositoryIssuesOperations getIssuesOperations() {
		return plugin.session();
	}

	public static IJumpRepositorySharingOperations getSharingOperations() {
		return plugin.session();
	}

	public static IStatus getStatus(Bundle bundle, Exception e, String message) {
		String text = e == null || e.getMessage() == null ? message : message + ": " + e.getMessage();
		return new Status(IStatus.ERROR, bundle.getSymbolicName(), text, e);
	}
}
