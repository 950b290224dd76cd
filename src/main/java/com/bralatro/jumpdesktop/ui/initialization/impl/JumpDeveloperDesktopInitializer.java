/*
 * Eclipse startup hook that gates the desktop's initialization behind user login. The constructor
 * prepares the initialization job and subscribes to service preference events. earlyStartup then
 * clears the service session and asks for authentication, passing a job listener. On an OK result
 * that listener shows any notification, confirms the user is authenticated, resets the environment
 * and schedules the initialization job. A later perform-login event repeats the same path through
 * re-authentication.
 */
package com.bralatro.jumpdesktop.ui.initialization.impl;

import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.common.service.preference.listeners.IServicePreferenceChangePasswordEventListener;
import com.bralatro.common.service.preference.listeners.IServicePreferenceLoginEventListener;
import com.bralatro.common.service.preference.listeners.IServicePreferencePerformLoginEventListener;
import com.bralatro.jump.common.ui.initialization.JumpDeveloperDesktopInitializationException;
import com.bralatro.jump.repository.ui.JumpRepositoryUIPlugin;
import com.bralatro.jump.user.ui.JumpUserUIPermissionsManager;
import com.bralatro.jump.user.ui.JumpUserUIPlugin;
import com.bralatro.jump.user.ui.dialogs.JumpUserNotificationDialog;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.initialization.JumpDeveloperDesktopInitializationJob;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;

public class JumpDeveloperDesktopInitializer implements IStartup {

	private JumpDeveloperDesktopInitializationJob _initializationJob;
	
	public JumpDeveloperDesktopInitializer() {
		try {
			// If building the job fails, the error is only printed and the field stays null. The
			// failure then reappears on each successful login as an exception from
			// performActualInitializationSequence.
			_initializationJob = new JumpDeveloperDesktopInitializationJob();
		} catch (JumpDeveloperDesktopInitializationException e) {
			e.printStackTrace();
		}
		registerEventHandlersForLoginEvents();
	}
	
	@Override
	public void earlyStartup() {
		initialize(true);
	}
	
	private void initialize(boolean firstTime) {
		JobChangeAdapter adapter = createSuccessfulLoginEventHandler();
		// The current service session is destroyed before both the first authentication and every
		// re-authentication.
		JumpRepositoryUIPlugin.getDefault().destroyServiceSession();
		if (firstTime) {
			JumpUserUIPlugin.authenticate(adapter);
		} else {
			JumpUserUIPlugin.reAuthenticate(adapter);
		}
	}
	
	private void performActualInitializationSequence() throws JumpDeveloperDesktopInitializationException {
		displayNotificationMessage();
		if (!JumpUserUIPermissionsManager.userIsAuthenticated()) {
			throw new JumpDeveloperDesktopInitializationException("Failed to start up the Jump Developer Desktop because the user is not logged in");
		}
		JumpDesktopUIPlugin.resetJumpEnvironment();
		if (_initializationJob == null) {
			throw new JumpDeveloperDesktopInitializationException("The Jump Developer Desktop initialization job is not instantiated");
		}
		// Marked as a non-user job, so the platform treats it as background work rather than
		// something the user started.
		_initializationJob.setUser(false);
		_initializationJob.schedule();
	}

	private void registerEventHandlersForLoginEvents() {
		// The shell is captured once, when the listeners are registered, and every later dialog
		// opened from these events reuses it.
		final Shell shell = JumpDesktopUIPlugin.getActiveWorkbenchShell();
		ServicePreferencePlugin.getDefault().addServicePreferenceEventListener(
				new IServicePreferenceChangePasswordEventListener() {
					@Override
					public void handleEvent() {
						JumpUserUIPlugin.openChangePasswordDialog(shell);
					}
				});
		ServicePreferencePlugin.getDefault().addServicePreferenceEventListener(
				new IServicePreferenceLoginEventListener() {
					@Override
					public void handleEvent() {
						JumpUserUIPlugin.openUserLoginDialog(shell, false);
					}

				});
		ServicePreferencePlugin.getDefault().addServicePreferenceEventListener(
				new IServicePreferencePerformLoginEventListener() {
					@Override
					public void handleEvent() {
						initialize(false);
					}
				});
	}
	
	private JobChangeAdapter createSuccessfulLoginEventHandler() {
		JobChangeAdapter adapter = new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				// Initialization runs only when the authentication job finished with an OK status;
				// for any other result nothing happens.
				if (event.getResult().isOK()) {
					try {
						performActualInitializationSequence();
					} catch (JumpDeveloperDesktopInitializationException e) {
						handleFailedInitialization(e);
					}
				}
			}

		};
		return adapter;
	}
	
	private void handleFailedInitialization(
			JumpDeveloperDesktopInitializationException exception) {
		// Failures are only printed; no dialog or status is shown to the user.
		exception.printStackTrace();
		
	}

	private void displayNotificationMessage() {
		String html = JumpUserUIPermissionsManager.getUserNotificationMessage();
		if (html != null && !html.isEmpty()) {
			JumpUserNotificationDialog dialog = 
					new JumpUserNotificationDialog(JumpUserUIPlugin.getActiveWorkbenchShell(), 
							html);
			dialog.open();
		}
	}
	
}
