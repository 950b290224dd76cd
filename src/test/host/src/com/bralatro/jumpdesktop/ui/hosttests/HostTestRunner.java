/*
 * Waits for a go signal, finds every *Test class in this bundle, runs them through JUnit on its
 * own thread, and writes each failure plus a pass and fail count to a temporary file. When the run
 * ends, that file is renamed to the report name. Dialogs are closed on the UI thread in two ways:
 * a JUnit listener closes all of them after each test, and a daemon watchdog closes those still
 * open a minute later. The workbench is closed last, whatever the outcome.
 */
package com.bralatro.jumpdesktop.ui.hosttests;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs every *Test class of this fragment once the workbench is up, when the system property
 * jump.hosttests.out names the report file and the file of that name with ".go" added exists
 * (host/check.sh makes it after its own checks); then closes the workbench. They run in a thread of
 * their own, not in the early startup job: the workbench interrupts the UI thread whenever it waits
 * for a lock (the workspace's, held by a build) in a syncExec called from a job's thread. A dialog that a test
 * leaves open (e.g. the program's warning about a changed reference) is closed after the test, and
 * a dialog that blocks a test after a minute, so that one test cannot stop the run.
 */
public class HostTestRunner implements IStartup {

	public void earlyStartup() {
		String out = System.getProperty("jump.hosttests.out");
		// Without the property this is an ordinary start: no thread, no tests, and the workbench
		// stays open.
		if (out == null) {
			return;
		}
		new Thread(() -> runTests(out), "host tests").start();
	}

	private static void runTests(String out) {
		// Polls every 200 ms for at most 600 tries, so about two minutes; if the go file never
		// appears the tests run anyway. An interrupt while waiting ends the thread with no report
		// and no close.
		for (int i = 0; i < 600 && !new File(out + ".go").exists(); i++) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
		try (PrintWriter report = new PrintWriter(new FileWriter(new File(out + ".tmp")))) {
			Bundle bundle = FrameworkUtil.getBundle(HostTestRunner.class);
			List<Class<?>> classes = new ArrayList<Class<?>>();
			Enumeration<URL> entries = bundle.findEntries("/com", "*Test.class", true);
			while (entries != null && entries.hasMoreElements()) {
				String path = entries.nextElement().getPath();
				// Turns an entry path into a class name: /com/x/FooTest.class loses its leading
				// slash and the six characters of .class to give com/x/FooTest, then
				// com.x.FooTest.
				classes.add(bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.')));
			}
			// StartJobsTest first: it answers the sign-in that the start opens in a fresh workspace
			classes.sort((a, b) -> a.getSimpleName().equals("StartJobsTest") ? -1 : b.getSimpleName().equals("StartJobsTest") ? 1 : 0);
			// The watchdog is a daemon so that it can never keep the JVM alive, even when the run
			// throws before the interrupt below.
			Thread watchdog = new Thread(HostTestRunner::closeForgottenDialogs);
			watchdog.setDaemon(true);
			watchdog.start();
			JUnitCore core = new JUnitCore();
			core.addListener(new RunListener() {
				public void testFinished(Description description) {
					Display display = PlatformUI.getWorkbench().getDisplay();
					// syncExec, because shells may only be touched on the UI thread and the next
					// test should start with them gone; a null seen closes every visible dialog,
					// not only old ones.
					display.syncExec(() -> closeDialogs(display, null));
				}
			});
			Result result = core.run(classes.toArray(new Class<?>[classes.size()]));
			for (Failure failure : result.getFailures()) {
				report.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
			}
			watchdog.interrupt();
			report.println("host tests: " + (result.getRunCount() - result.getFailureCount()) + " passed, " + result.getFailureCount() + " failed");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The report appears under its final name only once it is written. The rename also runs
		// after a throw, so a partial report still appears.
		new File(out + ".tmp").renameTo(new File(out));
		// asyncExec hands the close to the UI thread without making this thread wait for it.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
	}

	private static void closeForgottenDialogs() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		Set<Shell> seen = new HashSet<Shell>();
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				return;
			}
			display.syncExec(() -> closeDialogs(display, seen));
		}
	}

	/** Closes the open dialogs; with seen, only those already open at the last call. */
	private static void closeDialogs(Display display, Set<Shell> seen) {
		for (Shell shell : display.getShells()) {
			// A shell with a parent is a dialog. Set.add returns false for a shell already in
			// seen, so the watchdog closes a dialog on the second tick that finds it: one opened
			// at 0:30 is recorded at 1:00 and closed at 2:00. seen is never cleared.
			if (shell.getParent() != null && shell.isVisible() && (seen == null || !seen.add(shell))) {
				System.err.println("HostTestRunner: closing a dialog left open: " + shell.getText());
				shell.close();
			}
		}
	}
}
