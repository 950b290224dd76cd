/*
 * Host tests that drive the Jump actions, jobs, views and dialogs inside a running workbench on
 * one reference project and one Jump project, made once in setUp and deleted in tearDown. Every
 * test reads the shared static target and its folder, and jumpSavesTheDirtyTargetEditor looks
 * target up again after a refresh. UI work runs through syncExec on the workbench display. The
 * message dialogs that actions open are found, read and answered by answer, which polls the shells
 * with timerExec while the action blocks. waitForJobs holds a test until the build jobs an action
 * scheduled are gone.
 */
package com.bralatro.jumpdesktop.ui.hosttests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.JumpType;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.actions.BuildJumpProjectAction;
import com.bralatro.jumpdesktop.ui.actions.RefreshJumpProjectAction;
import com.bralatro.jumpdesktop.ui.actions.ClearJumpletCacheAction;
import com.bralatro.jumpdesktop.ui.actions.DebugJumpActiveTargetBuildAction;
import com.bralatro.jumpdesktop.ui.actions.SubmitBuildToAVSAction;
import com.bralatro.jumpdesktop.ui.actions.UpdateDeviceProperties;
import com.bralatro.jumpdesktop.ui.dialogs.AddTransformPropertyDialog;
import com.bralatro.jumpdesktop.ui.shortcuts.JumpletsSourceLocatorDirector;
import com.bralatro.jumpdesktop.ui.shortcuts.TiraAntLaunchShortcut;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.jobs.BuildJumpProjectJob;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.views.properties.transforms.TransformPropertiesView;
import com.bralatro.jumpdesktop.ui.views.properties.transforms.model.TransformProperty;

/** Jump and AVS on a Jump project made as the new-project wizard makes it. */
public class BuildJobsTest {

	static IProject ref;
	static IProject jump;
	/**
	 * Looked up once from targetFolder; a test that reloads the project model must look it up
	 * again.
	 */
	static ITargetBuild target;
	static IFolder targetFolder;

	@BeforeClass
	public static void setUp() throws Exception {
		// the preferences check of the Jump actions: a JDK home and a WTK root with wtklib/ and bin/
		File wtk = Files.createTempDirectory("bjwtk").toFile();
		new File(wtk, "wtklib").mkdir();
		new File(wtk, "bin").mkdir();
		// The running JVM's own home is set as the JDK home.
		JumpDesktopUIPlugin.getDefault().getPreferenceStore().setValue("jump.jdk.home", System.getProperty("java.home"));
		JumpDesktopUIPlugin.getDefault().getPreferenceStore().setValue("jump.j2me.wtkRoot", wtk.getPath());
		// The Jump project is made against the reference project, and tearDown deletes both
		// together.
		ref = ProjectJobsTest.makeReferenceProject("BjTilesRef");
		jump = ProjectJobsTest.makeJumpProject("BjTiles", ref);
		// The one target that the tests below build, edit and debug.
		targetFolder = jump.getFolder("SonyEricsson K700/1.0/Nokia 6230i");
		target = WorkspaceUtils.findTargetBuild(JumpDesktopUIPlugin.getJumpProject(jump), targetFolder);
		// Passing false discards unsaved changes without a prompt, so the tests start with no
		// editor open.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().closeAllEditors(false));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		ProjectJobsTest.delete(jump, ref);
	}

	/** The Ant build turns the reference source into weaved-src and a dist JAD/JAR; the weaved source project is made. */
	@Test
	public void jumpMakesWeavedSourceDistAndWeavedSourceProject() throws Exception {
		// schedule then join blocks the test thread until the job ends, so the files checked below
		// are already written.
		BuildJumpProjectJob job = new BuildJumpProjectJob(target, JumpType.FULL_JUMP);
		job.schedule();
		job.join();
		assertTrue(job.getResult().isOK());
		assertTrue(new File(target.getWeavedSourceDirectory(), "demo/Tiles.java").isFile());
		File jar = new File(target.getDistDirectory(), "Tiles.jar");
		String jad = Files.readString(new File(target.getDistDirectory(), "Tiles.jad").toPath());
		// The JAD must carry the exact byte size of the JAR written, e.g. a 12345-byte JAR needs
		// "MIDlet-Jar-Size: 12345".
		assertTrue(jad.contains("MIDlet-Jar-Size: " + jar.length()));
		IFolder weaved = targetFolder.getFolder("weaved-src");
		// The workspace does not see files the Ant build wrote until the folder is refreshed; one
		// level is enough for the .project file directly inside.
		weaved.refreshLocal(IFolder.DEPTH_ONE, null);
		IProject weavedProject = WorkspaceUtils.getWorkspaceRoot().getProject(
				weaved.getFile(".project").exists() ? readName(weaved) : "?");
		assertTrue(weavedProject.isOpen());
		assertTrue(weavedProject.getFile("demo/Tiles.java").exists());
	}

	private static String readName(IFolder weaved) throws Exception {
		// loadProjectDescription reads the description from the file's location on disk.
		return WorkspaceUtils.getWorkspace().loadProjectDescription(weaved.getFile(".project").getLocation()).getName();
	}

	/** No target build and a target without JAD/JAR in dist each give their message. */
	@Test
	public void submitToAvsGivesItsMessages() throws Exception {
		assertEquals("Select a target or open a Target Editor first.", runAvs(StructuredSelection.EMPTY));
		// Another target of the same project that no test here jumps, so its dist folder holds no
		// build.
		IFolder other = jump.getFolder("SonyEricsson K700/1.0/SonyEricsson W900i");
		assertEquals("The target has no JAD and JAR in its dist folder. Jump it first.",
				runAvs(new StructuredSelection(other)));
	}

	/**
	 * Walks the control tree depth-first and keeps the longest Label text, the first on a tie;
	 * answer reads a message dialog's text this way.
	 */
	private static String longestLabel(Control control, String longest) {
		if (control instanceof Label && ((Label) control).getText().length() > longest.length()) {
			longest = ((Label) control).getText();
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				longest = longestLabel(child, longest);
			}
		}
		return longest;
	}

	/** The Transform Properties view of the open Target Editor refuses to add or rename to a name that exists,
	 * and writes a new property, its edited value and its deletion. */
	@Test
	public void transformPropertyAddEditDeleteRefuseDuplicateName() throws Exception {
		// Results of the reflective calls, in order: duplicate add, new add, rename onto a taken
		// name, edit, delete; arrays let the UI-thread lambda hand values back.
		Object[] added = new Object[5];
		String[] written = new String[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				IDE.openEditor(page, targetFolder.getFile("target.config.jfm"));
				TransformPropertiesView view = (TransformPropertiesView) page.showView("com.bralatro.jumpdesktop.ui.views.transformProperties");
				view.refresh(true);
				// The view's table and editing methods are private, so they are reached by
				// reflection; the table's input is a map keyed by property name.
				Field table = TransformPropertiesView.class.getDeclaredField("_table");
				table.setAccessible(true);
				Map<?, ?> shown = (Map<?, ?>) ((TableViewer) table.get(view)).getInput();
				Method add = TransformPropertiesView.class.getDeclaredMethod("addTransformProperty", TransformProperty.class);
				add.setAccessible(true);
				// Any name already in the table serves as the duplicate; with an empty map, next()
				// throws.
				String existing = (String) shown.keySet().iterator().next();
				added[0] = add.invoke(view, property(existing));
				added[1] = add.invoke(view, property("BjNewProperty"));
				Method update = TransformPropertiesView.class.getDeclaredMethod("updateTransformProperty", TransformProperty.class, TransformProperty.class);
				update.setAccessible(true);
				TransformProperty edited = property("BjNewProperty");
				edited.setTargetValue("BjValue");
				// Renaming BjNewProperty onto an existing name must be refused, while the edit
				// that keeps the name is written.
				added[2] = update.invoke(view, property("BjNewProperty"), property(existing));
				added[3] = update.invoke(view, property("BjNewProperty"), edited);
				// The file is read before the delete so the edited value can be checked on disk.
				written[0] = Files.readString(target.getTargetDevicePropertyFile().toPath());
				Method delete = TransformPropertiesView.class.getDeclaredMethod("deleteTransformProperties", List.class);
				delete.setAccessible(true);
				added[4] = delete.invoke(view, Arrays.asList("BjNewProperty"));
			} catch (Exception e) {
				// A Runnable lambda cannot throw checked exceptions, so reflection failures are
				// wrapped so that the test fails.
				throw new RuntimeException(e);
			} finally {
				// Runs even when a reflective call fails, so the next test finds no editor open.
				page.closeAllEditors(false);
			}
		});
		// Arrays.asList lists the returned Booleans in call order, so this list must follow the
		// order of the calls above.
		assertEquals(Arrays.asList(false, true, false, true, true), Arrays.asList(added));
		assertTrue(written[0].contains("BjValue"));
		// Read again after the delete, the file must no longer name the property at all.
		assertFalse(Files.readString(target.getTargetDevicePropertyFile().toPath()).contains("BjNewProperty"));
	}

	/** Add Transform Property keeps OK disabled while the name is empty or blank. */
	@Test
	public void addTransformPropertyNeedsAName() {
		List<Boolean> ok = new ArrayList<Boolean>();
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			// null and a single space must both leave OK disabled; only a real name enables it.
			for (String name : new String[] { null, " ", "BjWidth" }) {
				AddTransformPropertyDialog dialog = new AddTransformPropertyDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
				dialog.setName(name);
				// Without blocking, open returns at once, so the button can be read and the dialog
				// closed in the same UI-thread call.
				dialog.setBlockOnOpen(false);
				dialog.open();
				ok.add(button(dialog.getShell(), "OK").isEnabled());
				dialog.close();
			}
		});
		assertEquals(Arrays.asList(false, false, true), ok);
	}

	/**
	 * Every field is set, with empty texts, so the view sees a complete property; only the name
	 * and, once, the target value differ between calls.
	 */
	private static TransformProperty property(String name) {
		TransformProperty p = new TransformProperty();
		p.setName(name);
		p.setType("string");
		p.setDescription("");
		p.setReferenceValue("");
		p.setTargetValue("");
		return p;
	}

	/** Debug Jump with no target names the missing target; on the target folder it starts the weaver from the
	 * launcher folder the platform makes, debugs the Ant build with the jumplet source locator and shows the Debug perspective;
	 * then the menu bar's Debug Jump submenu, shown before the jump too, and the toolbar pulldown both list the target. */
	@Test
	public void debugJumpStartsTheWeaverAndDebugsTheBuild() throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		menuBarEntries(window, "Debug Jump"); // shown once: from then on the workbench shows the action's own menu
		DebugJumpActiveTargetBuildAction action = new DebugJumpActiveTargetBuildAction();
		action.init(window);
		// An empty selection with no Target Editor open leaves the action without a target.
		action.selectionChanged(null, StructuredSelection.EMPTY);
		assertEquals("No target build is selected. Select a target folder or open a Target Editor first.",
				answer(() -> action.run(null), null));
		action.selectionChanged(null, new StructuredSelection(targetFolder));
		// Here the returned message is not checked; answer only closes a dialog if one opens.
		answer(() -> action.run(null), null);
		// The action schedules a BuildJumpProjectJob, and the checks below need it finished.
		waitForJobs(BuildJumpProjectJob.class);
		try {
			assertEquals("org.eclipse.debug.ui.DebugPerspective", window.getActivePage().getPerspective().getId());
			File launcher = new File(JumpDesktopUIPlugin.getJumpPlatform().getJumpPlatformResourceManager()
					.getJumpPlatformPluginRootDirectory(), "jump-weaver/startup.jar");
			assertTrue(launcher.isFile());
			String weaverLaunches = "", antLocator = "";
			// The weaver launch is picked out by its name; any other launch with a source locator
			// is taken as the Ant build, and the last one seen wins.
			for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
				if (launch.getLaunchConfiguration().getName().equals("Jump Desktop Weaver")) {
					weaverLaunches += launch.getProcesses().length + " process, " + launch.getDebugTargets().length + " debug target";
				} else if (launch.getSourceLocator() != null) {
					antLocator = launch.getSourceLocator().getClass().getName();
				}
			}
			// The text is joined without a separator, so a second weaver launch would double it
			// and fail the check.
			assertEquals("1 process, 1 debug target", weaverLaunches);
			assertEquals(JumpletsSourceLocatorDirector.class.getName(), antLocator);
		} finally {
			// Switches back to the Jump perspective even when a check fails, so later tests do not
			// run in Debug.
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> window.getActivePage().setPerspective(PlatformUI.getWorkbench()
					.getPerspectiveRegistry().findPerspectiveWithId("com.bralatro.jumpdesktop.ui.perspectives.JumpPerspective")));
		}
		List<String> after = menuBarEntries(window, "Debug Jump");
		// The first entry must be numbered "1. " and carry the target's text; the list is printed
		// when the check fails.
		assertTrue(after.toString(), after.get(0).startsWith("1. ") && after.get(0).contains("Nokia 6230i (BjTiles_jump)"));
		// The toolbar pulldown comes from the action's getMenu and must list the same entries as
		// the menu bar; the action is disposed once its menu is read.
		List<String> pulldown = PlatformUI.getWorkbench().getDisplay().syncCall(() -> {
			List<String> entries = new ArrayList<String>();
			for (MenuItem entry : action.getMenu(window.getShell()).getItems())
				entries.add(entry.getText());
			action.dispose();
			return entries;
		});
		assertEquals(pulldown, after);
	}

	/** The entries of a submenu of the menu bar's Jump menu, shown and then hidden as the workbench shows a menu. */
	private static List<String> menuBarEntries(IWorkbenchWindow window, String label) {
		return PlatformUI.getWorkbench().getDisplay().syncCall(() -> {
			// The match is on the text with its mnemonic, "&Jump"; get() throws if the menu bar
			// has no such item.
			Menu jumpMenu = Arrays.stream(window.getShell().getMenuBar().getItems()).filter(m -> "&Jump".equals(m.getText())).findFirst().get().getMenu();
			// Show events are sent as a real opening would send them, so menus the workbench fills
			// on showing are filled; the Hide events end that showing, innermost first.
			jumpMenu.notifyListeners(SWT.Show, new Event());
			Menu submenu = Arrays.stream(jumpMenu.getItems()).filter(m -> label.equals(m.getText())).findFirst().get().getMenu();
			submenu.notifyListeners(SWT.Show, new Event());
			List<String> entries = new ArrayList<String>();
			for (MenuItem entry : submenu.getItems())
				entries.add(entry.getText());
			submenu.notifyListeners(SWT.Hide, new Event());
			jumpMenu.notifyListeners(SWT.Hide, new Event());
			return entries;
		});
	}

	/** The clean-jumplet Ant build of a target is written and run the first time it is asked for (restoring weaved-src). */
	@Test
	public void cleanJumpletBuildRunsWithTiraSettings() throws Exception {
		File weaved = new File(target.getWeavedSourceDirectory(), "demo/Tiles.java");
		// The weaved file is deleted first, so finding it again proves the clean-jumplet build
		// ran.
		weaved.delete();
		TiraAntLaunchShortcut shortcut = new TiraAntLaunchShortcut(false, JumpDesktopUIPlugin.getJumpPlatform(), null, target,
				JumpDesktopUIPlugin.getJumpletProperties(), 0, 0);
		shortcut.performCleanJumplet("BjJumplet");
		shortcut.waitForBuild(shortcut.getLaunchConfigName(), null, "build-clean-jumplet.xml");
		// Checked only after waitForBuild has returned.
		assertTrue(weaved.isFile());
	}

	/** The target's and its related devices' property files are downloaded again. */
	@Test
	public void updateDevicePropertiesRewritesThePropertyFiles() throws Exception {
		File file = target.getTargetDevicePropertyFile();
		// Deleted first, so its presence afterwards shows the action wrote it.
		file.delete();
		UpdateDeviceProperties action = new UpdateDeviceProperties();
		// An empty anonymous Action is passed where the workbench would pass the action of the
		// menu item.
		action.selectionChanged(new Action() {}, new StructuredSelection(targetFolder));
		assertEquals("The device properties were updated.", answer(() -> action.run(null), null));
		assertTrue(file.isFile());
	}

	/** The confirmation cancelled keeps the cache; confirmed, a cached jumplet is removed. */
	@Test
	public void clearJumpletCacheAsksThenCleans() throws Exception {
		// A made-up jumplet folder under the cache root, created before the action runs.
		File cached = new File(JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager().getJumpletCacheRoot(), "BjStale/1");
		cached.mkdirs();
		ClearJumpletCacheAction action = new ClearJumpletCacheAction();
		// Cancel must leave the folder, and OK then clears the cache; waitUntil allows for the
		// removal not being finished when run returns.
		answer(() -> action.run(null), "Cancel");
		assertTrue(cached.isDirectory());
		answer(() -> action.run(null), "OK");
		assertTrue(ProjectJobsTest.waitUntil(() -> !cached.exists()));
	}

	/** Runs Submit Build to AVS on the selection and returns the message of the dialog it opens (closing it). */
	private static String runAvs(StructuredSelection selection) {
		return answer(() -> {
			// A new action on each call, initialised on the active window, so no selection from an
			// earlier call carries over.
			SubmitBuildToAVSAction action = new SubmitBuildToAVSAction();
			action.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			action.selectionChanged(null, selection);
			action.run(null);
		}, null);
	}

	/** With "Always save" ticked, a jump of the active Target Editor's dirty target saves it, also after a first save and
	 * after Refresh Jump Project (which reads the project's model anew). */
	@Test
	public void jumpSavesTheDirtyTargetEditor() throws Exception {
		// Turned on for this test only and reset in finally.
		JumpDesktopUIPlugin.getDefault().getPreferenceStore().setValue("jumpdesktop.saveonjump", true);
		Display display = PlatformUI.getWorkbench().getDisplay();
		TargetEditor[] editor = new TargetEditor[1];
		display.syncExec(() -> {
			try {
				editor[0] = (TargetEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
						targetFolder.getFile("target.config.jfm"));
			} catch (PartInitException e) {
				throw new RuntimeException(e);
			}
			// The first save comes before the dirty jump, so the case of an editor that has
			// already been saved is covered.
			editor[0].doSave(new NullProgressMonitor());
		});
		// The refresh reads the project model anew, so target is looked up again and that value
		// stays for the rest of the class.
		ProjectJobsTest.runOnApplicationGroup(new RefreshJumpProjectAction(), jump);
		target = WorkspaceUtils.findTargetBuild(JumpDesktopUIPlugin.getJumpProject(jump), targetFolder);
		try {
			display.syncExec(() -> {
				// Marks the editor dirty without an edit; the jump runs on the UI thread, and the
				// editor must be clean once run returns.
				editor[0].editorDirtyStateChanged(true);
				new BuildJumpProjectAction(JumpType.FULL_JUMP, (ITargetBuild) JumpUtils.getRelatedJumpEntity(targetFolder)).run();
			});
			assertFalse(editor[0].isDirty());
			// Waits for the scheduled build so it does not overlap the next test.
			waitForJobs(BuildJumpProjectJob.class);
		} finally {
			JumpDesktopUIPlugin.getDefault().getPreferenceStore().setToDefault("jumpdesktop.saveonjump");
			display.syncExec(() -> editor[0].getSite().getPage().closeEditor(editor[0], false));
		}
	}

	/** Runs the action on the UI thread, answers the first message dialog it opens with the button (null: closes
	 * it) and returns the dialog's message. */
	private static String answer(Runnable action, String button) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		String[] message = new String[1];
		display.syncExec(() -> {
			// Shells open before the action are remembered, so an older dialog is never taken for
			// the one the action opens.
			List<Shell> before = Arrays.asList(display.getShells());
			// A modal dialog blocks action.run on the UI thread; this timer fires inside the
			// dialog's event loop and retries every 200 ms until a new visible message dialog
			// appears.
			Runnable closer = new Runnable() {
				public void run() {
					for (Shell shell : display.getShells()) {
						if (shell.isVisible() && shell.getData() instanceof MessageDialog && !before.contains(shell)) {
							message[0] = longestLabel(shell, "");
							// With no button name given, or no button of that text found, the
							// shell is closed instead.
							Button b = button == null ? null : button(shell, button);
							if (b != null) {
								b.notifyListeners(SWT.Selection, new Event());
							} else {
								shell.close();
							}
							// Only the first matching dialog is handled, and no new timer is set
							// after it.
							return;
						}
					}
					display.timerExec(200, this);
				}
			};
			display.timerExec(200, closer);
			action.run();
			// A negative delay cancels the pending closer, so when the action opened no dialog it
			// does not fire later on some other dialog.
			display.timerExec(-1, closer);
		});
		// Null when the action opened no message dialog.
		return message[0];
	}

	/**
	 * Depth-first search for the first Button whose text equals the given text exactly, mnemonic
	 * included; null when there is none.
	 */
	private static Button button(Control control, String text) {
		if (control instanceof Button && ((Button) control).getText().equals(text)) {
			return (Button) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Button b = button(child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Waits until no job of the type (scheduled by the action run) is waiting or running, then for the jobs it started. */
	private static void waitForJobs(Class<?> type) throws Exception {
		// find(null) returns every job, and waitUntil polls until none is an instance of the type.
		assertTrue(ProjectJobsTest.waitUntil(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(type::isInstance)));
		ProjectJobsTest.settle();
	}
}
