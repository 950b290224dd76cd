/*
 * Stand-in for the maker's user UI plug-in (com.bralatro.jump.user.ui): a plain sign-in, not a
 * rebuilt service. It signs in the user the service preferences name when the user name and the
 * password are not empty, asking for them first when they are; the password is not checked
 * against any server.
 */
package com.bralatro.jump.user.ui;

import com.bralatro.common.service.preference.ServicePreference;
import com.bralatro.common.service.preference.ServicePreferencePlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class JumpUserUIPlugin {

	private static final String ID = "com.bralatro.jump.user.ui";
	private static volatile String signedInUser;

	/** The name of the signed-in user, or null. */
	public static String getSignedInUser() {
		return signedInUser;
	}

	/**
	 * Signs in in a UI job, so that the login dialog can open and the listener hears the result
	 * (OK when signed in) on the UI thread.
	 */
	public static void authenticate(IJobChangeListener listener) {
		Job job = new UIJob("Signing in") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				if (!hasCredentials() && !askCredentials(getActiveWorkbenchShell()))
					return Status.CANCEL_STATUS;
				if (!signIn())
					return new Status(IStatus.ERROR, ID, "No user name or password in the service preferences");
				return Status.OK_STATUS;
			}
		};
		if (listener != null)
			job.addJobChangeListener(listener);
		job.setSystem(true);
		job.schedule();
	}

	/** Signs the current user out and in again. */
	public static void reAuthenticate(IJobChangeListener listener) {
		signedInUser = null;
		authenticate(listener);
	}

	public static Shell getActiveWorkbenchShell() {
		final Shell[] shell = new Shell[1];
		if (!PlatformUI.isWorkbenchRunning())
			return null;
		syncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				shell[0] = window != null ? window.getShell() : null;
			}
		});
		return shell[0];
	}

	/**
	 * Asks for the user name, password and organization and keeps them in the service preferences.
	 * With signInNow the user is signed in at once; otherwise the perform-login event is fired so
	 * that the desktop signs in again and re-initializes.
	 */
	public static void openUserLoginDialog(Shell shell, boolean signInNow) {
		if (!askCredentials(shell))
			return;
		if (signInNow)
			signIn();
		else
			ServicePreferencePlugin.getDefault().firePerformLoginEvent();
	}

	/** Changes the password kept in the service preferences after checking the old one. */
	public static void openChangePasswordDialog(final Shell shell) {
		syncExec(new Runnable() {
			public void run() {
				final ServicePreference p = ServicePreferencePlugin.getServicePreference();
				FieldsDialog dialog = new FieldsDialog(shell, "Change Password",
						new String[] {"Current password:", "New password:", "Confirm new password:"},
						new String[] {"", "", ""}, 0x7) {
					@Override
					protected String check(String[] v) {
						if (!v[0].equals(p.getPassword()))
							return "The current password is wrong.";
						if (v[1].length() == 0)
							return "The new password is empty.";
						if (!v[1].equals(v[2]))
							return "The new passwords differ.";
						return null;
					}
				};
				if (dialog.open() == Dialog.OK)
					ServicePreferencePlugin.getDefault().setPreference(ServicePreferencePlugin.PREF_PASSWORD, dialog.values[1]);
			}
		});
	}

	private static boolean hasCredentials() {
		ServicePreference p = ServicePreferencePlugin.getServicePreference();
		return p.getUsername().trim().length() > 0 && p.getPassword().length() > 0;
	}

	private static boolean signIn() {
		signedInUser = hasCredentials() ? ServicePreferencePlugin.getServicePreference().getUsername().trim() : null;
		return signedInUser != null;
	}

	/** Opens the login dialog on the UI thread; true when the user gave a name and password. */
	private static boolean askCredentials(final Shell shell) {
		final boolean[] ok = new boolean[1];
		syncExec(new Runnable() {
			public void run() {
				ServicePreference p = ServicePreferencePlugin.getServicePreference();
				FieldsDialog dialog = new FieldsDialog(shell, "Sign In",
						new String[] {"User name:", "Password:", "Organization:"},
						new String[] {p.getUsername(), p.getPassword(), p.getOrganization()}, 0x2) {
					@Override
					protected String check(String[] v) {
						return v[0].trim().length() == 0 || v[1].length() == 0 ? "Enter a user name and a password." : null;
					}
				};
				if (dialog.open() == Dialog.OK) {
					ServicePreferencePlugin prefs = ServicePreferencePlugin.getDefault();
					prefs.setPreference(ServicePreferencePlugin.PREF_USERNAME, dialog.values[0].trim());
					prefs.setPreference(ServicePreferencePlugin.PREF_PASSWORD, dialog.values[1]);
					prefs.setPreference(ServicePreferencePlugin.PREF_ORGANIZATION, dialog.values[2].trim());
					ok[0] = true;
				}
			}
		});
		return ok[0];
	}

	private static void syncExec(Runnable r) {
		Display display = Display.getCurrent();
		if (display != null)
			r.run();
		else if (PlatformUI.isWorkbenchRunning())
			PlatformUI.getWorkbench().getDisplay().syncExec(r);
	}

	/** A dialog of labelled text fields; the bits of secret mark password fields. */
	private abstract static class FieldsDialog extends Dialog {
		private final String title;
		private final String[] labels;
		private final Text[] texts;
		private final int secret;
		final String[] values;

		FieldsDialog(Shell shell, String title, String[] labels, String[] values, int secret) {
			super(shell);
			this.title = title;
			this.labels = labels;
			this.values = values.clone();
			this.texts = new Text[labels.length];
			this.secret = secret;
			// closed without a button (e.g. the workbench closing) counts as Cancel
			setReturnCode(CANCEL);
		}

		/** An error text for the values, or null when they are acceptable. */
		protected abstract String check(String[] values);

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(title);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite c = (Composite) super.createDialogArea(parent);
			c.setLayout(new GridLayout(2, false));
			for (int i = 0; i < labels.length; i++) {
				new Label(c, SWT.NONE).setText(labels[i]);
				texts[i] = new Text(c, SWT.BORDER | ((secret & (1 << i)) != 0 ? SWT.PASSWORD : SWT.NONE));
				texts[i].setText(values[i] == null ? "" : values[i]);
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.widthHint = 220;
				texts[i].setLayoutData(gd);
			}
			return c;
		}

		@Override
		protected void buttonPressed(int id) {
			if (id == IDialogConstants.OK_ID) {
				for (int i = 0; i < texts.length; i++)
					values[i] = texts[i].getText();
				String error = check(values);
				if (error != null) {
					MessageDialog.openError(getShell(), title, error);
					return;
				}
			}
			super.buttonPressed(id);
		}
	}
}
