/*
 * Drives the Target Editor and its actions inside a running workbench against one reference
 * project and one Jump project. The @BeforeClass method builds these projects once, and every test
 * shares them. Widget work must run on the display thread, so each test does it inside syncExec
 * and passes results out through one-element arrays, then asserts on the test thread. Actions that
 * end in a modal wizard or dialog start with asyncExec, and the test then waits for that shell to
 * appear. Several tests read the target file's bytes first and write them back in finally. The
 * helpers at the end walk the widget tree to find texts, buttons and tables.
 */
package com.bralatro.jumpdesktop.ui.hosttests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.actions.OpenTargetEditor;
import com.bralatro.jumpdesktop.ui.actions.SaveTargetAsPlugin;
import com.bralatro.jumpdesktop.ui.actions.VoteActionDialog;
import com.bralatro.jumpdesktop.ui.dnd.NodeTransfer;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.pages.TargetEditorCategoryPage;
import com.bralatro.jumpdesktop.ui.model.CategoryNode;
import com.solviza.jump.doc.config.xml.Issue;
import com.solviza.jump.doc.config.xml.Jumplet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.jump.repository.ui.JumpRepositoryUIPlugin;
import com.bralatro.jump.user.ui.JumpUserUIPermissionsManager;
import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.ui.actions.AddCategoryAction;
import com.bralatro.jumpdesktop.ui.actions.AddJumpletAction;
import com.bralatro.jumpdesktop.ui.actions.CheckInAction;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.JumpletCommitDialog;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.jobs.JumpletCheckInJob;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.IssueNode;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.model.Node;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;
import com.bralatro.jumpdesktop.ui.wizards.newjumplet.NewJumpletProjectWizard;
import com.solviza.jump.doc.config.xml.Category;

/** Jobs of the Target Editor on a target of a Jump project made as the wizard makes it. */
public class TargetEditorJobsTest {

	static IProject ref;
	static IProject jump;
	/**
	 * The target configuration file of one target folder in the Jump project, shared by most
	 * tests; tests that change and save it either restore its bytes or add a category under a name
	 * of their own.
	 */
	static IFile config;

	@BeforeClass
	public static void setUp() throws Exception {
		// Shells may only be touched on the display thread. A sign-in dialog left open would
		// become the active shell and break the tests that look for their own dialog through
		// getActiveShell.
		Display.getDefault().syncExec(() -> {
			for (Shell s : Display.getDefault().getShells())
				if ("Sign In".equals(s.getText())) // the startup sign-in of a fresh workspace
					s.close();
		});
		// Login is asynchronous: the preferences are set, the login event is fired, and the method
		// then waits until the permissions manager reports a signed-in user. A workspace that is
		// already signed in skips this step.
		if (!JumpUserUIPermissionsManager.userIsAuthenticated()) {
			ServicePreferencePlugin.getDefault().setPreference(ServicePreferencePlugin.PREF_USERNAME, "tester");
			ServicePreferencePlugin.getDefault().setPreference(ServicePreferencePlugin.PREF_PASSWORD, "secret");
			ServicePreferencePlugin.getDefault().firePerformLoginEvent();
			ProjectJobsTest.waitUntil(JumpUserUIPermissionsManager::userIsAuthenticated);
		}
		ref = ProjectJobsTest.makeReferenceProject("TeTilesRef");
		jump = ProjectJobsTest.makeJumpProject("TeTiles", ref);
		config = jump.getFile("SonyEricsson K700/1.0/SonyEricsson W900i/target.config.jfm");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Passing false closes the editors without saving, so unsaved test changes never reach the
		// files before they are deleted.
		Display.getDefault().syncExec(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
		ProjectJobsTest.delete(jump, ref);
	}

	/** The editor opens on the new target, refuses an existing, empty or "Tira Collection" name, and saves a new category. */
	@Test
	public void addCategoryChecksTheNameAndSaves() throws Exception {
		// One slot per isValid call below; null means the name is accepted.
		String[] problems = new String[4];
		Display.getDefault().syncExec(() -> {
			try {
				TargetEditor editor = (TargetEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
						config, "com.bralatro.jumpdesktop.ui.editors.targetEditor");
				AddCategoryAction action = new AddCategoryAction();
				action.setActiveEditor(new Action() {}, editor);
				problems[0] = action.isValid("Screen");
				// The name is added straight to the model, so the same name checked again must now
				// be reported as a duplicate.
				editor.getTarget().getJumpTargetConfig().addNewCategory().setName("Screen");
				problems[1] = action.isValid("Screen");
				problems[2] = action.isValid("");
				problems[3] = action.isValid("Tira Collection 2");
				// Rebuilds the tree from the model so the editor's tree matches the category that
				// was added directly.
				editor.getTreePart().reset(true);
				editor.doSave(new NullProgressMonitor());
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions; syncExec rethrows the wrapped failure
				// on the test thread, so the test fails there.
				throw new RuntimeException(e);
			}
		});
		assertNull(problems[0]);
		assertEquals("The target already has a category with this name.", problems[1]);
		assertEquals("Enter a category name.", problems[2]);
		assertEquals("Category names cannot start with \"Tira Collection\".", problems[3]);
		// Reads the file back through the document manager instead of the editor's model, so the
		// assertion proves that doSave wrote the category.
		assertEquals("Screen", JumpDocumentManager.getInstance().openJumpTargetConfigDocument(config.getLocation().toFile())
				.getCategoryArray(0).getName());
	}

	/** A new jumplet added to an issue by its wizard (the action enabled again on the issue after a category), a comment
	 * with '*' refused and a long accented one cut between two escapes, the jumplet
	 * checked in, its latest revision asked, and rated right away (the vote's reply kept); then a source edit checked in as
	 * revision 1, written into the target by the update of the targets, and a second vote counted in the jumplet. */
	@Test
	public void newJumpletCheckInLatestRevisionAndVote() throws Exception {
		Display d = Display.getDefault();
		IssueNode[] issue = new IssueNode[1];
		TargetEditor[] te = new TargetEditor[1];
		Action add = new Action() {};
		add.setId("com.bralatro.jumpdesktop.ui.addNewJumpletToTarget");
		AddJumpletAction action = new AddJumpletAction();
		boolean[] starRefused = new boolean[1], enabled = new boolean[1];
		String[] comment = new String[1];
		// Every widget step of the commit dialog and the editor runs in one syncExec; the wizard
		// part follows separately because it blocks.
		d.syncExec(() -> {
			try {
				TargetEditor editor = te[0] = (TargetEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
						config, "com.bralatro.jumpdesktop.ui.editors.targetEditor");
				Category c = editor.getTarget().getJumpTargetConfig().insertNewCategory(0); // the update of the targets reads the first
				c.setName("Fixes");
				c.addNewIssue().setId("TeI1");
				c.getIssueArray(0).addNewDescription().setSynopsis("Canvas cut");
				editor.getTreePart().reset(true);
				Node[] categories = ((Node) editor.getTreePart().getTreeViewer().getInput()).getChildren();
				issue[0] = (IssueNode) categories[0].getChild(0);
				action.selectionChanged(add, new StructuredSelection(categories[0])); // disables it
				// Selecting the issue after the category must turn the add action back on;
				// enabled[0] records that.
				action.selectionChanged(add, new StructuredSelection(issue[0]));
				enabled[0] = add.isEnabled();
				JumpletCommitDialog commit = new JumpletCommitDialog(d.getActiveShell(), false, true, false);
				// Without this, open() would block the display thread until the dialog closed, and
				// the test could not type into it.
				commit.setBlockOnOpen(false);
				commit.open();
				texts(commit.getShell()).get(0).setText("fits *all* screens");
				// The dialog checks the comment when the text changes, so its error message
				// already reflects the '*' by the next line.
				starRefused[0] = "Expression contains '*' character.".equals(commit.getErrorMessage());
				texts(commit.getShell()).get(0).setText("\u00e9".repeat(100)); // six characters each, encoded
				// A JFace dialog button carries its id as widget data, so the OK button is found
				// by OK_ID and pressed by sending it a Selection event.
				for (Button b : buttons(commit.getShell()))
					if (Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()))
						b.notifyListeners(SWT.Selection, new Event());
				// getComment returns the comment URL-encoded. Each accented letter becomes a
				// six-character escape, so 42 escapes take 252 characters, and a 43rd would reach
				// 258, which is over 255. Decoding therefore gives 42 letters.
				comment[0] = java.net.URLDecoder.decode(commit.getComment(), "UTF-8");
				commit.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(enabled[0]);
		assertTrue(starRefused[0]);
		assertEquals("\u00e9".repeat(42), comment[0]); // cut to 255 characters between two escapes
		// action.run opens a modal wizard that would block a syncExec call, so it is queued, and
		// wizardShell waits for the dialog.
		d.asyncExec(() -> action.run(add));
		Shell[] wizard = { wizardShell(d) };
		d.syncExec(() -> {
			// A JFace window stores itself as its shell's data, which gives the WizardDialog from
			// the shell.
			WizardDialog dialog = (WizardDialog) wizard[0].getData();
			NewJumpletProjectWizard w = (NewJumpletProjectWizard) dialog.getCurrentPage().getWizard();
			texts(w.getMainPage().getControl()).get(0).setText("TeFix");
			// Shows the page after the main one before Finish is pressed.
			dialog.showPage(w.getMainPage().getNextPage());
			finish(wizard[0]);
		});
		// The jumplet node appears under the issue only after the wizard's work completes, so the
		// test waits for the issue's first child.
		ProjectJobsTest.waitUntil(() -> issue[0].getChildren().length > 0);
		JumpletNode node = (JumpletNode) issue[0].getChild(0);
		// Kept in an array so finally deletes the project of the latest revision, which the
		// overwrite check-in below changes.
		IProject[] project = { JumpletUtils.getJumpletProject(node.getId(), node.getRevision()) };
		// The original target bytes, written back in finally so later tests see the target as the
		// wizard made it.
		byte[] before = java.nio.file.Files.readAllBytes(config.getLocation().toFile().toPath());
		try {
			// Saves the editor so the file on disk holds the new jumplet before it is checked in.
			d.syncExec(() -> te[0].doSave(new NullProgressMonitor()));
			// Runs the job body directly on the test thread, so the check-in has finished when the
			// call returns.
			new JumpletCheckInJob(node, JumpletCheckInJob.CHECK_IN_TYPE_NEW, "first", null, false, false).run(new NullProgressMonitor());
			String repoId = JumpRepositoryUIPlugin.getJumpletsOperations().getJumpletRepositoryId(node.getId());
			// After the first check-in, the repository's latest revision must equal the revision
			// the node now carries.
			assertEquals(Integer.parseInt(node.getRevision()), JumpRepositoryUIPlugin.getJumpletsOperations().getJumpletLatestRevision(node.getId()));

			assertEquals(repoId, node.getJumpletModel().getRepoId());
			assertTrue(vote(10, node));
			// A single vote of 10 gives a ranking of "10.0".
			assertEquals("10.0", node.getJumpletModel().getRanking());

			IFile[] source = new IFile[1];
			// Visits the whole src folder, returning true to descend, and keeps the last .java
			// file met.
			project[0].getFolder("src").accept(r -> { if (r.getName().endsWith(".java")) source[0] = (IFile) r; return true; });
			source[0].appendContents(new java.io.ByteArrayInputStream("// edited\n".getBytes()), true, false, null);
			assertTrue(ProjectJobsTest.waitUntil(node::isChanged)); // seen once the workspace tells of the edit
			new JumpletCheckInJob(node, JumpletCheckInJob.CHECK_IN_TYPE_OVERWRITE, "second", null, false, false).run(new NullProgressMonitor());
			// The overwrite check-in gives the node revision 1 and may move it to another project,
			// so the project is looked up again for deletion.
			project[0] = JumpletUtils.getJumpletProject(node.getId(), node.getRevision());
			assertEquals(1, JumpRepositoryUIPlugin.getJumpletsOperations().getJumpletLatestRevision(node.getId()));
			// Runs the update of the targets off the display thread; savedRevision then waits for
			// the UI job it starts to write revision 1 into issue 0 of the first category.
			JumpUtils.updateJumpletIdAndRevisionInAllTargetConfigs(List.of(node), te[0].getTargetBuild(), new java.util.HashMap<>());
			assertEquals("1", savedRevision("1", 0));

			assertTrue(vote(7, node));
			// The total counts both votes, the one cast on the first revision included.
			assertEquals("2", node.getJumpletModel().getTotalVotes()); // the first revision's vote and this one
		} finally {
			d.syncExec(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
			// The editors were closed without saving, so restoring the bytes leaves the target
			// exactly as it was before the test.
			config.setContents(new java.io.ByteArrayInputStream(before), true, false, null); // the first category as it was
			ProjectJobsTest.delete(project[0]);
		}
	}

	/** Check In on two new jumplets selected together, with no jumplet selected alone before: both are checked in, and
	 * the first one's library from outside the workspace is copied into its lib folder, which its classpath then names. */
	@Test
	public void checkInOfTwoJumpletsTogether() throws Exception {
		Display d = Display.getDefault();
		IProject[] projects = { JumpletJobsTest.newJumplet("TeTwoA"), JumpletJobsTest.newJumplet("TeTwoB") };
		IJumpletModel[] models = new IJumpletModel[2];
		// A jar outside the workspace; the check-in is expected to copy it into the first
		// project's lib folder.
		java.io.File jar = java.io.File.createTempFile("te-lib", ".jar");
		IJavaProject javaProject = JavaCore.create(projects[0]);
		// Appends an absolute-path library entry to the first project's existing raw classpath,
		// keeping the other entries.
		List<IClasspathEntry> classpath = new ArrayList<>(List.of(javaProject.getRawClasspath()));
		classpath.add(JavaCore.newLibraryEntry(new Path(jar.getAbsolutePath()), null, null));
		javaProject.setRawClasspath(classpath.toArray(new IClasspathEntry[0]), null);
		// Kept so that finally can restore the target, undoing the "Two" category that the editor
		// saves.
		byte[] before = java.nio.file.Files.readAllBytes(config.getLocation().toFile().toPath());
		CheckInAction checkIn = new CheckInAction();
		Action action = new Action() {};
		try {
			d.syncExec(() -> {
				try {
					TargetEditor editor = (TargetEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
							config, "com.bralatro.jumpdesktop.ui.editors.targetEditor");
					Category c = editor.getTarget().getJumpTargetConfig().addNewCategory();
					c.setName("Two");
					// The issue is stored in the repository first, and the id it returns becomes
					// the issue id in the target.
					com.solviza.coreserv.repository.model.Issue stored = new com.solviza.coreserv.repository.model.Issue();
					stored.setCompany(ServicePreferencePlugin.getServicePreference().getOrganization()); // a private issue of the user's company
					stored.setPrivateListing(true);
					c.addNewIssue().setId(JumpRepositoryUIPlugin.getIssuesOperations().addIssueToRepository(stored));
					c.getIssueArray(0).addNewDescription().setSynopsis("Two at once");
					editor.getTreePart().reset(true);
					for (int i = 0; i < 2; i++) {
						// Acquires each project's jumplet model and hangs a node for it under the
						// issue of category "Two".
						models[i] = JumpletModelManager.getInstance().acquireJumplet(projects[i]);
						JumpUtils.createNewJumpletNode(models[i].getId(), models[i].getRevision(), (IssueNode) category(editor, "Two").getChild(0));
					}
					// Rebuilds the tree again so the two new jumplet nodes are part of it before
					// saving and selecting.
					editor.getTreePart().reset(true);
					editor.doSave(new NullProgressMonitor());
					// Selects both jumplet nodes of the issue at once; no single jumplet was
					// selected before this.
					checkIn.selectionChanged(action, new StructuredSelection(category(editor, "Two").getChild(0).getChildren()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			assertTrue(action.isEnabled());
			ProjectJobsTest.answer(JumpletCommitDialog.class, "both");
			// The check-in opens a modal commit dialog, so it is queued instead of run inside
			// syncExec.
			d.asyncExec(() -> checkIn.run(action));
			assertTrue(ProjectJobsTest.waitUntil(() -> !action.isEnabled())); // the action's last step
			for (IJumpletModel model : models)
				assertNotNull(model.getName(), JumpRepositoryUIPlugin.getJumpletsOperations().getJumpletRepositoryId(model.getId()));
			// The check-in gives the first jumplet a new revision and project, so the lib folder
			// and classpath are checked there.
			projects[0] = JumpletUtils.getJumpletProject(models[0].getId(), models[0].getRevision());
			IPath copied = projects[0].getFullPath().append("lib").append(jar.getName());
			// The classpath must now name the jar at its workspace path under lib, not its
			// original absolute path.
			assertTrue(List.of(JavaCore.create(projects[0]).getRawClasspath()).stream().anyMatch(e -> e.getPath().equals(copied)));
			assertTrue(new java.io.File(projects[0].getLocation().append("lib").toFile(), jar.getName()).isFile());
		} finally {
			d.syncExec(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
			config.setContents(new java.io.ByteArrayInputStream(before), true, false, null);
			jar.delete();
			// Deletes the projects of both jumplets at their revisions after the check-in.
			ProjectJobsTest.delete(projects[0], JumpletUtils.getJumpletProject(models[1].getId(), models[1].getRevision()));
		}
	}

	/** Rates the jumplet as Rate Jumplet does; answers whether the message it ends with (closed here) is the one of a recorded vote. */
	private static boolean vote(int rating, JumpletNode node) throws Exception {
		Display d = Display.getDefault();
		// doVoteJumplet ends in a message dialog that blocks, so it is queued, and the loop below
		// waits for that dialog.
		d.asyncExec(() -> JumpletUtils.doVoteJumplet(rating, node.getId(), node.getRevision()));
		String[] title = new String[1];
		ProjectJobsTest.waitUntil(() -> {
			d.syncExec(() -> {
				// Looks for a visible shell owned by a MessageDialog, records its title and closes
				// it, which lets the queued vote return.
				for (Shell s : d.getShells())
					if (s.isVisible() && s.getData() instanceof org.eclipse.jface.dialogs.MessageDialog) {
						title[0] = s.getText();
						s.close();
					}
			});
			return title[0] != null;
		});
		// Any other title, such as an error dialog's, means the vote was not recorded.
		return "Rate Jumplet".equals(title[0]);
	}

	/** The saved revision of the first jumplet of an issue of the first category, once the update of the targets (a UI job) wrote the one wanted; read on the UI thread, where that job writes. */
	private static String savedRevision(String wanted, int issue) throws Exception {
		String[] saved = new String[1];
		// The syncExec runnable cannot throw the checked exception, so it is kept here and
		// rethrown from the waitUntil condition.
		Exception[] failed = new Exception[1];
		ProjectJobsTest.waitUntil(() -> {
			Display.getDefault().syncExec(() -> {
				try {
					// Reads the file from disk each time it polls: first category, given issue
					// index, first jumplet.
					saved[0] = JumpDocumentManager.getInstance().openJumpTargetConfigDocument(config.getLocation().toFile())
							.getCategoryArray(0).getIssueArray(issue).getJumpletArray(0).getRevision();
				} catch (Exception e) {
					failed[0] = e;
				}
			});
			if (failed[0] != null)
				throw failed[0];
			return wanted.equals(saved[0]);
		});
		// Returns the last value read even if it never matched, so the caller's assertEquals shows
		// what was actually saved.
		return saved[0];
	}

	private static TargetEditor openOrderTarget() throws Exception {
		return openOrderTarget(config);
	}

	/** Opens the target in its editor with a category "Order" holding issue "Canvas" and two source jumplets A and B. */
	private static TargetEditor openOrderTarget(IFile file) throws Exception {
		TargetEditor editor = (TargetEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				file, "com.bralatro.jumpdesktop.ui.editors.targetEditor");
		// addNewCategory appends, so "Order" is the last category in the model, which
		// executionOrderUp relies on.
		Category c = editor.getTarget().getJumpTargetConfig().addNewCategory();
		c.setName("Order");
		Issue issue = c.addNewIssue();
		issue.setId("TeOrder");
		issue.addNewDescription().setSynopsis("Canvas");
		for (String name : new String[] { "A", "B" }) {
			// Two jumplets, A and then B, each at revision 1, marked to run and of source type, so
			// both appear in the execution order table in that order.
			Jumplet j = issue.addNewJumplet();
			j.setId("TeJ" + name);
			j.setName(name);
			j.setRevision("1");
			j.setDoIt(true);
			j.setType(Jumplet.Type.SOURCE);
		}
		// Rebuilds the tree so the category added to the model appears in the editor.
		editor.getTreePart().reset(true);
		return editor;
	}

	/**
	 * Finds a top-level category node by name among the tree's root children, or returns null if
	 * no category has that name.
	 */
	private static CategoryNode category(TargetEditor editor, String name) {
		for (Node n : ((Node) editor.getTreePart().getTreeViewer().getInput()).getChildren())
			if (name.equals(n.getName()))
				return (CategoryNode) n;
		return null;
	}

	/** An issue copied and pasted onto its category (a cut of a mixed selection between them cuts nothing), refused onto a
	 * jumplet, and the copy deleted. */
	@Test
	public void copyPasteAndDeleteNodes() throws Exception {
		// The number of issues in "Order" after the refused paste, after the paste onto the
		// category, and after the delete.
		int[] counts = new int[3];
		Display.getDefault().syncExec(() -> {
			try {
				TargetEditor editor = openOrderTarget();
				org.eclipse.ui.IActionBars bars = editor.getEditorSite().getActionBars();
				org.eclipse.jface.viewers.TreeViewer tree = editor.getTreePart().getTreeViewer();
				tree.setSelection(new StructuredSelection(category(editor, "Order").getChild(0)));
				// Copies the issue through the editor's global Copy handler, as the Edit menu
				// would.
				bars.getGlobalActionHandler(ActionFactory.COPY.getId()).run();
				tree.setSelection(new StructuredSelection(category(editor, "Order").getChild(0).getChild(0)));
				bars.getGlobalActionHandler(ActionFactory.PASTE.getId()).run(); // an issue is not pasted onto a jumplet
				// Still 1, because the paste onto the jumplet added nothing.
				counts[0] = category(editor, "Order").getChildren().length;
				tree.setSelection(new StructuredSelection(new Object[] { category(editor, "Order"), category(editor, "Order").getChild(0) }));
				bars.getGlobalActionHandler(ActionFactory.CUT.getId()).run(); // a mixed selection is not cut, the copy stays a copy
				tree.setSelection(new StructuredSelection(category(editor, "Order")));
				// The clipboard still holds the issue copied earlier, so pasting onto the category
				// adds a second issue.
				bars.getGlobalActionHandler(ActionFactory.PASTE.getId()).run();
				counts[1] = category(editor, "Order").getChildren().length;
				// The pasted copy is the category's second child.
				tree.setSelection(new StructuredSelection(category(editor, "Order").getChild(1)));
				editor.getTreePart().deleteSelectedItems(false);
				counts[2] = category(editor, "Order").getChildren().length;
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
			}
		});
		assertEquals(1, counts[0]);
		assertEquals(2, counts[1]);
		assertEquals(1, counts[2]);
	}

	/** The execution order's "earlier" button moves jumplet B before A, and is disabled on the first row. */
	@Test
	public void executionOrderUp() throws Exception {
		Object[] seen = new Object[4];
		Display.getDefault().syncExec(() -> {
			try {
				TargetEditor editor = openOrderTarget();
				Control page = editor.getActivePageInstance().getManagedForm().getForm();
				// The execution order table is the first table on the active page.
				Table table = all(page, Table.class, new ArrayList<>()).get(0);
				List<Button> arrows = buttons(page);
				// Only the arrow buttons carry images; the first of these is the "earlier" button.
				arrows.removeIf(b -> b.getImage() == null);
				int b = -1;
				// The loop takes the row of B, where it is before the move.
				for (TableItem item : table.getItems())
					if (item.getText(0).equals("B"))
						b = table.indexOf(item);
				table.setSelection(b);
				// setSelection fires no listeners, so a Selection event is sent to let the page
				// track the selected row.
				table.notifyListeners(SWT.Selection, new Event());
				arrows.get(0).notifyListeners(SWT.Selection, new Event());
				seen[0] = table.getItem(b - 1).getText(0);
				// The button should be disabled only when B now sits on row 0. For example, B
				// starting on row 1 moves to row 0, so the button must be disabled and isEnabled()
				// == false gives true.
				seen[1] = arrows.get(0).isEnabled() == (b - 1 > 0);
				// The last category is "Order", added by openOrderTarget; a smaller orderId means
				// earlier, so B (jumplet 1) must now sort before A (jumplet 0).
				Issue issue = editor.getTarget().getJumpTargetConfig().getCategoryArray(
						editor.getTarget().getJumpTargetConfig().sizeOfCategoryArray() - 1).getIssueArray(0);
				seen[2] = issue.getJumpletArray(1).getOrderId() < issue.getJumpletArray(0).getOrderId();
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
			}
		});
		assertEquals("B", seen[0]);
		assertEquals(true, seen[1]);
		assertEquals(true, seen[2]);
	}

	/** B dropped on row A of the execution order table (through the table's own drop listener) moves before A
	 * and is saved so; the "View properties" shortcut shows the Properties view. */
	@Test
	public void executionOrderDropAndShortcut() throws Exception {
		Object[] seen = new Object[3];
		// A second target file of the Jump project is used, so saving here leaves the shared
		// target untouched.
		IFile nokia = jump.getFile("SonyEricsson K700/1.0/Nokia 6230i/target.config.jfm");
		Display.getDefault().syncExec(() -> {
			org.eclipse.ui.IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				TargetEditor editor = openOrderTarget(nokia);
				Control form = editor.getActivePageInstance().getManagedForm().getForm();
				Table table = all(form, Table.class, new ArrayList<>()).get(0);
				int a = -1, b = -1;
				for (TableItem item : table.getItems()) {
					a = item.getText(0).equals("A") ? table.indexOf(item) : a;
					b = item.getText(0).equals("B") ? table.indexOf(item) : b;
				}
				// SWT's drop listeners are fed a DNDEvent, which is not public, so it is built by
				// reflection with its no-argument constructor.
				Class<?> dnd = Class.forName("org.eclipse.swt.dnd.DNDEvent"); // what SWT hands a drop listener
				java.lang.reflect.Constructor<?> make = dnd.getDeclaredConstructor();
				make.setAccessible(true);
				Event e = (Event) make.newInstance();
				e.widget = table;
				e.item = table.getItem(a);
				e.detail = DND.DROP_MOVE;
				java.lang.reflect.Field type = dnd.getField("dataType");
				type.setAccessible(true);
				// The drop carries the node transfer's own type, so the table's listener accepts
				// the data as nodes.
				type.set(e, NodeTransfer.getInstance().getSupportedTypes()[0]);
				java.lang.reflect.Method bytes = NodeTransfer.class.getDeclaredMethod("toByteArray", Object[].class);
				java.lang.reflect.Method ids = NodeTransfer.class.getDeclaredMethod("fromByteArray", byte[].class);
				bytes.setAccessible(true);
				ids.setAccessible(true);
				// B's row data is passed through the transfer's own toByteArray and fromByteArray,
				// which gives the object a real drop would deliver.
				e.data = ids.invoke(NodeTransfer.getInstance(), bytes.invoke(NodeTransfer.getInstance(), (Object) new Object[] { table.getItem(b).getData() }));
				DropTargetEvent event = (DropTargetEvent) DropTargetEvent.class.getConstructor(dnd).newInstance(e);
				// SWT keeps a control's DropTarget under DROP_TARGET_KEY; its first listener is
				// the table's drop listener.
				DropTargetListener listener = ((DropTarget) table.getData(DND.DROP_TARGET_KEY)).getDropListeners()[0];
				// dragEnter comes before drop, as in a real drag.
				listener.dragEnter(event);
				listener.drop(event);
				// After B is dropped on A's row, that row must now show B.
				seen[0] = table.getItem(a).getText(0);
				editor.doSave(new NullProgressMonitor());
				Issue saved = JumpDocumentManager.getInstance().openJumpTargetConfigDocument(nokia.getLocation().toFile())
						.getCategoryArray(0).getIssueArray(0);
				// Checked in the saved file, so the new order must have been written by doSave and
				// not only shown in the table.
				seen[1] = saved.getJumpletArray(1).getOrderId() < saved.getJumpletArray(0).getOrderId();
				// Hides the Properties view first, so its presence afterwards proves that the
				// shortcut opened it.
				if (page.findView("org.eclipse.ui.views.PropertySheet") != null)
					page.hideView(page.findView("org.eclipse.ui.views.PropertySheet"));
				Event enter = new Event();
				// A form hyperlink acts on Enter pressed on it, so a KeyDown with '\r' activates
				// the shortcut.
				enter.character = '\r';
				for (org.eclipse.ui.forms.widgets.Hyperlink link : all(form, org.eclipse.ui.forms.widgets.Hyperlink.class, new ArrayList<>()))
					if (link.getText().startsWith("View properties"))
						link.notifyListeners(SWT.KeyDown, enter);
				seen[2] = page.findView("org.eclipse.ui.views.PropertySheet") != null;
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			} finally {
				if (page.findView("org.eclipse.ui.views.PropertySheet") != null)
					page.hideView(page.findView("org.eclipse.ui.views.PropertySheet"));
				page.closeAllEditors(false);
			}
		});
		assertEquals("B", seen[0]);
		assertEquals(true, seen[1]);
		assertEquals(true, seen[2]);
	}

	/** An empty plug-in name refused, a copy that fails keeping the wizard open with its error, then the saved target
	 * registered under its name in the plug-in list. */
	@Test
	public void saveTargetAsPlugin() throws Exception {
		Display d = Display.getDefault();
		SaveTargetAsPlugin action = new SaveTargetAsPlugin();
		String[] seen = new String[4];
		// A name made unique with nanoTime, in the temp folder, for the copy that succeeds.
		java.io.File copy = new java.io.File(System.getProperty("java.io.tmpdir"), "te-plugin-" + System.nanoTime() + ".jfm");
		java.io.File file = java.io.File.createTempFile("te-plugin", ".txt");
		// The parent of this path is a regular file, so writing the copy there must fail.
		java.io.File inFile = new java.io.File(file, "te-plugin.jfm"); // in a file, not a folder: the copy fails
		d.syncExec(() -> {
			try {
				TargetEditor editor = (TargetEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
						config, "com.bralatro.jumpdesktop.ui.editors.targetEditor");
				// Saves the target before the action copies it.
				editor.doSave(new NullProgressMonitor());
				action.setActiveEditor(new Action() {}, editor);
				seen[0] = action.isValid("");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The action opens a modal wizard, so it is queued, and wizardShell waits for it.
		d.asyncExec(() -> action.run(new Action() {}));
		Shell[] wizard = { wizardShell(d) };
		d.syncExec(() -> {
			WizardDialog dialog = (WizardDialog) wizard[0].getData();
			List<Text> fields = texts(wizard[0]);
			// Typing a character and then clearing the field makes the field change to empty, so
			// the page checks the empty name.
			fields.get(0).setText("x");
			fields.get(0).setText("");
			// Null when the page counts as complete; otherwise the page's error message is kept.
			seen[1] = dialog.getCurrentPage().isPageComplete() ? null : dialog.getCurrentPage().getErrorMessage();
			fields.get(0).setText("TE plug-in");
			fields.get(1).setText(inFile.getAbsolutePath());
			finish(wizard[0]);
			// The failed copy leaves the wizard open on its page with an error, which must name
			// the regular file in the path.
			seen[3] = dialog.getCurrentPage().getErrorMessage();
			fields.get(1).setText(copy.getAbsolutePath());
			// Finish with a writable path succeeds and closes the wizard.
			finish(wizard[0]);
		});
		// registered once the wizard has closed
		ProjectJobsTest.waitUntil(() -> (seen[2] = JumpDesktopUIPlugin.getDefault().getListPreferences("_preference.prefix._plugins.").get("TE plug-in")) != null);
		d.syncExec(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
		// The temp files are removed before the assertions run.
		copy.delete();
		file.delete();
		assertEquals("Enter a name.", seen[0]);
		assertEquals("Enter a name for the plug-in.", seen[1]);
		assertTrue(seen[3], seen[3].contains(file.getName()));
		assertEquals(copy.getAbsolutePath(), seen[2]);
	}

	/** Open Target Editor on a target folder opens its editor, whose second page lists the related devices. */
	@Test
	public void openTargetEditorShowsRelatedDevices() throws Exception {
		String[] seen = new String[2];
		Display.getDefault().syncExec(() -> {
			try {
				OpenTargetEditor open = new OpenTargetEditor();
				open.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
				// The action is given the target folder, not the target file itself.
				open.selectionChanged(new Action() {}, new StructuredSelection(jump.getFolder("SonyEricsson K700/1.0/Nokia 6230i")));
				open.run(new Action() {});
				IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
				seen[0] = ((TargetEditor) editor).getEditorInput().getName();
				((TargetEditor) editor).setActivePage(TargetEditorCategoryPage.PAGE_ID);
				Control page = ((TargetEditor) editor).getActivePageInstance().getManagedForm().getForm();
				// The loop keeps the first-column text of the table's last row.
				for (TableItem item : all(page, Table.class, new ArrayList<>()).get(0).getItems())
					seen[1] = item.getText(0);
			} finally {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
			}
		});
		assertEquals("target.config.jfm", seen[0]);
		assertEquals("Nokia 6230", seen[1]);
	}

	/** The Properties view shows a jumplet node's tabs, and an argument edited in its
	 * Arguments tab reaches the saved target configuration. */
	@Test
	public void jumpletPropertiesTabsAndArgument() throws Exception {
		String[] seen = new String[2];
		Display.getDefault().syncExec(() -> {
			org.eclipse.ui.IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				TargetEditor editor = openOrderTarget();
				JumpletNode a = (JumpletNode) category(editor, "Order").getChild(0).getChild(0);
				// Adds an argument with the value "176", which the Arguments tab then shows in an
				// editable text.
				com.solviza.jump.doc.config.xml.Attribute width = a.getJumplet().addNewAttribute();
				width.setName("width");
				width.setValue("176");
				width.setType(com.solviza.jump.doc.config.xml.Attribute.Type.TEXT);
				// The Properties view follows the tree selection, so the selected jumplet node
				// decides which tabs it shows.
				editor.getTreePart().getTreeViewer().setSelection(new StructuredSelection(a));
				org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage sheet = (org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
						((org.eclipse.ui.views.properties.PropertySheet) page.showView("org.eclipse.ui.views.PropertySheet")).getCurrentPage();
				seen[0] = "";
				// Joins the tab labels, each followed by a space, in the order the sheet lists
				// them.
				for (org.eclipse.ui.views.properties.tabbed.ITabDescriptor tab : sheet.getActiveTabs())
					seen[0] += tab.getLabel() + " ";
				sheet.setSelectedTab("com.bralatro.jumpdesktop.ui.tabs.arguments");
				// The field holding "176" is the width argument; setting it to "200" goes through
				// the tab's modify handling.
				for (Text t : texts(sheet.getControl()))
					if (t.getText().equals("176"))
						t.setText("200");
				editor.doSave(new NullProgressMonitor());
				// Looks the category up by name, because the index of "Order" in the file depends
				// on earlier saves.
				for (Category c : JumpDocumentManager.getInstance().openJumpTargetConfigDocument(config.getLocation().toFile()).getCategoryArray())
					if (c.getName().equals("Order"))
						seen[1] = c.getIssueArray(0).getJumpletArray(0).getAttributeArray(0).getValue();
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				page.hideView(page.findView("org.eclipse.ui.views.PropertySheet"));
				page.closeAllEditors(false);
			}
		});
		assertEquals("Details Arguments Comments Advanced Examples ", seen[0]);
		assertEquals("200", seen[1]);
	}

	/** An issue's Jumplets tab lists its jumplets and leaves them in the issue, so the
	 * saved target keeps them. */
	@Test
	public void issueJumpletsTabKeepsTheJumplets() throws Exception {
		int[] saved = { -1 };
		Display.getDefault().syncExec(() -> {
			org.eclipse.ui.IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				TargetEditor editor = openOrderTarget();
				CategoryNode order = category(editor, "Order");
				// The index of "Order" among the root nodes, used below as its index in the saved
				// file.
				int at = ((Node) editor.getTreePart().getTreeViewer().getInput()).findChild(order);
				editor.getTreePart().getTreeViewer().setSelection(new StructuredSelection(order.getChild(0)));
				((org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage) ((org.eclipse.ui.views.properties.PropertySheet)
						page.showView("org.eclipse.ui.views.PropertySheet")).getCurrentPage()).setSelectedTab("com.bralatro.jumpdesktop.ui.tabs.jumplets");
				editor.doSave(new NullProgressMonitor());
				saved[0] = JumpDocumentManager.getInstance().openJumpTargetConfigDocument(config.getLocation().toFile())
						.getCategoryArray(at).getIssueArray(0).sizeOfJumpletArray();
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				page.hideView(page.findView("org.eclipse.ui.views.PropertySheet"));
				page.closeAllEditors(false);
			}
		});
		// Both jumplets, A and B, are still in the saved issue.
		assertEquals(2, saved[0]);
	}

	/** The update of the targets after a check-in writes a jumplet's new revision when the first issue has no jumplet. */
	@Test
	public void updateOfTheTargetsWithAnEmptyFirstIssue() throws Exception {
		Display d = Display.getDefault();
		TargetEditor[] te = new TargetEditor[1];
		JumpletNode[] node = new JumpletNode[1];
		byte[] before = java.nio.file.Files.readAllBytes(config.getLocation().toFile().toPath());
		try {
			d.syncExec(() -> {
				try {
					te[0] = (TargetEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
							config, "com.bralatro.jumpdesktop.ui.editors.targetEditor");
					// Inserted at index 0 so this category is the first, with an issue that has no
					// jumplets followed by one that has a jumplet.
					Category c = te[0].getTarget().getJumpTargetConfig().insertNewCategory(0);
					c.setName("Fixes");
					for (String id : new String[] { "TeEmpty", "TeFull" }) {
						Issue issue = c.addNewIssue();
						issue.setId(id);
						issue.addNewDescription().setSynopsis(id);
					}
					Jumplet j = c.getIssueArray(1).addNewJumplet();
					j.setId("TeJ");
					j.setName("J");
					j.setRevision("1");
					j.setType(Jumplet.Type.SOURCE);
					te[0].getTreePart().reset(true);
					te[0].doSave(new NullProgressMonitor());
					// First category, second issue, first jumplet: the jumplet just added.
					node[0] = (JumpletNode) ((Node) te[0].getTreePart().getTreeViewer().getInput()).getChild(0).getChild(1).getChild(0);
					node[0].getJumplet().setRevision("2"); // as a check-in leaves it
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// Runs off the display thread; savedRevision waits on issue 1 for the UI job that
			// writes the revision.
			JumpUtils.updateJumpletIdAndRevisionInAllTargetConfigs(List.of(node[0]), te[0].getTargetBuild(), new java.util.HashMap<>());
			assertEquals("2", savedRevision("2", 1));
		} finally {
			d.syncExec(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
			config.setContents(new java.io.ByteArrayInputStream(before), true, false, null);
		}
	}

	/** The Target Editor opens (its controls made) while a Java editor is the active editor, as after a restart. */
	@Test
	public void targetEditorOpensBehindAJavaEditor() throws Exception {
		Object[] opened = new Object[1];
		Display.getDefault().syncExec(() -> {
			org.eclipse.ui.IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				// Opening the Java editor first makes it the active editor.
				IDE.openEditor(page, ref.getFile("src/demo/Tiles.java"));
				// With activate false, the Target Editor must create its controls without becoming
				// the active editor.
				opened[0] = page.openEditor(new org.eclipse.ui.part.FileEditorInput(config), "com.bralatro.jumpdesktop.ui.editors.targetEditor", false);
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				page.closeAllEditors(false);
			}
		});
		// The message shows what openEditor returned if it was not a Target Editor.
		assertTrue(String.valueOf(opened[0]), opened[0] instanceof TargetEditor);
	}

	/** The rating dialog's spinner goes up to 7, down to 0 and up to 10 (no further) by the arrow keys, and OK takes it as the vote. */
	@Test
	public void voteDialogRatesZeroToTen() throws Exception {
		Display d = Display.getDefault();
		// The dialog must be built on the display thread, so syncCall creates it there and returns
		// it.
		VoteActionDialog dialog = d.syncCall(() -> new VoteActionDialog(d.getActiveShell(), "Rate Jumplet", "Rate:"));
		org.eclipse.swt.widgets.Spinner[] spinner = new org.eclipse.swt.widgets.Spinner[1];
		d.syncExec(() -> {
			dialog.setBlockOnOpen(false);
			dialog.open();
			// Posted key events go to the focused control, so the dialog is made active and the
			// spinner focused first.
			dialog.getShell().forceActive();
			spinner[0] = all(dialog.getShell(), org.eclipse.swt.widgets.Spinner.class, new ArrayList<>()).get(0);
			spinner[0].forceFocus();
		});
		// Each row gives a key, how many times it is pressed and the value expected afterwards.
		// Seven presses up give 7, so the spinner starts at 0. Ten presses down from 7 stop at 0,
		// and twelve presses up from 0 stop at 10.
		int[][] steps = { { SWT.ARROW_UP, 7, 7 }, { SWT.ARROW_DOWN, 10, 0 }, { SWT.ARROW_UP, 12, 10 } }; // key, times, value then
		for (int[] step : steps) {
			for (int i = 0; i < step[1]; i++) // typed by the user
				for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
					Event key = new Event();
					key.type = type;
					key.keyCode = step[0];
					// Display.post puts the event into the system's input queue, as a real key
					// press would be, so it arrives asynchronously.
					d.post(key);
				}
			// Waits for the posted keys to be handled; the assertEquals after it reports the value
			// if the wait ended without it.
			ProjectJobsTest.waitUntil(() -> d.syncCall(() -> spinner[0].getSelection()) == step[2]);
			assertEquals(step[2], (int) d.syncCall(() -> spinner[0].getSelection()));
		}
		d.syncExec(() -> JumpletJobsTest.okButton(dialog.getShell()).notifyListeners(SWT.Selection, new Event()));
		assertEquals(org.eclipse.jface.window.Window.OK, dialog.getReturnCode());
		assertEquals(10, dialog.getVote());
	}

	/** The editable text fields (a dialog's message line is not). */
	/** The shell of the wizard dialog that the action just run opens. */
	private static Shell wizardShell(Display d) throws Exception {
		Shell[] wizard = new Shell[1];
		ProjectJobsTest.waitUntil(() -> {
			// Keeps the active shell only when it belongs to a WizardDialog, and retries until
			// such a shell is active.
			d.syncExec(() -> wizard[0] = d.getActiveShell() != null && d.getActiveShell().getData() instanceof WizardDialog ? d.getActiveShell() : null);
			return wizard[0] != null;
		});
		return wizard[0];
	}

	private static List<Text> texts(Control c) {
		List<Text> texts = all(c, Text.class, new ArrayList<>());
		// Non-editable texts are dropped, so index 0 is the first field the user can type in.
		texts.removeIf(t -> !t.getEditable());
		return texts;
	}

	/** Presses the wizard's Finish button. */
	private static void finish(Shell wizard) {
		// Presses every button whose data is FINISH_ID; buttons that carry no data are skipped.
		for (Button b : buttons(wizard))
			if (b.getData() != null && b.getData().equals(IDialogConstants.FINISH_ID))
				b.notifyListeners(SWT.Selection, new Event());
	}

	private static List<Button> buttons(Control c) {
		return all(c, Button.class, new ArrayList<>());
	}

	/**
	 * Depth-first walk from c, c included, adding every control of the given type to found in tree
	 * order and returning the same list.
	 */
	private static <T> List<T> all(Control c, Class<T> type, List<T> found) {
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				all(child, type, found);
		return found;
	}
}
