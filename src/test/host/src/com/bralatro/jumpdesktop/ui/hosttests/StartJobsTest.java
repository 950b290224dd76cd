/*
 * Drives the running workbench through start-up behaviour: sign-in triggering the initialization
 * job, the Jump perspective's views, and the console's log level. It also covers preference
 * defaults and validation, the jumplet property dialog's rules, and the preferences check. Test
 * bodies run off the UI thread and reach widgets through sync, which runs a callable on the
 * display thread and rethrows its failure there. press only queues a button selection, so a modal
 * dialog it opens does not block the test, and waitForShell then polls for that dialog. Widgets
 * are found by walking control trees depth-first by type and text.
 */
package com.bralatro.jumpdesktop.ui.hosttests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.jump.user.ui.JumpUserUIPermissionsManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.initialization.JumpDeveloperDesktopInitializationJob;
import com.bralatro.jumpdesktop.ui.preferences.JumpPreferencesCheck;
import com.bralatro.jumpdesktop.ui.preferences.JumpPreferencesException;
import com.bralatro.jumpdesktop.ui.preferences.pages.JumpPreferencePage;
import com.bralatro.jumpdesktop.ui.preferences.pages.JumpletPropertiesPreferencePage;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/** Start, sign-in and initialization, the Jump perspective and console, the preference pages. */
public class StartJobsTest {

	/**
	 * Preference page id used by preferencePages to open the dialog directly on the Jump page.
	 */
	private static final String JUMP_PAGE = "com.bralatro.jumpdesktop.ui.preferences.pages.JumpPreferencePage";

	/** Signing in with the service settings runs the initialization. */
	@Test
	public void signInAndInitialization() throws Exception {
		// Written from the job manager's notification thread while the test thread polls it, hence
		// a copy-on-write list.
		final List<Job> initJobs = new CopyOnWriteArrayList<Job>();
		// Registered before the login event is fired, so the scheduling of the initialization job
		// cannot be missed.
		JobChangeAdapter listener = new JobChangeAdapter() {
			@Override
			public void scheduled(IJobChangeEvent event) {
				if (event.getJob() instanceof JumpDeveloperDesktopInitializationJob)
					initJobs.add(event.getJob());
			}
		};
		Job.getJobManager().addJobChangeListener(listener);
		try {
			// A null label accepts any visible Sign In shell that shows no user-name prompt. If
			// none appears before the wait ends, null comes back and the test goes on.
			Shell signIn = waitForShell("Sign In", null);
			if (signIn != null) // the sign-in that the start may ask for in a fresh workspace
				press(signIn, "Cancel");
			ServicePreferencePlugin prefs = ServicePreferencePlugin.getDefault();
			prefs.setPreference(ServicePreferencePlugin.PREF_USERNAME, "tester");
			prefs.setPreference(ServicePreferencePlugin.PREF_PASSWORD, "secret");
			// The credentials are stored first; the login event fired next is what must lead to
			// the initialization job the listener captures.
			prefs.firePerformLoginEvent();
			waitUntil(() -> !initJobs.isEmpty());
			// join blocks until the first captured job finishes, so its result is final before it
			// is checked.
			initJobs.get(0).join();
			assertTrue(initJobs.get(0).getResult().isOK());
			assertTrue(JumpUserUIPermissionsManager.userIsAuthenticated());
		} finally {
			// Removed in finally so a failed assertion does not leave the listener attached for
			// later tests.
			Job.getJobManager().removeJobChangeListener(listener);
		}
	}

	/** The Jump perspective shows its views; the "Jump" console gets log4j output at the preference's level. */
	@Test
	public void perspectiveViewsAndConsole() throws Exception {
		// Workbench pages and showView need the UI thread, so they run inside sync. An assertion
		// failing there arrives as an Error and is rethrown unchanged on this thread.
		sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			assertEquals("com.bralatro.jumpdesktop.ui.perspectives.JumpPerspective", page.getPerspective().getId());
			for (String id : new String[] {"jumpExplorerView", "jumpletExplorerView", "transformProperties"})
				assertNotNull(page.showView("com.bralatro.jumpdesktop.ui.views." + id));
			return null;
		});
		assertNotNull(JumpDesktopUIPlugin.getJumpExplorer());
		assertNotNull(JumpDesktopUIPlugin.getJumpletExplorer());
		IPreferenceStore store = JumpDesktopUIPlugin.getDefault().getPreferenceStore();
		// With WARN as the console level, the info line below must be filtered out and the warn
		// line must appear.
		store.setValue("jump.platform.consoleVerbosity", "WARN");
		try {
			// Called after the level is set and before logging, so both lines below are logged
			// under the new setting.
			JumpDesktopUIPlugin.resetJumpEnvironment();
			Logger.getLogger(StartJobsTest.class).info("start-info-line");
			Logger.getLogger(StartJobsTest.class).warn("start-warn-line");
			MessageConsole console = null;
			for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
				if ("Jump".equals(c.getName()))
					console = (MessageConsole) c;
			assertNotNull(console);
			final MessageConsole jump = console;
			// Console output can arrive later, so the test waits for the warn line. Only once it
			// is there does the absence of the earlier info line mean anything.
			waitUntil(() -> jump.getDocument().get().contains("start-warn-line"));
			assertFalse(jump.getDocument().get().contains("start-info-line"));
		} finally {
			// Restores the default level and reapplies logging so later tests see the console as
			// usual.
			store.setToDefault("jump.platform.consoleVerbosity");
			JumpDesktopUIPlugin.setupLoggingLevel();
		}
	}

	/** The initializers' defaults; the Jump page refuses a non-integer port; the other pages open. */
	@Test
	public void preferencePages() throws Exception {
		IPreferenceStore store = JumpDesktopUIPlugin.getDefault().getPreferenceStore();
		// These four defaults come from the plug-in's preference initializers, read with
		// getDefault so user values cannot hide them.
		assertEquals("512m", store.getDefaultString("jump.weaver.maxHeap"));
		assertEquals(4, store.getDefaultInt("jump.prevJumpedMaxEntries.name"));
		assertTrue(store.getDefaultBoolean("JALMethodSigsPref"));
		assertFalse(store.getDefaultBoolean("JALFriendlySigsPref"));

		final PreferenceDialog dialog = openPreferences(JUMP_PAGE);
		try {
			final String label = JumpDesktopUIPlugin.getResourceString(JumpPreferencePage.class, "jumpWeaverPort.label");
			sync(() -> {
				PreferencePage page = (PreferencePage) dialog.getSelectedPage();
				// The label is found by its resource text. The port field is then taken as the
				// control right after that label among its parent's children, which relies on the
				// page laying out each label before its field.
				Control[] siblings = find(page.getControl(), Label.class, label).getParent().getChildren();
				Text port = null;
				for (int i = 0; port == null; i++)
					if (siblings[i] instanceof Label && label.equals(((Label) siblings[i]).getText()))
						port = (Text) siblings[i + 1];
				port.setText("abc");
				// setText fires no key event, so KeyUp is sent by hand to make the page check the
				// field. "abc" must make the page invalid and "9753" valid again.
				port.notifyListeners(SWT.KeyUp, new Event());
				assertFalse(page.isValid());
				port.setText("9753");
				port.notifyListeners(SWT.KeyUp, new Event());
				assertTrue(page.isValid());
				return null;
			});
		} finally {
			// Closed in finally so a failed assertion does not leave the preferences dialog open
			// for the next test.
			sync(() -> dialog.close());
		}
		for (String id : new String[] {"jumpPluginsPreferencePage", "JALPreferencePage", "AVSPreferencePage"}) {
			final PreferenceDialog other = openPreferences("com.bralatro.jumpdesktop.ui.preferences." + id);
			sync(() -> {
				PreferencePage page = (PreferencePage) other.getSelectedPage();
				// The page id must equal the opened page's simple class name, ignoring case, which
				// shows the right page came up. The page must also start out valid.
				assertTrue(id, page.getClass().getSimpleName().equalsIgnoreCase(id) && page.isValid());
				// close returns a boolean, which lets this lambda serve as a Callable.
				return other.close();
			});
		}
	}

	/** Jumplet properties: empty key, empty value and a duplicate key are refused. */
	@Test
	public void jumpletPropertyRules() throws Exception {
		final PreferenceDialog dialog = openPreferences("com.bralatro.jumpdesktop.ui.preferences.jumpletPropertiesPreferencePage");
		// The preferences shell is fetched on the UI thread once; press searches it for the Add
		// button.
		final Shell prefShell = sync(() -> dialog.getShell());
		String title = JumpDesktopUIPlugin.getResourceString(JumpletPropertiesPreferencePage.class, "addProperty.title");
		try {
			// Add opens a modal dialog, so press only queues the selection, and waitForShell polls
			// for the dialog by its resource title.
			press(prefShell, "Add...");
			final Shell add = waitForShell(title, null);
			assertFalse("empty key", okEnabled(add));
			// texts returns fields in tree order: index 0 is the key, index 1 the value.
			sync(() -> texts(add).get(0).setText("app.name"));
			assertFalse("empty value", okEnabled(add));
			sync(() -> texts(add).get(1).setText("Tiles"));
			assertTrue(okEnabled(add));
			press(add, "OK");
			// OK closes the dialog asynchronously, so the test waits for disposal before pressing
			// Add again. Otherwise waitForShell could return this same shell.
			waitUntil(() -> sync(() -> add.isDisposed()));
			press(prefShell, "Add...");
			final Shell again = waitForShell(title, null);
			sync(() -> texts(again).get(0).setText("app.name"));
			sync(() -> texts(again).get(1).setText("X"));
			// Same key as the entry just added, with a non-empty value, so only the duplicate rule
			// can keep OK disabled.
			assertFalse("duplicate key", okEnabled(again));
			press(again, "Cancel");
			waitUntil(() -> sync(() -> again.isDisposed()));
		} finally {
			sync(() -> dialog.close());
		}
	}

	/** The preferences check refuses an empty JDK home (offering the Jump page) and a WTK root without wtklib and bin. */
	@Test
	public void preferencesCheck() throws Exception {
		IPreferenceStore store = JumpDesktopUIPlugin.getDefault().getPreferenceStore();
		// The current values are kept and restored in finally, since the preference store outlives
		// this test.
		String jdk = store.getString("jump.jdk.home"), wtk = store.getString("jump.j2me.wtkRoot");
		File empty = Files.createTempDirectory("jump-empty").toFile();
		try {
			store.setValue("jump.jdk.home", empty.getPath());
			final boolean[] result = {true};
			// The check may open a dialog and then the preferences, so it is queued on the UI
			// thread and its answer comes back through a one-element array. The array starts at
			// true so the later wait can see the false answer arrive.
			Display.getDefault().asyncExec(() -> result[0] = JumpPreferencesCheck.openPreferencePageIfPreferencesInvalid());
			// Matched by title and by the JDK error text, so a dialog about a different problem is
			// not taken.
			Shell confirm = waitForShell(JumpDesktopUIPlugin.getResourceString(JumpPreferencesCheck.class, "invalidJumpPreferences.title"),
					JumpDesktopUIPlugin.getResourceString(JumpPreferencesCheck.class, "jdkInvalid.error"));
			assertNotNull(confirm);
			press(confirm, "OK");
			// The preference dialog is opened by the check itself, so it is found through shell
			// data once it exists.
			waitUntil(() -> sync(() -> preferenceDialog() != null));
			sync(() -> {
				assertTrue(preferenceDialog().getSelectedPage() instanceof JumpPreferencePage);
				return preferenceDialog().close();
			});
			// Closing the offered page lets the check return; false means the preferences were
			// refused.
			waitUntil(() -> !result[0]);

			// The running VM's home is a valid JDK home, so checkAllFields gets past the JDK and
			// stops at the empty WTK root.
			store.setValue("jump.jdk.home", System.getProperty("java.home"));
			store.setValue("jump.j2me.wtkRoot", empty.getPath());
			try {
				JumpPreferencesCheck.checkAllFields();
				fail("WTK root refused");
			} catch (JumpPreferencesException e) {
				assertEquals(JumpDesktopUIPlugin.getResourceString(JumpPreferencesCheck.class, "wtkInvalid.error"), e.getMessage());
			}
		} finally {
			store.setValue("jump.jdk.home", jdk);
			store.setValue("jump.j2me.wtkRoot", wtk);
			// File.delete removes only an empty directory, which holds here because nothing is
			// written into it.
			empty.delete();
		}
	}

	// ---------- UI helpers

	private static <T> T sync(Callable<T> c) {
		// Runs the callable on the display thread and returns its value. Anything it throws is
		// caught and rethrown on the calling thread: Errors such as assertion failures unchanged,
		// other throwables wrapped in a RuntimeException.
		final Object[] r = new Object[1];
		final Throwable[] t = new Throwable[1];
		// syncExec returns only after the runnable ends, so r and t are set before they are read
		// below.
		Display.getDefault().syncExec(() -> {
			try {
				r[0] = c.call();
			} catch (Throwable e) {
				t[0] = e;
			}
		});
		if (t[0] instanceof Error)
			throw (Error) t[0];
		if (t[0] != null)
			throw new RuntimeException(t[0]);
		@SuppressWarnings("unchecked")
		T result = (T) r[0];
		return result;
	}

	/**
	 * Lets void UI actions use the same path by returning null from a Callable.
	 */
	private static void sync(Runnable r) {
		sync(() -> {
			r.run();
			return null;
		});
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Polls through ProjectJobsTest.waitUntil and fails with "timed out" when that returns
		// false.
		assertTrue("timed out", ProjectJobsTest.waitUntil(condition));
	}

	private static PreferenceDialog openPreferences(String pageId) {
		return sync(() -> {
			// setBlockOnOpen(false) makes open return at once, so the test keeps control while the
			// dialog stays up.
			PreferenceDialog d = PreferencesUtil.createPreferenceDialogOn(null, pageId, null, null);
			d.setBlockOnOpen(false);
			d.open();
			return d;
		});
	}

	private static PreferenceDialog preferenceDialog() {
		// JFace windows store themselves as their shell's data, which is how the first open
		// preference dialog is found. The result is null if there is none, and this must run on
		// the UI thread.
		for (Shell s : Display.getDefault().getShells())
			if (!s.isDisposed() && s.getData() instanceof PreferenceDialog)
				return (PreferenceDialog) s.getData();
		return null;
	}

	/** A visible shell with the title holding a label with the text (any when null), waiting for it; else null. */
	private static Shell waitForShell(String title, String label) throws Exception {
		// The one-element array carries the last poll's find out of the lambda. If no poll finds a
		// shell before the wait ends, it stays null and null is returned.
		Shell[] shell = new Shell[1];
		// Each poll runs on the UI thread. With a null label, a shell qualifies unless it shows
		// the user-name prompt; otherwise it must hold a Label containing label.
		ProjectJobsTest.waitUntil(() -> (shell[0] = sync(() -> {
			for (Shell s : Display.getDefault().getShells())
				if (!s.isDisposed() && s.isVisible() && title.equals(s.getText())
						&& (label == null ? !hasLabelWith(s, "Enter a user name") : find(s, Label.class, null, label) != null))
					return s;
			return null;
		})) != null);
		return shell[0];
	}

	private static boolean hasLabelWith(Shell s, String part) {
		return find(s, Label.class, null, part) != null;
	}

	private static <T extends Control> T find(Control c, Class<T> type, String text) {
		return find(c, type, text, null);
	}

	/** The first control of the type whose text equals text, or contains part. */
	private static <T extends Control> T find(Control c, Class<T> type, String text, String part) {
		if (type.isInstance(c)) {
			// Only Label and Button texts are compared; any other control of the type is compared
			// as empty text.
			String t = c instanceof Label ? ((Label) c).getText() : c instanceof Button ? ((Button) c).getText() : "";
			// A non-null text needs an exact match. Otherwise part is searched for as a substring.
			if (text != null ? text.equals(t) : t.contains(part))
				return type.cast(c);
		}
		// Depth-first with children in order, so the first match in tree order wins and null means
		// none.
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren()) {
				T found = find(child, type, text, part);
				if (found != null)
					return found;
			}
		return null;
	}

	private static List<Text> texts(Control c) {
		// Collects Text widgets depth-first in tree order, which callers rely on when they pick
		// fields by index.
		List<Text> list = new CopyOnWriteArrayList<Text>();
		if (c instanceof Text)
			list.add((Text) c);
		else if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				list.addAll(texts(child));
		return list;
	}

	private static boolean okEnabled(Shell s) {
		// find returns null when the shell has no OK button; the resulting failure surfaces
		// through sync as a RuntimeException.
		return sync(() -> find(s, Button.class, "OK").isEnabled());
	}

	/** Presses the button later on the UI thread (it may open a modal dialog). */
	private static void press(Shell s, String text) {
		// The button is looked up on the UI thread, but its selection is only queued with
		// asyncExec. A modal dialog opened by it then cannot block the calling thread.
		Button b = sync(() -> find(s, Button.class, text));
		assertNotNull(text, b);
		Display.getDefault().asyncExec(() -> b.notifyListeners(SWT.Selection, new Event()));
	}
}
