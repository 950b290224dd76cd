package com.bralatro.jumpdesktop.ui.hosttests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.jump.repository.ui.JumpRepositoryUIPlugin;
import com.bralatro.jump.user.ui.JumpUserUIPermissionsManager;
import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.ui.actions.AddCategoryAction;
import com.bralatro.jumpdesktop.ui.actions.AddJumpletAction;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.JumpletCommitDialog;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.jobs.JumpletCheckInJob;
import com.bralatro.jumpdesktop.ui.jobs.JumpletVoteRateJob;
import com.bralatro.jumpdesktop.ui.model.IssueNode;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.model.Node;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;
import com.bralatro.jumpdesktop.ui.wizards.newjumplet.NewJumpletProjectWizard;
import com.solviza.jump.doc.config.xml.Category;

/** Jobs of the Target Editor (JOBS.md 2.C, 23 to 37) on a target of a Jump project made as the wizard makes it. */
public class TargetEditorJobsTest {

	static IProject ref;
	static IProject jump;
	static IFile config;

	@BeforeClass
	public static void setUp() throws Exception {
		Display.getDefault().syncExec(() -> {
			for (Shell s : Display.getDefault().getShells())
				if ("Sign In".equals(s.getText())) // the startup sign-in of a fresh workspace
					s.close();
		});
		if (!JumpUserUIPermissionsManager.userIsAuthenticated()) {
			ServicePreferencePlugin.getDefault().setPreference(ServicePreferencePlugin.PREF_USERNAME, "tester");
			ServicePreferencePlugin.getDefault().setPreference(ServicePreferencePlugin.PREF_PASSWORD, "secret");
			ServicePreferencePlugin.getDefault().firePerformLoginEvent();
			for (int i = 0; i < 300 && !JumpUserUIPermissionsManager.userIsAuthenticated(); i++)
				Thread.sleep(100);
		}
		ref = ProjectJobsTest.makeReferenceProject("TeTilesRef");
		jump = ProjectJobsTest.makeJumpProject("TeTiles", ref);
		config = jump.getFile("SonyEricsson K700/1.0/SonyEricsson W900i/target.config.jfm");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		Display.getDefault().syncExec(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
		jump.delete(true, null);
		ref.delete(true, null);
	}

	/** Jobs 23, 24: the editor opens on the new target, refuses an existing, empty or "Tira Collection" name, and saves a new category. */
	@Test
	public void addCategoryChecksTheNameAndSaves() throws Exception {
		String[] problems = new String[4];
		Display.getDefault().syncExec(() -> {
			try {
				TargetEditor editor = (TargetEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
						config, "com.bralatro.jumpdesktop.ui.editors.targetEditor");
				AddCategoryAction action = new AddCategoryAction();
				action.setActiveEditor(new Action() {}, editor);
				problems[0] = action.isValid("Screen");
				editor.getTarget().getJumpTargetConfig().addNewCategory().setName("Screen");
				problems[1] = action.isValid("Screen");
				problems[2] = action.isValid("");
				problems[3] = action.isValid("Tira Collection 2");
				editor.getTreePart().reset(true);
				editor.doSave(new NullProgressMonitor());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertNull(problems[0]);
		assertEquals("The target already has a category with this name.", problems[1]);
		assertEquals("Enter a category name.", problems[2]);
		assertEquals("Category names cannot start with \"Tira Collection\".", problems[3]);
		assertEquals("Screen", JumpDocumentManager.getInstance().openJumpTargetConfigDocument(config.getLocation().toFile())
				.getCategoryArray(0).getName());
	}

	/** Jobs 29 to 32 (issue 7): a new jumplet added to an issue by its wizard, a comment with '*' refused, the jumplet
	 * checked in, its latest revision asked, and two votes changing its ranking. */
	@Test
	public void newJumpletCheckInLatestRevisionAndVote() throws Exception {
		Display d = Display.getDefault();
		IssueNode[] issue = new IssueNode[1];
		Action add = new Action() {};
		add.setId("com.bralatro.jumpdesktop.ui.addNewJumpletToTarget");
		AddJumpletAction action = new AddJumpletAction();
		boolean[] starRefused = new boolean[1];
		d.syncExec(() -> {
			try {
				TargetEditor editor = (TargetEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
						config, "com.bralatro.jumpdesktop.ui.editors.targetEditor");
				Category c = editor.getTarget().getJumpTargetConfig().addNewCategory();
				c.setName("Fixes");
				c.addNewIssue().setId("TeI1");
				c.getIssueArray(0).addNewDescription().setSynopsis("Canvas cut");
				editor.getTreePart().reset(true);
				Node[] categories = ((Node) editor.getTreePart().getTreeViewer().getInput()).getChildren();
				issue[0] = (IssueNode) categories[categories.length - 1].getChild(0);
				action.selectionChanged(add, new StructuredSelection(issue[0]));
				JumpletCommitDialog commit = new JumpletCommitDialog(d.getActiveShell(), false, true, false);
				commit.setBlockOnOpen(false);
				commit.open();
				texts(commit.getShell()).get(0).setText("fits *all* screens");
				starRefused[0] = "Expression contains '*' character.".equals(commit.getErrorMessage());
				commit.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(starRefused[0]);
		d.asyncExec(() -> action.run(add));
		Shell[] wizard = new Shell[1];
		for (int i = 0; i < 100 && wizard[0] == null; i++) {
			Thread.sleep(100);
			d.syncExec(() -> wizard[0] = d.getActiveShell() != null && d.getActiveShell().getData() instanceof WizardDialog ? d.getActiveShell() : null);
		}
		d.syncExec(() -> {
			WizardDialog dialog = (WizardDialog) wizard[0].getData();
			NewJumpletProjectWizard w = (NewJumpletProjectWizard) dialog.getCurrentPage().getWizard();
			texts(w.getMainPage().getControl()).get(0).setText("TeFix");
			dialog.showPage(w.getMainPage().getNextPage());
			for (Button b : buttons(wizard[0]))
				if (b.getData() != null && b.getData().equals(IDialogConstants.FINISH_ID))
					b.notifyListeners(SWT.Selection, new Event());
		});
		for (int i = 0; i < 100 && issue[0].getChildren().length == 0; i++)
			Thread.sleep(100);
		JumpletNode node = (JumpletNode) issue[0].getChild(0);
		IProject project = JumpletUtils.getJumpletProject(node.getId(), node.getRevision());
		try {
			new JumpletCheckInJob(node, JumpletCheckInJob.CHECK_IN_TYPE_NEW, "first", null, false, false).run(new NullProgressMonitor());
			String repoId = JumpRepositoryUIPlugin.getJumpletsOperations().getJumpletRepositoryId(node.getId());
			assertEquals(Integer.parseInt(node.getRevision()), JumpRepositoryUIPlugin.getJumpletsOperations().getJumpletLatestRevision(node.getId()));

			JumpletVoteRateJob first = new JumpletVoteRateJob(10, repoId);
			first.run(new NullProgressMonitor());
			JumpletVoteRateJob second = new JumpletVoteRateJob(2, repoId);
			second.run(new NullProgressMonitor());
			assertEquals(10.0, first.getVoteResponse(), 0.001);
			assertEquals(2.0, second.getVoteResponse(), 0.001); // one vote a user: the second replaces the first
		} finally {
			d.syncExec(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
			project.delete(true, null);
		}
	}

	/** The editable text fields (a dialog's message line is not). */
	private static List<Text> texts(Control c) {
		List<Text> texts = all(c, Text.class, new ArrayList<>());
		texts.removeIf(t -> !t.getEditable());
		return texts;
	}

	private static List<Button> buttons(Control c) {
		return all(c, Button.class, new ArrayList<>());
	}

	private static <T> List<T> all(Control c, Class<T> type, List<T> found) {
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				all(child, type, found);
		return found;
	}
}
