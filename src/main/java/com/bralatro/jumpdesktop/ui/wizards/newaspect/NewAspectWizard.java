/*
 * Runs an Eclipse new-wizard with a single page where the user adds a pointcut and modifier to an
 * aspect of a jumplet, then writes the aspect source. The constructor takes the pointcut lists,
 * config file, raw source, AST and source files. addPages copies them into static fields of
 * NewAspectWizardPage1, and saveAspect and generateSource read the pointcut lists back from there
 * before harvesting the page's AdviceDetails. Saving builds a model tree under a "Root" node: it
 * either adds the pointcut to each aspect loaded from an existing aspect file or creates a new
 * aspect, then registers the aspect in the aspect files list and serializes it. The hasSaved flag
 * keeps performFinish from asking to save a second time.
 */
package com.bralatro.jumpdesktop.ui.wizards.newaspect;

import com.solviza.jump.doc.aspect.xml.AspectDocument;
import com.solviza.jump.doc.aspectfiles.xml.AspectFilesDocument;
import com.bralatro.eclipse.core.util.DialogSettingsUtils;
import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.jal.astsrcdom.ProjectHelper;
import com.bralatro.jal.model.PointcutDetails;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects.AspectFile;
import com.bralatro.jumpdesktop.ui.model.Aspect;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.model.JumpletProperty;
import com.bralatro.jumpdesktop.ui.model.ModelFactory;
import com.bralatro.jumpdesktop.ui.model.Modifier;
import com.bralatro.jumpdesktop.ui.model.Node;
import com.bralatro.jumpdesktop.ui.model.Pointcut;
import com.bralatro.jumpdesktop.ui.utils.JALUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.utils.ModifierArgument;
import com.bralatro.jumpdesktop.ui.wizards.newaspect.pages.AbstractJumpProjectWizardPage;
import com.bralatro.jumpdesktop.ui.wizards.newaspect.pages.NewAspectWizardPage1;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewAspectWizard extends Wizard implements INewWizard {

	final static String PAGE_IDENTIFIER = "NewAspectWizardPage";
	final static String ASPECT_WIZARD_PAGE_1 = "NewAspectWizardPage1";
	/**
	 * Prefix of the dialog settings section; with pageIndex 1 the section is "NewAspectWizard1",
	 * the one addPages gives the page and updateWizardPersistenceSettings writes to.
	 */
	static String WIZARD_SETTINGS_KEY = "NewAspectWizard";
	static String WIZARD_SETTINGS_KEY_1 = WIZARD_SETTINGS_KEY + "1";
	final static int TEXT_FIELD_LIMIT = 48;
	/**
	 * 4 * 4800 = 19200, passed to the page in addPages as its text area limit.
	 */
	final static int TEXT_AREA_LIMIT = 4 * 4800;
	/**
	 * Holds the aspect documents loaded from an existing aspect file; only the argument
	 * constructor creates it, and initializeAspectControl replaces it with a one-element list.
	 */
	private ArrayList<AspectDocument.Aspect> aspectControl = null;

	IWorkbench workbench;
	IStructuredSelection selection;
	/**
	 * Set to 1 in init and addPages and never changed, so it only completes the settings key.
	 */
	Integer pageIndex = 1;
	Aspect newAspect;
	ArrayList<String> pointcuts = new ArrayList<String>();
	ArrayList<String> pointcutTypes = new ArrayList<String>();
	ArrayList<PointcutDetails> pointcutsDetails = new ArrayList<PointcutDetails>();
	String rawSrc;
	CompilationUnit rootASTNode = null;
	File configFile = null;
	/**
	 * Refreshed from the page on every canFinish call.
	 */
	int curPointcut = 0;
	ArrayList<String> argDetails = null;
	Shell _shell = null;
	/**
	 * Set once serialization succeeds, after which performFinish closes without asking.
	 */
	private boolean hasSaved = false;
	private File []srcFiles = null;


	/**
	 * Leaves the pointcut lists empty and configFile, rawSrc, rootASTNode and srcFiles null;
	 * addPages passes these to the page as they are.
	 */
	public NewAspectWizard() {
	}

	/**
	 * The lists and array are stored as given, so the caller, this wizard and later the page's
	 * static fields refer to the same objects.
	 */
	public NewAspectWizard(Shell shell, ArrayList<String> pointcuts, ArrayList<String> pointcutTypes, ArrayList<PointcutDetails> pcDetails, File configFile, String rawSrc, CompilationUnit rootASTNode, File[] srcFiles) {
		this.pointcuts = pointcuts;
		this.pointcutTypes = pointcutTypes;
		this.pointcutsDetails = pcDetails;
		this.configFile = configFile;
		this._shell = shell;
		this.rawSrc = rawSrc;
		this.rootASTNode = rootASTNode;
		this.srcFiles = srcFiles;
		aspectControl = new ArrayList<AspectDocument.Aspect>();
	}

	/**
	 * No Back/Next buttons; the one page also marks itself as the last page in addPages.
	 */
	public boolean needsPreviousAndNextButtons() {
		return false;
	}

	private AbstractJumpProjectWizardPage getAspectWizardPage(String pageName) {
		return ((AbstractJumpProjectWizardPage) this.getPage(pageName));
	}

	/**
	 * Asks whether to save the aspect, unless it has already been saved.
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {
		// Saving already succeeded, so Finish just closes the wizard.
		if (hasSaved)
			return true;
		// Yes returns the result of saveAspect, and a false result keeps the dialog open; No
		// closes it without saving.
		if (MessageUtils.openQuestion(NewAspectWizard.class, "question.savebeforeexit"))
			return saveAspect();
		else
			return true;
	}

	/**
	 * Saves the aspect built from the wizard page.
	 * @return false if saving failed or was cancelled
	 */
	public boolean saveAspect() {
		try {
			// Picks up the lists currently held in the page's static fields, which addPages first
			// set from this wizard's lists.
			pointcutTypes = NewAspectWizardPage1.pointcutTypes;
			pointcutsDetails = NewAspectWizardPage1.pointcutsDetails;
			// Points ProjectHelper at the "weaved-src" folder beside configFile; any failure there
			// is only printed and does not stop the save.
			setProject();
			AdviceDetails adviceDetails = new AdviceDetails();
			// The page's harvest result is cast to AdviceDetails; a failing cast is caught below
			// and reported as a save error.
			adviceDetails = (AdviceDetails) getAspectWizardPage(ASPECT_WIZARD_PAGE_1).harvest();
			AspectOwner aspectOwner = adviceDetails.getAspectOwner();
			String issueId = aspectOwner.getIssueId();
			String jumpletId = aspectOwner.getJumpletId();
			String revisionId = aspectOwner.getRevisionId();
			String aspectName = aspectOwner.getAspectName();
			String jumpletName = aspectOwner.getJumplet();

			// Stores issue, jumplet and aspect name in the page's settings section.
			updateWizardPersistenceSettings(issueId, jumpletId, aspectName);

			String rootDir = JALUtils.getJumpletRootDirFromJumpletIdAndRevision(_shell, jumpletId, revisionId, jumpletName);
			IJumpletModel meta = JumpletModelManager.getInstance().acquireJumplet(jumpletId, revisionId);
			// For name "Demo", version 1, revision 4 and company "Co" this gives "Demo 1.4 Co",
			// passed to the serializer.
			String jumpletName1 = meta.getName() + " " + meta.getVersion() + "." + meta.getRevision() + " " + meta.getCompany();
			// data is ready move to model
			String aspectSrcDir = rootDir + File.separator + "src";

			// For package "p.q" the aspects go in package "p.q.aspects".
			String aspectsPackage = meta.getPackageName() + ".aspects";
			File config = findConfig(new File(rootDir));
			// Runs before anything is written, so a false result aborts the save with nothing
			// changed and keeps the wizard open.
			if(!JALUtils.makeUIClean(_shell, config))
				return false;
			// The returned node is the "Root" container holding the aspect or aspects, not an
			// aspect itself.
			Node newAspect = generateAspectFromBits(aspectName, adviceDetails, aspectSrcDir, aspectsPackage);
			// add the aspect to the aspect files list
			AspectFilesDocument.AspectFiles.Aspect xmlAspect = AspectFilesDocument.AspectFiles.Aspect.Factory.newInstance();
			xmlAspect.setAspectid(aspectName);
			// For package "p.q.aspects" this is the folder src/p/q/aspects under the jumplet root.
			JALUtils.appendAspectToAspectFiles(xmlAspect, aspectSrcDir + File.separator + aspectsPackage.replace('.', File.separatorChar));
			
			// Serializes the whole container tree with the jumplet's properties as arguments.
			newAspect.getSerializerDelegate().serializeNode(newAspect, aspectSrcDir, aspectsPackage, jumpletName1, getJumpletArgs(meta));
			hasSaved = true;
			
			JALUtils.updateAspectUIPageWithChanges(config);
			PluginUtils.showInformation(JumpDesktopUIPlugin.getDefault(), _shell, JumpDesktopUIPlugin.getResourceString(this, "save.aspect.success.message"));
			// The aspect is already written, so a failed workspace refresh still counts as a
			// successful save.
			try {
				JumpletUtils.getJumpletProject(jumpletId, revisionId).refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (Exception e) {
				return true;
			}
			return true;

		} catch (Exception e) {
			// Any exception, including the RuntimeException from initializeAspectControl, ends up
			// here. If it comes after serialization, hasSaved stays true, so the next Finish
			// closes without asking.
			PluginUtils.showError(JumpDesktopUIPlugin.getDefault(), _shell, JumpDesktopUIPlugin.getResourceString(this, "error.title"),
					JumpDesktopUIPlugin.getResourceString(this, "save.aspect.error.message") + "\n" + e.toString());
			return false;
		}
	}

	/**
	 * Builds a throwaway aspect named "temp" from the page's current input and returns its
	 * generated code; nothing is written to disk.
	 */
	public String generateSource() {
		pointcutTypes = NewAspectWizardPage1.pointcutTypes;
		pointcutsDetails = NewAspectWizardPage1.pointcutsDetails;
		String ret = "";
		AdviceDetails adviceDetails = new AdviceDetails();
		adviceDetails = (AdviceDetails) getAspectWizardPage(ASPECT_WIZARD_PAGE_1).harvest();
		Aspect newAspect = generatePointcutFromBits(adviceDetails);
		// The aspect's serializer delegate is the AspectFile set in generatePointcutFromBits, so
		// this cast holds.
		AspectFile af = ((AspectFile) newAspect.getSerializerDelegate());
		ret = af.generateCodeStatements(newAspect, null);
		return ret;
	}


	private List<JumpletProperty> getJumpletArgs(IJumpletModel meta) {
		return meta.getProperties();
	}


	/**
	 * Same pointcut and modifier setup as generateAspectFromBits, but on one fresh aspect with no
	 * file lookup.
	 */
	private Aspect generatePointcutFromBits(AdviceDetails adviceDetails) {		

		// The page's pointcut index selects the details; an index outside the list throws.
		PointcutDetails pointcutArguments = pointcutsDetails.get(adviceDetails
				.getPointcutIndex());
		// Both stay empty strings and are set on the pointcut unchanged.
		String pointcutCallType = "";
		String pointcutReturnType = "";
		AspectFile naf = new AspectFile();
		Node aspectsContainer = new Node(null, "Root");
		aspectsContainer.setSerializerDelegate(naf);
		Aspect newAspect = new Aspect("temp");
		newAspect.setSerializerDelegate(naf);
		Pointcut newPc = new Pointcut(newAspect, adviceDetails
				.getPointcutType());
		newPc.setLabel(adviceDetails.getPointcutDesc());
		newPc.setSerializerDelegate(naf);
		newPc.setArgs(pointcutArguments.getPointcutArgs());
		newPc.setPointcutSpecifierData(pointcutArguments
				.getPointcutSpecifierEntityName());
		newPc.setCheckedState(true);
		newPc.setClassName(pointcutArguments.getEnclosingClass());
		newPc.setEnclosingMethod(pointcutArguments
				.getEnclosingMethodReturnType(), pointcutArguments
				.getEnclosingMethodName(), pointcutArguments
				.getEnclosingMethodParams());
		newPc.setOccurrences(pointcutArguments.getOccurrences());
		newPc.setPcCallType(pointcutCallType);
		newPc.setPcReturnType(pointcutReturnType);
		newPc.setAnchorName(adviceDetails.getAnchorName());
		Modifier mod = newPc.addModifier(adviceDetails.getModifierType());
		mod.setLabel(adviceDetails.getModifierDesc());
		ArrayList<String> args = new ArrayList<String>();
		mod.setArgNumber(adviceDetails.getModifierArgNum());
		ArrayList<ModifierArgument> modsMets = JALUtils
				.getModifierArgument(adviceDetails.getModifierType());
		// The number of modifier arguments decides which page values go into args, with the main
		// modifier always last. For example, three arguments give [modifier1, modifier2,
		// modifier].
		switch (modsMets.size()) {
		case 0:
			break;
		case 1:
			args.add(adviceDetails.getModifier());
			break;
		case 2:
			// With two arguments, a first argument whose control type equals 2 gives only
			// [modifier].
			if (modsMets.get(0).getControlType() == 2) {
				args.add(adviceDetails.getModifier());
			} else {
				args.add(adviceDetails.getModifier1());
				args.add(adviceDetails.getModifier());
			}
			break;
		case 3:
			args.add(adviceDetails.getModifier1());
			args.add(adviceDetails.getModifier2());
			args.add(adviceDetails.getModifier());
			break;
		case 4:
			args.add(adviceDetails.getModifier1());
			args.add(adviceDetails.getModifier2());
			args.add(adviceDetails.getModifier3());
			args.add(adviceDetails.getModifier());
			break;
		// More than four arguments leaves args empty.
		default:
			break;
		}
		mod.addMod(adviceDetails.getModifierType(), args);

		return newAspect;
	}

	private void updateWizardPersistenceSettings(String issueId, String jumpletId, String aspectName) {
		// The same section addPages gives to the page, so values saved here are stored where the
		// page's settings object points.
		IDialogSettings settings = DialogSettingsUtils.getSection(JumpDesktopUIPlugin.getDefault(), WIZARD_SETTINGS_KEY + pageIndex);
		settings.put("issueId", issueId);
		settings.put("jumpletId", jumpletId);
		settings.put("aspectName", aspectName);
	}

	private File findConfig(File f) {
		// Accepts any name ending in "tacx", with or without a dot before it.
		String[] configFiles = f.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.endsWith("tacx"))
					return true;
				else
					return false;
			}

		});
		// File.list returns null when f is not a readable directory. With several matches the
		// first listed is used, and list gives no order guarantee. Callers get null when nothing
		// matches.
		if (configFiles != null && configFiles.length > 0)
			return new File(f, configFiles[0]);
		else
			return null;
	}

	/**
	 * Builds the "Root" container that saveAspect serializes, reusing existing aspects when the
	 * aspect file is already present.
	 */
	private Node generateAspectFromBits(String aspectName, AdviceDetails adviceDetails, String aspectsSrcDir, String aspectsPackage) {		
		// create the pointcut
		PointcutDetails pointcutArguments = pointcutsDetails.get(adviceDetails
				.getPointcutIndex());
		String pointcutCallType = "";
		String pointcutReturnType = "";

		AspectFile naf = new AspectFile();
		Node aspectsContainer = new Node(null, "Root");
		aspectsContainer.setSerializerDelegate(naf);

		// create a single aspect node and attach pointcuts and modifiers
		Aspect newAspect = null;

		// The aspect's existence is judged by its file under the source folder and package.
		File aspectFile = JALUtils.getAspectFile(aspectsSrcDir, aspectsPackage, aspectName);
		if(aspectFile.exists()) {
			// open the xml control of the aspect and add the pointcut to each existing aspect
			initializeAspectControl(aspectFile);
			ArrayList<Node> aspectsList = ModelFactory.createAspectFromXMLControl(aspectControl);
			// Each loaded aspect gets its own new Pointcut with the same settings; after the loop
			// newAspect refers to the last one.
			for(Node nde : aspectsList) {
				aspectsContainer.addChild(nde);
				newAspect = (Aspect) nde;
				Pointcut newPc = new Pointcut(newAspect, adviceDetails.getPointcutType());
				newPc.setLabel(adviceDetails.getPointcutDesc());
				newPc.setSerializerDelegate(naf);
				newPc.setArgs(pointcutArguments.getPointcutArgs());
				newPc.setPointcutSpecifierData(pointcutArguments.getPointcutSpecifierEntityName());
				newPc.setCheckedState(true);
				newPc.setClassName(pointcutArguments.getEnclosingClass());
				newPc.setEnclosingMethod(pointcutArguments.getEnclosingMethodReturnType(), pointcutArguments.getEnclosingMethodName(), pointcutArguments.getEnclosingMethodParams());
				newPc.setOccurrences(pointcutArguments.getOccurrences());
				newPc.setAnchorName(adviceDetails.getAnchorName());
				newPc.setPcCallType(pointcutCallType);
				newPc.setPcReturnType(pointcutReturnType);
				Modifier mod = newPc.addModifier(adviceDetails.getModifierType());
				mod.setLabel(adviceDetails.getModifierDesc());
				ArrayList<String> args = new ArrayList<String>();
				mod.setArgNumber(adviceDetails.getModifierArgNum());
				ArrayList<ModifierArgument> modsMets = JALUtils.getModifierArgument(adviceDetails.getModifierType());
				// check for input elemets label then decide the modifer instantiation
				switch (modsMets.size()) {
				case 0:
					break;
				case 1:
					args.add(adviceDetails.getModifier());
					break;
				case 2:
					if (modsMets.get(0).getControlType() == 2) {
						args.add(adviceDetails.getModifier());
					} else {
						args.add(adviceDetails.getModifier1());
						args.add(adviceDetails.getModifier());
					}
					break;
				case 3:
					args.add(adviceDetails.getModifier1());
					args.add(adviceDetails.getModifier2());
					args.add(adviceDetails.getModifier());
					break;
				case 4:
					args.add(adviceDetails.getModifier1());
					args.add(adviceDetails.getModifier2());
					args.add(adviceDetails.getModifier3());
					args.add(adviceDetails.getModifier());
					break;
				default:
					break;
				}

				mod.addMod(adviceDetails.getModifierType(), args);
			}
		}
		else {
			// No file yet: the modifier arguments are assembled the same way and passed to
			// ModelFactory.createAspect in one call.
			ArrayList<String> args = new ArrayList<String>();
			ArrayList<ModifierArgument> modsMets = JALUtils.getModifierArgument(adviceDetails.getModifierType());
			// check for input elemets label then decide the modifer
			// instantiation
			switch (modsMets.size()) {
			case 0:
				break;
			case 1:
				args.add(adviceDetails.getModifier());
				break;
			case 2:
				if (modsMets.get(0).getControlType() == 2) {
					args.add(adviceDetails.getModifier());
				} else {
					args.add(adviceDetails.getModifier1());
					args.add(adviceDetails.getModifier());
				}
				break;
			case 3:
				args.add(adviceDetails.getModifier1());
				args.add(adviceDetails.getModifier2());
				args.add(adviceDetails.getModifier());
				break;
			case 4:
				args.add(adviceDetails.getModifier1());
				args.add(adviceDetails.getModifier2());
				args.add(adviceDetails.getModifier3());
				args.add(adviceDetails.getModifier());
				break;
			default:
				break;
			}
			// The pointcut text comes from the pointcuts field at the page's index; that list is
			// the constructor's and is not re-read from the page.
			newAspect = ModelFactory.createAspect(aspectName, "",
					adviceDetails.getPointcutType(),
					pointcuts.get(adviceDetails.getPointcutIndex()),
					adviceDetails.getAnchorName(), pointcutArguments
					.getEnclosingClass(), pointcutArguments
					.getEnclosingMethodReturnType(), pointcutArguments
					.getEnclosingMethodName(), pointcutArguments
					.getEnclosingMethodParams(), pointcutArguments
					.getPointcutSpecifierEntityName(), pointcutArguments
					.getPointcutArgs(), pointcutCallType,
					pointcutReturnType,
					pointcutArguments.getOccurrences(),
					adviceDetails.getModifierType(), adviceDetails
					.getModifier(), adviceDetails.getModifierArgNum(),
					args, "", adviceDetails.getPointcutDesc(), "",
					adviceDetails.getModifierDesc());			
			aspectsContainer.addChild(newAspect);
		}
		// Holds either the loaded aspects, each with an added pointcut, or the one new aspect.
		return aspectsContainer;
	}

	private void initializeAspectControl(File aspectFile) {
		try {
			// Starts a new list each time, so only the most recently opened document is kept.
			aspectControl = new ArrayList<AspectDocument.Aspect>();
			aspectControl.add(JumpDocumentManager.getInstance().openAspectDocument(aspectFile));
		} catch (JumpBaseException e) {
			// Wrapped unchecked so it propagates out of generateAspectFromBits to saveAspect's
			// catch.
			throw new RuntimeException(e);
		}		
	}

	/**
	 * Called by the workbench for new-wizards; only stores the context and sets a title.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		setWindowTitle(JumpDesktopUIPlugin.getResourceString(this, "newAspect.window.title"));
		pageIndex = 1;
	}

	/**
	 * Settings section handed to the page, filled in addPages.
	 */
	IDialogSettings settings = null;

	// insert new pages
	public void addPages() {
		// Uses a different resource key for the title than init does.
		setWindowTitle(JumpDesktopUIPlugin.getResourceString(this, "title"));
		pageIndex = 1;
		settings = DialogSettingsUtils.getSection(JumpDesktopUIPlugin
				.getDefault(), WIZARD_SETTINGS_KEY + pageIndex);
		// The pointcut lists go into the page's static fields before the page is built, and the
		// other values right after. Being static, they stay in place for any later page instance
		// until overwritten.
		NewAspectWizardPage1.pointcutTypes = pointcutTypes;
		NewAspectWizardPage1.pointcutsDetails = pointcutsDetails;
		NewAspectWizardPage1 page1 = new NewAspectWizardPage1(ASPECT_WIZARD_PAGE_1, settings, TEXT_AREA_LIMIT);
		addPage(page1);
		// Hide next button from this page
		page1.setIsLastPage(true);
		// attach needed parameters to the static fields of the wizard page
		NewAspectWizardPage1.configFile = configFile;
		NewAspectWizardPage1.wizard = this;
		NewAspectWizardPage1.rawSrc = rawSrc;
		NewAspectWizardPage1.rootASTNode = rootASTNode;
		NewAspectWizardPage1.srcFiles = srcFiles;
	}

	public boolean canFinish() {
		// The current page is assumed to be a NewAspectWizardPage1; its selected pointcut index is
		// cached in curPointcut.
		AbstractJumpProjectWizardPage currentPage = (AbstractJumpProjectWizardPage) getContainer().getCurrentPage();
		curPointcut = ((NewAspectWizardPage1)currentPage).getCurPointcut();
		// The non-short-circuit & means the page's canFinish always runs.
		return this.pointcutsDetailsValid(curPointcut) & currentPage.canFinish();
	}

	private boolean pointcutsDetailsValid(int curPointcut) {
		// Any negative index, such as no selection, disables Finish.
		return ((pointcutsDetails != null) && (curPointcut >= 0));
	}

	public void setProject() {
		try {
			// A null configFile throws here and is caught below.
			File projectFile = new File(configFile.getParentFile(), "weaved-src");
			ProjectHelper.getInstance().setProject(projectFile);
		} catch (Exception e) {
			// Only printed; saveAspect carries on without a project set.
			e.printStackTrace();
		}
	}

}
