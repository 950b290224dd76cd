/*
 * Host tests that run the help, portal, upgrade, Javadoc and welcome actions in a live workbench
 * and check the editor or external page each opens. Pages opened in the workbench are read back
 * from the active editor's title and tooltip by closeActiveEditor, and external opens are read
 * back from the file that the browser script appends to. run executes a job asynchronously on the
 * UI thread and polls the shells from the test thread, closing any new dialog and returning its
 * title; runAction and runIntro build on it. tearDown resets the preferences and deletes the
 * sample projects that the welcome import makes.
 */
package com.bralatro.jumpdesktop.ui.hosttests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.intro.impl.IntroPlugin;
import org.eclipse.ui.internal.intro.impl.model.AbstractIntroElement;
import org.eclipse.ui.internal.intro.impl.model.IntroLink;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;
import org.eclipse.ui.intro.config.IntroURLFactory;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.actions.OpenDeviceAnywhereAction;
import com.bralatro.jumpdesktop.ui.actions.OpenJumpSupportPortalAction;
import com.bralatro.jumpdesktop.ui.actions.UpgradeAction;
import com.bralatro.jumpdesktop.ui.actions.ViewJALJavadocsAction;
import com.bralatro.jumpdesktop.ui.actions.ViewSDKJavadocsAction;
import com.bralatro.jumpdesktop.ui.actions.intro.WelcomeImportProject;
import com.bralatro.jumpdesktop.ui.actions.intro.WelcomeLaunchPortal;
import com.bralatro.jumpdesktop.ui.actions.intro.WelcomeLaunchUserGuide;

/**
 * Help, portal and welcome jobs. The URL preferences point at a local page;
 * the internal browser is chosen, and the external one (for the PDFs) is a script that records the URLs.
 */
public class HelpJobsTest {

	static File dir;
	static File opened;
	/**
	 * The instance-scope store of the workbench browser preferences; tearDown sets its keys back
	 * to their defaults.
	 */
	static ScopedPreferenceStore browser = new ScopedPreferenceStore(InstanceScope.INSTANCE, "org.eclipse.ui.browser");

	@BeforeClass
	public static void setUp() throws Exception {
		dir = Files.createTempDirectory("helpjobs").toFile();
		opened = new File(dir, "opened.txt");
		File page = new File(dir, "page.html");
		Files.writeString(page.toPath(), "<html><body>page</body></html>");
		File recorder = new File(dir, "open.sh");
		// The script appends its first argument, the URL, as one line, so several opens add up in
		// the same file.
		Files.writeString(recorder.toPath(), "#!/bin/sh\necho \"$1\" >> '" + opened + "'\n");
		recorder.setExecutable(true);
		browser.setValue("browser-choice", 0);
		// Registers the script as the only external browser, with the URL as its single parameter.
		browser.setValue("browsers", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><web-browsers current=\"0\"><external name=\"Recorder\" location=\""
				+ recorder + "\" parameters=\"%URL%\"/></web-browsers>");
		for (String key : new String[] { "jump.support.url.name", "jump.upgrade.url.name", "jump.deviceAnywhere.url.name" }) {
			// A file URI of the local page, so opening it needs no network.
			JumpDesktopUIPlugin.getDefault().getPreferenceStore().setValue(key, page.toURI().toString());
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		for (String key : new String[] { "jump.support.url.name", "jump.upgrade.url.name", "jump.deviceAnywhere.url.name" }) {
			JumpDesktopUIPlugin.getDefault().getPreferenceStore().setToDefault(key);
		}
		browser.setToDefault("browser-choice");
		browser.setToDefault("browsers");
		for (String name : new String[] { "Tira Tiles - Sample_jump", "Tira Tiles - Sample Src" }) {
			ResourcesPlugin.getWorkspace().getRoot().getProject(name).delete(true, true, null);
		}
	}

	/** Runs the job on the UI thread; answers the title of the dialog it opened (closed here), or null. */
	static String run(Runnable job) throws Exception {
		Display display = Display.getDefault();
		boolean[] done = new boolean[1];
		List<Shell> before = new ArrayList<Shell>();
		// The shells are recorded on the UI thread before the job starts, so only dialogs opened
		// after that count.
		display.syncExec(() -> before.addAll(Arrays.asList(display.getShells())));
		// asyncExec rather than syncExec: a job that opens a modal dialog keeps the UI thread
		// busy, and the test thread must stay free to find and close it.
		display.asyncExec(() -> {
			job.run();
			done[0] = true;
		});
		String[] title = new String[1];
		// Every new visible dialog is closed while polling, even a Reference Changed one whose
		// title is not kept.
		ProjectJobsTest.waitUntil(() -> {
			display.syncExec(() -> {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getData() instanceof Dialog && !before.contains(shell)) {
						// the workspace listener's warning about an imported reference is not the job's dialog
						if (!"Reference Changed".equals(shell.getText())) {
							title[0] = shell.getText();
						}
						shell.close();
					}
				}
			});
			// The wait ends at the first kept title or once the job has returned, whichever comes
			// first.
			return title[0] != null || done[0];
		});
		return title[0];
	}

	static void runAction(IWorkbenchWindowActionDelegate action) throws Exception {
		// A null title means the action finished without opening any dialog.
		assertNull(run(() -> {
			action.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			action.run(null);
		}));
	}

	/** Runs the intro action as its intro URL does, with the key=value parameter when given. */
	static String runIntro(IIntroAction action, String key, String value) throws Exception {
		Shell shell = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
		// The proxy site answers getShell with the workbench shell and returns null for every
		// other method.
		IIntroSite site = (IIntroSite) Proxy.newProxyInstance(HelpJobsTest.class.getClassLoader(),
				new Class<?>[] { IIntroSite.class }, (p, m, a) -> "getShell".equals(m.getName()) ? shell : null);
		Properties params = new Properties();
		if (key != null) {
			params.setProperty(key, value);
		}
		return run(() -> action.run(site, params));
	}

	/** The URLs the external browser was asked to open, waiting for the script to write the one wanted. */
	static String opened(String part) throws Exception {
		// The script runs as a separate process, so its line may appear later; the whole file is
		// returned, with every URL recorded so far.
		ProjectJobsTest.waitUntil(() -> opened.exists() && Files.readString(opened.toPath()).contains(part));
		return opened.exists() ? Files.readString(opened.toPath()) : "";
	}

	/** The active editor's class, title and tooltip (the browser's page), closing it. */
	static String closeActiveEditor() {
		String[] s = new String[1];
		Display.getDefault().syncExec(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IEditorPart editor = page.getActiveEditor();
			// Null when no editor is active; all editors are closed either way, so the next test
			// starts with none.
			s[0] = editor == null ? null : editor.getClass().getSimpleName() + " " + editor.getTitle() + " " + editor.getTitleToolTip();
			page.closeAllEditors(false);
		});
		return s[0];
	}

	/** The portal opens in a workbench browser; a URL that is not one gives the error message. */
	@Test
	public void supportPortalOpensAndABadUrlGivesTheError() throws Exception {
		runAction(new OpenJumpSupportPortalAction());
		assertTrue(closeActiveEditor().startsWith("WebBrowserEditor Jump Support "));
		// A plain phrase that is no URL; the preference is set back to the local page in finally
		// for the later tests.
		JumpDesktopUIPlugin.getDefault().getPreferenceStore().setValue("jump.support.url.name", "support portal");
		try {
			assertEquals("Browser Error", run(() -> new OpenJumpSupportPortalAction().run(null)));
		} finally {
			JumpDesktopUIPlugin.getDefault().getPreferenceStore().setValue("jump.support.url.name", new File(dir, "page.html").toURI().toString());
		}
	}

	/** Upgrade opens the upgrade page in a workbench browser. */
	@Test
	public void upgradeOpensItsPage() throws Exception {
		runAction(new UpgradeAction());
		assertTrue(closeActiveEditor().contains("page.html"));
	}

	/** Device Anywhere opens its page in a workbench browser. */
	@Test
	public void deviceAnywhereOpensItsPage() throws Exception {
		runAction(new OpenDeviceAnywhereAction());
		assertTrue(closeActiveEditor().contains("page.html"));
	}

	/** The Javadocs: doc/index.html of the JAL and the SDK bundles. */
	@Test
	public void javadocsOpenTheBundlesIndexPages() throws Exception {
		runAction(new ViewJALJavadocsAction());
		assertTrue(closeActiveEditor().endsWith("/com.bralatro.common.jal/doc/index.html"));
		runAction(new ViewSDKJavadocsAction());
		assertTrue(closeActiveEditor().endsWith("/com.bralatro.jumpdesktop.platform.sdk/doc/index.html"));
	}

	/** The sample is copied, imported (its Jump id finds its project) and its target configuration opened; a second
	 * import is refused. */
	@Test
	public void welcomeImportsTheSampleOnce() throws Exception {
		assertNull(runIntro(new WelcomeImportProject(), null, null));
		IProject jump = ResourcesPlugin.getWorkspace().getRoot().getProject("Tira Tiles - Sample_jump");
		assertTrue(jump.isOpen() && JumpDesktopUIPlugin.isJumpProject(jump));
		// Checks that the Jump id of the imported project leads back to this same project.
		assertEquals(jump, WorkspaceUtils.findProject(JumpDesktopUIPlugin.getJumpProject(jump).getId())); // as the jump looks it up
		assertTrue(ResourcesPlugin.getWorkspace().getRoot().getProject("Tira Tiles - Sample Src").isOpen());
		// the JAD and source paths stay relative to the source project, where the jump finds them
		String version = Files.readString(jump.getFile("SonyEricsson K700/_default/jump.refversion").getLocation().toFile().toPath());
		assertTrue(version, version.contains("source.jad=TiraTiles.jad") && version.contains("source.sources=src"));
		String editor = closeActiveEditor();
		assertTrue(editor, editor.startsWith("TargetEditor "));
		// The import also opens the first-jump PDF in the external browser, which the script's
		// record shows.
		assertTrue(opened("Your%20First%20Jump.pdf").contains("Your%20First%20Jump.pdf"));
		// Runs after the first import, so the sample already exists and a problem dialog is
		// expected.
		assertEquals("Problem importing sample application", runIntro(new WelcomeImportProject(), null, null));
	}

	/** With a redirect, the portal opens as well. */
	@Test
	public void welcomePortalOpensThePortal() throws Exception {
		// The redirect parameter is passed the way the intro URL would pass it.
		assertNull(runIntro(new WelcomeLaunchPortal(), "redirect", "downloads"));
		assertTrue(closeActiveEditor().startsWith("WebBrowserEditor Jump Support "));
	}

	/** The user guide, or with a page its workshop edition, in the external browser. */
	@Test
	public void welcomeOpensTheUserGuides() throws Exception {
		assertNull(runIntro(new WelcomeLaunchUserGuide(), null, null));
		assertTrue(opened("User%20Guide.pdf").contains("User%20Guide.pdf"));
		assertNull(runIntro(new WelcomeLaunchUserGuide(), "page", "1"));
		assertTrue(opened("User%20Guide_workshop.pdf").contains("User%20Guide_workshop.pdf"));
	}

	/** Help > Welcome: the product's welcome page shows, and its links run the actions with their parameters. */
	@Test
	public void welcomePageLinksRunTheActions() throws Exception {
		IIntroManager intro = PlatformUI.getWorkbench().getIntroManager();
		// The Welcome action opens the intro, and no dialog may come up.
		assertNull(run(() -> ActionFactory.INTRO.create(PlatformUI.getWorkbench().getActiveWorkbenchWindow()).run()));
		try {
			assertTrue(intro.getIntro() != null);
			String guide = null;
			// Keeps the last home-page link whose URL carries a page parameter, the one expected
			// to open the workshop guide.
			for (Object link : IntroPlugin.getDefault().getIntroModelRoot().getHomePage().getChildrenOfType(AbstractIntroElement.LINK)) {
				guide = ((IntroLink) link).getUrl().contains("&page=") ? ((IntroLink) link).getUrl() : guide;
			}
			String url = guide;
			// The record is deleted so that only what this link opens can satisfy the check below.
			opened.delete();
			// Runs the link's URL the way a click on the intro page would.
			assertNull(run(() -> IntroURLFactory.createIntroURL(url).execute()));
			assertTrue(opened("User%20Guide_workshop.pdf").contains("User%20Guide_workshop.pdf"));
		} finally {
			// Closes the intro even when a check fails.
			Display.getDefault().syncExec(() -> intro.closeIntro(intro.getIntro()));
		}
	}
}
