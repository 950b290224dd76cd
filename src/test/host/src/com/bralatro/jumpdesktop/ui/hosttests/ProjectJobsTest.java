/*
 * Drives the Jump Explorer's actions, wizards and background jobs against real workspace projects,
 * and checks the results both in the in-memory model and in the files on disk. A reference Java
 * project and a Jump project built from it are made once for the class and shared by the tests, so
 * tests that rename, repoint or toggle them put the old state back before they end. Tests that
 * need to damage, build or extend a project make their own pair and delete it in a finally block.
 * UI work runs on the display thread through syncExec, with failures carried back in a one-element
 * array and rethrown on the test thread, while settle and waitUntil poll the job manager and the
 * files until the asynchronous work has finished.
 */
package com.bralatro.jumpdesktop.ui.hosttests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.bralatro.jump.common.core.IJumpCommonCoreProgressMonitor;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.jobs.JumpCommonUIProgressMonitorAdapter;
import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jumpdesktop.platform.core.AppVersion;
import com.bralatro.jumpdesktop.platform.core.EclipseProjectLink;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpPlatform;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceSource;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.JumpType;
import com.bralatro.jumpdesktop.platform.internal.base.devices.ReferenceDevice;
import com.bralatro.jumpdesktop.platform.internal.base.devices.TargetDevice;
import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectOpenException;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectCreateException;
import com.bralatro.jumpdesktop.ui.actions.CleanJumpProjectAction;
import com.bralatro.jumpdesktop.ui.actions.DisplayRelatedTargetsAction;
import com.bralatro.jumpdesktop.ui.actions.FixApplicationNameAction;
import com.bralatro.jumpdesktop.ui.actions.FixReferenceSourceAction;
import com.bralatro.jumpdesktop.ui.actions.RefreshJumpProjectAction;
import com.bralatro.jumpdesktop.ui.builders.actions.AddRemoveJumpNatureAction;
import com.bralatro.jumpdesktop.ui.jobs.BuildJumpProjectJob;
import com.bralatro.jumpdesktop.ui.utils.JumpSyncUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.views.JumpExplorerNodes;
import com.bralatro.jumpdesktop.ui.views.JumpProjectResourceNavigator;
import com.bralatro.jumpdesktop.ui.wizards.actions.AddNewTargetAction;
import com.bralatro.jumpdesktop.ui.wizards.newproject.AddNewReferenceWizard;
import com.bralatro.jumpdesktop.ui.wizards.newproject.CreateLateralJumpWizard;
import com.bralatro.jumpdesktop.ui.wizards.newproject.NewJumpProjectWizard;
import com.bralatro.jumpdesktop.ui.wizards.newproject.actions.CreateLateralJumpWizardAction;
import com.bralatro.jumpdesktop.ui.wizards.newproject.actions.NewJumpProjectWizardDialog;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.AddNewReferenceWizardPage;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.ReferenceTargetWizardPage;

/** Jobs of the Jump Explorer on a Jump project made as the new-project wizard makes it. */
public class ProjectJobsTest {

	/**
	 * Reference Java project shared by all tests; tests that toggle its nature, close it or
	 * repoint versions away from it restore it before returning.
	 */
	static IProject ref;
	/**
	 * Jump project built from ref in setUp and deleted in tearDown; tests that rename it or edit
	 * its reference source restore the saved state, since the test order is not fixed.
	 */
	static IProject jump;

	/**
	 * Makes a reference Java project and a Jump project "<app>_jump" with one reference version
	 * (SonyEricsson K700, "1.0") and two target builds (SonyEricsson W900i, Nokia 6230i), by the
	 * calls NewJumpProjectWizard makes on finish. Other helpers may copy it for test input.
	 */
	static IProject makeJumpProject(String app, IProject refProject) throws Exception {
		// The model is built step by step through the platform API: the project, a reference
		// build, a reference version, then targets under that version, and only then saved.
		IJumpPlatform p = JumpDesktopUIPlugin.getJumpPlatform();
		// One adapter over a NullProgressMonitor is reused for every device lookup and property
		// save, so these calls report no progress.
		IJumpCommonCoreProgressMonitor m = new JumpCommonUIProgressMonitorAdapter(new NullProgressMonitor());
		// The project name and its directory name are both "<app>_jump", and the directory sits in
		// the workspace location, so the findProject by that name at the end finds it.
		IJumpProject jp = p.createNewJumpProject(app + "_jump", app + "_jump", WorkspaceUtils.getWorkspaceAsFile(), app, "Acme");
		// The reference device is taken from the devices plugin's cache by its id; the version
		// below links the build to refProject's own location and name.
		IReferenceBuild rb = p.addNewReferenceBuild(jp,
				new ReferenceDevice(JumpDevicesUIPlugin.getCacheManager().getDeviceByID("301", m)), app, "Acme");
		// The link names Tiles.jad, the src folder and the res folder, which is what
		// makeReferenceProject writes, so a project from it fits this layout.
		IReferenceVersion rv = p.addNewReferenceVersion(rb, new AppVersion("1.0"), new EclipseProjectLink(
				refProject.getLocation().toOSString(), refProject.getName(), "Tiles.jad", new String[] { "src" }, "res"));
		// Writes the reference device's transformation properties into the property file of the
		// new version.
		JumpDevicesUIPlugin.getCacheManager().saveTransformationPropertiesToFile(rb.getReferenceDevice().getDevice(),
				rv.getReferenceDevicePropertyFile(), m);
		// Every target starts from the platform's target config template file.
		File template = p.getJumpPlatformResourceManager().getTargetConfigTemplateFile();
		// Two target builds are added under the same version, which is why tests expect two
		// targets for the shared project.
		for (String id : new String[] { "303", "201" }) {
			// The last argument is passed as null; the returned build's own property file receives
			// its device's properties just below.
			ITargetBuild t = p.addNewTargetBuild(rv, new TargetDevice(JumpDevicesUIPlugin.getCacheManager().getDeviceByID(id, m)),
					template, null);
			JumpDevicesUIPlugin.getCacheManager().saveTransformationPropertiesToFile(t.getTargetDevice().getDevice(),
					t.getTargetDevicePropertyFile(), m);
		}
		// Writes the model to disk before the wizard's createProject makes the workspace project
		// over that directory.
		p.saveJumpProject(jp);
		// The setup requires createProject to return null; any other result fails setUp and with
		// it every test of the class.
		assertEquals(null, new NewJumpProjectWizard().createProject(null, jp));
		// Fills the session properties of the workspace projects, which
		// DisplayRelatedTargetsAction and other tests read on the reference project.
		JumpSyncUtils.syncWorkspaceJddProjectsSessionProperties(false);
		// Returns the workspace project found by name rather than anything from jp, so callers get
		// an IProject handle.
		return WorkspaceUtils.findProject(app + "_jump");
	}

	/** A plain Java project with src/demo/Tiles.java, res/ and Tiles.jad, as a reference source. */
	static IProject makeReferenceProject(String name) throws Exception {
		// The handle is got before the project exists; create and open then make it real in the
		// workspace.
		IProject project = WorkspaceUtils.getWorkspaceRoot().getProject(name);
		IProjectDescription d = WorkspaceUtils.getWorkspace().newProjectDescription(name);
		// Only the Java nature is set, so the project stays a plain Java project until a test adds
		// the Jump nature.
		d.setNatureIds(new String[] { "org.eclipse.jdt.core.javanature" });
		project.create(d, null);
		project.open(null);
		File root = project.getLocation().toFile();
		// Folders and files are written through java.io straight into the project location,
		// outside the workspace API.
		new File(root, "src/demo").mkdirs();
		new File(root, "res").mkdirs();
		// The source declares demo.Tiles, the class the JAD's MIDlet-1 entry names, so the JAD and
		// source agree.
		Files.writeString(new File(root, "src/demo/Tiles.java").toPath(),
				"package demo;\npublic class Tiles extends javax.microedition.midlet.MIDlet {}\n");
		// The JAD sits at the project root, where the EclipseProjectLink in makeJumpProject looks
		// for Tiles.jad.
		Files.writeString(new File(root, "Tiles.jad").toPath(), "MIDlet-1: Tiles,,demo.Tiles\nMIDlet-Name: Tiles\n"
				+ "MIDlet-Vendor: Acme\nMIDlet-Version: 1.0.0\nMIDlet-Jar-URL: Tiles.jar\n");
		// Makes the workspace see the files written through java.io; without it the IFile handles
		// used later, such as src/demo/Tiles.java, would not match the disk.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return project;
	}

	/**
	 * Runs once for the class; the reference project must exist before makeJumpProject links the
	 * Jump project's version to it.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		ref = makeReferenceProject("PjTilesRef");
		jump = makeJumpProject("PjTiles", ref);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Settles first so jobs started by the last test stop writing into the projects; delete
		// settles again between its attempts.
		settle();
		delete(jump, ref);
	}

	/** Saved, reopened and every part found again through WorkspaceUtils. */
	@Test
	public void createdProjectReopensAndIsFoundThroughWorkspaceUtils() throws Exception {
		assertTrue(JumpDesktopUIPlugin.isJumpProject(jump));
		// Opens the project afresh from its directory rather than the cached model, so the checks
		// below see what was saved to disk.
		IJumpProject jp = JumpDesktopUIPlugin.getJumpPlatform().openJumpProject(jump.getLocation().toFile());
		assertEquals("PjTiles", jp.getApplicationFriendlyName());
		// The layout on disk is project, then reference device folder, then version folder, then
		// target folders, each level recognised by its own WorkspaceUtils check.
		IFolder refFolder = jump.getFolder("SonyEricsson K700");
		IFolder versionFolder = refFolder.getFolder("1.0");
		assertTrue(WorkspaceUtils.isJumpReferenceFolder(refFolder));
		assertTrue(WorkspaceUtils.isJumpVersionFolder(versionFolder));
		assertNotNull(WorkspaceUtils.findReferenceBuild(jp, refFolder));
		IReferenceVersion rv = WorkspaceUtils.findReferenceVersion(jp, versionFolder);
		// Two targets, one for each device id makeJumpProject adds.
		assertEquals(2, rv.getTargetBuilds().size());
		assertEquals("PjTilesRef", WorkspaceUtils.getSourceEclipseProject(jp, versionFolder).getName());
		for (ITargetBuild target : rv.getTargetBuilds()) {
			IFolder targetFolder = WorkspaceUtils.getTargetBuildFolder(jump, target);
			assertTrue(WorkspaceUtils.isJumpTargetFolder(targetFolder));
			// Each target folder maps back to the target build of the same id and holds a target
			// config file.
			assertEquals(target.getId(), WorkspaceUtils.findTargetBuild(jp, targetFolder).getId());
			assertTrue(WorkspaceUtils.findTargetConfig(targetFolder).exists());
		}
	}

	/** A project that is not a Jump project, and a Jump project whose descriptor is broken. */
	@Test
	public void missingOrMalformedProjectIsRefused() throws Exception {
		// The shared reference project has only the Java nature, so asking the plugin for its Jump
		// project must throw JddUiException.
		try {
			JumpDesktopUIPlugin.getJumpProject(ref);
			fail("not a Jump project");
		} catch (JddUiException expected) {
		}
		// A directory in the workspace location that was never made a project, holding only a
		// reference-device-named folder and no project descriptor.
		File broken = new File(WorkspaceUtils.getWorkspaceAsFile(), "PjBroken");
		new File(broken, "SonyEricsson K700").mkdirs();
		try {
			JumpDesktopUIPlugin.getJumpPlatform().openJumpProject(broken);
			fail("no descriptor");
		} catch (JumpProjectOpenException expected) {
		} finally {
			// The child goes first because File.delete removes only empty directories.
			new File(broken, "SonyEricsson K700").delete();
			broken.delete();
		}
	}

	/** Fix Application Name, on the Jump Explorer's application group, saves the new name with the project. */
	@Test
	public void renamedApplicationIsSaved() throws Exception {
		// Renames and then renames back, so the shared project ends with its first name for the
		// other tests.
		for (String name : new String[] { "PjTiles Renamed", "PjTiles" }) {
			// The answer is queued before the action runs, because the action's input dialog
			// blocks the call until it is closed.
			answer(InputDialog.class, name);
			runOnApplicationGroup(new FixApplicationNameAction(), jump);
			// Reads the name from a fresh open of the project directory, which shows the name
			// reached disk and not only the cached model.
			assertEquals(name, JumpDesktopUIPlugin.getJumpPlatform().openJumpProject(jump.getLocation().toFile())
					.getApplicationFriendlyName());
		}
	}

	/** The Jump Explorer's context menu offers Rename Application on an application node only. */
	@Test
	public void renameApplicationOnlyOnApplicationNodes() throws Exception {
		// syncCall runs the menu checks on the UI thread and hands back the two flags, the group's
		// first and its first child's second.
		boolean[] enabled = Display.getDefault().syncCall(() -> {
			JumpProjectResourceNavigator explorer = (JumpProjectResourceNavigator) PlatformUI.getWorkbench()
					.getWorkbenchWindows()[0].getActivePage().showView("com.bralatro.jumpdesktop.ui.views.jumpExplorerView");
			// Refreshing makes the tree show the current projects before its top-level items are
			// searched; get() throws if the shared project's application group is absent, failing
			// the test.
			explorer.getTreeViewer().refresh();
			Object group = Arrays.stream(explorer.getTreeViewer().getTree().getItems()).map(TreeItem::getData)
					.filter(d -> d instanceof JumpExplorerNodes.ApplicationGroup
							&& jump.equals(((JumpExplorerNodes.ApplicationGroup) d).getJumpProjectEclipseResource())).findFirst().get();
			// Expands the group one level so its children exist in the tree before the first one
			// is selected.
			explorer.getTreeViewer().expandToLevel(group, 1);
			Object child = ((org.eclipse.jface.viewers.ITreeContentProvider) explorer.getTreeViewer().getContentProvider()).getChildren(group)[0];
			boolean[] result = new boolean[2];
			int i = 0;
			for (Object node : new Object[] { group, child }) {
				explorer.getTreeViewer().setSelection(new StructuredSelection(node));
				Menu menu = explorer.getTreeViewer().getTree().getMenu();
				// Sending SWT.Show lets the context menu fill its items for the current selection,
				// as when a user opens it; the nested Jump submenu is shown the same way.
				menu.notifyListeners(SWT.Show, new Event());
				Menu jumpMenu = Arrays.stream(menu.getItems()).filter(m -> "Jump".equals(m.getText())).findFirst().get().getMenu();
				jumpMenu.notifyListeners(SWT.Show, new Event());
				result[i++] = Arrays.stream(jumpMenu.getItems()).filter(m -> "Rename Application...".equals(m.getText())).findFirst().get().isEnabled();
				// The menus are hidden again, submenu first, so the next node's menu is built
				// afresh for its own selection.
				jumpMenu.notifyListeners(SWT.Hide, new Event());
				menu.notifyListeners(SWT.Hide, new Event());
			}
			return result;
		});
		assertTrue(enabled[0]);
		assertFalse(enabled[1]);
	}

	/** Fix Reference Source points a version whose source project is gone at the chosen project, which the
	 * refresh after the save keeps. */
	@Test
	public void fixReferenceSourceKeepsTheChosenProject() throws Exception {
		// A second reference project to repoint the version at; it is deleted in the finally
		// block.
		IProject other = makeReferenceProject("PjOtherRef");
		IFolder version = jump.getFolder("SonyEricsson K700/1.0");
		IReferenceSource source = WorkspaceUtils.findReferenceVersion(JumpDesktopUIPlugin.getJumpProject(jump), version)
				.getReferenceSource();
		try {
			// Points the version at a project name that does not exist and saves it, so the
			// version looks as if its source project were gone.
			source.setId("PjGone");
			JumpDesktopUIPlugin.saveJumpProject(jump, JumpDesktopUIPlugin.getJumpProject(jump));
			FixReferenceSourceAction delegate = new FixReferenceSourceAction();
			// An empty Action stands for the menu action whose enablement the delegate sets.
			Action action = new Action() {
			};
			delegate.selectionChanged(action, new StructuredSelection(version));
			assertTrue(action.isEnabled());
			// The answer is queued before run, since run opens the list dialog and syncExec blocks
			// until it is answered.
			answer(ListDialog.class, "PjOtherRef");
			Display.getDefault().syncExec(() -> delegate.run(null));
			// Waits for the saved version file to name the chosen project before letting the
			// follow-up refresh run.
			assertTrue(waitUntil(() -> Files.readString(version.getFile("jump.refversion").getLocation().toFile().toPath()).contains("source.id=PjOtherRef")));
			// settle lets the refresh that follows the save finish, so the checks after it show
			// whether that refresh kept the choice.
			settle();
			assertEquals("PjOtherRef", WorkspaceUtils.getSourceEclipseProject(JumpDesktopUIPlugin.getJumpProject(jump), version).getName());
			assertTrue(Files.readString(version.getFile("jump.refversion").getLocation().toFile().toPath()).contains("source.id=PjOtherRef"));
		} finally {
			// The source is looked up again because the refresh may have replaced the model
			// objects, then pointed back at ref's name and directory and saved, restoring the
			// shared project.
			source = WorkspaceUtils.findReferenceVersion(JumpDesktopUIPlugin.getJumpProject(jump), version).getReferenceSource();
			source.setId(ref.getName());
			source.setReferenceSourceRootDirectory(ref.getLocation().toFile());
			JumpDesktopUIPlugin.saveJumpProject(jump, JumpDesktopUIPlugin.getJumpProject(jump));
			delete(other);
		}
	}

	/** Gives text to the next dialog of the type that opens within two minutes: selects its table item of that text, or
	 * else sets its first text field to it, then presses OK. */
	static void answer(Class<?> dialog, String text) {
		Display display = Display.getDefault();
		// The search runs later on the UI thread, after the caller has opened the dialog; a modal
		// dialog's event loop still runs these runnables and timers.
		display.asyncExec(new Runnable() {
			// Retry count kept in the runnable itself, which reschedules this same instance, so
			// the count grows across retries.
			int tries;

			public void run() {
				for (Shell shell : display.getShells()) {
					// JFace sets a window's shell data to the window, so this matches a visible
					// shell of a dialog of the given class.
					if (shell.isVisible() && dialog.isInstance(shell.getData())) {
						List<Control> controls = JumpletJobsTest.all(shell, new ArrayList<Control>());
						Table table = (Table) controls.stream().filter(Table.class::isInstance).findFirst().orElse(null);
						if (table != null) {
							// Selects every item whose text equals the answer; setSelection on one
							// item replaces the earlier one, so with duplicates the last match
							// stays selected, and with no match nothing is selected.
							Arrays.stream(table.getItems()).filter(i -> i.getText().equals(text)).forEach(table::setSelection);
						} else {
							JumpletJobsTest.firstText(shell).setText(text);
						}
						// OK is pressed by sending the button a Selection event, as a user's click
						// would; only the first matching shell is answered.
						JumpletJobsTest.okButton(shell).notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				// 600 retries 200 ms apart give about two minutes; after that no dialog is
				// answered and the runnable stops rescheduling.
				if (tries++ < 600) {
					display.timerExec(200, this);
				}
			}
		});
	}

	/** The popup action turns the Jump nature on and off; a closed project disables it. */
	@Test
	public void natureActionTogglesAndRefusesClosedProjects() throws Exception {
		AddRemoveJumpNatureAction delegate = new AddRemoveJumpNatureAction();
		Action action = new Action() {
		};
		// The project is open and lacks the Jump nature, which enables the toggle.
		delegate.selectionChanged(action, new StructuredSelection(ref));
		assertTrue(action.isEnabled());
		// Each run flips the nature: the first adds it, the second removes it again, leaving ref a
		// plain Java project.
		delegate.run(action);
		assertTrue(JumpDesktopUIPlugin.isJumpProject(ref));
		delegate.run(action);
		assertFalse(JumpDesktopUIPlugin.isJumpProject(ref));
		// A closed project disables the action; ref is reopened in finally so later tests see it
		// open.
		ref.close(null);
		try {
			delegate.selectionChanged(action, new StructuredSelection(ref));
			assertFalse(action.isEnabled());
		} finally {
			ref.open(null);
		}
	}

	/** After the sync the reference project knows its target builds, which enables the action. */
	@Test
	public void relatedTargetsActionEnabledOnReferenceProject() throws Exception {
		JumpSyncUtils.syncWorkspaceJddProjectsSessionProperties(false); // closing a project (job 10 test) drops them
		Action action = new Action() {
		};
		DisplayRelatedTargetsAction delegate = new DisplayRelatedTargetsAction();
		delegate.selectionChanged(action, new StructuredSelection(ref));
		@SuppressWarnings("unchecked")
		Collection<Object> targets = (Collection<Object>) ref.getSessionProperty(IJumpCommonUIMainConstants.SPK_PROJECT_TO_TARGET);
		// Two entries, one per target build of the shared Jump project's version.
		assertEquals(2, targets.size());
		assertTrue(action.isEnabled());
	}

	/** "Add Targets" is offered on a version folder only, once the devices are ready. */
	@Test
	public void addTargetsOfferedOnVersionFolders() throws Exception {
		AddNewTargetAction delegate = new AddNewTargetAction();
		Action action = new Action() {
		};
		// init and devicesInitialized are called before any selection, since the action is offered
		// only once devices are ready.
		delegate.init(action);
		delegate.devicesInitialized();
		delegate.selectionChanged(action, new StructuredSelection(jump.getFolder("SonyEricsson K700/1.0")));
		assertTrue(action.isEnabled());
		// The reference device folder one level above the version does not qualify.
		delegate.selectionChanged(action, new StructuredSelection(jump.getFolder("SonyEricsson K700")));
		assertFalse(action.isEnabled());
	}

	/** A target folder offers the lateral jump, which needs the target jumped; Finish makes a reference of the
	 * target's weaved source, dist JAD and resources. */
	@Test
	public void lateralJumpFromAJumpedTarget() throws Exception {
		// A project pair of its own, so the full build's output stays out of the shared project.
		IProject latRef = makeReferenceProject("PjLatRef");
		IProject lat = makeJumpProject("PjLat", latRef);
		try {
			// A resource file in the reference, to check later that the lateral reference's
			// resource directory holds it.
			Files.writeString(new File(latRef.getLocation().toFile(), "res/tile.png").toPath(), "png");
			IFolder folder = lat.getFolder("SonyEricsson K700/1.0/Nokia 6230i");
			ITargetBuild target = WorkspaceUtils.findTargetBuild(JumpDesktopUIPlugin.getJumpProject(lat), folder);
			CreateLateralJumpWizardAction delegate = new CreateLateralJumpWizardAction();
			Action action = new Action() {
			};
			delegate.init(action);
			delegate.devicesInitialized();
			delegate.selectionChanged(action, new StructuredSelection(folder));
			assertTrue(action.isEnabled());
			// Offered on the target folder, yet not jumpable until the target has been built.
			assertFalse(JumpUtils.isLateralJumpable(folder));
			// A full jump build of the target; join blocks until the job is done, after which the
			// target can be used for a lateral jump.
			BuildJumpProjectJob job = new BuildJumpProjectJob(target, JumpType.FULL_JUMP);
			job.schedule();
			job.join();
			assertTrue(JumpUtils.isLateralJumpable(folder));
			Exception[] failure = new Exception[1];
			// The wizard is opened and finished on the UI thread; checked exceptions are stored
			// and rethrown here because the Runnable cannot throw them.
			Display.getDefault().syncExec(() -> {
				try {
					// Adds a target device to the new reference and presses Finish in one step.
					ReferenceDialog.open(new CreateLateralJumpWizard(folder)).finishWithTarget("202");
				} catch (Exception e) {
					failure[0] = e;
				}
			});
			if (failure[0] != null) {
				throw failure[0];
			}
			settle();
			// The lateral reference appears as a new reference folder named after the target
			// device, with version 1.0 under it, in the same project.
			IReferenceSource source = WorkspaceUtils.findReferenceVersion(JumpDesktopUIPlugin.getJumpPlatform().openJumpProject(
					lat.getLocation().toFile()), lat.getFolder("Nokia 6230i/1.0")).getReferenceSource();
			// Canonical files are compared so that different spellings of the same path do not
			// fail the checks.
			assertEquals(target.getWeavedSourceDirectory().getCanonicalFile(), source.getSourceDirectories()[0].getCanonicalFile());
			assertEquals(new File(target.getDistDirectory(), "Tiles.jad").getCanonicalFile(), source.getJadFile().getCanonicalFile());
			assertTrue(new File(source.getResourceDirectory(), "tile.png").isFile());
		} finally {
			delete(lat, latRef);
		}
	}

	/** "Fix Reference Source" is offered only when the version's source project is missing. */
	@Test
	public void fixReferenceSourceOnlyForMissingSources() throws Exception {
		// Syncs first so the model read for the version folder is current.
		JumpSyncUtils.syncWorkspaceJddProjectsSessionProperties(false);
		IFolder version = jump.getFolder("SonyEricsson K700/1.0");
		IReferenceVersion rv = (IReferenceVersion) JumpUtils.getRelatedJumpEntity(version);
		FixReferenceSourceAction delegate = new FixReferenceSourceAction();
		Action action = new Action() {
		};
		// With the source project present the action is disabled.
		delegate.selectionChanged(action, new StructuredSelection(version));
		assertFalse(action.isEnabled());
		// Only the in-memory model is changed here, not saved, so the finally block restoring the
		// id undoes it.
		rv.getReferenceSource().setId("PjGone");
		try {
			delegate.selectionChanged(action, new StructuredSelection(version));
			assertTrue(action.isEnabled());
		} finally {
			rv.getReferenceSource().setId(ref.getName());
		}
	}

	/** The wizard dialog with its Next and Finish buttons pressed from the test. */
	static class ReferenceDialog extends NewJumpProjectWizardDialog {
		ReferenceDialog(IWizard wizard) {
			// Parents the dialog on the active shell, so callers must be on the UI thread.
			super(Display.getDefault().getActiveShell(), wizard);
			// open returns at once instead of running its own loop, so the test can drive the
			// pages on the same UI thread after open.
			setBlockOnOpen(false);
		}

		void next() {
			// Exposes the protected Next handling so the test moves through pages as the button
			// would.
			nextPressed();
		}

		/** Creates and opens the dialog of the wizard as AbstractNewJumpElementAction does. */
		static ReferenceDialog open(AddNewReferenceWizard wizard) {
			ReferenceDialog dialog = new ReferenceDialog(wizard);
			// create builds the shell and pages before the wizard's own settings are applied, and
			// open then shows the dialog.
			dialog.create();
			wizard.applyWizardSpecificSettings();
			dialog.open();
			return dialog;
		}

		/** Adds the device as a target of the first reference and finishes. */
		void finishWithTarget(String deviceId) throws Exception {
			// The cast requires the wizard to be a NewJumpProjectWizard; the device is added to
			// the first reference node of its reference-target page.
			ReferenceTargetWizardPage.addTargets(((NewJumpProjectWizard) getWizard()).getRtwp().getReferenceNodes().iterator().next(),
					List.of(JumpDevicesUIPlugin.getCacheManager().getDeviceByID(deviceId, new JumpCommonUIProgressMonitorAdapter(new NullProgressMonitor()))));
			// finishPressed runs the wizard's finish as the Finish button does.
			finishPressed();
		}
	}

	/**
	 * The Add Reference wizard, its Java project radio clicked after another, adds version 2.0 (resource field left empty)
	 * with a target to the reference device; adding
	 * a version of the same label again is refused, as the wizard's finish would see it.
	 */
	@Test
	public void addReferenceAddsVersionAndRefusesDuplicateLabel() throws Exception {
		// A separate pair, so the new version and target leave the shared project unchanged.
		IProject addRef = makeReferenceProject("PjAddRef");
		IProject add = makeJumpProject("PjAdd", addRef);
		try {
			Exception[] failure = new Exception[1];
			boolean[] javaChosen = new boolean[1];
			Display.getDefault().syncExec(() -> {
				try {
					// Everything runs inside one syncExec, because the dialog and its pages belong
					// to the UI thread.
					ReferenceDialog dialog = ReferenceDialog.open(new AddNewReferenceWizard(JumpDesktopUIPlugin.getJumpProject(add), add));
					try {
						AddNewReferenceWizardPage page = (AddNewReferenceWizardPage) dialog.getCurrentPage();
						// Two radio clicks in turn, so the Java project radio is reached from
						// another choice as a user would reach it.
						clickRadio(page, "createNewReferenceRadio");
						clickRadio(page, "useJavaProjectRadio");
						// Records whether choosing the Java project enabled its combo, checked
						// after leaving the UI thread.
						javaChosen[0] = page.getComboControl("useJavaProjectComboText").isEnabled();
						page.attemptSetSelection(addRef, AddNewReferenceWizardPage.ProjectType.JAVA);
						// Names the existing reference device so the new version goes under the
						// current reference build.
						page.getComboControl("referenceCombo").setText("SonyEricsson K700");
						dialog.next();
						page.getTextControl("jadFile").setText(new File(addRef.getLocation().toFile(), "Tiles.jad").getPath());
						page.getTextControl("referenceLabel").setText("2.0");
						// An empty resource directory, whose result is checked against the project
						// root below.
						page.getTextControl("resourceDirText").setText("");
						dialog.next();
						dialog.finishWithTarget("202");
					} finally {
						// Finishing normally closes the dialog, leaving no shell; otherwise it is
						// closed here so no dialog stays open after a failure.
						if (dialog.getShell() != null) {
							dialog.close();
						}
					}
				} catch (Exception e) {
					failure[0] = e;
				}
			});
			if (failure[0] != null) {
				throw failure[0];
			}
			assertTrue(javaChosen[0]);
			settle();
			// Reopened from disk so the checks see what the wizard saved.
			IJumpProject jp = JumpDesktopUIPlugin.getJumpPlatform().openJumpProject(add.getLocation().toFile());
			IReferenceVersion added = WorkspaceUtils.findReferenceVersion(jp, add.getFolder("SonyEricsson K700/2.0"));
			assertEquals("PjAddRef", added.getReferenceSource().getId());
			// no resource folder: the project root, which the jump leaves out, not a folder above the working directory
			assertEquals(addRef.getLocation().toFile(), added.getReferenceSource().getResourceDirectory());
			// Exactly the one target added by finishWithTarget.
			assertEquals(1, added.getTargetBuilds().size());
			try {
				// Reuses the label and source of the version just added; the platform must refuse
				// it with JumpProjectCreateException.
				JumpDesktopUIPlugin.getJumpPlatform().addNewReferenceVersion(added.getReferenceBuild(), new AppVersion("2.0"),
						added.getReferenceSource());
				fail("duplicate label");
			} catch (JumpProjectCreateException expected) {
			}
		} finally {
			delete(add, addRef);
		}
	}

	/** A click on a radio of the page as SWT tells it: the radio that was on hears first, then the one clicked. */
	private static void clickRadio(AddNewReferenceWizardPage page, String key) {
		// The loop below collects the page's radios, other than the clicked one, that are
		// currently on.
		Button clicked = page.getButtonControl(key);
		List<Button> on = new ArrayList<>();
		for (String k : new String[] { "useJ2mePolishProjectRadio", "useEclipseMEProjectRadio", "useJumpProjectRadio", "useJavaProjectRadio", "createNewReferenceRadio" })
			if (page.getButtonControl(k) != clicked && page.getButtonControl(k).getSelection())
				on.add(page.getButtonControl(k));
		// The clicked radio is turned on before the old ones hear their events, so their listeners
		// already see the new choice.
		clicked.setSelection(true);
		for (Button b : on) {
			b.setSelection(false);
			// Each old radio gets a Selection event with its selection off.
			b.notifyListeners(SWT.Selection, new Event());
		}
		// Set again right before its own Selection event, so that event fires with the clicked
		// radio on.
		clicked.setSelection(true);
		clicked.notifyListeners(SWT.Selection, new Event());
	}

	/** A marker on a file of a reference project is no change of it: only an edit brings the Reference Changed warning. */
	@Test
	public void onlyAnEditOfTheReferenceWarns() throws Exception {
		IFile file = ref.getFile("src/demo/Tiles.java");
		// Adding a task marker changes the file's markers but not its content.
		file.createMarker(IMarker.TASK);
		settle(); // the jobs that would warn have run
		// The check also closes any open warning, so each call reports one showing.
		assertFalse(referenceChangedShown());
		// Appends a newline and writes it through the workspace with force on and no local
		// history, a real content change.
		file.setContents(new ByteArrayInputStream((Files.readString(file.getLocation().toFile().toPath()) + "\n").getBytes()), true, false, null);
		// Polls for the warning dialog; waitUntil stops on the first time it is seen.
		assertTrue(waitUntil(ProjectJobsTest::referenceChangedShown));
	}

	/** Whether the Reference Changed warning is open, closing it. */
	static boolean referenceChangedShown() {
		boolean[] shown = new boolean[1];
		// Shells are touched only on the UI thread, so the search runs in syncExec and reports
		// through a one-element array.
		Display.getDefault().syncExec(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				// Matches by shell title; every matching visible shell is closed, so a shown
				// warning does not linger into later tests.
				if (shell.isVisible() && "Reference Changed".equals(shell.getText())) {
					shown[0] = true;
					shell.close();
				}
			}
		});
		return shown[0];
	}

	/** The Jump Explorer's toolbar shows its New Jump Project button by its label: the placeholder icon is blank. */
	@Test
	public void explorerToolbarShowsNewJumpProject() throws Exception {
		List<String> texts = new ArrayList<String>();
		Exception[] failure = new Exception[1];
		Display.getDefault().syncExec(() -> {
			try {
				IViewPart explorer = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
						.showView("com.bralatro.jumpdesktop.ui.views.jumpExplorerView");
				// The toolbar manager's control holds the SWT tool items; only their texts are
				// gathered here, on the UI thread.
				for (ToolItem item : ((ToolBarManager) explorer.getViewSite().getActionBars().getToolBarManager()).getControl().getItems()) {
					texts.add(item.getText());
				}
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		// The message lists all item texts, so a failure shows what the toolbar held.
		assertTrue(texts.toString(), texts.contains("New Jump Project..."));
	}

	/** Runs a Jump Explorer action on the application group of the project, as the view's menu does. */
	static void runOnApplicationGroup(IViewActionDelegate delegate, IProject project) throws Exception {
		Exception[] failure = new Exception[1];
		Display.getDefault().syncExec(() -> {
			try {
				// Opens or activates the explorer view and refreshes it so the project's node is
				// current.
				JumpProjectResourceNavigator explorer = (JumpProjectResourceNavigator) PlatformUI.getWorkbench()
						.getWorkbenchWindows()[0].getActivePage().showView("com.bralatro.jumpdesktop.ui.views.jumpExplorerView");
				explorer.getTreeViewer().refresh();
				Action action = new Action() {
				};
				// The delegate is initialised with the view before any selection, as the view does
				// before offering the action.
				delegate.init(explorer);
				// Only top-level items are searched; the delegate receives a tree selection of the
				// matching project's application group.
				for (TreeItem item : explorer.getTreeViewer().getTree().getItems()) {
					if (item.getData() instanceof JumpExplorerNodes.ApplicationGroup
							&& project.equals(((JumpExplorerNodes.ApplicationGroup) item.getData()).getJumpProjectEclipseResource())) {
						delegate.selectionChanged(action, new TreeSelection(new TreePath(new Object[] { item.getData() })));
					}
				}
				// The action runs only if selectionChanged left it enabled.
				assertTrue(action.isEnabled());
				delegate.run(action);
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		// Exceptions from the UI thread are rethrown on the test thread.
		if (failure[0] != null) {
			throw failure[0];
		}
		// Waits for the jobs the action started before the caller checks results.
		settle();
	}

	/** Deletes the projects once the background jobs (syncs, launches) stopped writing into them. */
	static void delete(IProject... projects) throws Exception {
		// Six attempts at most: i runs from 0, and the CoreException of the attempt with i equal
		// to 5 is rethrown.
		for (int i = 0; ; i++) {
			// Each attempt first waits for background jobs, which may still write files in the
			// projects.
			settle();
			try {
				for (IProject project : projects) {
					// Deletes the contents on disk too; a CoreException from any project starts a
					// new attempt over the whole list.
					project.delete(true, null);
				}
				return;
			} catch (CoreException e) {
				if (i == 5) {
					throw e;
				}
				// One second pause between failed attempts.
				Thread.sleep(1000);
			}
		}
	}

	/** Waits until the jobs the actions started (refresh, sync) are done. */
	static void settle() throws Exception {
		// The job manager's find with a null family returns all its jobs; the wait ends when none
		// is waiting or running, or after waitUntil's two minutes, whose result is ignored here.
		waitUntil(() -> Arrays.stream(Job.getJobManager().find(null)).allMatch(j -> j.getState() == Job.SLEEPING));
		// An empty syncExec runs after the UI runnables already queued, so their work is done too
		// when settle returns.
		Display.getDefault().syncExec(() -> {
		});
	}

	/** Waits until the condition holds, for as long as a busy machine may take (two minutes at most); answers whether it held. */
	static boolean waitUntil(Callable<Boolean> condition) throws Exception {
		// 1200 checks 100 ms apart make about two minutes.
		for (int i = 0; i < 1200; i++) {
			if (condition.call()) {
				return true;
			}
			Thread.sleep(100);
		}
		// One last check after the loop, so a condition that turns true during the final sleep
		// still counts.
		return condition.call();
	}

	/**
	 * Refresh Jump Project rereads the project from disk: a target folder added there joins the model,
	 * and a reference version pointed at another project there keeps it rather than being saved over.
	 */
	@Test
	public void refreshRereadsTheProjectFromDisk() throws Exception {
		IProject freshRef = makeReferenceProject("PjFreshRef");
		IProject fresh = makeJumpProject("PjFresh", freshRef);
		try {
			// settle first so creation jobs do not write the project while its files are edited
			// below.
			settle();
			File version = fresh.getFolder("SonyEricsson K700/1.0").getLocation().toFile();
			// A new target folder is made on disk beside the existing ones, outside the workspace
			// API.
			File added = new File(version, "Nokia N73");
			added.mkdirs();
			Files.writeString(new File(added, "jump.target").toPath(),
					Files.readString(new File(version, "Nokia 6230i/jump.target").toPath()).replace("device.id=201", "device.id=203"));
			// The target config file is copied too, since each target folder is expected to hold
			// one.
			Files.copy(new File(version, "Nokia 6230i/target.config.jfm").toPath(), new File(added, "target.config.jfm").toPath());
			File meta = new File(version, "jump.refversion");
			// Repoints the version's saved source at the shared reference project's name, directly
			// in the file.
			Files.writeString(meta.toPath(), Files.readString(meta.toPath()).replace("PjFreshRef", "PjTilesRef"));
			runOnApplicationGroup(new RefreshJumpProjectAction(), fresh);
			// Three targets: the two from makeJumpProject plus the folder added on disk.
			assertTrue(waitUntil(() -> WorkspaceUtils.findReferenceVersion(JumpDesktopUIPlugin.getJumpProject(fresh),
					fresh.getFolder("SonyEricsson K700/1.0")).getTargetBuilds().size() == 3));
			settle();
			assertEquals("PjTilesRef", WorkspaceUtils.findReferenceVersion(JumpDesktopUIPlugin.getJumpProject(fresh),
					fresh.getFolder("SonyEricsson K700/1.0")).getReferenceSource().getId());
			// The file still names the edited project, so the refresh did not write the old model
			// over it.
			assertTrue(Files.readString(meta.toPath()).contains("source.id=PjTilesRef"));
		} finally {
			delete(fresh, freshRef);
		}
	}

	/** Both versions of a reference build deleted at once leave the project without the build. */
	@Test
	public void deletedVersionsTakeTheirReferenceBuild() throws Exception {
		IProject twoRef = makeReferenceProject("PjTwoRef");
		IProject two = makeJumpProject("PjTwo", twoRef);
		try {
			IJumpProject jp = JumpDesktopUIPlugin.getJumpProject(two);
			IReferenceBuild build = jp.getReferenceBuilds().iterator().next();
			// A second version linked to the same reference project, making two versions under one
			// build.
			JumpDesktopUIPlugin.getJumpPlatform().addNewReferenceVersion(build, new AppVersion("2.0"), new EclipseProjectLink(
					twoRef.getLocation().toOSString(), twoRef.getName(), "Tiles.jad", new String[] { "src" }, "res"));
			JumpDesktopUIPlugin.saveJumpProject(two, jp);
			// refreshLocal makes the workspace see the new version folder written by the save.
			two.refreshLocal(IResource.DEPTH_INFINITE, null);
			settle();
			// The build's id names its folder in the project.
			IFolder folder = two.getFolder(build.getId());
			// Both deletes run in one workspace operation, so one resource change reports the two
			// versions gone together.
			WorkspaceUtils.getWorkspace().run(m -> {
				folder.getFolder("1.0").delete(true, null);
				folder.getFolder("2.0").delete(true, null);
			}, null);
			// Polled rather than checked once, giving the change handling up to two minutes.
			assertTrue(waitUntil(() -> JumpDesktopUIPlugin.getJumpProject(two).getReferenceBuilds().isEmpty()));
		} finally {
			delete(two, twoRef);
		}
	}

	/** Clean Jump Project empties the dist folders of the project's targets. */
	@Test
	public void cleanEmptiesTheTargetsDist() throws Exception {
		// The first target of the first version of the first reference build.
		ITargetBuild target = JumpDesktopUIPlugin.getJumpProject(jump).getReferenceBuilds().iterator().next()
				.getReferenceVersions().iterator().next().getTargetBuilds().iterator().next();
		// The dist folder may not exist before a build, so it is made, and a file put in it to be
		// cleaned.
		target.getDistDirectory().mkdirs();
		Files.writeString(new File(target.getDistDirectory(), "Clean.jad").toPath(), "MIDlet-Name: Clean\n");
		runOnApplicationGroup(new CleanJumpProjectAction(), jump);
		// Clean leaves the dist folder in place but empty.
		assertEquals(0, target.getDistDirectory().list().length);
	}
}
