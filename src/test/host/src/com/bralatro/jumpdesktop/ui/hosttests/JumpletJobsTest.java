/* Issue 15: jumplet authoring in the workbench: a jumplet project made by the New Jumplet wizard (an invalid
 * package refused first), Quick JAL inserting a pointcut into its aspect engine, the argument dialog's rules. */
package com.bralatro.jumpdesktop.ui.hosttests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.bralatro.jal.inline.advice.Advice;
import com.bralatro.jal.utilimpl.ExtractPointcutRunnable;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.NewJumpletCommentDialog;
import com.bralatro.jumpdesktop.ui.wizards.importadjust.ImportAdjustWizard;
import com.bralatro.jumpdesktop.ui.wizards.importadjust.ImportAdjustWizardPage;
import com.bralatro.jumpdesktop.ui.wizards.newaspect.NewAspectWizard;
import com.bralatro.jumpdesktop.ui.wizards.newaspect.VisualJALWizardDialog;
import com.bralatro.jumpdesktop.ui.wizards.newaspect.pages.NewAspectWizardPage1;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.actions.InsertPointcutRunnable;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.JumpletArgumentsDialog;
import com.bralatro.jumpdesktop.ui.model.JumpletProperty;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;
import com.bralatro.jumpdesktop.ui.wizards.newjumplet.NewJumpletProjectWizard;
import com.bralatro.jumpdesktop.ui.wizards.newjumplet.pages.AddNewJumpletPage;

public class JumpletJobsTest {

	private static IProject jumplet;
	private static String packageWarning;

	/** Job 38: the wizard as the user fills it: a project name, then the jumplet page, an invalid package first. */
	@BeforeClass
	public static void createJumpletProject() throws Exception {
		Display.getDefault().syncExec(() -> {
			NewJumpletProjectWizard wizard = new NewJumpletProjectWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				firstText(wizard.getMainPage().getControl()).setText("JobsJumplet");
				IWizardPage page = wizard.getMainPage().getNextPage();
				dialog.showPage(page);
				Text pkg = firstText(page.getControl());
				pkg.setText("com.acme.1bad");
				packageWarning = wizard.canFinish() ? null : ((WizardPage) page).getErrorMessage();
				pkg.setText("com.acme.jobs");
				wizard.performFinish();
				jumplet = ResourcesPlugin.getWorkspace().getRoot().getProject(wizard.getJavaProjectName());
			} finally {
				dialog.close();
			}
		});
	}

	@AfterClass
	public static void deleteJumplet() throws Exception {
		if (jumplet != null) {
			jumplet.delete(true, true, new NullProgressMonitor());
		}
	}

	private static Button okButton(Control control) {
		if (control instanceof Button && Integer.valueOf(IDialogConstants.OK_ID).equals(control.getData())) {
			return (Button) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Button button = okButton(child);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	private static Text firstText(Control control) {
		if (control instanceof Text) {
			return (Text) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Text text = firstText(child);
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	@Test
	public void newJumpletProjectHasManifestAndAspectEngine() throws Exception {
		assertEquals(JumpDesktopUIPlugin.getResourceString(AddNewJumpletPage.class, "invalidPackageName.warning.message"), packageWarning);
		assertTrue(jumplet.hasNature("com.bralatro.jumpdesktop.ui.jumpletProjectNature"));
		assertTrue(JumpletUtils.getWorkspaceJumpletProjects().containsValue(jumplet));
		assertTrue(jumplet.getFile("src/com/acme/jobs/aspects/AE_JobsJumplet.java").exists());
	}

	/** Job 41: Quick JAL's insert puts the chosen pointcut into the new jumplet's post-execute method. */
	@Test
	public void quickJalInsertsPointcutIntoAspectEngine() throws Exception {
		String pointcut = "cpc = adj.getClassPointcut(\"demo.Game\");";
		InsertPointcutRunnable insert = new InsertPointcutRunnable(
				Collections.singletonMap(jumplet, Collections.singletonList(new Advice(pointcut, null))), false);
		insert.run(new NullProgressMonitor());
		assertNull(insert.getThrowable());
		String engine = FileUtils.readFileToString(
				new File(jumplet.getLocation().toFile(), "src/com/acme/jobs/aspects/AE_JobsJumplet.java"), "UTF-8");
		assertTrue(engine, engine.indexOf(pointcut) > engine.indexOf("postExecute"));
	}

	/** Job 39: the argument dialog's OK needs a name, and for a single selection at least one option. */
	@Test
	public void argumentDialogRules() {
		assertFalse(okEnabled("", JumpletProperty.Type.TEXT));
		assertFalse(okEnabled("level", JumpletProperty.Type.DROPDOWN));
		assertTrue(okEnabled("level", JumpletProperty.Type.TEXT));
	}

	private static boolean okEnabled(String name, JumpletProperty.Type type) {
		boolean[] enabled = new boolean[1];
		Display.getDefault().syncExec(() -> {
			JumpletArgumentsDialog dialog = new JumpletArgumentsDialog(Display.getDefault().getActiveShell(), name, "",
					type, new ArrayList<String>(), "", false);
			dialog.setBlockOnOpen(false);
			dialog.open();
			enabled[0] = okButton(dialog.getShell()).isEnabled();
			dialog.close();
		});
		return enabled[0];
	}

	/** Job 40: Visual JAL on a selected call: the wizard opens with the call's pointcut and asks for an issue first. */
	@Test
	public void visualJalWizardAsksForAnIssue() throws Exception {
		File dir = Files.createTempDirectory("jal").toFile();
		File config = new File(dir, "target.config.jfm");
		FileUtils.copyFile(JumpDesktopUIPlugin.getJumpPlatform().getJumpPlatformResourceManager().getTargetConfigTemplateFile(), config);
		String src = "package demo;\nclass Tiles {\n\tvoid start() {\n\t\tdraw(1);\n\t}\n\tvoid draw(int n) {}\n}\n";
		ASTParser parser = ASTParser.newParser(AST.JLS8);
		parser.setSource(src.toCharArray());
		CompilationUnit root = (CompilationUnit) parser.createAST(null);
		ExtractPointcutRunnable extract = new ExtractPointcutRunnable(root, src.indexOf("draw(1)"), 4);
		extract.run();
		assertTrue(extract.getPointcuts().get(0).contains("getMethodCallPointcut"));
		String[] message = new String[1];
		Display.getDefault().syncExec(() -> {
			NewAspectWizard wizard = new NewAspectWizard(Display.getDefault().getActiveShell(), extract.getPointcuts(),
					extract.getPointcutTypes(), extract.getPointcutsDetails(), config, src, root, new File[0]);
			VisualJALWizardDialog dialog = new VisualJALWizardDialog(Display.getDefault().getActiveShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			message[0] = wizard.canFinish() ? null : ((WizardPage) wizard.getPages()[0]).getErrorMessage();
			dialog.close();
		});
		assertEquals(JumpDesktopUIPlugin.getResourceString(NewAspectWizardPage1.class, "invalidIssue.warning.message"), message[0]);
		FileUtils.deleteDirectory(dir);
	}

	/** Job 43: an adjust folder not under a ver_* directory is refused and nothing can be imported. */
	@Test
	public void importAdjustRefusesFolderOutsideVersion() throws Exception {
		File dir = Files.createTempDirectory("adjust").toFile();
		String[] message = new String[1];
		Display.getDefault().syncExec(() -> {
			ImportAdjustWizard wizard = new ImportAdjustWizard(JavaCore.create(jumplet));
			WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			ImportAdjustWizardPage page = (ImportAdjustWizardPage) wizard.getPages()[0];
			firstText(page.getControl()).setText(dir.getAbsolutePath());
			message[0] = wizard.canFinish() ? null : page.getErrorMessage();
			dialog.close();
		});
		assertEquals(JumpDesktopUIPlugin.getResourceString(ImportAdjustWizardPage.class, "badAppDirectory.error"), message[0]);
		dir.delete();
	}

	/** Job 39: a jumplet comment needs a comment, a user and a company before OK. */
	@Test
	public void commentDialogNeedsAllThreeFields() {
		boolean[] enabled = new boolean[2];
		Display.getDefault().syncExec(() -> {
			NewJumpletCommentDialog dialog = new NewJumpletCommentDialog(Display.getDefault().getActiveShell(), "comment");
			dialog.setBlockOnOpen(false);
			dialog.open();
			List<Text> texts = texts(dialog.getShell(), new ArrayList<Text>());
			for (Text text : texts) {
				text.setText("x");
			}
			texts.get(0).setText("");
			texts.get(0).notifyListeners(SWT.KeyUp, new Event());
			enabled[0] = okButton(dialog.getShell()).isEnabled();
			texts.get(0).setText("tester");
			texts.get(0).notifyListeners(SWT.KeyUp, new Event());
			enabled[1] = okButton(dialog.getShell()).isEnabled();
			dialog.close();
		});
		assertFalse(enabled[0]);
		assertTrue(enabled[1]);
	}

	private static List<Text> texts(Control control, List<Text> found) {
		if (control instanceof Text) {
			found.add((Text) control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				texts(child, found);
			}
		}
		return found;
	}
}
