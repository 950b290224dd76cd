/*
 * Lets the user turn one extracted pointcut of a parsed Java source file into an aspect, and file
 * it under an issue, a jumplet and an aspect name. Public static fields hold the pointcut lists,
 * source files, raw text, AST, config file and wizard, and every instance shares them. Controls
 * are fetched by string keys. Every keyed control reports to modifyText, which updates the
 * current-pointcut fields, switches the visible modifier layer, copies text between layers and
 * refreshes the generated source. Listeners attach only after layout and are detached while combos
 * are refilled in code. harvest packs the visible layer's values into an AdviceDetails.
 */
package com.bralatro.jumpdesktop.ui.wizards.newaspect.pages;

import com.solviza.coreserv.repository.model.ApplicationProfile;
import com.solviza.jump.doc.config.xml.Issue;
import com.solviza.jump.doc.config.xml.Jumplet;
import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.jal.astsrcdom.ProjectHelper;
import com.bralatro.jal.exceptions.AdjustException;
import com.bralatro.jal.model.PointcutDetails;
import com.bralatro.jal.utilimpl.ExtractPointcutRunnable;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.repository.core.exceptions.JumpRepositoryServiceException;
import com.bralatro.jump.repository.core.issues.JumpRepositoryIssuesUtils;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpletCacheManager;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.actions.ExtractPointcutsAction;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects.AspectConstants;
import com.bralatro.jumpdesktop.ui.utils.JALUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.ModifierArgument;
import com.bralatro.jumpdesktop.ui.utils.ValidationUtils;
import com.bralatro.jumpdesktop.ui.views.console.ConsoleLog;
import com.bralatro.jumpdesktop.ui.wizards.newaspect.AdviceDetails;
import com.bralatro.jumpdesktop.ui.wizards.newaspect.AspectOwner;
import com.bralatro.jumpdesktop.ui.wizards.newaspect.NewAspectWizard;
import com.bralatro.jumpdesktop.ui.wizards.newissue.NewIssueWizard;
import com.bralatro.jumpdesktop.ui.wizards.newjumplet.NewJumpletProjectWizard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Implements ModifyListener itself, so every keyed combo and text field registers this page as its
 * listener and all edits funnel into modifyText.
 */
public class NewAspectWizardPage1 extends AbstractJumpProjectWizardPage implements ModifyListener {
	/**
	 * Heights in pixels: the first is the single area of layer 1, the second the shorter areas
	 * used where a layer stacks two or more inputs.
	 */
	private static final int TEXTAREAHEIGHTPX = 112;
	private static final int TEXTAREASQUISHEDHEIGHTPX = 80;
	/**
	 * Layer ids for the modifier panels. Each value is also the suffix appended to
	 * ASPECT_MODIFER_KEY and to its _2, _3 and _4 variants to name that layer's controls, so
	 * curLayerId alone identifies which fields are live. Example: layer 5 owns
	 * pointcutModifierText_25 and pointcutModifierText5.
	 */
	private static final int EMPTY_MODIFIER = 0;
	private static final int A_MODIFIER = 1;
	private static final int F_MODIFIER = 2;
	private static final int PICKONE_MODIFIER = 3;
	private static final int AA_MODIFIER = 4;
	private static final int AF_MODIFIER = 5;
	private static final int FA_MODIFIER = 6;
	private static final int FF_MODIFIER = 7;
	private static final int TRI_MODIFIER = 8;
	private static final int QUAD_MODIFIER = 9;
	private  static final String SELECT_THE_SOURCE_CODE_MODIFICATION = JumpDesktopUIPlugin
	.getResourceString(NewAspectWizardPage1.class, "selectSourceCode.message");

	private  static final String SPECIFY_THE_MODIFIER_SOURCE_CODE = JumpDesktopUIPlugin
	.getResourceString(NewAspectWizardPage1.class, "specifyModifier.message");

	private  static final String SELECT_WHICH_MATCHING_FIELD = JumpDesktopUIPlugin
	.getResourceString(NewAspectWizardPage1.class, "selectMatchingField.message");

	private  static final String SPECIFY_MODIFIER_SOURCE_CODE_BLOCK = JumpDesktopUIPlugin
	.getResourceString(NewAspectWizardPage1.class, "specifyModifierBlock.message");

	private  static final String SELECT_A_MODIFIER_FROM_THE_LIST_OF_SUPPORTED_MODIFIER = JumpDesktopUIPlugin
	.getResourceString(NewAspectWizardPage1.class, "selectModifierFromList.message");

	private  static final String POINTCUT_SOURCE_FOR_COPY_AND_PASTE = JumpDesktopUIPlugin
	.getResourceString(NewAspectWizardPage1.class, "pointcutSource.message");

	private  static final String PICK_THE_POINTCUT_TYPE = JumpDesktopUIPlugin
	.getResourceString(NewAspectWizardPage1.class, "pickPointcutType.message");

	private  static final String POINTCUT = JumpDesktopUIPlugin
	.getResourceString(NewAspectWizardPage1.class, "pointcut.label");

	/**
	 * Key prefix for the argument-position combo; only layer 3 creates one, under this prefix plus
	 * 3.
	 */
	private static final String ASPECT_MODIFIER_ENTITY_LIST_POSITION_NUM = "pointcutModifierEntityListPositionNum";

	private  static final String JUMPLET = JumpDesktopUIPlugin
	.getResourceString(NewAspectWizardPage1.class, "jumplet.label");

	private  static final String SPECIFY_THE_JUMPLET_NAME = JumpDesktopUIPlugin
	.getResourceString(NewAspectWizardPage1.class, "selectJumpletForAspect.message");

	private  static final String SPECIFY_THE_ASPECT = JumpDesktopUIPlugin
	.getResourceString(NewAspectWizardPage1.class, "specifyAspect.message");

	/**
	 * Keys under which the base page registers the controls; they are used both to fetch a control
	 * and, in modifyText, to tell which combo fired.
	 */
	private static final String JUMPLET_NAME_KEY = "JumpletNameKey";

	private static final String ASPECT_NAME_KEY = "aspectNameText";

	private static final String ASPECT_POINTCUT_TYPE_KEY = "pointcutTypeText";

	private static final String ASPECT_ANCHOR_TYPE_KEY = "pointcutAnchorText";

	private static final String SELECTED_CLASS_TYPE_KEY = "selectedClassText";

	private static final String ASPECT_MODIFIER_TYPE_KEY = "pointcutModifierTypeText";

	private static final String ASPECT_MODIFER_KEY = "pointcutModifierText";

	/**
	 * Lock guarding the modifying flag, which stops synchronizeLayerControlData from re-entering
	 * itself while it writes into the text fields.
	 */
	private Object obj = new Object();

	private boolean modifying = false;

	/**
	 * Public and static, so every page instance shares them. The refresh button and the class
	 * combo replace both lists together, and index i of pointcutTypes describes the same pointcut
	 * as index i of pointcutsDetails.
	 */
	public static ArrayList<String> pointcutTypes;
	
	public static List<String> anchorNames;

	public static ArrayList<PointcutDetails> pointcutsDetails;

	/**
	 * Argument metadata for the current modifier type; its size decides which labels
	 * updateModifierControls sets.
	 */
	ArrayList<ModifierArgument> modifiersMeta = null;

	private static ConsoleLog log = new ConsoleLog(NewAspectWizardPage1.class);
	private  Text pclabel = null;
	private  StyledText source = null;
	String pointcutName = null;
	String pointcutType = null;
	String pointcutModifierType = "";
	String pointcutModifier = null;
	/**
	 * Index of the chosen pointcut in the static lists; updateUIOnPointcutChange reads it from the
	 * pointcut-type combo and falls back to 0 when nothing is selected.
	 */
	int curPointcut = 0;
	String curPointcutType = "";
	int curAnchorIndex = 0;
	int curClassIndex = 0;
	String curModifierType = "";
	String curModifier = "";
	/**
	 * Zero-based selection in the argument-position combo, whose items are one-based strings.
	 */
	int curPointcutEntityListPositionSelected = 0;
	private PointcutLayoutManager layerManager = null;
	/**
	 * Id of the visible modifier layer; starts at 1 because generateLayerControls shows the area
	 * layer first.
	 */
	int curLayerId = 0;
	/**
	 * Generated pointcut and modifier descriptions; mDesc is built from pcDesc, so pcDesc must be
	 * refreshed first.
	 */
	private String pcDesc = null;
	private  String mDesc = null;
	/**
	 * Set once the aspect-name combo fires, so an invalid name shows an error only after the user
	 * has touched it.
	 */
	private boolean nameChanged = false;
	/**
	 * Occurrences of the current pointcut as extracted, kept so that choosing the blank anchor can
	 * restore them.
	 */
	private String oldOcc ="";
	private IJumpletCacheManager jumpletCacheManager;
	/**
	 * One aspect-name list per offered jumplet, in the same order as the jumplet combo items, so a
	 * combo index selects the matching list.
	 */
	private ArrayList<ArrayList<String>> availAspects = null;
	private Map<String, Jumplet> jumpletMap = null;
	ArrayList<String> currentJumpletsAspects = new ArrayList<String>();
	/**
	 * Start and length of the source region handed to ExtractPointcutRunnable.
	 */
	private int offset = 0;
	private int range = 0;
	/**
	 * Shared state read by the page: the config XML listing issues and jumplets, the owning
	 * wizard, the text shown in the viewer, its parsed AST, and the candidate source files, whose
	 * order matches the class combo.
	 */
	public static File configFile;
	public static NewAspectWizard wizard;
	public static String rawSrc;
	public static CompilationUnit rootASTNode;
	public static File[] srcFiles;
	/**
	 * Synopsis and id of the selected issue; issueId filters which jumplets are offered and is
	 * checked by issueIdValid.
	 */
	private String synopsis = "";
	private String issueId = "";
	private Shell shell = null;
	private  Label pcDescLabel = null;
	/**
	 * Fully qualified class names derived from srcFiles, at the same indexes as srcFiles.
	 */
	private  ArrayList<String> classes = null;
	private Button saveButton = null;


	public NewAspectWizardPage1(String id, IDialogSettings settings, int textFieldLimit) {
		super(id, settings, textFieldLimit);
	}

	/**
	 * Returns the Java project ProjectHelper holds, or null when it holds none; loadFile hands it
	 * to the parser so bindings resolve against that project.
	 */
	private static IJavaProject getProject() throws AdjustException {
		IJavaProject javaProject = ProjectHelper.getInstance().getProject();
		if (javaProject != null) {
			return javaProject;
		}
		else {
			return null;
		}
	}


	@Override
	protected void setInitialFocus() {
		updateCurrentSourceSelection();
	}


	/**
	 * Parses the given source into a compilation unit that records modifications.
	 * @throws AdjustException 
	 */
	public static ASTNode loadFile(String srcFile, String srcCode) throws AdjustException {
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		parser.setResolveBindings(true);
		parser.setCompilerOptions(JavaCore.getOptions());
		parser.setSource(srcCode.toCharArray());
		parser.setUnitName(srcFile);
		parser.setProject(getProject());
		CompilationUnit rootNode = (CompilationUnit) parser.createAST(null); // create and parse
		// Recording has to be switched on before any node is changed; otherwise later edits to
		// this unit cannot be turned into a text rewrite.
		rootNode.recordModifications();
		return rootNode;
	}


	/**
	 * Lay out the various controls that let the user graphically
	 * create the aspect for the currently selected pointcut.
	 * @param contents
	 */
	@Override
	protected void addWidgets(Composite contents) {
		// Clears any leftover disabled message before the controls are built.
		_disabledMessage = null;
		layoutPointcutWidgets(contents);
	}

	public int getCurPointcut() {
		return curPointcut;
	}

	private Group createGroup(Composite parent, String name) {
		// A width hint of -1 equals SWT.DEFAULT, which leaves the group at its computed width.
		return createGroup(parent, name, -1);
	}
	private Group createGroup(Composite parent, String name, int widthHint) {
		Group group = new Group(parent, 1);
		group.setText(name);
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
		group.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		data.widthHint = widthHint;
		group.setLayout(layout);
		return group;
	}

	/**
	 * Builds the two-column page, with controls on the left and the source preview on the right.
	 * pointcutTypes, pointcutsDetails, srcFiles, rawSrc and wizard must be set beforehand, because
	 * each is dereferenced without a check.
	 */
	private void layoutPointcutWidgets(Composite contents) {
		shell = contents.getShell();
		resetControls();

		// With no earlier choice, falls back to the first extracted pointcut's type and the first
		// modifier type it allows.
		if(curPointcutType == null || curPointcutType.equals("")) 
			curPointcutType = pointcutTypes.get(curPointcut);
		
		String[] modTypes = JALUtils.getModifiers(curPointcutType);
		if(curModifierType == null || curModifierType.equals("")) 
			curModifierType = modTypes[0];
		
		Composite global = new Composite(contents, SWT.NONE);
		GridData data0 = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
		global.setLayoutData(data0);
		GridLayout layout0 = new GridLayout();
		layout0.numColumns = 2;
		layout0.makeColumnsEqualWidth = true;
		layout0.verticalSpacing = 0;
		layout0.horizontalSpacing = 5;
		global.setLayout(layout0);
		
		Composite main = new Composite(global, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
		main.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = false;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 5;
		main.setLayout(layout);
		
		
		Group pointcutGroup = createGroup(main, getResourceString("pointcut.group.label"), 300);
		setWizardLayout(pointcutGroup);
		
		addNamedLabel(pointcutGroup, getResourceString("identifier.label"), 1, pcDesc, "label_key");
		pcDescLabel = addNamedLabel(pointcutGroup, pcDesc, 1, pcDesc, "label_key1", 280);
		
		addNamedLabel(pointcutGroup, getResourceString("pointcutType.label"), 1, PICK_THE_POINTCUT_TYPE, ASPECT_POINTCUT_TYPE_KEY);
		addComboBox(pointcutGroup, null, pointcutTypes, pointcutTypes
				.indexOf(curPointcutType), ASPECT_POINTCUT_TYPE_KEY, false, PICK_THE_POINTCUT_TYPE);

		// The anchor list begins with a blank entry, which means no anchor.
		ArrayList<String> namesList = generateAnchorsList();
		addNamedLabel(pointcutGroup, getResourceString("anchor.label"), 1, 
				getResourceString("selectAnchorForPointcut.label"), ASPECT_ANCHOR_TYPE_KEY);
		addComboBox(pointcutGroup, null, namesList, curAnchorIndex,
				ASPECT_ANCHOR_TYPE_KEY, false, getResourceString("selectAnchorForPointcut.label"));

		addNamedLabel(pointcutGroup, getResourceString("modifierType.label"), 1, SELECT_THE_SOURCE_CODE_MODIFICATION, ASPECT_MODIFIER_TYPE_KEY);

		ArrayList<String> modTpList = genArrayList(modTypes);
		addComboBox(pointcutGroup, null, modTpList, modTpList
				.indexOf(curModifierType), ASPECT_MODIFIER_TYPE_KEY, false, SELECT_A_MODIFIER_FROM_THE_LIST_OF_SUPPORTED_MODIFIER);

		Group layeredSourceGroup = createGroup(main, getResourceString("modifierArguments.group.label"), 300);
		setWizardLayout(layeredSourceGroup);

		// Layer panels are created before modifiersMeta is applied, because updateModifierControls
		// looks up their labels by key.
		generateLayerControls(layeredSourceGroup);

		modifiersMeta = JALUtils.getModifierArgument(curModifierType);
		updateModifierControls(modifiersMeta);
		
		
		Group saveAspectGroup = createGroup(main, getResourceString("save.group.label"), 300);
		setWizardLayout(saveAspectGroup);

		// The save group must exist before the descriptions are built: they read the jumplet and
		// aspect combos it creates, and it also creates pclabel, which is used below.
		generateSaveAspectsGroupUI(saveAspectGroup);

		// pcDesc is computed first, because the modifier description is made unique relative to
		// it.
		pcDesc = updateAutoGeneratedPointcutDescription(this.curPointcut);
		mDesc = updateAutoGeneratedModifierDescription(this.curPointcut, this.curModifierType);
		
		pcDescLabel.setText(pcDesc);
		pcDescLabel.setToolTipText(pcDesc);
	

		Composite preview = new Composite(global, SWT.NONE);
		GridData previewData = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
		preview.setLayoutData(previewData);
		GridLayout layout2 = new GridLayout();
		layout2.numColumns = 1;
		layout2.makeColumnsEqualWidth = false;
		layout2.verticalSpacing = 0;
		layout2.horizontalSpacing = 5;
		preview.setLayout(layout2);
		
		Group ctrlsGroup = createGroup(preview, getResourceString("previewControl.group.label"));
		
		generateJavaSourceViewerControlsGroupUI(ctrlsGroup, true);

		Group textGroup = createGroup(preview, getResourceString("sourceView.group.label"));

		generateJavaSourceViewerGroupUI(textGroup, true);

		// The copy-and-paste field shows the wizard's generated source for the current choices.
		pclabel.setText(this.wizard.generateSource());
		// Listeners are attached last, so populating the controls above does not call modifyText
		// on a half-built page.
		enableModifyListeners();
		updateCurrentSourceSelection();
	}

	private void generateJavaSourceViewerControlsGroupUI(Group ctrlsGroup, boolean hscroll) {

		Composite ctrl = new Composite(ctrlsGroup, SWT.NONE);
		GridData cdata = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
		ctrl.setLayoutData(cdata);
		GridLayout clayout = new GridLayout();
		clayout.numColumns = 3;
		clayout.makeColumnsEqualWidth = false;
		clayout.verticalSpacing = 0;
		clayout.horizontalSpacing = 3;
		ctrl.setLayout(clayout);
		
		addNamedLabel(ctrl, getResourceString("selectedClass.label"), SWT.NONE, 
				getResourceString("selectedClass.label.textLabel"),
				"VISIBLE_CLASS", 80);
		classes = generateClassesList();
		// Picks the class that encloses the current pointcut.
		PointcutDetails curPointcutDetails = NewAspectWizardPage1.pointcutsDetails.get(curPointcut);
		String encClass = curPointcutDetails.getEnclosingClass();
		// strip inner class suffixes until a listed class is found
		while(encClass != null && this.classes.indexOf(encClass) < 0 && encClass.indexOf('$') >= 0) {
			encClass = encClass.substring(0, encClass.lastIndexOf('$'));
		}
		
		// Example: com.p.Outer$In$Deep is cut to com.p.Outer$In, then to com.p.Outer if neither is
		// listed; when nothing matches, index -1 is passed to the combo.
		this.curClassIndex = this.classes.indexOf(encClass);
		addComboBox(ctrl, null, classes, this.curClassIndex,
				SELECTED_CLASS_TYPE_KEY, false, getResourceString("selectClass.combo.label"));
		
		Composite main = new Composite(ctrl, SWT.NONE);
		GridData data = new GridData(SWT.BEGINNING, SWT.FILL, true, true);
		main.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		layout.verticalSpacing = 2;
		layout.horizontalSpacing = 2;
		main.setLayout(layout);
		
		Composite btn = new Composite(main, SWT.NONE);
		GridData btndata = new GridData(SWT.BEGINNING, SWT.FILL, true, true);
		btn.setLayoutData(btndata);
		GridLayout btnlayout = new GridLayout();
		btnlayout.numColumns = 1;
		btnlayout.makeColumnsEqualWidth = false;
		btnlayout.verticalSpacing = 0;
		btnlayout.horizontalSpacing = 3;
		btn.setLayout(btnlayout);
		
		
		final Button dialogBtn = new Button(btn, SWT.PUSH);
		dialogBtn.setText(getResourceString("refresh.button.label"));
		dialogBtn.addSelectionListener(new SelectionListener() {
			/**
			 * Extracts the pointcuts from the current source selection.
			 */
			public void widgetSelected(SelectionEvent e) {
				// The user's text selection in the viewer becomes the region searched for
				// pointcuts; with no selection the region has length 0 at the caret.
				offset = source.getSelection().x;
				range = source.getSelectionCount();
				ExtractPointcutRunnable run = new ExtractPointcutRunnable(rootASTNode, offset, range);
				// Runs the extraction behind a busy cursor; a failure comes back as a resource
				// key, which is looked up among ExtractPointcutsAction's messages.
				BusyIndicator.showWhile(shell.getDisplay(), run);
				if(run.getError() != null) {
					PluginUtils.showError(JumpDesktopUIPlugin.getDefault(), shell, 
							getResourceString("error.title"), 
							JumpDesktopUIPlugin.getResourceString(ExtractPointcutsAction.class, 
									run.getError()));
					return;
				}
				ArrayList<String> newPointcutTypes = run.getPointcutTypes();
				if(newPointcutTypes == null || newPointcutTypes.size() == 0) {
					PluginUtils.showError(JumpDesktopUIPlugin.getDefault(), shell, 
							getResourceString("noValidPointcutsSelected.error.title"), 
							getResourceString("noValidPointcutsSelected.error.message"));
					return;
				}
				// Both static lists are swapped together so they stay index-aligned; then the
				// combo is refilled and everything derived from the current pointcut is refreshed.
				pointcutTypes = newPointcutTypes;
				pointcutsDetails = run.getPointcutsDetails();
				updatePointcutTypesCombo(pointcutTypes);

				updateUIOnPointcutChange();

			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});
		Composite btn2 = new Composite(main, SWT.NONE);
		GridData btndata2 = new GridData(SWT.BEGINNING, SWT.FILL, true, true);
		btn2.setLayoutData(btndata2);
		GridLayout btnlayout2 = new GridLayout();
		btnlayout2.numColumns = 1;
		btnlayout2.makeColumnsEqualWidth = false;
		btnlayout2.verticalSpacing = 0;
		btnlayout2.horizontalSpacing = 3;
		btn2.setLayout(btnlayout2);
		this.saveButton = new Button(btn2, SWT.PUSH);
		saveButton.setText(getResourceString("save.button.label"));
		saveButton.addSelectionListener(new SelectionListener() {
			/**
			 * Saves the aspect and refreshes the generated descriptions.
			 */
			public void widgetSelected(SelectionEvent e) {
				// Saves only on a valid page; afterwards both descriptions are recomputed against
				// the jumplet and aspect, pointcut first, as during layout.
				if(pageValid()) {
					wizard.saveAspect();
					
					pcDesc = updateAutoGeneratedPointcutDescription(curPointcut);
					
					mDesc = updateAutoGeneratedModifierDescription(curPointcut, curModifierType);
					
					pcDescLabel.setText(pcDesc);
					pcDescLabel.setToolTipText(pcDesc);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});


	}

	/**
	 * One entry per source file in srcFiles order, so a class combo index also indexes srcFiles.
	 */
	private ArrayList<String> generateClassesList() {
		ArrayList<String> classes = new ArrayList<String>();
		for (File srcFile : srcFiles) {
			classes.add(toPackage("weaved-src", srcFile.getAbsolutePath()));
		}
		return classes;
	}
	/**
	 * Converts a path under rootSep to a dotted class name. It skips past rootSep and the
	 * separator after it, drops the last five characters (.java) and turns separators into dots.
	 * Example: /w/weaved-src/p/q/Foo.java gives p.q.Foo. The path is expected to contain rootSep.
	 */
	private String toPackage(String rootSep, String absolutePath) {
		return absolutePath.substring(
				absolutePath.indexOf(rootSep) + rootSep.length() + 1, 
				absolutePath.length() - 5).replace(
						File.separatorChar,'.');
	}

	private void generateJavaSourceViewerGroupUI(Group textGroup, boolean hscroll) {

		// The viewer holds rawSrc with a very large character limit.
		source = addJavaStylizedTextField(textGroup, 10240000, false, 1, 
				getResourceString("javaStylizedTextField.label"), -1, 24, true,
				rawSrc);
		source.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});


	}


	/**
	 * First collapses the selection to the pointcut's start, so showSelection scrolls there. Then
	 * it widens the selection from offset to offset plus range, since setSelection takes a start
	 * and an end. Example: offset 120 and range 30 select 120 to 150.
	 */
	private void updateCurrentSourceSelection() {
		PointcutDetails curPointcutDetails = NewAspectWizardPage1.pointcutsDetails.get(curPointcut);
		int startOfSel = curPointcutDetails.getOffset();
		source.setSelection(curPointcutDetails.getOffset(), startOfSel);
		source.showSelection();
		int localRange = curPointcutDetails.getOffset() + curPointcutDetails.getRange();
		source.setSelection(curPointcutDetails.getOffset(), localRange);
	}


	/**
	 * Returns a blank entry followed by the current pointcut's anchor names, in the key order of
	 * the map (unspecified for a HashMap), and saves the pointcut's original occurrences in
	 * oldOcc. On any exception the list built so far is returned, possibly empty.
	 */
	private ArrayList<String> generateAnchorsList() {
		ArrayList<String> namesList = new ArrayList<String>();
		try {
			PointcutDetails curPointcutDetails = pointcutsDetails.get(curPointcut);
			oldOcc = curPointcutDetails.getOccurrences();
			Object[] names = null;
			HashMap<String,String> mp = curPointcutDetails.getAnchorNames();
			if(mp != null)
				names = mp.keySet().toArray();
			namesList.add("");
			if(names != null) {
				for (Object name : names) {
					namesList.add((String)name);
				}
				return namesList;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			log.error("Error generating names list.", e);
		}

		return namesList;
	}
	/**
	 * Builds a unique description for the selected pointcut.
	 * @param pcIdx
	 * @return
	 */
	private String updateAutoGeneratedPointcutDescription(
			int pcIdx) {
		// An index past the end of pointcutTypes leaves the type blank instead of failing.
		String pcType = "";
		if(pcIdx <= NewAspectWizardPage1.pointcutTypes.size() -1)
			pcType = NewAspectWizardPage1.pointcutTypes.get(pcIdx);
		String varName = AspectConstants.generatePointcutSummary(pcType, pointcutsDetails.get(pcIdx));
		// Without a jumplet combo, a selected jumplet name, a matching jumplet or an aspect combo,
		// no uniqueness lookup is possible, and the summary just gets the suffix (1).
		if(this.getComboControl(JUMPLET_NAME_KEY) == null) 
			return varName + " (1)";
		String jName = this.getComboControl(JUMPLET_NAME_KEY).getText();
		if(jName == null || jName.equals("")) 
			return varName + " (1)";
		Jumplet jumplet = this.jumpletMap.get(jName);
		if(jumplet == null) 
			return varName + " (1)";
		if(this.getComboControl(ASPECT_NAME_KEY) == null) 
			return varName + " (1)";
		String aName = this.getComboControl(ASPECT_NAME_KEY).getText();
		// Otherwise the jumplet's id, revision and name, together with the aspect name, let
		// JALUtils choose a unique variant of the summary.
		return JALUtils.findUniquePointcut(
				shell, jumplet.getId(), jumplet.getRevision(), jumplet.getName(), 
				aName, varName);

	}

	/**
	 * Builds a unique description for the modifier of the selected pointcut.
	 * @param pcIdx
	 * @return
	 */
	private String updateAutoGeneratedModifierDescription(
			int pcIdx, String modifierType) {
		String pcType = "";
		if(pcIdx <= NewAspectWizardPage1.pointcutTypes.size() -1)
			pcType = NewAspectWizardPage1.pointcutTypes.get(pcIdx);
		// Prefixes the modifier type to the pointcut variable; for example, type stub with a
		// variable v gives "stub: v". The fallbacks below mirror the pointcut description.
		String varName = modifierType + ": " +AspectConstants.lookupPointcutVariable(pcType);
		if(this.getComboControl(JUMPLET_NAME_KEY) == null) 
			return varName + " (1)";
		String jName = this.getComboControl(JUMPLET_NAME_KEY).getText();
		if(jName == null || jName.equals("")) 
			return varName + " (1)";
		Jumplet jumplet = this.jumpletMap.get(jName);
		if(jumplet == null) 
			return varName + " (1)";
		if(this.getComboControl(ASPECT_NAME_KEY) == null) 
			return varName + " (1)";
		String aName = this.getComboControl(ASPECT_NAME_KEY).getText();
		// pcDesc is passed so the modifier name is unique under that pointcut; it must already be
		// current.
		return JALUtils.findUniqueModifier(
				shell, jumplet.getId(), jumplet.getRevision(), jumplet.getName(), 
				aName, pcDesc, varName);

	}

	/**
	 * @param pointcutGroup
	 */
	private void addExportablePointcut(Composite pointcutGroup) {
		// Adds a label, a read-only source field and a copy button; pclabel is created here and
		// rewritten on every change.
		Label label = addNamedLabel(pointcutGroup, POINTCUT, SWT.NONE,
				POINTCUT_SOURCE_FOR_COPY_AND_PASTE, POINTCUT);
		GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gd.verticalIndent = 3;
		label.setLayoutData(gd);
		Composite main = new Composite(pointcutGroup, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.grabExcessHorizontalSpace = true;
		main.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 2;
		layout.horizontalSpacing = 2;
		main.setLayout(layout);
		pclabel = addReadOnlyTextField(main, 1024, false, 4,
				POINTCUT_SOURCE_FOR_COPY_AND_PASTE);
		final Button dialogBtn = new Button(main, SWT.PUSH);
		dialogBtn.setText(getResourceString("copy.button.label"));
		dialogBtn.setToolTipText(getResourceString("copy.button.tooltip"));
		dialogBtn.addSelectionListener(new SelectionListener() {
			/**
			 * Copies the pointcut source to the clipboard.
			 */
			public void widgetSelected(SelectionEvent e) {
				// A fresh clipboard for each click, disposed right after the text is placed on it,
				// since an SWT Clipboard holds native resources.
				Clipboard clipboard = new Clipboard(null);
				String textData = pclabel.getText();
				TextTransfer textTransfer = TextTransfer.getInstance();
				clipboard.setContents(new Object[] { textData },
						new Transfer[] { textTransfer });
				clipboard.dispose();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * Add modify listeners.
	 */
	private void enableModifyListeners() {
		addComboBoxModifyListener(ASPECT_POINTCUT_TYPE_KEY);
		addComboBoxModifyListener(ASPECT_ANCHOR_TYPE_KEY);
		addComboBoxModifyListener(ASPECT_MODIFIER_TYPE_KEY);
		addComboBoxModifyListener(NewAspectWizardPage1.SELECTED_CLASS_TYPE_KEY);
		addComboBoxModifyListener(ASPECT_NAME_KEY);
		addComboBoxModifyListener(NewAspectWizardPage1.ISSUE_NAME_KEY);
		addComboBoxModifyListener(NewAspectWizardPage1.JUMPLET_NAME_KEY);

		addTextControlModifyListener(ASPECT_MODIFER_KEY + 1);
		addTextControlModifyListener(ASPECT_MODIFER_KEY + 2);

		addComboBoxModifyListener(ASPECT_MODIFIER_ENTITY_LIST_POSITION_NUM + 3);
		addTextControlModifyListener(ASPECT_MODIFER_KEY + 3);

		addTextControlModifyListener(ASPECT_MODIFER_KEY + "_2" + 4);
		addTextControlModifyListener(ASPECT_MODIFER_KEY + 4);

		addTextControlModifyListener(ASPECT_MODIFER_KEY + "_2" + 5);
		addTextControlModifyListener(ASPECT_MODIFER_KEY + 5);

		addTextControlModifyListener(ASPECT_MODIFER_KEY + "_2" + 6);
		addTextControlModifyListener(ASPECT_MODIFER_KEY + 6);

		addTextControlModifyListener(ASPECT_MODIFER_KEY + "_2" + 7);
		addTextControlModifyListener(ASPECT_MODIFER_KEY + 7);

		addTextControlModifyListener(ASPECT_MODIFER_KEY + "_2" + 8);
		addTextControlModifyListener(ASPECT_MODIFER_KEY + "_3" + 8);
		addTextControlModifyListener(ASPECT_MODIFER_KEY + 8);

		addTextControlModifyListener(ASPECT_MODIFER_KEY + "_2" + 9);
		addTextControlModifyListener(ASPECT_MODIFER_KEY + "_3" + 9);
		addTextControlModifyListener(ASPECT_MODIFER_KEY + "_4" + 9);
		addTextControlModifyListener(ASPECT_MODIFER_KEY + 9);

		// The line styler is attached and detached together with the modify listeners.
		if (source != null && this.lineStyler != null)
			source.addLineStyleListener(lineStyler);
	}

	/**
	 * Remove now bad modify listeners.
	 */
	private void disableModifyListeners() {
		this.getComboControl(ASPECT_POINTCUT_TYPE_KEY).removeModifyListener(
				this);
		this.getComboControl(ASPECT_ANCHOR_TYPE_KEY).removeModifyListener(this);
		this.getComboControl(ASPECT_MODIFIER_TYPE_KEY).removeModifyListener(
				this);
		this.getComboControl(NewAspectWizardPage1.SELECTED_CLASS_TYPE_KEY).removeModifyListener(
				this);
		this.getComboControl(ASPECT_NAME_KEY).removeModifyListener(this);
		this.getComboControl(NewAspectWizardPage1.JUMPLET_NAME_KEY).removeModifyListener(this);
		this.getComboControl(NewAspectWizardPage1.ISSUE_NAME_KEY).removeModifyListener(this);

		this.getTextControl(ASPECT_MODIFER_KEY + 1).removeModifyListener(this);
		this.getTextControl(ASPECT_MODIFER_KEY + 2).removeModifyListener(this);
		this.getComboControl(ASPECT_MODIFIER_ENTITY_LIST_POSITION_NUM + 3)
		.removeModifyListener(this);

		this.getTextControl(ASPECT_MODIFER_KEY + 3)
		.removeModifyListener(this);

		this.getTextControl(ASPECT_MODIFER_KEY + "_2" + 4).removeModifyListener(
				this);
		this.getTextControl(ASPECT_MODIFER_KEY + 4)
		.removeModifyListener(this);

		this.getTextControl(ASPECT_MODIFER_KEY + "_2" + 5).removeModifyListener(
				this);
		this.getTextControl(ASPECT_MODIFER_KEY + 5).removeModifyListener(this);

		this.getTextControl(ASPECT_MODIFER_KEY + "_2" + 6).removeModifyListener(
				this);
		this.getTextControl(ASPECT_MODIFER_KEY + 6).removeModifyListener(this);

		this.getTextControl(ASPECT_MODIFER_KEY + "_2" + 7).removeModifyListener(
				this);
		this.getTextControl(ASPECT_MODIFER_KEY + 7).removeModifyListener(this);

		this.getTextControl(ASPECT_MODIFER_KEY + "_2" + 8).removeModifyListener(
				this);
		this.getTextControl(ASPECT_MODIFER_KEY + "_3" + 8).removeModifyListener(
				this);
		this.getTextControl(ASPECT_MODIFER_KEY + 8).removeModifyListener(this);

		this.getTextControl(ASPECT_MODIFER_KEY + "_2" + 9).removeModifyListener(
				this);
		this.getTextControl(ASPECT_MODIFER_KEY + "_3" + 9).removeModifyListener(
				this);
		this.getTextControl(ASPECT_MODIFER_KEY + "_4" + 9).removeModifyListener(
				this);
		this.getTextControl(ASPECT_MODIFER_KEY + 9).removeModifyListener(this);

		if (source != null && this.lineStyler != null)
			source.removeLineStyleListener(lineStyler);
	}

	/**
	 * Key of the issue combo created by generateIssuesUI.
	 */
	private static final String ISSUE_NAME_KEY = "IssueNameKey";

	/**
	 * Creates one stacked panel per layer id in PointcutLayoutManager. The addLayer calls follow
	 * ids 0 to 9, and each panel names its controls with its id as the suffix. The label strings
	 * given here are only initial texts; updateModifierControls replaces them with argument labels
	 * for the layers it covers.
	 */
	private void generateLayerControls(Composite contents) {
		GridData gd = null;
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = -1;
		gd.heightHint = 140;
		gd.horizontalSpan = 2;
		Composite comp = new Composite(contents, SWT.NONE);
		comp.setLayoutData(gd);
		this.layerManager = new PointcutLayoutManager(comp);

		generateEmptyModifierControl(layerManager.addLayer("emptyModifier"));
		generateAreaModifierControl(layerManager.addLayer("areaModifier"),
				new String[] { "Source code:123456" });
		generateFieldModifierControl(layerManager.addLayer("fieldModifier"),
				new String[] { "Source code:1234567890" });
		generatePickOneControl(layerManager.addLayer("pickOneModifier"),
				new String[] { "Arg Num:1234567234", "Source code:123456" });
		generateAreaAreaModifierControl(layerManager.addLayer("areaAreaModifier"),
				new String[] { "Mod 11234567890234", "Mod 11234567890234" });
		generateAreaFieldModifierControl(layerManager.addLayer("areaFieldModifier"),
				new String[] { "Mod 11234567890234", "Mod 11234567890234" });
		generateFieldAreaModifierControl(layerManager.addLayer("fieldAreaModifier"),
				new String[] { "Mod 11234567890234", "Mod 11234567890234" });
		generateFieldFieldModifierControl(layerManager.addLayer("fieldFieldModifier"),
				new String[] { "Mod 11234567890234", "Mod 11234567890234" });
		generateTriModifierControl(layerManager.addLayer("triModifier"),
				new String[] { "Old case expr:1234", "New case expr:1234",
		"New case body:1234" });

		generateQuadModifierControl(layerManager.addLayer("quadModifier"),
				new String[] { "Old name:123456786",
				"Old class:12345678", "New name:123456789", "New class12345678" });

		// Shows the area layer first and sets curLayerId to match, so the id and the visible panel
		// agree.
		layerManager.showLayer("areaModifier");
		this.curLayerId = 1;

	}

	/**
	 * Layer 0 has no inputs: synchronizeLayerControlData returns early for it, and harvest finds
	 * no controls under suffix 0.
	 */
	private void generateEmptyModifierControl(Composite contents) {

	}

	private void generateAreaModifierControl(Composite contents, String[] labels) {
		// Each input starts with curModifier, so all layers show the same text when created.
		Text curText = addTextArea(contents, ASPECT_MODIFER_KEY + 1, labels[0],
				TEXTAREAHEIGHTPX, SPECIFY_MODIFIER_SOURCE_CODE_BLOCK);
		curText.setText(curModifier);
	}

	private void generateFieldModifierControl(Composite contents,
			String[] labels) {
		Text curText = addTextField(contents, ASPECT_MODIFER_KEY + 2,
				labels[0], false, SPECIFY_THE_MODIFIER_SOURCE_CODE);
		curText.setText(curModifier);
	}

	/**
	 * The argument-position combo starts empty; updateCurPointcutEntityListCombo fills it when an
	 * argument, parameter or expression modifier is chosen.
	 */
	private void generatePickOneControl(Composite contents, String[] labels) {
		addNamedLabel(contents, labels[0], SWT.NONE, SELECT_WHICH_MATCHING_FIELD, ASPECT_MODIFIER_ENTITY_LIST_POSITION_NUM
				+ 3);
		addComboBox(contents, null, new ArrayList<String>(),
				this.curPointcutEntityListPositionSelected, ASPECT_MODIFIER_ENTITY_LIST_POSITION_NUM + 3, false, SELECT_WHICH_MATCHING_FIELD);
		Text curText = addTextArea(contents, ASPECT_MODIFER_KEY + 3, labels[1],
				TEXTAREASQUISHEDHEIGHTPX, SPECIFY_THE_MODIFIER_SOURCE_CODE);
		curText.setText(curModifier);

	}

	/**
	 * Two-input layers name the first field with _2 plus the id and the second with the plain key
	 * plus the id; synchronizeLayerControlData and harvest rely on that scheme.
	 */
	private void generateAreaAreaModifierControl(Composite contents,
			String[] labels) {

		Text curText = addTextArea(contents,
				ASPECT_MODIFER_KEY + "_2" + AA_MODIFIER, labels[0],
				TEXTAREASQUISHEDHEIGHTPX, SPECIFY_THE_MODIFIER_SOURCE_CODE);
		curText.setText(curModifier);
		curText = addTextArea(contents, ASPECT_MODIFER_KEY + 4, labels[1],
				TEXTAREASQUISHEDHEIGHTPX, SPECIFY_THE_MODIFIER_SOURCE_CODE);
		curText.setText(curModifier);
	}

	private void generateAreaFieldModifierControl(Composite contents,
			String[] labels) {
		Text curText = addTextField(contents,
				ASPECT_MODIFER_KEY + "_2" + AF_MODIFIER, labels[0],
				false, SPECIFY_THE_MODIFIER_SOURCE_CODE);
		curText.setText(curModifier);
		curText = addTextArea(contents, ASPECT_MODIFER_KEY + 5, labels[1],
				TEXTAREASQUISHEDHEIGHTPX, SPECIFY_THE_MODIFIER_SOURCE_CODE);
		curText.setText(curModifier);
	}

	private void generateFieldAreaModifierControl(Composite contents,
			String[] labels) {
		Text curText = addTextField(contents,
				ASPECT_MODIFER_KEY + "_2" + FA_MODIFIER, labels[0],
				false, SPECIFY_THE_MODIFIER_SOURCE_CODE);
		curText.setText(curModifier);
		curText = addTextArea(contents, ASPECT_MODIFER_KEY + 6, labels[1],
				TEXTAREASQUISHEDHEIGHTPX, SPECIFY_THE_MODIFIER_SOURCE_CODE);
		curText.setText(curModifier);
	}

	private void generateFieldFieldModifierControl(Composite contents,
			String[] labels) {
		Text curText = addTextField(contents,
				ASPECT_MODIFER_KEY + "_2" + FF_MODIFIER, labels[0],
				false, SPECIFY_THE_MODIFIER_SOURCE_CODE);
		curText.setText(curModifier);
		curText = addTextField(contents, ASPECT_MODIFER_KEY + 7, labels[1],
				false, SPECIFY_THE_MODIFIER_SOURCE_CODE);
		curText.setText(curModifier);
	}

	/**
	 * Three inputs: _2 and _3 fields plus a 55-pixel area under the plain key.
	 */
	private void generateTriModifierControl(Composite contents, String[] labels) {
		Text curText = addTextField(contents,
				ASPECT_MODIFER_KEY + "_2" + TRI_MODIFIER, labels[0],
				false, SPECIFY_THE_MODIFIER_SOURCE_CODE);
		curText.setText(curModifier);
		curText = addTextField(contents, ASPECT_MODIFER_KEY + "_3" + TRI_MODIFIER,
				labels[1], false, SPECIFY_THE_MODIFIER_SOURCE_CODE);
		curText.setText(curModifier);
		curText = addTextArea(contents, ASPECT_MODIFER_KEY + 8, labels[2],
				55, SPECIFY_THE_MODIFIER_SOURCE_CODE);
		curText.setText(curModifier);

	}

	/**
	 * Four single-line inputs, under _2, _3, _4 and the plain key.
	 */
	private void generateQuadModifierControl(Composite contents, String[] labels) {
		Text curText = addTextField(contents,
				ASPECT_MODIFER_KEY + "_2" + QUAD_MODIFIER, labels[0],
				false, SPECIFY_THE_MODIFIER_SOURCE_CODE);
		curText.setText(curModifier);
		curText = addTextField(contents, ASPECT_MODIFER_KEY + "_3"
				+ QUAD_MODIFIER, labels[1], false, SPECIFY_THE_MODIFIER_SOURCE_CODE);
		curText.setText(curModifier);
		curText = addTextField(contents, ASPECT_MODIFER_KEY + "_4"
				+ QUAD_MODIFIER, labels[2], false, SPECIFY_THE_MODIFIER_SOURCE_CODE);
		curText.setText(curModifier);
		curText = addTextField(contents, ASPECT_MODIFER_KEY + 9, labels[3],
				false, SPECIFY_THE_MODIFIER_SOURCE_CODE);
		curText.setText(curModifier);
	}

	/**
	 * Convenience method to convert an array of Strings into
	 * and ArrayList of Strings.
	 * @param modTypes
	 * @return
	 */
	private ArrayList<String> genArrayList(String[] modTypes) {
		ArrayList<String> modTpList = new ArrayList<String>();
		// A null array yields an empty list.
		if (modTypes != null) {
			for (int i = 0; i < modTypes.length; i++) {
				modTpList.add(modTypes[i]);
			}
			return modTpList;
		}
		return modTpList;
	}

	/**
	 * Two columns filling the width; this replaces the layout data createGroup set on the group.
	 */
	private void setWizardLayout(Composite contents) {
		GridLayout layout = new GridLayout(2, false);
		layout.numColumns = 2;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 5;
		contents.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		contents.setLayoutData(data);
	}

	@Override
	public boolean canFinish() {
		// Finish is enabled exactly when the page validates.
		return pageValid();
	}

	@Override
	public boolean pageValid() {

		if (!issueIdValid())
			return false;
		if (!jumpletNameValid())
			return false;
		if (!this.aspectNameValid())
			return false;
		if (!pointcutTypeValid())
			return false;
		if (!descValid())
			return false;
		if (!modifierTypeValid())
			return false;
		if (!this.mDescValid())
			return false;
		return true;
	}

	private boolean aspectNameValid() {
		// A name that is not an identifier always fails, but the warning appears only after the
		// user has changed the aspect combo; before that the error is cleared.
		boolean isValidCheck = ValidationUtils.isIdentifier(this.getComboControl(this.ASPECT_NAME_KEY).getText());
		if(isValidCheck == false) {
			if(nameChanged == true)
				_disabledMessage = getResourceString("invalidAspectId.warning.message");
			else
				_disabledMessage = null;
			setErrorMessage(_disabledMessage);
		}
		else {
			_disabledMessage = null;
			setErrorMessage(null);
		}
		return isValidCheck;
	}

	private boolean jumpletNameValid() {
		// A missing combo counts as valid; otherwise its text must not be empty.
		boolean isValidCheck = this.getComboControl(NewAspectWizardPage1.JUMPLET_NAME_KEY) == null || 
		(ValidationUtils.isEmpty(this.getComboControl(NewAspectWizardPage1.JUMPLET_NAME_KEY).getText()) == false);
		if(isValidCheck == false) {
			_disabledMessage = getResourceString("invalidJumplet.warning.message");
			setErrorMessage(_disabledMessage);
		}
		else {
			_disabledMessage = null;
			setErrorMessage(null);
		}
		return isValidCheck;
	}

	private boolean issueIdValid() {
		boolean isValidCheck = this.issueId != null && this.issueId != "";
		if(isValidCheck == false) {
			_disabledMessage = getResourceString("invalidIssue.warning.message");
			setErrorMessage(_disabledMessage);
		}
		else {
			_disabledMessage = null;
			setErrorMessage(null);
		}
		return isValidCheck;
	}

	private boolean pointcutTypeValid() {
		// Same rule as the jumplet check: an absent combo passes, and a present one needs
		// non-empty text.
		boolean isValidCheck = this.getComboControl(this.ASPECT_POINTCUT_TYPE_KEY) == null || 
		(ValidationUtils.isEmpty(this.getComboControl(this.ASPECT_POINTCUT_TYPE_KEY).getText()) == false);
		if(isValidCheck == false) {
			_disabledMessage = getResourceString("noValidPointcut.warning.message");
			setErrorMessage(_disabledMessage);
		}
		else {
			_disabledMessage = null;
			setErrorMessage(null);
		}
		return isValidCheck;
	}

	private boolean modifierTypeValid() {
		boolean isValidCheck = this.getComboControl(this.ASPECT_MODIFIER_TYPE_KEY) == null || 
		(ValidationUtils.isEmpty(this.getComboControl(this.ASPECT_MODIFIER_TYPE_KEY).getText()) == false);
		if(isValidCheck == false) {
			_disabledMessage = getResourceString("noValidPointcutSourceModifier.warning.message");
			setErrorMessage(_disabledMessage);
		}
		else {
			_disabledMessage = null;
			setErrorMessage(null);
		}
		return isValidCheck;

	}

	private boolean modifierValid() {
		if(this.curLayerId == AA_MODIFIER) 
			return true;
		boolean isValidCheck = this.getTextControl(this.ASPECT_MODIFER_KEY + this.curLayerId) == null || 
		(ValidationUtils.isEmpty(this.getTextControl(this.ASPECT_MODIFER_KEY + this.curLayerId).getText()) == false);
		if(isValidCheck == false) {
			_disabledMessage = getResourceString("noValidPointcutSourceModifierData.warning.message");
			setErrorMessage(_disabledMessage);
		}
		else {
			_disabledMessage = null;
			setErrorMessage(null);
		}
		return isValidCheck;

	}

	private boolean descValid() {
		return true;
	}

	private boolean mDescValid() {
		return true;
	}

	@Override
	public boolean canFlipToNextPage() {
		// Returns false, so Next stays disabled; the work is saved or finished from this page.
		return false;
	}

	@Override
	public Object harvest() {
		AdviceDetails ret = new AdviceDetails();
		ret.setPointcutIndex(this.curPointcut);
		ret.setPointcutType(this.getComboControl(ASPECT_POINTCUT_TYPE_KEY).getText());
		ret.setModifierType(this.getComboControl(ASPECT_MODIFIER_TYPE_KEY).getText());
		if(getTextControl(ASPECT_MODIFER_KEY+this.curLayerId) != null) 
			ret.setModifier(this.getTextControl(ASPECT_MODIFER_KEY + this.curLayerId).getText());
		// The position combo holds one-based strings, so its text parses straight to the argument
		// number, such as "2"; blank text sets nothing.
		if(getComboControl(ASPECT_MODIFIER_ENTITY_LIST_POSITION_NUM+this.curLayerId) != null &&
				getComboControl(ASPECT_MODIFIER_ENTITY_LIST_POSITION_NUM +this.curLayerId).getText() != null && 
				!getComboControl(ASPECT_MODIFIER_ENTITY_LIST_POSITION_NUM +this.curLayerId).getText().equals("")) 
			ret.setModifierArgNum(Integer.parseInt(this.getComboControl(ASPECT_MODIFIER_ENTITY_LIST_POSITION_NUM + this.curLayerId).getText()));
		if(getTextControl(ASPECT_MODIFER_KEY + "_2" + this.curLayerId) != null) 
			ret.setModifier1(this.getTextControl(ASPECT_MODIFER_KEY + "_2" + this.curLayerId).getText());
		if(getTextControl(ASPECT_MODIFER_KEY + "_3" + this.curLayerId) != null) 
			ret.setModifier2(this.getTextControl(ASPECT_MODIFER_KEY + "_3" + this.curLayerId).getText());
		if(getTextControl(ASPECT_MODIFER_KEY + "_4" + this.curLayerId) != null) 
			ret.setModifier3(this.getTextControl(ASPECT_MODIFER_KEY + "_4" + this.curLayerId).getText());
		ret.setPointcutDesc(pcDesc);
		ret.setAnchorName(this.getComboControl(ASPECT_ANCHOR_TYPE_KEY).getText());
		ret.setModifierDesc(this.mDesc);
		// The jumplet is looked up by the combo's display text; with no match the aspect owner
		// stays null.
		Jumplet jumplet = this.jumpletMap.get(this.getComboControl(JUMPLET_NAME_KEY).getText());
		if(jumplet == null) 
			ret.setAspectOwner(null);
		else {
			AspectOwner aspectOwner = new AspectOwner(this.issueId, jumplet.getId(), jumplet.getRevision(), 
					jumplet.getName(), this.getComboControl(ASPECT_NAME_KEY).getText());
			ret.setAspectOwner(aspectOwner);
		}
		
		return ret;
	}

	@Override
	public Object getPage(String pageNum) {
		// Returns this page for any page number.
		return this;
	}

	@Override
	protected void addTextControlModifyListener(
			String id) {
		// Registers this page on the text control with the given key.
		this.addTextControlModifyListener(getTextControl(id));
	}

	@Override
	protected void addTextControlModifyListener(
			Text text) {
		text.addModifyListener(this);
	}

	@Override
	protected void addComboBoxModifyListener(String id) {
		// Registers this page on the combo with the given key.
		this.addComboBoxModifyListener(getComboControl(id));
	}

	@Override
	protected void addComboBoxModifyListener(
			Combo combo) {
		combo.addModifyListener(this);
	}

	@Override
	public void setPageComplete(boolean complete) {
		super.setPageComplete(complete);
		// The save button follows page completion, so saving is possible only on a valid page.
		if(this.saveButton != null) { 
			if (complete) 
				this.saveButton.setEnabled(true);
			else 
				this.saveButton.setEnabled(false);
		}
	}

	@Override
	public void modifyText(ModifyEvent e) {
		try {
			if(e.getSource() instanceof Text) {
				Text text = (Text)e.getSource();
				// synchronizeLayerControlData rewrites the fields' text, which can move the caret,
				// so its position is saved and restored.
				int caretPos = text.getCaretPosition();
				synchronizeLayerControlData();
				text.setSelection(caretPos);
				pclabel.setText(this.wizard.generateSource());	
				
			}
			else if(e.getSource() instanceof Combo) {
				Combo combo = (Combo)e.getSource();

				if( getControlKey(combo).equals(ASPECT_POINTCUT_TYPE_KEY)) {
					updateUIOnPointcutChange();
				}
				else if( getControlKey(combo).equals(SELECTED_CLASS_TYPE_KEY)) {
					Combo selectedClassCombo = this.getComboControl(SELECTED_CLASS_TYPE_KEY);
					int idx = selectedClassCombo.getSelectionIndex();
					// The class combo index maps straight onto srcFiles, because
					// generateClassesList built the items in that order.
					File src = NewAspectWizardPage1.srcFiles[idx];
					rawSrc = readFile(src);
					try {
						rootASTNode = (CompilationUnit) NewAspectWizardPage1.loadFile(src.getAbsolutePath(), 
								readFile(src));
						TypeDeclaration td = (TypeDeclaration)rootASTNode.types().get(0);
						// The region searched for pointcuts is the full extent of the file's first
						// top-level type.
						this.offset = td.getStartPosition();
						this.range = td.getLength();
					} catch (AdjustException e1) {
						e1.printStackTrace();
						log.debug("Error reseting after class change. " + e.toString());
					}
					// The styler is reset to the new text before the viewer receives it.
					jTextViewer.resetLineStyler(rawSrc);
					source.setText(rawSrc);
					source.redraw();
					
					ExtractPointcutRunnable run = new ExtractPointcutRunnable(rootASTNode, offset, range);
					BusyIndicator.showWhile(shell.getDisplay(), run);
					if(run.getError() != null) {
						PluginUtils.showError(JumpDesktopUIPlugin.getDefault(), shell, 
								getResourceString("error.title"), 
								JumpDesktopUIPlugin.getResourceString(ExtractPointcutsAction.class, 
										run.getError()));
						return;
					}
					ArrayList<String> newPointcutTypes = run.getPointcutTypes();
					if(newPointcutTypes == null || newPointcutTypes.size() == 0) {
						PluginUtils.showError(JumpDesktopUIPlugin.getDefault(), shell, 
								getResourceString("error.title"), 
								getResourceString("noValidPointcutsSelected.error.message"));
						return;
					}
					// A new class restarts at the first pointcut and its first allowed modifier
					// type.
					pointcutTypes = newPointcutTypes;
					this.curPointcut = 0;
					this.curPointcutType = NewAspectWizardPage1.pointcutTypes.get(this.curPointcut);
					String[] modTypes = JALUtils.getModifiers(this.curPointcutType);
					this.curModifierType = modTypes[0];
					this.modifiersMeta = JALUtils.getModifierArgument(this.curModifierType);
					NewAspectWizardPage1.pointcutsDetails = run.getPointcutsDetails();
					PointcutDetails curPointcutDetails = NewAspectWizardPage1.pointcutsDetails.get(curPointcut);
					curClassIndex = this.classes.indexOf(curPointcutDetails.getEnclosingClass());
					updatePointcutTypesCombo(pointcutTypes);
					updateUIOnPointcutChange();
					
				}
				else if(getControlKey(combo).equals(ASPECT_ANCHOR_TYPE_KEY)) {
					Combo anchorNamesCombo = this.getComboControl(ASPECT_ANCHOR_TYPE_KEY);
					PointcutDetails curPointcutDetails = NewAspectWizardPage1.pointcutsDetails.get(curPointcut);
					int anchorNameIdx = anchorNamesCombo.getSelectionIndex();
					// Index 0 is the blank entry and -1 means no selection; both restore the
					// extracted occurrences. Any other entry replaces them with that anchor's
					// value from the map.
					if(anchorNameIdx <= 0)
						curPointcutDetails.setOccurrences(oldOcc);
					else {
						String aname = anchorNamesCombo.getItem(anchorNameIdx);
						HashMap<String, String> anames = curPointcutDetails.getAnchorNames();
						curPointcutDetails.setOccurrences(anames.get(aname));
					}
					
					updateUIOnAnchorChange();
				}
				else if( getControlKey(combo).equals(ASPECT_MODIFIER_TYPE_KEY)) {
					// Maps the modifier type to a layer. Argument, parameter and expression
					// modifiers use layer 3 and fill its position combo with one-based numbers.
					// Named types get fixed layers, and any other type is laid out from its
					// argument metadata.
					String curModType = this.getComboControl(ASPECT_MODIFIER_TYPE_KEY).getText();
					// Update layerId here
					if (curModType.equals("modifyArgument")
							|| curModType
							.equals("incrementArgument")
							|| curModType
							.equals("decrementArgument")) {
						layerManager.showLayer("pickOneModifier");
						this.curLayerId = 3;
						PointcutDetails curPointcutDetails = NewAspectWizardPage1.pointcutsDetails.get(curPointcut);
						ArrayList<String> argsDetails = curPointcutDetails.getArgsDetails();
						// Example: three args give items 1, 2 and 3; the array is filled by
						// updateCurPointcutEntityListCombo.
						String[] argsList = new String[argsDetails.size()];
						int numEntitiys = argsDetails.size();
						updateCurPointcutEntityListCombo(argsList, numEntitiys);
					} else if (curModType
							.equals("modifyParameter")) {
						layerManager.showLayer("pickOneModifier");
						this.curLayerId = 3;
						PointcutDetails curPointcutDetails = NewAspectWizardPage1.pointcutsDetails.get(curPointcut);
						ArrayList<String> paramDetails = curPointcutDetails.getParamDetails();
						String[] paramList = new String[paramDetails.size()];
						int numParams = paramDetails.size();
						updateCurPointcutEntityListCombo(paramList, numParams);
					} else if (curModType
							.equals("replaceExpr")) {
						layerManager.showLayer("pickOneModifier");
						this.curLayerId = 3;
						// For replaceExpr, the number of choices comes from the pointcut's entity
						// list position value.
						Integer numExpr = NewAspectWizardPage1.pointcutsDetails.get(curPointcut).getPointcutEntityListPosition();
						String[] expr = new String[numExpr];
						updateCurPointcutEntityListCombo(expr, numExpr);
					} else if (curModType
							.equals("addCase")
							|| curModType
							.equals("addCatch")) {
						layerManager.showLayer("triModifier");
						this.curLayerId = 8;
					} else if (curModType
							.equals("unsetSynchronized")
							|| curModType
							.equals("setSynchronized")
							|| curModType
							.equals("clearInterfaces")
							|| curModType
							.equals("stub")
							|| curModType
							.equals("setPublic")
							|| curModType
							.equals("setPublic")) {
						layerManager.showLayer("emptyModifier");
						this.curLayerId = 0;
					} else if (curModType
							.equals("replaceStatic")
							|| curModType
							.equals("replaceMethodCall")
					) {
						layerManager.showLayer("quadModifier");
						this.curLayerId = 9;
					} else {
						// Layer from metadata: no args gives the empty layer; one arg gives area
						// for control type 0 or field for 1; two args choose among layers 4 to 7
						// by both control types, e.g. field then area gives 6; three args give tri
						// and four give quad; more use the area layer. Control types other than 0
						// and 1 match no case and leave the layer unchanged.
						ArrayList<ModifierArgument> modArgs = JALUtils.getModifierArgument(curModType);
						switch (modArgs.size()) {
						case 0:
							layerManager.showLayer("emptyModifier");
							curLayerId = 0;
							break;
						case 1:
							switch (modArgs.get(0).getControlType()) {
							case 0:
								this.curLayerId = 1;
								layerManager.showLayer("areaModifier");
								break;
							case 1:
								this.curLayerId = 2;
								layerManager.showLayer("fieldModifier");
								break;
							}
							break;
						case 2:
							switch (modArgs.get(0).getControlType()) {
							case 0:
								switch (modArgs.get(1).getControlType()) {
								case 0:
									this.curLayerId = 4;
									layerManager.showLayer("areaAreaModifier");
									break;
								case 1:
									this.curLayerId = 5;
									layerManager.showLayer("areaFieldModifier");
									break;
								}
								break;
							case 1:
								switch (modArgs.get(1).getControlType()) {
								case 0:
									this.curLayerId = 6;
									layerManager.showLayer("fieldAreaModifier");
									break;
								case 1:
									this.curLayerId = 7;
									layerManager.showLayer("fieldFieldModifier");
									break;
								}
								break;

							}
							break;
						case 3:
							layerManager.showLayer("triModifier");
							this.curLayerId = 8;
							break;
						case 4:
							layerManager.showLayer("quadModifier");
							this.curLayerId = 9;
							break;
						default:
							layerManager.showLayer("areaModifier");
							curLayerId = 1;
							break;

						}
					}
				}
				else if(getControlKey(combo).equals(
						ASPECT_MODIFIER_ENTITY_LIST_POSITION_NUM+this.curLayerId)) {
					// No selection is treated as the first position.
					if (getComboControl(ASPECT_MODIFIER_ENTITY_LIST_POSITION_NUM + this.curLayerId)
							.getSelectionIndex() == -1) {
						this.curPointcutEntityListPositionSelected = 0;
					} else {
						this.curPointcutEntityListPositionSelected  = getComboControl(
								ASPECT_MODIFIER_ENTITY_LIST_POSITION_NUM + this.curLayerId)
						.getSelectionIndex();
					}
				}
				else if(getControlKey(combo).equals(NewAspectWizardPage1.ASPECT_NAME_KEY)) {
					// Lets aspectNameValid start reporting an invalid name.
					this.nameChanged = true;

				}
				else if(getControlKey(combo).equals(NewAspectWizardPage1.JUMPLET_NAME_KEY)) {
					// Swaps in the aspect names of the newly chosen jumplet.
					this.updateAspectsComboControl(combo.getSelectionIndex());
				}
				else if(getControlKey(combo).equals(NewAspectWizardPage1.ISSUE_NAME_KEY)) {
					this.synopsis = combo.getText();
					// The combo index doubles as an index into the config's issue list, since the
					// items were built from that list in order.
					List<Issue> issues = JumpUtils.getIssuesFromConfig(configFile);
					this.issueId = issues.get(combo.getSelectionIndex()).getId();

					// A new issue changes which jumplets are offered, so that list is rebuilt, and
					// then the aspect list.
					resetJumpletsList();
					this.updateAspectsComboControl(getComboControl(NewAspectWizardPage1.JUMPLET_NAME_KEY).getSelectionIndex());

				}
				// Runs after every combo branch, including those that never touch the modifier
				// type, and reads that type back from its combo.
				this.curModifierType = this.getComboControl(this.ASPECT_MODIFIER_TYPE_KEY).getText();
				this.modifiersMeta = JALUtils.getModifierArgument(this.curModifierType);
				this.updateModifierControls(modifiersMeta);
				synchronizeLayerControlData();
				this.mDesc = this.updateAutoGeneratedModifierDescription(this.curPointcut, this.curModifierType);
				pclabel.setText(this.wizard.generateSource());	
				
			}
		}
		catch(Exception ee) {
			ee.printStackTrace();
			log.error("Error encountered processing modify listener" + e.toString());
		}
		// Runs even after an exception, so Finish and the save button track the latest state.
		setPageComplete(this.pageValid()); 

	}


	/**
	 * Reads the file in 1 KB chunks, decoded with the platform default charset. Errors are
	 * printed, and whatever was read so far is returned, possibly an empty string.
	 */
	private String readFile(File src) {
		StringBuffer sb = new StringBuffer();
		try {
			byte[] buf = new byte[1024];
			FileInputStream fis = new FileInputStream(src.getAbsolutePath());
			int numRead = 0;
			try {
				while(fis.available() > 0) {
					numRead = fis.read(buf);
					String curData = new String(buf, 0, numRead);
					sb.append(curData);
				}	
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				try {
					fis.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return sb.toString();
		
	}

	/**
	 * Rebuilds everything from the pointcut-type combo: the current pointcut, the preview, the
	 * modifier-type items, both descriptions, the anchor items and the viewer selection.
	 */
	private void updateUIOnPointcutChange() {
		Combo pointcutTypesCombo = this.getComboControl(ASPECT_POINTCUT_TYPE_KEY);
		this.curPointcut = pointcutTypesCombo.getSelectionIndex();
		if (this.curPointcut == -1)
			this.curPointcut = 0;
		this.curPointcutType = NewAspectWizardPage1.pointcutTypes.get(this.curPointcut);

		pclabel.setText(this.wizard.generateSource());	
		
		updateModifierTypesCombo();
		pcDesc = updateAutoGeneratedPointcutDescription(this.curPointcut);
		mDesc = updateAutoGeneratedModifierDescription(this.curPointcut, this.curModifierType);
		pcDescLabel.setText(pcDesc);
		pcDescLabel.setToolTipText(pcDesc);
		ArrayList<String> namesList = generateAnchorsList();
		Combo anchorNamesCombo = this.getComboControl(ASPECT_ANCHOR_TYPE_KEY);
		try {
			// With real anchors beyond the blank entry, the items are replaced. Otherwise the
			// combo is cut down to a single blank entry, or given one if it was empty.
			if (namesList != null && namesList.size() > 1) {
				String[] s = new String[namesList.size()];
				anchorNamesCombo.setItems(namesList.toArray(s));
			} else if (anchorNamesCombo.getItemCount() > 0) {
				try {
					anchorNamesCombo.removeAll();
				} catch (Exception e) {
				}
				anchorNamesCombo.add("");
			} else {
				anchorNamesCombo.add("");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("Error adding anchors combo data.", ex);
		}
		updateCurrentSourceSelection();
	}

	/**
	 * Same as updateUIOnPointcutChange, but the anchor combo is left alone, since the anchor
	 * selection is what changed.
	 */
	private void updateUIOnAnchorChange() {
		Combo pointcutTypesCombo = this.getComboControl(ASPECT_POINTCUT_TYPE_KEY);
		this.curPointcut = pointcutTypesCombo.getSelectionIndex();
		if (this.curPointcut == -1)
			this.curPointcut = 0;
		this.curPointcutType = NewAspectWizardPage1.pointcutTypes.get(this.curPointcut);

		pclabel.setText(this.wizard.generateSource());	
		
		updateModifierTypesCombo();
		pcDesc = updateAutoGeneratedPointcutDescription(this.curPointcut);
		mDesc = updateAutoGeneratedModifierDescription(this.curPointcut, this.curModifierType);
		pcDescLabel.setText(pcDesc);
		pcDescLabel.setToolTipText(pcDesc);
		updateCurrentSourceSelection();
	}

	/**
	 * Refills the aspect combo from availAspects for the given jumplet index, keeping the previous
	 * selection index when it still fits. Example: index 4 selected before and 3 aspects now gives
	 * index 2; no aspects leaves nothing selected.
	 */
	private void updateAspectsComboControl(int currentJumpletIdx) {
		Combo aspect = this.getComboControl(ASPECT_NAME_KEY);
		int selected = aspect.getSelectionIndex();
		if (selected < 0)
			selected = 0;
		try {
			aspect.removeAll();
		} catch (Exception e) {
		}
		int i = 0;
		if (this.availAspects != null && this.availAspects.size() > 0 && this.availAspects.get(currentJumpletIdx) != null) {
			for (i = 0; i < (this.availAspects.get(currentJumpletIdx).size()); i++) {
				aspect.add(this.availAspects.get(currentJumpletIdx).get(i));
			}
		}
		if (i - 1 < selected)
			selected = i - 1;
		if (aspect != null && selected > -1)
			aspect.select(selected);
	}




	/**
	 * Refills the modifier-type combo for the current pointcut type with listeners detached, and
	 * reattaches them before selecting. The prior index is kept while in range, else the last item
	 * is taken; for example, index 5 with 3 types selects 2. curModifierType becomes the selected
	 * type.
	 */
	private void updateModifierTypesCombo() {
		disableModifyListeners();
		Combo modifierTypesCombo = this.getComboControl(ASPECT_MODIFIER_TYPE_KEY);
		int selected = modifierTypesCombo.getSelectionIndex();
		if (selected < 0)
			selected = 0;
		try {
			modifierTypesCombo.removeAll();
		} catch (Exception e) {
		}
		String[] modTypes = JALUtils.getModifiers(NewAspectWizardPage1.pointcutTypes
				.get(this.curPointcut));
		for (int i = 0; i < modTypes.length; i++) {
			modifierTypesCombo.add(modTypes[i]);
		}
		if (modTypes.length <= selected)
			selected = modTypes.length - 1;
		enableModifyListeners();
		modifierTypesCombo.select(selected);
		this.curModifierType = modTypes[selected];
	}


	/**
	 * Replaces the items and selects the first; both callers reach this only with a non-empty
	 * list.
	 */
	private void updatePointcutTypesCombo(ArrayList<String> pointcutTypes) {
		Combo pointcutTypesCombo = this.getComboControl(ASPECT_POINTCUT_TYPE_KEY);
		try {
			pointcutTypesCombo.removeAll();
		}
		catch(Exception e) {
		}
		for (String t : pointcutTypes) {
			pointcutTypesCombo.add(t);
		}
		pointcutTypesCombo.select(0);
		this.curPointcutType = pointcutTypes.get(0);
	}


	/**
	 * @param modifiersMeta
	 */
	protected void updateModifierControls(
			ArrayList<ModifierArgument> modifiersMeta) {
		Label lab = null;
		if (modifiersMeta != null) {
			switch (modifiersMeta.size()) {
			case 1:
				lab = getLabelControl(ASPECT_MODIFER_KEY + 1);
				lab.setText(modifiersMeta.get(0).getArgumentLabel());
				lab = getLabelControl(ASPECT_MODIFER_KEY + 2);
				lab.setText(modifiersMeta.get(0).getArgumentLabel());
				break;
			case 2:
				if (modifiersMeta.get(0).getControlType() == 2) {
					lab = getLabelControl(ASPECT_MODIFIER_ENTITY_LIST_POSITION_NUM+3);
					lab
					.setText(modifiersMeta.get(0)
							.getArgumentLabel());
					lab = getLabelControl(ASPECT_MODIFER_KEY + 3);
					lab
					.setText(modifiersMeta.get(1)
							.getArgumentLabel());
				} else {
					lab = getLabelControl(ASPECT_MODIFER_KEY + "_2" + 4);
					lab
					.setText(modifiersMeta.get(0)
							.getArgumentLabel());
					lab = getLabelControl(ASPECT_MODIFER_KEY + 4);
					lab
					.setText(modifiersMeta.get(1)
							.getArgumentLabel());
					lab = getLabelControl(ASPECT_MODIFER_KEY + "_2" + 5);
					lab
					.setText(modifiersMeta.get(0)
							.getArgumentLabel());
					lab = getLabelControl(ASPECT_MODIFER_KEY + 5);
					lab
					.setText(modifiersMeta.get(1)
							.getArgumentLabel());
					lab = getLabelControl(ASPECT_MODIFER_KEY + "_2" + 6);
					lab
					.setText(modifiersMeta.get(0)
							.getArgumentLabel());
					lab = getLabelControl(ASPECT_MODIFER_KEY + 6);
					lab
					.setText(modifiersMeta.get(1)
							.getArgumentLabel());
					lab = getLabelControl(ASPECT_MODIFER_KEY + "_2" + 7);
					lab
					.setText(modifiersMeta.get(0)
							.getArgumentLabel());
					lab = getLabelControl(ASPECT_MODIFER_KEY + 7);
					lab
					.setText(modifiersMeta.get(1)
							.getArgumentLabel());
				}
				break;
			case 3:
				lab = getLabelControl(ASPECT_MODIFER_KEY + "_2" + 8);
				lab.setText(modifiersMeta.get(0).getArgumentLabel());
				lab = getLabelControl(ASPECT_MODIFER_KEY + "_3" + 8);
				lab.setText(modifiersMeta.get(1).getArgumentLabel());
				lab = getLabelControl(ASPECT_MODIFER_KEY + 8);
				lab.setText(modifiersMeta.get(2).getArgumentLabel());

				break;
			case 4:
				lab = getLabelControl(ASPECT_MODIFER_KEY + "_2" + 9);
				lab.setText(modifiersMeta.get(0).getArgumentLabel());
				lab = getLabelControl(ASPECT_MODIFER_KEY + "_3" + 9);
				lab.setText(modifiersMeta.get(1).getArgumentLabel());
				lab = getLabelControl(ASPECT_MODIFER_KEY + "_4" + 9);
				lab.setText(modifiersMeta.get(2).getArgumentLabel());
				lab = getLabelControl(ASPECT_MODIFER_KEY + 9);
				lab.setText(modifiersMeta.get(3).getArgumentLabel());
				break;
			}
		}
	}


	/**
	 * @param argsList
	 */
	private void updateCurPointcutEntityListCombo(String[] argsList, int numEntitiys) {
		for (int i = 0; i < numEntitiys; i++) {
			argsList[i] = "" + (i + 1);
		}
		Combo c = getComboControl(ASPECT_MODIFIER_ENTITY_LIST_POSITION_NUM
				+ this.curLayerId);
		if (c != null) {
			c.setEnabled(true);
			c.setItems(argsList);
			if (this.curPointcutEntityListPositionSelected == -1) 
				this.curPointcutEntityListPositionSelected = 0;
			c.select(this.curPointcutEntityListPositionSelected);
		}
	}




	/**
	 * Copies the visible layer's inputs into the matching inputs of every other layer, so
	 * switching layers keeps what the user typed. The plain-key field goes to layers 1 to 9. From
	 * layers 4 and up the _2 field goes to layers 4 to 9, and from layers 8 and 9 the _3 field
	 * goes to layers 8 and 9.
	 */
	public void synchronizeLayerControlData() {
		// The setText calls below fire modify events, so listeners are detached; the flag, set
		// under the lock, also turns away any nested call while this one runs.
		synchronized (obj) {
			if (modifying == true)
				return;
			modifying = true;
		}
		try {
			disableModifyListeners();
			String mod = "";
			// Layer 0 has no fields to copy from.
			if(this.curLayerId == EMPTY_MODIFIER) {
				enableModifyListeners();
				return;
			}
			String mod1 = getTextControl(
					ASPECT_MODIFER_KEY + this.curLayerId).getText();
			getTextControl(ASPECT_MODIFER_KEY + 1)
			.setText(mod1);
			getTextControl(ASPECT_MODIFER_KEY + 2)
			.setText(mod1);
			getTextControl(ASPECT_MODIFER_KEY + 3)
			.setText(mod1);
			getTextControl(ASPECT_MODIFER_KEY + 4)
			.setText(mod1);
			getTextControl(ASPECT_MODIFER_KEY + 5)
			.setText(mod1);
			getTextControl(ASPECT_MODIFER_KEY + 6)
			.setText(mod1);
			getTextControl(ASPECT_MODIFER_KEY + 7)
			.setText(mod1);
			getTextControl(ASPECT_MODIFER_KEY + 8)
			.setText(mod1);
			getTextControl(ASPECT_MODIFER_KEY + 9)
			.setText(mod1);

			if (this.curLayerId >= 4) {

				mod1 = getTextControl(
						ASPECT_MODIFER_KEY + "_2" + this.curLayerId).getText();
				getTextControl(ASPECT_MODIFER_KEY + "_2" + 4)
				.setText(mod1);
				getTextControl(ASPECT_MODIFER_KEY + "_2" + 5)
				.setText(mod1);
				getTextControl(ASPECT_MODIFER_KEY + "_2" + 6)
				.setText(mod1);
				getTextControl(ASPECT_MODIFER_KEY + "_2" + 7)
				.setText(mod1);
				getTextControl(ASPECT_MODIFER_KEY + "_2" + 8)
				.setText(mod1);
				getTextControl(ASPECT_MODIFER_KEY + "_2" + 9)
				.setText(mod1);
			}
			if (this.curLayerId >= 8) {
				mod1 = getTextControl(
						ASPECT_MODIFER_KEY + "_3" + this.curLayerId).getText();
				getTextControl(ASPECT_MODIFER_KEY + "_3" + 8)
				.setText(mod1);
				getTextControl(ASPECT_MODIFER_KEY + "_3" + 9)
				.setText(mod1);
			}
			enableModifyListeners();
		} finally {
			// Cleared in finally, so an exception does not leave later calls turned away.
			modifying = false;
		}

	}



	private void generateSaveAspectsGroupUI(Composite parent) {



		// Order matters: the issue must be known before jumplets are filtered by it, and the jidx
		// set by the jumplet step picks the aspect list.
		addExportablePointcut(parent);
		generateIssuesUI(parent);
		generateJumpletUI(parent);
		generateAspectUI(parent);


	}

	/**
	 * Index of the initially selected jumplet, taken from the saved jumpletId setting and reused
	 * by generateAspectUI.
	 */
	private int jidx = 0;

	private void generateJumpletUI(Composite contents) {

		Label jumpletNameLabel = new Label(contents, SWT.NONE);
		jumpletNameLabel.setToolTipText(SPECIFY_THE_JUMPLET_NAME);
		jumpletNameLabel.setText(JUMPLET);
		List<Issue> issues = JumpUtils.getIssuesFromConfig(configFile, null);
		List<Jumplet> jumplets = new ArrayList<Jumplet>();
		List<String> jumpletNames = new ArrayList<String>();
		for(Issue issue: issues) {
			// Only jumplets of the issue currently chosen are considered.
			if(issue.getId().equals(this.issueId)) {
				for (Jumplet jlet : issue.getJumpletList()) {
					// Only source jumplets are offered, and only when their root directory
					// resolves and their .tacx manifest yields a non-empty package name. The jumplet
					// list, the names list and availAspects are all filtered the same way, so they
					// stay aligned.
					if(jlet.getType().equals(Jumplet.Type.SOURCE)) {
						String rootDir = null;
						jumpletCacheManager = JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager();
						try {
							rootDir = jumpletCacheManager.getJumpletRootDirectory(jlet.getId(), jlet.getRevision()).getAbsolutePath();
						} catch (JumpBaseException e) {
							continue;
						} 
						String pName = JumpUtils.getJumpletPackageName(new File(rootDir));
						if (pName != null && !pName.equals("")) {
							jumplets.add(jlet);
							jumpletNames.add(jlet.getName() + " - rev: " + jlet.getRevision());
						}
					}
				}
			}
		}
		// The map resolves the combo's display text back to a Jumplet for the descriptions and
		// harvest.
		jumpletMap = JumpUtils.getJumpletRevisionToJumpletMap(jumplets);

		this.availAspects = this.genAspectList(jumplets);
		Composite controls = createContolsLayout(contents);

		// A saved jumplet id that is not among the offered jumplets falls back to index 0.
		jidx = findJumpletIdx(jumplets, this._settings.get("jumpletId"));
		addComboBox(controls, null, (ArrayList<String>) jumpletNames, jidx, JUMPLET_NAME_KEY, false, SPECIFY_THE_JUMPLET_NAME);
		final Button dialogBtn = new Button(controls, SWT.PUSH);
		dialogBtn.setText(getResourceString("new.button.label"));
		dialogBtn.addSelectionListener(new SelectionListener() {
			/**
			 * Pops up the dialog to create jumplet project
			 */
			public void widgetSelected(SelectionEvent e) {
				String id = "";
				ArrayList<String> jumpletIdentifier = new ArrayList<String>();

				WizardDialog dialog = new WizardDialog(contents.getShell(),
						new NewJumpletProjectWizard(jumpletIdentifier));
				int ret = dialog.open();
				// 0 is Window.OK, so only a completed wizard adds a jumplet; the first entry the
				// wizard put into jumpletIdentifier is written to the config.
				if (ret == 0) {

					try {
						id = JumpUtils.addJumpletToConfig(configFile.getAbsolutePath(), issueId, jumpletIdentifier.get(0));
					} catch (Exception ex) {
						log.error("Error addding new Jumplet " + configFile.getAbsolutePath() +
								" to jump config: " + jumpletIdentifier.get(0) +
								" Exception was:" + ex.toString());
					}
					// If adding failed, id stays empty and the reset selects the first jumplet.
					resetJumpletsList(id);
					updateAspectsComboControl(getComboControl(JUMPLET_NAME_KEY).getSelectionIndex());
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}




	/**
	 * @param contents
	 * @return
	 */
	private Composite createContolsLayout(Composite contents) {
		// Two-column composite for a combo and its button; each call also gives the parent
		// horizontal-fill layout data.
		Composite controls = new Composite(contents, SWT.NONE);
		controls.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.FILL_VERTICAL | GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 2;
		controls.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		contents.setLayoutData(data);
		return controls;
	}

	private void generateAspectUI(Composite contents) {
		Label aspectNameLabel = new Label(contents, SWT.NONE);
		aspectNameLabel.setText(getResourceString("aspect.label"));
		aspectNameLabel.setToolTipText(SPECIFY_THE_ASPECT); 

		// Aspect names of the jumplet at jidx, or an empty list when there are no jumplets; the
		// saved aspectName picks the index, falling back to 0.
		this.currentJumpletsAspects = new ArrayList<String>();
		if(this.availAspects != null && this.availAspects.size() > 0) {
			this.currentJumpletsAspects = this.availAspects.get(jidx);
		}
		int idx = findAspectIdx(this.currentJumpletsAspects, _settings.get("aspectName"));
		Composite controls = createContolsLayout(contents);

		addComboBox(controls, null, this.currentJumpletsAspects, idx, ASPECT_NAME_KEY, SPECIFY_THE_ASPECT);
		// A blank label fills the second column, where the other rows have a button.
		Label empty = new Label(controls, SWT.NONE);
		empty.setText("");
		empty.setToolTipText(SPECIFY_THE_ASPECT);

	}

	protected void resetIssuesList() {
		resetIssuesList("");
	}
	/**
	 * Rebuilds the issue combo from the config with its listener detached. It selects the issue
	 * whose id equals selected, or the first item if none does, and sets synopsis and issueId
	 * directly, since no modify event reaches this page.
	 */
	protected void resetIssuesList(String selected) {

		List<Issue> issues = JumpUtils.getIssuesFromConfig(configFile);
		int sel = 0;
		List<String> issueSynosises = JumpUtils.getIssueSynopsises(issues);
		Combo issueCombo = this.getComboControl(ISSUE_NAME_KEY);
		issueCombo.removeModifyListener(this);
		issueCombo.removeAll();
		int i;
		for(String newKey:issueSynosises) {
			issueCombo.add(newKey);
		}
		if(issueSynosises != null && issueSynosises.size() > 0) {
			i = 0;
			for(Issue issue: issues) {
				if(issue.getId().equals(selected))
					sel = i;
				i++;
			}
			issueCombo.select(sel);
			this.synopsis = issueCombo.getText();
			this.issueId = issues.get(issueCombo.getSelectionIndex()).getId();

		}
		issueCombo.addModifyListener(this);

	}

	protected void resetJumpletsList() {
		resetJumpletsList("");
	}
	/**
	 * Rebuilds the jumplet combo for the current issue with the same filter as generateJumpletUI,
	 * and recomputes jumpletMap and availAspects so all three stay aligned. Only the first issue
	 * with a matching id is scanned. The jumplet whose id equals selected is chosen, else the
	 * first.
	 */
	protected void resetJumpletsList(String selected) {

		List<Issue> issues = JumpUtils.getIssuesFromConfig(configFile, null);
		List<Jumplet> jumplets = new ArrayList<Jumplet>();
		List<String> jumpletNames = new ArrayList<String>();
		for (Issue issue: issues) {
			if (issue.getId().equals(this.issueId)) {
				for (Jumplet jlet : issue.getJumpletList()) {
					if(jlet.getType().equals(Jumplet.Type.SOURCE)) {
						String rootDir = null;
						jumpletCacheManager = JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager();
						try {
							rootDir = jumpletCacheManager.getJumpletRootDirectory(jlet.getId(), jlet.getRevision()).getAbsolutePath();
						} catch (JumpBaseException e) {
							continue;
						} 
						String pName = JumpUtils.getJumpletPackageName(new File(rootDir));
						if (pName != null && !pName.equals("")) {
							jumplets.add(jlet);
							jumpletNames.add(jlet.getName() + " - rev: " + jlet.getRevision());
						}
					}
				}
				break; 
			}
		}
		jumpletMap = JumpUtils.getJumpletRevisionToJumpletMap(jumplets);
		this.availAspects = this.genAspectList(jumplets);
		Combo jumpletCombo = this.getComboControl(JUMPLET_NAME_KEY);
		jumpletCombo.removeModifyListener(this);
		jumpletCombo.removeAll();
		int i;
		for(String newKey:jumpletNames) {
			jumpletCombo.add(newKey);
		}
		int sel = 0;
		if (jumpletNames.size() > 0) {
			i = 0;
			for (Jumplet jumplet: jumplets) {
				if (jumplet.getId().equals(selected)) {
					sel = i; 
					break;
				}
				i++;
			}
			jumpletCombo.select(sel);
		}
		jumpletCombo.addModifyListener(this);

	}
	/**
	 * @param jumpletNames
	 * @return
	 */
	private ArrayList<ArrayList<String>> genAspectList(List<Jumplet> jumpletNames) {
		// Returns one list per jumplet in input order, so indexes match the jumplet combo. A
		// jumplet whose root cannot be resolved, or that has no package name, gets an empty list
		// instead of being dropped.
		ArrayList<ArrayList<String>> ret = new ArrayList<ArrayList<String>>();
		String rootDir = "";

		for (Jumplet jumpletName: jumpletNames) {
			jumpletCacheManager = JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager();
			try {
				rootDir = jumpletCacheManager.getJumpletRootDirectory(jumpletName.getId(), jumpletName.getRevision()).getAbsolutePath();
			} catch (JumpBaseException e) {
				ArrayList<String> blankRet = new ArrayList<String>();
				ret.add(blankRet);
				continue;
			} 
			String pName = JumpUtils.getJumpletPackageName(new File(rootDir));
			if (pName != null && !pName.equals("")) {
				// Aspects live in src/<package path>/aspects under the jumplet root, and each
				// .axml file name without its extension is an aspect name. Example: package p.q
				// and file Log.axml under root/src/p/q/aspects give Log.
				String aspectsPackagePath = pName.replace('.', File.separatorChar);
				String path = rootDir + File.separator
				+ "src" + File.separator + aspectsPackagePath + File.separator
				+ "aspects";
				File f = new File(path);
				ArrayList<String> curAspects = new ArrayList<String>();
				String[] aspectFiles = f.list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						if (name.endsWith("axml")) {
							return true;
						}
						return false;
					}
				});
				// File.list returns null when the directory does not exist, which leaves the list
				// empty.
				if (aspectFiles != null) {
					for (String fi : aspectFiles) {
						curAspects.add(fi.substring(0, fi.lastIndexOf(".axml")));
					}
				}

				ret.add(curAspects);
			}
			else {
				ArrayList<String> blankRet = new ArrayList<String>();
				ret.add(blankRet);
			}
		}
		return ret;
	}

	private void generateIssuesUI(Composite contents) {


		List<Issue> issues = JumpUtils.getIssuesFromConfig(configFile);
		List<String> issueSynopsises = JumpUtils.getIssueSynopsises(issues);
		int idx = 0;

		// Only on the first build: with a known synopsis the fields stay as they are. Otherwise
		// the saved issueId setting picks the issue, falling back to the first one.
		if (this.synopsis == null || this.synopsis.equals("")) {
			if (this.synopsis != null && issueSynopsises.size() > 0) {
				issueId = this._settings.get("issueId");
				idx = findIssueIdx(issues, this.issueId);
				this.synopsis = issueSynopsises.get(idx);
				this.issueId = issues.get(idx).getId();
			} else {
				synopsis = "";
				this.issueId = "";
			}
		}

		Label issueNameLabel = new Label(contents, SWT.NONE);
		issueNameLabel.setToolTipText(getResourceString("specifyIssue.tooltip"));
		issueNameLabel.setText(getResourceString("specifyIssue.label"));
		Composite controls = createContolsLayout(contents);
		addComboBox(controls, null, (ArrayList<String>) issueSynopsises, idx, ISSUE_NAME_KEY, false, 
				getResourceString("specifyIssue.combo.tooltip"));
		Button issueBtn = new Button(controls, SWT.PUSH);
		issueBtn.setText(getResourceString("newIssue.button.text"));
		issueBtn.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// Resolves the workspace project that owns the config file; for a target
					// config, the matching target build supplies default devices for the new
					// issue.
					IResource configFileMember = WorkspaceUtils.getMember(configFile.getAbsolutePath());
					IFile iconfigFile = WorkspaceUtils.findTargetConfig(configFileMember);
					IJumpProject jproj = JumpDesktopUIPlugin.getJumpProject(iconfigFile.getProject());
					ITargetBuild targetBuild = null;
					if (JumpUtils.isJumpTargetConfigFile(iconfigFile)) {
						// find the reference build
						targetBuild = findTargetBuild(jproj);
					}  
					JumpUtils.getApplicationProfile(jproj);
					ApplicationProfile profile = new ApplicationProfile();
					profile.setApplicationName(jproj.getApplicationFriendlyName());
					profile.setPublisher(jproj.getApplicationPublisherFriendlyName());
					NewIssueWizard wiz = new NewIssueWizard(false, profile);
					if (targetBuild != null)
						wiz.addDefaultDevicePair(targetBuild.getTargetDevice().getDevice(),
								targetBuild.getReferenceVersion().getReferenceBuild().getReferenceDevice().getDevice());
					wiz.open();
					// On completion the issue is written to the config; then the issue list is
					// rebuilt with it selected, followed by the jumplet and aspect lists that
					// depend on it.
					if (!wiz.isCancelledIssueOperation()) {
						com.solviza.coreserv.repository.model.Issue modelIssue = wiz.getIssue();
						try {
							JumpUtils.addIssueToConfig(configFile.getAbsolutePath(), modelIssue.getRepositoryId(), null,
									modelIssue.getDescription(), modelIssue.getSynopsis());
						} catch (Exception ex) {
							log.error("Error addding new issue at: " + configFile.getAbsolutePath() +
									" to jump config Exception was:" + ex.toString());
						}
						issueId = modelIssue.getRepositoryId();
						resetIssuesList(issueId);
						resetJumpletsList();

						updateAspectsComboControl(getComboControl(JUMPLET_NAME_KEY).getSelectionIndex());
					}

				} catch(Exception ex) {
					log.error("Error adding a new issue.", ex);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}


	/**
	 * @param jumplets
	 * @param jumplet
	 * @return
	 */
	private int findJumpletIdx(List<Jumplet> jumplets,
			String jumplet) {
		// Index of the jumplet with the given id; a null id, an empty list or no match gives 0.
		if (jumplets == null || jumplets.size() == 0 || jumplet == null)
			return 0;
		int i = 0;
		for (Jumplet jlet: jumplets) {
			if (jlet.getId().equals(jumplet))
				return i;
			i++;
		}
		return 0;
	}
	/**
	 * @param issues
	 * @param issue
	 * @return
	 */
	private int findIssueIdx(List<Issue> issues,
			String issue) {
		// Same lookup for issues by id, with the same fallback to 0.
		if (issues == null || issues.size() == 0 || issue == null)
			return 0;
		int i = 0;
		for (Issue iss : issues) {
			if (iss.getId().equals(issue))
				return i;
			i++;
		}
		return 0;
	}

	/**
	 * @param aspects
	 * @param aspect
	 * @return
	 */
	private int findAspectIdx(List<String> aspects, String aspect) {
		// Index of the aspect name, or 0 when it is absent or either argument is null or empty.
		if (aspects == null || aspects.size() == 0 || aspect == null)
			return 0;
		if (aspects.contains(aspect)) {
			return aspects.indexOf(aspect);
		} else {
			return 0;
		}
	}


	/**
	 * 
	 * @param jumpProject
	 * @return
	 */
	private ITargetBuild findTargetBuild(IJumpProject jumpProject) {
		// Find reference build
		IReferenceBuild reqRef = null;
		// Walks up the config file path. The folder three levels up must end with the reference
		// build id, two levels up with the app version, and one level up with the target build id.
		// Example: /w/R1/2.0/T1/jump.xml matches reference build R1, version 2.0 and target T1.
		// endsWith makes each a suffix match, and null is returned when no target matches.
		IReferenceVersion reqRefVer = null;
		for (IReferenceBuild refBuild : jumpProject.getReferenceBuilds()) {
			if (this.removeLastSegments(configFile.getAbsolutePath(), 3).endsWith(refBuild.getId())) {
				reqRef = refBuild;
				break;
			}
		}
		for (IReferenceVersion refVer : reqRef.getReferenceVersions()) {
			if (this.removeLastSegments(configFile.getAbsolutePath(), 2).endsWith(refVer.getAppVersion().toString())) {
				reqRefVer = refVer;
				break;
			}
		}
		Iterator iterator = reqRefVer.getTargetBuilds().iterator();
		while (iterator.hasNext()) {
			ITargetBuild target = (ITargetBuild) iterator.next();
			if (this.removeLastSegments(this.configFile.getAbsolutePath(), 1).endsWith(target.getId())) {
				return target;
			}
		}
		return null;
	}

	/**
	 * @param path
	 * @param segs
	 * @return
	 */
	private String removeLastSegments(String path, int segs) {
		// Drops the last segs separator-delimited segments; for example, /a/b/c with 2 gives /a.
		// The path needs at least segs separators.
		String ret = path;
		for (int i = 0; i < segs; i++) {
			ret = ret.substring(0, ret.lastIndexOf(File.separatorChar));
		}
		return ret;
	}

	/**
	 * @return
	 * @throws JumpBaseException
	 */
	protected com.solviza.coreserv.repository.model.Issue getIssue() throws JumpBaseException {

		// Creates an empty repository issue and fills reporter, company and company id from the
		// service preferences, using empty strings for missing values; a repository failure is
		// rethrown as JumpBaseException.
		com.solviza.coreserv.repository.model.Issue issue = null;
		try {
			issue = JumpRepositoryIssuesUtils.createEmptyIssue();
		} catch (JumpRepositoryServiceException e) {
			e.printStackTrace();
			throw new JumpBaseException(e);
		}
		JumpDesktopUIPlugin.getDefault().getPreferenceStore();
		String name = ServicePreferencePlugin.getServicePreference().getUsername();
		String company = ServicePreferencePlugin.getServicePreference().getOrganization();

		issue.setCompany(company != null? company : "");
		issue.setCompanyId(company != null? company : "");
		issue.setReporter(name != null? name : "");
		return issue;
	}

}
