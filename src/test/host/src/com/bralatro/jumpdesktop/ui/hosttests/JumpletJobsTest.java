/* Jumplet authoring in the workbench: a jumplet project made by the New Jumplet wizard (an invalid
 * package refused first), Quick JAL inserting a pointcut into its aspect engine, the argument dialog's rules,
 * the generated code building against the Jump Library, a rename, a revision's download. */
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
import org.eclipse.core.resources.IFolder;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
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
import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.JumpType;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.weavedsrceditor.WeavedSourceEditor;
import com.bralatro.jumpdesktop.ui.jobs.BuildJumpProjectJob;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.actions.InsertPointcutRunnable;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects.AspectFile;
import com.bralatro.jumpdesktop.ui.model.Pointcut;
import com.bralatro.jumpdesktop.ui.utils.JALUtils;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.JumpletArgumentsDialog;
import com.bralatro.jumpdesktop.ui.model.JumpletProperty;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;
import com.bralatro.jumpdesktop.ui.wizards.newjumplet.NewJumpletProjectWizard;
import com.bralatro.jumpdesktop.ui.wizards.newjumplet.pages.AddNewJumpletPage;

/**
 * Host tests that drive the jumplet wizards, dialogs and editors without a user. All widget work
 * runs on the display thread through syncExec, and each dialog is opened non-blocking so the test
 * can fill its fields, read its state and close it. Most tests share the one jumplet project made
 * in createJumpletProject, and several of them write into it (a pointcut, an adjust import, an
 * argument, a dependency, an aspect). Their checks therefore look for the content each test adds
 * rather than for a whole file.
 */
public class JumpletJobsTest {

	/**
	 * Set inside the setup's syncExec and deleted once all tests have run. It stays null only if
	 * setup threw before the project handle was taken, which deleteJumplet checks for.
	 */
	private static IProject jumplet;
	/**
	 * The jumplet page's error message, read while the invalid package was in the field. It is
	 * null if the wizard could still finish at that moment, so the first test's assertEquals then
	 * fails against the expected resource string.
	 */
	private static String packageWarning;

	/** The wizard as the user fills it: a project name, then the jumplet page, an invalid package first. */
	@BeforeClass
	public static void createJumpletProject() throws Exception {
		// SWT widgets may only be touched on the display thread. syncExec also blocks the JUnit
		// thread until the wizard is done, so both static fields are set before any test starts.
		Display.getDefault().syncExec(() -> {
			NewJumpletProjectWizard wizard = new NewJumpletProjectWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
			// With blocking off, open returns at once instead of running its own event loop until
			// a user closes the dialog. This lets the same lambda go on to type into the pages.
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				// firstText walks the controls in pre-order, so this is the first text field laid
				// out on the main page, which receives the project name.
				firstText(wizard.getMainPage().getControl()).setText("JobsJumplet");
				IWizardPage page = wizard.getMainPage().getNextPage();
				// Makes the jumplet page current, as pressing Next would, before its package field
				// is filled.
				dialog.showPage(page);
				Text pkg = firstText(page.getControl());
				// The last segment starts with a digit, so it is not a Java identifier. setText
				// raises SWT's Modify event, so the page can validate without a key press.
				pkg.setText("com.acme.1bad");
				packageWarning = wizard.canFinish() ? null : ((WizardPage) page).getErrorMessage();
				// The valid package clears the refusal. performFinish is then called directly
				// rather than through the Finish button, and its boolean result is not checked
				// here.
				pkg.setText("com.acme.jobs");
				wizard.performFinish();
				// getProject only returns a handle by name; the first test checks that the project
				// really exists by asking for its nature and files.
				jumplet = ResourcesPlugin.getWorkspace().getRoot().getProject(wizard.getJavaProjectName());
			} finally {
				// Closing in finally means a step that throws still leaves no wizard shell open to
				// stand in front of later tests.
				dialog.close();
			}
		});
	}

	@AfterClass
	public static void deleteJumplet() throws Exception {
		if (jumplet != null) {
			// The two true flags force the delete past out-of-sync resources and remove the
			// project's content from disk as well.
			jumplet.delete(true, true, new NullProgressMonitor());
		}
	}

	/**
	 * JFace dialogs store each button's id as its widget data, so the OK button is the Button
	 * whose data equals OK_ID. Comparing in the order Integer.equals(data) copes with controls
	 * that have null data. The method returns null when no such button exists.
	 */
	static Button okButton(Control control) {
		return all(control, new ArrayList<Control>()).stream().filter(c -> c instanceof Button && Integer.valueOf(IDialogConstants.OK_ID).equals(c.getData()))
				.map(Button.class::cast).findFirst().orElse(null);
	}

	/**
	 * Returns the first Text in a depth-first, pre-order walk. SWT lists children in creation
	 * order, so this is the field created first, or null if there is none.
	 */
	static Text firstText(Control control) {
		return all(control, new ArrayList<Control>()).stream().filter(Text.class::isInstance).map(Text.class::cast).findFirst().orElse(null);
	}

	@Test
	public void newJumpletProjectHasManifestAndAspectEngine() throws Exception {
		// The warning is compared with the plug-in's resource string, so the test holds whatever
		// text the bundle carries.
		assertEquals(JumpDesktopUIPlugin.getResourceString(AddNewJumpletPage.class, "invalidPackageName.warning.message"), packageWarning);
		assertTrue(jumplet.hasNature("com.bralatro.jumpdesktop.ui.jumpletProjectNature"));
		assertTrue(JumpletUtils.getWorkspaceJumpletProjects().containsValue(jumplet));
		// The engine's path follows from the package typed in setup (dots become folders under
		// aspects) and the project name behind the AE_ prefix.
		assertTrue(jumplet.getFile("src/com/acme/jobs/aspects/AE_JobsJumplet.java").exists());
	}

	/** Quick JAL's insert puts the chosen pointcut into the new jumplet's post-execute method. */
	@Test
	public void quickJalInsertsPointcutIntoAspectEngine() throws Exception {
		String pointcut = "cpc = adj.getClassPointcut(\"demo.Game\");";
		// The map has a single entry, so the advice is inserted into the shared jumplet alone.
		InsertPointcutRunnable insert = new InsertPointcutRunnable(
				Collections.singletonMap(jumplet, Collections.singletonList(new Advice(pointcut, null))), false);
		insert.run(new NullProgressMonitor());
		// The runnable keeps any failure and hands it back through getThrowable instead of
		// throwing; null means it ran clean.
		assertNull(insert.getThrowable());
		// The engine is read straight from disk through the project's location, so no workspace
		// refresh is needed.
		String engine = FileUtils.readFileToString(
				new File(jumplet.getLocation().toFile(), "src/com/acme/jobs/aspects/AE_JobsJumplet.java"), "UTF-8");
		// The pointcut must appear after the first postExecute in the file. If the insert failed,
		// indexOf gives -1, which is smaller, so the assertion fails. The file text serves as the
		// failure message.
		assertTrue(engine, engine.indexOf(pointcut) > engine.indexOf("postExecute"));
	}

	/** The argument dialog's OK needs a name, and for a single selection at least one option. */
	@Test
	public void argumentDialogRules() {
		// The first case has an empty name. The second has a name but a dropdown with the empty
		// option list that okEnabled always passes, which is the single-selection case with no
		// option.
		assertFalse(okEnabled("", JumpletProperty.Type.TEXT));
		assertFalse(okEnabled("level", JumpletProperty.Type.DROPDOWN));
		assertTrue(okEnabled("level", JumpletProperty.Type.TEXT));
	}

	/**
	 * A one-element array carries the result out of the lambda, because lambdas may only capture
	 * effectively final locals. syncExec has returned by the time enabled[0] is read.
	 */
	private static boolean okEnabled(String name, JumpletProperty.Type type) {
		boolean[] enabled = new boolean[1];
		Display.getDefault().syncExec(() -> {
			JumpletArgumentsDialog dialog = new JumpletArgumentsDialog(Display.getDefault().getActiveShell(), name, "",
					type, new ArrayList<String>(), "", false);
			dialog.setBlockOnOpen(false);
			dialog.open();
			// OK is read straight after open, with no key event sent. The result therefore
			// reflects the check the dialog makes on the values it was built with.
			enabled[0] = okButton(dialog.getShell()).isEnabled();
			dialog.close();
		});
		return enabled[0];
	}

	/** Visual JAL on a selected call: the wizard opens with the call's pointcut and asks for an issue first. */
	@Test
	public void visualJalWizardAsksForAnIssue() throws Exception {
		// A fresh temporary folder holds the copied config, so the wizard reads a real target
		// config without touching any project.
		File dir = Files.createTempDirectory("jal").toFile();
		File config = new File(dir, "target.config.jfm");
		FileUtils.copyFile(JumpDesktopUIPlugin.getJumpPlatform().getJumpPlatformResourceManager().getTargetConfigTemplateFile(), config);
		// A minimal class in which start calls draw(1). That call is the selection the pointcut is
		// extracted from.
		String src = "package demo;\nclass Tiles {\n\tvoid start() {\n\t\tdraw(1);\n\t}\n\tvoid draw(int n) {}\n}\n";
		// No project or classpath is set, so the tree is built without bindings. The null argument
		// means no progress monitor.
		ASTParser parser = ASTParser.newParser(AST.JLS8);
		parser.setSource(src.toCharArray());
		CompilationUnit root = (CompilationUnit) parser.createAST(null);
		// The selection starts at the offset of "draw(1)" and is 4 characters long, which covers
		// exactly the name draw.
		ExtractPointcutRunnable extract = new ExtractPointcutRunnable(root, src.indexOf("draw(1)"), 4);
		extract.run();
		// The first pointcut offered for that selection must be a method-call pointcut.
		assertTrue(extract.getPointcuts().get(0).contains("getMethodCallPointcut"));
		String[] message = new String[1];
		Display.getDefault().syncExec(() -> {
			NewAspectWizard wizard = new NewAspectWizard(Display.getDefault().getActiveShell(), extract.getPointcuts(),
					extract.getPointcutTypes(), extract.getPointcutsDetails(), config, src, root, new File[0]);
			VisualJALWizardDialog dialog = new VisualJALWizardDialog(Display.getDefault().getActiveShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			// The error message is read from the first page only when the wizard cannot finish;
			// otherwise null is stored and the assertion below fails.
			message[0] = wizard.canFinish() ? null : ((WizardPage) wizard.getPages()[0]).getErrorMessage();
			dialog.close();
		});
		// The dialog is opened without choosing an issue, so the first page must carry the issue
		// warning.
		assertEquals(JumpDesktopUIPlugin.getResourceString(NewAspectWizardPage1.class, "invalidIssue.warning.message"), message[0]);
		FileUtils.deleteDirectory(dir);
	}

	/** An adjust folder not under a ver_* directory is refused and nothing can be imported. */
	@Test
	public void importAdjustRefusesFolderOutsideVersion() throws Exception {
		// An empty temporary folder with no ver_* folder above it, which the import page is
		// expected to refuse.
		File dir = Files.createTempDirectory("adjust").toFile();
		String[] message = new String[1];
		Display.getDefault().syncExec(() -> {
			ImportAdjustWizard wizard = new ImportAdjustWizard(JavaCore.create(jumplet));
			WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			ImportAdjustWizardPage page = (ImportAdjustWizardPage) wizard.getPages()[0];
			// setText raises Modify, so the page validates the typed path at once.
			firstText(page.getControl()).setText(dir.getAbsolutePath());
			message[0] = wizard.canFinish() ? null : page.getErrorMessage();
			dialog.close();
		});
		assertEquals(JumpDesktopUIPlugin.getResourceString(ImportAdjustWizardPage.class, "badAppDirectory.error"), message[0]);
		// delete is enough here because the folder was never filled.
		dir.delete();
	}

	/** A jumplet comment needs a comment, a user and a company before OK. */
	@Test
	public void commentDialogNeedsAllThreeFields() {
		// Slot 0 records OK with the first field blank, and slot 1 records OK with all fields
		// filled.
		boolean[] enabled = new boolean[2];
		Display.getDefault().syncExec(() -> {
			NewJumpletCommentDialog dialog = new NewJumpletCommentDialog(Display.getDefault().getActiveShell(), "comment");
			dialog.setBlockOnOpen(false);
			dialog.open();
			// Every Text in the dialog in creation order. The test fills them all and then varies
			// only the first.
			List<Text> texts = all(dialog.getShell(), new ArrayList<Control>()).stream().filter(Text.class::isInstance).map(Text.class::cast)
					.collect(java.util.stream.Collectors.toList());
			// All fields get a value first, so that only the first field decides whether OK is
			// enabled.
			for (Text text : texts) {
				text.setText("x");
			}
			texts.get(0).setText("");
			// setText raises no key event, so KeyUp is sent by hand to run a check the dialog
			// makes on key release.
			texts.get(0).notifyListeners(SWT.KeyUp, new Event());
			enabled[0] = okButton(dialog.getShell()).isEnabled();
			// Refilling the first field must enable OK again, which shows the earlier refusal came
			// from that blank field alone.
			texts.get(0).setText("tester");
			texts.get(0).notifyListeners(SWT.KeyUp, new Event());
			enabled[1] = okButton(dialog.getShell()).isEnabled();
			dialog.close();
		});
		assertFalse(enabled[0]);
		assertTrue(enabled[1]);
	}

	/** After a jump, the weaved file opens in the WeavedSourceEditor; an edited call saved becomes an advice in the jumplet listed in the target. */
	@Test
	public void inlineJalSavesEditIntoJumplet() throws Exception {
		// ProjectJobsTest builds the reference project. Its Tiles source is then replaced so that
		// startApp holds a known string literal to edit.
		IProject ref = ProjectJobsTest.makeReferenceProject("JlTilesRef");
		Files.writeString(new File(ref.getLocation().toFile(), "src/demo/Tiles.java").toPath(), "package demo;\n"
				+ "public class Tiles {\n\tpublic void startApp() {\n\t\tdraw(\"start\");\n\t}\n\tvoid draw(String s) {}\n}\n");
		IProject jump = ProjectJobsTest.makeJumpProject("JlTiles", ref);
		IFolder folder = jump.getFolder("SonyEricsson K700/1.0/Nokia 6230i");
		// Resolves the target build behind the nested target folder of the jump project.
		ITargetBuild target = WorkspaceUtils.findTargetBuild(JumpDesktopUIPlugin.getJumpProject(jump), folder);
		BuildJumpProjectJob job = new BuildJumpProjectJob(target, JumpType.FULL_JUMP);
		// join waits for the full jump to finish, so the weaved-src folder and its linked project
		// exist before the editor is opened.
		job.schedule();
		job.join();
		File config = target.getTargetConfigFile();
		// A category, an issue in it, and the shared jumplet's manifest under that issue are added
		// in turn. The jumplet must be listed in the target for the saved edit to reach it.
		JumpUtils.addCategoryToConfig(config.getPath(), "Inline JAL");
		String issue = JumpUtils.addIssueToConfig(config.getPath(), "JlI1", "Inline JAL", "Start text", "Start text").getId();
		JumpUtils.addJumpletToConfig(config.getPath(), issue,
				jumplet.getLocation().toOSString() + File.separator + JumpletUtils.getJumpletManifestFilename(jumplet));
		// The weaved sources live in a separate Java project linked to the target's weaved-src
		// folder. The file is opened from there.
		IProject weaved = JumpUtils.getLinkedJavaProject(folder.getFolder("weaved-src")).getProject();
		// Turns off the inline confirmation so that saving opens no modal question, which would
		// stall the syncExec. It is put back to its default in finally.
		JumpDesktopUIPlugin.getDefault().getPreferenceStore().setValue("jump.jal.inline.confirm", false);
		// The editor is handed out of the lambda so its class can be asserted on the JUnit thread.
		Object[] editor = new Object[1];
		try {
			Display.getDefault().syncExec(() -> {
				try {
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					IDE.openEditor(page, weaved.getFile("demo/Tiles.java"));
					editor[0] = page.getActiveEditor();
					ITextEditor text = (ITextEditor) editor[0];
					org.eclipse.jface.text.IDocument doc = text.getDocumentProvider().getDocument(text.getEditorInput());
					// Changes only the string literal of the draw call. The save below is what
					// turns that edit into an advice.
					doc.set(doc.get().replace("draw(\"start\")", "draw(\"go\")"));
					text.doSave(new NullProgressMonitor());
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					// false closes without saving, so an editor left dirty after a failure does
					// not prompt.
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
				}
			});
			assertTrue(String.valueOf(editor[0]), editor[0] instanceof WeavedSourceEditor);
			String engine = FileUtils.readFileToString(
					new File(jumplet.getLocation().toFile(), "src/com/acme/jobs/aspects/AE_JobsJumplet.java"), "UTF-8");
			// The changed literal must now be in the shared jumplet's aspect engine.
			assertTrue(engine, engine.contains("go"));
		} finally {
			JumpDesktopUIPlugin.getDefault().getPreferenceStore().setToDefault("jump.jal.inline.confirm");
			ProjectJobsTest.delete(jump, ref);
		}
	}

	/** Importing an old adjust copies its checked node's sources into the jumplet and puts the compatibility jar on its classpath. */
	@Test
	public void importAdjustCopiesCheckedNode() throws Exception {
		assertTrue(importAdjust(jumplet));
		assertTrue(jumplet.getFile("src/acme/tiles/v1_0/k700/Adjust.java").exists());
		// The compatibility jar must be the last raw classpath entry, the place an append would
		// leave it.
		assertTrue(JavaCore.create(jumplet).getRawClasspath()[JavaCore.create(jumplet).getRawClasspath().length - 1]
				.getPath().toString().endsWith("jump-compatibility.jar"));
	}

	/** The old adjust import's wizard, finished on a version folder with one reference's adjust class. */
	private static boolean importAdjust(IProject project) throws Exception {
		// Builds the path <tmp>/ch_acme/app_tiles/ver_1.0 without creating it; the mkdirs below
		// creates the whole chain.
		File ver = Files.createTempDirectory("adjust").resolve("ch_acme/app_tiles/ver_1.0").toFile();
		// The one reference folder under the version folder. Its adjust sources sit under
		// reference/adjust in the package's folders.
		File ref = new File(ver, "ref_k700");
		new File(ref, "jump").mkdirs();
		// writeStringToFile creates the missing parent folders before writing.
		FileUtils.writeStringToFile(new File(ref, "reference/adjust/acme/tiles/v1_0/k700/Adjust.java"), "package acme.tiles.v1_0.k700;\nclass Adjust {}\n", "UTF-8");
		boolean[] done = new boolean[1];
		Display.getDefault().syncExec(() -> {
			ImportAdjustWizard wizard = new ImportAdjustWizard(JavaCore.create(project));
			WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			// Points the page at ref_k700/jump, a folder that does sit under a ver_* folder,
			// unlike the refused case above.
			firstText(wizard.getPages()[0].getControl()).setText(new File(ref, "jump").getAbsolutePath());
			// Because of the short circuit, performFinish runs only when the page allows
			// finishing, and false is returned otherwise.
			done[0] = wizard.canFinish() && wizard.performFinish();
			dialog.close();
		});
		// Three parents up from ver_1.0 (app_tiles, ch_acme, then the temporary folder) removes
		// everything this method made.
		FileUtils.deleteDirectory(ver.getParentFile().getParentFile().getParentFile());
		return done[0];
	}

	/** The code the plug-in writes into a jumplet builds against the Jump Library with no error: an aspect with every pointcut
	 * kind and modifier the aspect editor offers (anchored where it offers an anchor; texts with a jumplet argument at their
	 * start, middle and end, or typed in quotes), Quick JAL's one pointcut with no modifier, the old adjust import's call. */
	@Test
	public void generatedCodeCompilesAgainstJumpLibrary() throws Exception {
		IProject project = newJumplet("JobsGen");
		try {
			// The model supplies the package, the name and the engine class that the generated
			// files and the assertions use.
			com.bralatro.jumpdesktop.ui.model.IJumpletModel model = com.bralatro.jumpdesktop.ui.model.JumpletModelManager.getInstance().acquireJumplet(project);
			com.bralatro.jumpdesktop.ui.model.Aspect aspect = new com.bralatro.jumpdesktop.ui.model.Aspect("Every");
			AspectFile file = new AspectFile();
			// The AspectFile is both the aspect's serializer delegate and, below, the writer of
			// its file.
			aspect.setSerializerDelegate(file);
			// Two passes over every pointcut type: the first with no anchor and the second
			// anchored at start.
			for (String anchor : new String[] { "", "start" }) {
				for (String type : JALUtils.pointcuts) {
					Pointcut pc = new Pointcut(aspect, type);
					pc.setClassName("demo.Game");
					pc.setEnclosingMethod("void", "start", "int n");
					pc.setPointcutSpecifierData("draw");
					// String.matches needs the whole name to match, so only these four types are
					// left without an anchor. They get "" in both passes.
					pc.setAnchorName(type.matches("(Class|Method|FieldDeclaration|Project)Pointcut") ? "" : anchor);
					for (String mod : JALUtils.getModifiers(type)) {
						ArrayList<String> args = new ArrayList<String>();
						// Each modifier argument gets a value by type: "1" for int, "x" for other
						// types, and a String that holds the @_frameDelay argument. In the first
						// pass it sits at the start, middle and end of unquoted text; in the
						// second it sits inside a quoted literal.
						JALUtils.getModifierArgument(mod).forEach(a -> args.add(a.getType().equals("int") ? "1"
								: a.getType().equals("String") ? (anchor.isEmpty() ? "@_frameDelay x @_frameDelay y @_frameDelay" : "\"wait @_frameDelay ms\"") : "x"));
						pc.addModifier(mod).addMod(mod, args);
					}
				}
			}
			// The property list declares frameDelay as a jumplet argument, so the @_frameDelay
			// references have an argument to resolve to.
			file.serializeNode(aspect, project.getLocation().append("src").toOSString(), model.getPackageName() + ".aspects", model.getName(),
					List.of(new JumpletProperty("frameDelay", "", JumpletProperty.Type.TEXT, "", false)));
			Display.getDefault().syncExec(() -> {
				try {
					// Runs on the display thread with editors closed afterwards, so any editor the
					// insert opens does not outlast the test.
					new InsertPointcutRunnable("bpc = adj.getBlockPointcut(\"demo.Game\", \"void start()\", \"1\");", project).run(new NullProgressMonitor());
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
				}
			});
			assertTrue(importAdjust(project));
			// The files were written through java.io, so a refresh is needed before the full build
			// can see them.
			project.refreshLocal(IProject.DEPTH_INFINITE, null);
			project.build(org.eclipse.core.resources.IncrementalProjectBuilder.FULL_BUILD, null);
			List<String> errors = new ArrayList<String>();
			// true includes subtypes of the problem marker, such as Java compile errors, at every
			// depth.
			for (org.eclipse.core.resources.IMarker marker : project.findMarkers(org.eclipse.core.resources.IMarker.PROBLEM, true, IProject.DEPTH_INFINITE)) {
				// The default 0 is SEVERITY_INFO, so a marker with no severity is not counted as
				// an error.
				if (marker.getAttribute(org.eclipse.core.resources.IMarker.SEVERITY, 0) == org.eclipse.core.resources.IMarker.SEVERITY_ERROR) {
					errors.add(marker.getResource().getName() + ": " + marker.getAttribute(org.eclipse.core.resources.IMarker.MESSAGE, ""));
				}
			}
			// Comparing with an empty list makes a failure print every error it found.
			assertEquals(Collections.emptyList(), errors);
			String engine = FileUtils.readFileToString(project.getLocation().append("src/" + model.getFullyQualifiedAspectEngineClass().replace('.', '/') + ".java").toFile(), "UTF-8");
			assertTrue(engine, engine.contains("Every_init(adj,getArgsMap())") && engine.contains("bpc = adj.getBlockPointcut(") && engine.contains("runOldAdjust(adj)"));
			String every = FileUtils.readFileToString(project.getLocation().append("src/" + (model.getPackageName() + ".aspects").replace('.', '/') + "/Every.java").toFile(), "UTF-8");
			// Worked case: the quoted "wait @_frameDelay ms" must come out as "wait "+
			// args.get("frameDelay").getValue() +" ms", split where the argument stood. Spaces and
			// the line break are matched exactly.
			assertTrue(every, every.contains("dbg.generateMsg(\n\"wait \"+ args.get(\"frameDelay\").getValue() +\" ms\")"));
		} finally {
			ProjectJobsTest.delete(project);
		}
	}

	/** Visual JAL's wizard on a target listing a source jumplet, under its title or a former one: a bad aspect id and no pointcut type are refused, then Finish's save writes the aspect into the jumplet. */
	@Test
	public void visualJalSavesAspectIntoJumplet() throws Exception {
		IProject ref = ProjectJobsTest.makeReferenceProject("JlVisRef");
		IProject jump = ProjectJobsTest.makeJumpProject("JlVis", ref);
		// The config file of the nested target folder, read through its location on disk.
		File config = jump.getFolder("SonyEricsson K700/1.0/Nokia 6230i").getFile("target.config.jfm").getLocation().toFile();
		JumpUtils.addCategoryToConfig(config.getPath(), "Visual JAL");
		JumpUtils.addIssueToConfig(config.getPath(), "JlV1", "Visual JAL", "Draw", "Draw");
		// listed as the Target Editor lists it: by the jumplet's title, here one other than the manifest's file name (a renamed jumplet)
		com.solviza.jump.doc.config.xml.JumpTargetConfig jtc = JumpDocumentManager.getInstance().openJumpTargetConfigDocument(config);
		// The category just added is the last one, and its issue is the first; the new jumplet
		// entry goes under that issue.
		com.solviza.jump.doc.config.xml.Jumplet entry = jtc.getCategoryArray(jtc.sizeOfCategoryArray() - 1).getIssueArray(0).addNewJumplet();
		com.bralatro.jumpdesktop.ui.model.JumpletModelManager.getInstance().acquireJumplet(jumplet).populateTargetJumplet(entry);
		// The entry is renamed after being filled from the jumplet, so the wizard must find the
		// jumplet by a title that differs from the manifest's file name.
		entry.setName("Renamed " + entry.getName());
		JumpDocumentManager.getInstance().saveJumpTargetConfigDocument(jtc, config, null, null, null, true);
		String src = "package demo;\nclass Tiles {\n\tvoid start() {\n\t\tdraw(1);\n\t}\n\tvoid draw(int n) {}\n}\n";
		ASTParser parser = ASTParser.newParser(AST.JLS8);
		parser.setSource(src.toCharArray());
		CompilationUnit root = (CompilationUnit) parser.createAST(null);
		// The same selection as in visualJalWizardAsksForAnIssue, covering the 4-character name of
		// the draw(1) call.
		ExtractPointcutRunnable extract = new ExtractPointcutRunnable(root, src.indexOf("draw(1)"), 4);
		extract.run();
		// Slots hold the two refusal messages and then "true" or "false" for the final save.
		String[] message = new String[3];
		try {
			Display.getDefault().syncExec(() -> {
				NewAspectWizard wizard = new NewAspectWizard(Display.getDefault().getActiveShell(), extract.getPointcuts(),
						extract.getPointcutTypes(), extract.getPointcutsDetails(), config, src, root, new File[0]);
				VisualJALWizardDialog dialog = new VisualJALWizardDialog(Display.getDefault().getActiveShell(), wizard);
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					NewAspectWizardPage1 page = (NewAspectWizardPage1) wizard.getPages()[0];
					Combo aspect = combo(page, "aspectNameText");
					// An aspect id that starts with a digit must be refused.
					aspect.setText("1bad");
					message[0] = page.pageValid() ? null : page.getErrorMessage();
					aspect.setText("DrawAspect");
					Combo type = combo(page, "pointcutTypeText");
					// The current type is remembered, cleared to check the no-pointcut refusal,
					// and then restored.
					int chosen = type.getSelectionIndex();
					type.deselectAll();
					message[1] = page.pageValid() ? null : page.getErrorMessage();
					type.select(chosen);
					// Queued so that it runs inside the event loop of any message dialog
					// saveAspect opens. Without it, such a modal dialog would wait for a user and
					// stall the syncExec.
					Display.getDefault().asyncExec(JumpletJobsTest::closeMessageDialogs);
					// saveAspect runs only on a valid page, and String.valueOf turns the outcome
					// into the "true" the assertion expects.
					message[2] = String.valueOf(page.pageValid() && wizard.saveAspect());
				} finally {
					dialog.close();
				}
			});
			// The three results are compared as one list, so a failure shows all of them at once.
			assertEquals(java.util.Arrays.asList(JumpDesktopUIPlugin.getResourceString(NewAspectWizardPage1.class, "invalidAspectId.warning.message"),
					JumpDesktopUIPlugin.getResourceString(NewAspectWizardPage1.class, "noValidPointcut.warning.message"), "true"), java.util.Arrays.asList(message));
			// The aspect file landing in the shared jumplet shows the wizard found it under its
			// changed title.
			assertTrue(new File(jumplet.getLocation().toFile(), "src/com/acme/jobs/aspects/DrawAspect.axml").exists());
		} finally {
			ProjectJobsTest.delete(jump, ref);
		}
	}

	/**
	 * getDeclaredMethod finds only methods declared by that exact class, so the lookup names the
	 * page's base class. setAccessible lets a non-public method be called, and any reflection
	 * failure is rethrown unchecked so lambda callers need no throws clause.
	 */
	private static Combo combo(Object page, String key) {
		try {
			java.lang.reflect.Method get = com.bralatro.jumpdesktop.ui.wizards.newaspect.pages.AbstractJumpProjectWizardPage.class
					.getDeclaredMethod("getComboControl", String.class);
			get.setAccessible(true);
			return (Combo) get.invoke(page, key);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * JFace stores each window as its shell's data. That is how a MessageDialog's shell is
	 * recognised among all the display's shells.
	 */
	private static void closeMessageDialogs() {
		for (org.eclipse.swt.widgets.Shell shell : Display.getDefault().getShells()) {
			if (shell.getData() instanceof org.eclipse.jface.dialogs.MessageDialog) {
				((org.eclipse.jface.dialogs.MessageDialog) shell.getData()).close();
			}
		}
	}

	/** In a jumplet's Java editor, completion inside the id string of a call returning a device property (from the Jump Library) offers the device ids with that prefix. */
	@Test
	public void devicePropertyIdsCompleteInJavaString() throws Exception {
		IProject project = jumplet;
		File src = new File(project.getLocation().toFile(), "src");
		// prop takes an id String and returns a device property type, which is the case in which
		// the computer offers device ids inside the string.
		String code = "package demo;\nimport com.bralatro.jumpdesktop.platform.sdk.devices.IDeviceTransformationProperty;\n"
				+ "class Sizes {\n\tIDeviceTransformationProperty prop(String id) { return null; }\n\tvoid run() { prop(\"Scr\"); }\n}\n";
		// The file is written through java.io, so the refresh lets the workspace and the editor
		// see it.
		FileUtils.writeStringToFile(new File(src, "demo/Sizes.java"), code, "UTF-8");
		project.refreshLocal(IProject.DEPTH_INFINITE, null);
		List<String> shown = new ArrayList<String>();
		String[] applied = new String[1];
		try {
			Display.getDefault().syncExec(() -> {
				try {
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					org.eclipse.ui.IEditorPart editor = IDE.openEditor(page, project.getFile("src/demo/Sizes.java"));
					// The Java editor hands out its text viewer through the text operation target
					// adapter.
					org.eclipse.jface.text.ITextViewer viewer = (org.eclipse.jface.text.ITextViewer) editor
							.getAdapter(org.eclipse.jface.text.ITextOperationTarget.class);
					// indexOf("Scr") is the offset of the S, so +2 puts the caret after "Sc"
					// inside the string literal. The proposals are asked for at that point.
					List<?> proposals = new com.bralatro.jumpdesktop.ui.DevicePropertyCompletionProposalComputer().computeCompletionProposals(
							new org.eclipse.jdt.ui.text.java.JavaContentAssistInvocationContext(viewer, code.indexOf("Scr") + 2, editor),
							new NullProgressMonitor());
					for (Object proposal : proposals) {
						shown.add(((org.eclipse.jface.text.contentassist.ICompletionProposal) proposal).getDisplayString());
					}
					((org.eclipse.jface.text.contentassist.ICompletionProposal) proposals.get(0)).apply(viewer.getDocument());
					applied[0] = viewer.getDocument().get();
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
				}
			});
			// More than one id must be offered, and every one must start with Screen.
			assertTrue(shown.toString(), shown.size() > 1 && shown.stream().allMatch(s -> s.startsWith("Screen")));
			// The first word of the display string must now stand alone in the quotes; the applied
			// id has replaced the partial text.
			assertTrue(applied[0], applied[0].contains("prop(\"" + shown.get(0).split(" ")[0] + "\")"));
		} finally {
			// Deleting the folder takes the Sizes file with it, so the shared jumplet is left as
			// it was.
			project.getFolder("src/demo").delete(true, null);
		}
	}

	/** A second jumplet made by the wizard as the user fills it (no bad package). */
	static IProject newJumplet(String name) {
		// The same steps as createJumpletProject without the invalid package, on a project name
		// the caller chooses.
		IProject[] made = new IProject[1];
		Display.getDefault().syncExec(() -> {
			NewJumpletProjectWizard wizard = new NewJumpletProjectWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			firstText(wizard.getMainPage().getControl()).setText(name);
			dialog.showPage(wizard.getMainPage().getNextPage());
			wizard.performFinish();
			made[0] = ResourcesPlugin.getWorkspace().getRoot().getProject(wizard.getJavaProjectName());
			dialog.close();
		});
		return made[0];
	}

	/** The Jumplet Editor on the jumplet's manifest, showing the page of that id. */
	private static com.bralatro.jumpdesktop.ui.editors.jumpleteditor.JumpletEditor openJumpletEditor(IProject project, String pageId) throws Exception {
		// Passing the editor id opens the manifest in the jumplet editor, whatever editor its file
		// extension would otherwise get.
		com.bralatro.jumpdesktop.ui.editors.jumpleteditor.JumpletEditor editor = (com.bralatro.jumpdesktop.ui.editors.jumpleteditor.JumpletEditor) IDE.openEditor(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), project.getFile(JumpletUtils.getJumpletManifestFilename(project)),
				"com.bralatro.jumpdesktop.ui.editors.jumpleteditor.JumpletEditor");
		editor.setActivePage(pageId);
		return editor;
	}

	/** Presses the button labelled label in the next dialog of the given type that opens. */
	private static void answer(Class<?> dialog, String label) {
		// asyncExec defers the scan until the calling code opens a modal dialog and that dialog's
		// loop dispatches the runnable. If no matching dialog is open by then, nothing is pressed.
		// In a matching dialog the first row of any table is also checked, and the & mnemonic
		// marker is dropped from button labels before comparing.
		Display.getDefault().asyncExec(() -> {
			for (org.eclipse.swt.widgets.Shell shell : Display.getDefault().getShells()) {
				if (dialog.isInstance(shell.getData())) {
					for (Control c : all(shell, new ArrayList<Control>())) {
						if (c instanceof org.eclipse.swt.widgets.Table) {
							((org.eclipse.swt.widgets.Table) c).getItem(0).setChecked(true);
						}
						if (c instanceof Button && ((Button) c).getText().replace("&", "").equals(label)) {
							c.notifyListeners(SWT.Selection, new Event());
						}
					}
				}
			}
		});
	}

	/**
	 * Adds the control and then each child, in pre-order, into the list it was given, and returns
	 * that same list so calls can chain into a stream.
	 */
	static List<Control> all(Control control, List<Control> found) {
		found.add(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				all(child, found);
			}
		}
		return found;
	}

	/** The Dependencies page's Add puts the checked jumplet in the manifest and classpath on save; Delete (confirmed) takes it out again. */
	@Test
	public void dependencyAddedAndDeletedOnSave() throws Exception {
		IProject dep = newJumplet("JobsDep");
		String depId = com.bralatro.jumpdesktop.ui.model.JumpletModelManager.getInstance().acquireJumplet(dep).getId();
		File tacx = new File(jumplet.getLocation().toFile(), JumpletUtils.getJumpletManifestFilename(jumplet));
		String[] saved = new String[2];
		try {
			Display.getDefault().syncExec(() -> {
				try {
					com.bralatro.jumpdesktop.ui.editors.jumpleteditor.JumpletEditor editor = openJumpletEditor(jumplet, com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.EditJumpletDependenciesPage.PAGE_ID);
					com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.EditJumpletDependenciesPage page = (com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.EditJumpletDependenciesPage) editor
							.getActivePageInstance();
					// Queued before addDependencies opens the add dialog, so that the dialog's
					// first listed jumplet is checked and Finish pressed.
					answer(com.bralatro.jumpdesktop.ui.actions.AddJumpletDialog.class, "Finish");
					page.addDependencies();
					editor.doSave(new NullProgressMonitor());
					saved[0] = FileUtils.readFileToString(tacx, "UTF-8") + jumplet.getFile(".classpath").getLocation().toFile().length();
					org.eclipse.swt.widgets.Table table = all(page.getPartControl(), new ArrayList<Control>()).stream()
							.filter(c -> c instanceof org.eclipse.swt.widgets.Table).map(c -> (org.eclipse.swt.widgets.Table) c).findFirst().get();
					// setSelection fires no event. The row only becomes the target of the delete
					// key sent below.
					table.setSelection(0);
					// Queued before the delete so that the confirmation dialog it opens is
					// answered Yes.
					answer(org.eclipse.jface.dialogs.MessageDialog.class, "Yes");
					Event del = new Event();
					del.keyCode = SWT.DEL;
					// Sends the delete key as a KeyUp event on the table, which is the event the
					// page's delete handling receives here.
					table.notifyListeners(SWT.KeyUp, del);
					editor.doSave(new NullProgressMonitor());
					saved[1] = FileUtils.readFileToString(tacx, "UTF-8");
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
				}
			});
			// After the first save the manifest must name the dependency's id in an include
			// attribute.
			assertTrue(saved[0], saved[0].contains("include=\"" + depId + "\""));
			assertFalse(saved[1], saved[1].contains(depId));
			// After the delete and second save, the classpath must no longer mention the
			// dependency's project.
			assertFalse(FileUtils.readFileToString(jumplet.getFile(".classpath").getLocation().toFile(), "UTF-8").contains(dep.getName()));
		} finally {
			ProjectJobsTest.delete(dep);
		}
	}

	/** An argument added on the Arguments page with Required ticked is saved as required. */
	@Test
	public void addedRequiredArgumentIsSavedRequired() throws Exception {
		File meta = JumpletUtils.getJumpletFileByExtension(jumplet.getLocation().toFile(), "jumplet.meta.xml");
		String[] saved = new String[1];
		Display.getDefault().syncExec(() -> {
			try {
				com.bralatro.jumpdesktop.ui.editors.jumpleteditor.JumpletEditor editor = openJumpletEditor(jumplet, com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.JumpletArgumentPage.PAGE_ID);
				// Queued before Add... is pressed. It runs inside the argument dialog's event
				// loop, where it names the argument, ticks Required and presses OK.
				Display.getDefault().asyncExec(() -> {
					org.eclipse.swt.widgets.Shell shell = Display.getDefault().getActiveShell();
					Text name = firstText(shell);
					name.setText("depth");
					// KeyUp is sent by hand because setText raises no key event, and the key event
					// is what makes the dialog check the name.
					name.notifyListeners(SWT.KeyUp, new Event());
					all(shell, new ArrayList<Control>()).stream().filter(c -> c instanceof Button && "Required".equals(((Button) c).getText()))
							.forEach(c -> ((Button) c).setSelection(true));
					okButton(shell).notifyListeners(SWT.Selection, new Event());
				});
				// Pressing Add... opens the modal argument dialog that the queued runnable fills
				// in.
				all(editor.getActivePageInstance().getPartControl(), new ArrayList<Control>()).stream()
						.filter(c -> c instanceof Button && "Add...".equals(((Button) c).getText())).findFirst().get()
						.notifyListeners(SWT.Selection, new Event());
				editor.doSave(new NullProgressMonitor());
				saved[0] = FileUtils.readFileToString(meta, "UTF-8");
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
			}
		});
		// The name and required attributes must appear side by side in this order.
		assertTrue(saved[0], saved[0].contains("name=\"depth\" required=\"true\""));
	}

	/** History's download of a checked-in revision succeeds, its jumplet record keeping the repository id; a revision the repository lacks fails with the download message;
	 * the History page takes a revision table left with nothing selected. */
	@Test
	public void historyDownloadsCheckedInRevision() throws Exception {
		IProject project = newJumplet("JobsHist");
		com.bralatro.jumpdesktop.ui.model.IJumpletModel model = com.bralatro.jumpdesktop.ui.model.JumpletModelManager.getInstance().acquireJumplet(project);
		try {
			// run is called directly, so the check-in finishes before the download is asked for.
			new com.bralatro.jumpdesktop.ui.jobs.JumpletCheckInJob(model.getId(), model.getRevision(),
					com.bralatro.jumpdesktop.ui.jobs.JumpletCheckInJob.CHECK_IN_TYPE_NEW, "first", null, false, false).run(new NullProgressMonitor());
			com.bralatro.jumpdesktop.ui.operations.GetTransformRevisionDataOperation ok = new com.bralatro.jumpdesktop.ui.operations.GetTransformRevisionDataOperation(
					model.getId(), model.getRevision());
			ok.run(new NullProgressMonitor());
			// A null directory filter means only the project's top folder is searched for cache
			// files.
			java.util.Collection<File> caches = FileUtils.listFiles(project.getLocation().toFile(), new org.apache.commons.io.filefilter.SuffixFileFilter("jumplet.cache.xml"), null);
			assertFalse(caches.isEmpty());
			for (File cache : caches) {
				// Each cache record must carry the model's repository id.
				assertTrue(cache.getName(), FileUtils.readFileToString(cache, "UTF-8").contains("repoId=\"" + model.getRepoId() + "\""));
			}
			com.bralatro.jumpdesktop.ui.operations.GetTransformRevisionDataOperation missing = new com.bralatro.jumpdesktop.ui.operations.GetTransformRevisionDataOperation(
					model.getId(), "99");
			missing.run(new NullProgressMonitor());
			assertTrue(ok.getMessage(), ok.isSuccessfulyDownloaded());
			assertFalse(missing.isSuccessfulyDownloaded());
			assertTrue(missing.getMessage().startsWith(JumpDesktopUIPlugin.getResourceString(
					com.bralatro.jumpdesktop.ui.operations.GetTransformRevisionDataOperation.class, "download.message")));
			String[] failed = new String[1]; // what the page's selection handler threw, which the workbench only logs
			// Keeps any logged exception whose stack passes through the History page, since the
			// workbench only logs what a selection listener throws.
			org.eclipse.core.runtime.ILogListener log = (status, plugin) -> {
				if (status.getException() != null && java.util.Arrays.toString(status.getException().getStackTrace()).contains("JumpletHistoryPage"))
					failed[0] = status.getException().toString();
			};
			org.eclipse.core.runtime.Platform.addLogListener(log);
			Display.getDefault().syncExec(() -> {
				try {
					Control page = openJumpletEditor(project, com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.JumpletHistoryPage.PAGE_ID)
							.getActivePageInstance().getManagedForm().getForm();
					// In pre-order the revision table is the second table on the page form, so the
					// first one is skipped.
					org.eclipse.swt.widgets.Table revisions = (org.eclipse.swt.widgets.Table) all(page, new ArrayList<Control>()).stream()
							.filter(org.eclipse.swt.widgets.Table.class::isInstance).skip(1).findFirst().get();
					revisions.deselectAll(); // the only selected row ctrl-clicked
					revisions.notifyListeners(SWT.Selection, new Event());
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					org.eclipse.core.runtime.Platform.removeLogListener(log);
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
				}
			});
			// Null means no exception from the History page was logged.
			assertNull(failed[0]);
		} finally {
			ProjectJobsTest.delete(project);
		}
	}

	/** On the Aspects page two added aspects, the second moved up with Move Up, are saved in that order in the aspects list
	 * and called by the aspect engine, also beside the engine's copy that Clean Inline JAL leaves; deleting the selected one
	 * (confirmed) takes it out. */
	@Test
	public void aspectsMovedAndDeletedOnSave() throws Exception {
		IProject project = newJumplet("JobsAspects");
		String[] saved = new String[3];
		File engine = project.getLocation().append("src/" + com.bralatro.jumpdesktop.ui.model.JumpletModelManager.getInstance()
				.acquireJumplet(project).getFullyQualifiedAspectEngineClass().replace('.', '/') + ".java").toFile();
		// The .bak copy stands in for the engine copy that Clean Inline JAL leaves, so the save
		// must still call the aspects with that copy beside the engine.
		FileUtils.copyFile(engine, new File(engine.getPath() + ".bak"));
		try {
			Display.getDefault().syncExec(() -> {
				try {
					com.bralatro.jumpdesktop.ui.editors.jumpleteditor.JumpletEditor editor = openJumpletEditor(project, com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects.JumpletAspectPage.PAGE_ID);
					com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects.JumpletAspectPage page = (com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects.JumpletAspectPage) editor
							.getActivePageInstance();
					com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects.JumpletAspectsTreePart tree = page.getJumpletAspectsMasterBlock().getTreePart();
					// Each call adds one aspect. The assertions expect them to be named
					// newAspect_1 and newAspect_2 in turn.
					tree.addToSelectedItem(false, true);
					tree.addToSelectedItem(false, true);
					// The Move Up tool item is found by its tooltip among all tool bars on the
					// page and pressed, with the second aspect still selected.
					all(page.getPartControl(), new ArrayList<Control>()).stream().filter(c -> c instanceof org.eclipse.swt.widgets.ToolBar)
							.flatMap(c -> java.util.Arrays.stream(((org.eclipse.swt.widgets.ToolBar) c).getItems())).filter(t -> "Move Up".equals(t.getToolTipText()))
							.findFirst().get().notifyListeners(SWT.Selection, new Event());
					editor.doSave(new NullProgressMonitor());
					saved[0] = aspectsList(project);
					// The engine text is captured after the first save, while both aspects exist.
					saved[2] = FileUtils.readFileToString(engine, "UTF-8");
					// Queued so that the confirmation from deleteSelectedItems is answered Yes.
					answer(org.eclipse.jface.dialogs.MessageDialog.class, "Yes");
					tree.deleteSelectedItems(true);
					editor.doSave(new NullProgressMonitor());
					saved[1] = aspectsList(project);
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
				}
			});
			// indexOf must be at least 0, so newAspect_2 is present before the comparison shows it
			// ahead of newAspect_1.
			assertTrue(saved[0], saved[0].indexOf("newAspect_2") >= 0 && saved[0].indexOf("newAspect_2") < saved[0].indexOf("newAspect_1"));
			assertTrue(saved[1], saved[1].contains("newAspect_1") && !saved[1].contains("newAspect_2"));
			assertTrue(saved[2], saved[2].contains("newAspect_1_init(adj,getArgsMap())") && saved[2].contains("newAspect_2_init(adj,getArgsMap())"));
		} finally {
			ProjectJobsTest.delete(project);
		}
	}

	/**
	 * Searches the project recursively and reads the first lxml file found, which the test takes
	 * as the aspects list.
	 */
	private static String aspectsList(IProject project) throws java.io.IOException {
		return FileUtils.readFileToString(FileUtils.listFiles(project.getLocation().toFile(), new String[] { "lxml" }, true).iterator().next(), "UTF-8");
	}
}
