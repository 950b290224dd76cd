/*
 * Runs a wizard page in two parts over one shared control registry. Part one chooses where the
 * reference comes from, through five project-type radio rows and a reference device combo. Part
 * two collects a reference label, a JAD file, and source, resource and library folders.
 * togglePagePart moves between the parts and rebuilds the source-folder control for the chosen
 * type. pageValid and the *Valid helpers set messages and page completion. harvest turns the
 * entries into either JumpProjectLink objects (Jump type) or a Reference, first creating a Java
 * project for the New type. The projectType field is the shared state that radio listeners,
 * ProjectType.setPageControlsEnablement and most methods read or change.
 */
package com.bralatro.jumpdesktop.ui.wizards.newproject.pages;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jump.common.ui.utils.JumpCommonUIUtils;
import com.bralatro.jump.common.ui.wizards.pages.AbstractJumpWizardPage;
import com.bralatro.jump.devices.ui.dialogs.JumpDevicesUISelectorDialog;
import com.bralatro.jump.devices.ui.dialogs.JumpDevicesUISelectorPredictor;
import com.bralatro.jumpdesktop.platform.core.AppVersion;
import com.bralatro.jumpdesktop.platform.core.EclipseProjectLink;
import com.bralatro.jumpdesktop.platform.core.JumpProjectLink;
import com.bralatro.jumpdesktop.platform.core.util.PathUtil;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IAppVersion;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceSource;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.platform.internal.base.devices.ReferenceDevice;
import com.bralatro.jumpdesktop.ui.JddRuntimeException;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.AbstractJumpDesktopUIPluginWizardPage;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.ValidationUtils;
import com.bralatro.jumpdesktop.ui.wizards.newproject.AddNewReferenceWizard;
import com.bralatro.jumpdesktop.ui.wizards.newproject.NewJumpProjectWizard;
import com.bralatro.jumpdesktop.ui.wizards.newproject.actions.NewJumpProjectWizardDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page that creates a reference for a Jump project.
 */
public class AddNewReferenceWizardPage extends AbstractJumpDesktopUIPluginWizardPage {

	/**
	 * The JAR suffix is how the JAD listener recognises a jar in the JAD's folder. The JAD suffix
	 * is the browse dialog filter and also the key for the JAD path in the map updateSources
	 * reads.
	 */
	static final String JAR_EXTENSION = ".jar";
	static final String JAD_EXTENSION = ".jad";
	/**
	 * Controls are stored and found in the base page's registry under these keys. Several keys
	 * also name resource strings for labels and messages, so renaming a value changes both
	 * lookups.
	 */
	static final String REFERENCE_TEXT_KEY = "referenceCombo";
	static final String REFERENCE_BUTTON_KEY = "referenceButton";
	static final String JAR_FILE_RADIO_KEY = "jarFileRadio";
	static final String JAR_FILE_TEXT_KEY = "jarFileText";
	static final String JAR_FILE_BUTTON_KEY = "jarFileButton";
	static final String SRC_DIR_RADIO_KEY = "srcDirRadio";
	static final String SRC_DIR_TEXT_KEY = "srcDirText";
	static final String SRC_DIR_BUTTON_KEY = "srcDirButton";
	static final String LIB_DIR_TEXT_KEY = "libDirText";
	static final String LIB_DIR_BUTTON_KEY = "libDirButton";
	static final String RESOURCE_DIR_TEXT_KEY = "resourceDirText";
	static final String RESOURCE_DIR_BUTTON_KEY = "resourceDirButton";
	/**
	 * Registers the reference label text field of the app info group; getVersion and getReference
	 * read it raw.
	 */
	static final String REFERENCE_VERSION_KEY = "referenceLabel";
	static final String JAD_FILE_KEY = "jadFile";
	static final String JAD_FILE_BROWSE_BUTTON_KEY = "jadFileBrowseButton";
	
	/**
	 * setPageControlsEnablement clears these fields when the New type is chosen. The source key
	 * can hold a List instead of a Text, which is why that loop catches ClassCastException.
	 */
	static final String[] SOURCE_KEYS = new String[]{JAD_FILE_KEY, SRC_DIR_TEXT_KEY, LIB_DIR_TEXT_KEY,
		RESOURCE_DIR_TEXT_KEY};

	static final Boolean BYTECODE_PROJECT_ENABLEMENT_DEFAULT = false;
	/**
	 * Sets the starting selection of the hidden source radio and the starting enablement of the
	 * source and resource controls.
	 */
	static final Boolean SOURCE_PROJECT_SELECTION_DEFAULT = true;
	
	// Indicates lower header has been called up by an Add New Application Wizard
	private Boolean newJumpProjectWizardFlag = true;
	/**
	 * The combo's data holds the chosen Device and its text holds the friendly name. Validation
	 * looks only at the data.
	 */
	private Combo referenceComboField;
	private Button referenceButton;
	private Group appInfoGroup;
	/**
	 * Set in addWidgets, possibly changed again by addReferenceProjectSourceGroup, then by radio
	 * listeners and attemptSetSelection. Most validation and harvesting branches on it.
	 */
	ProjectType projectType;
	
	//Identifies if the page is the first or second+ page loaded by a 
	//new project wizard. (Sec+ need to disable jump as an option). 
	private Boolean isSecondOrMore = false;
	
	private Group referenceProjectSourceGroup;
	/**
	 * Filled lazily on first use and kept for the life of the page, so the Jump project's existing
	 * references are read once.
	 */
	private Collection<DeviceLabelPair> jumpProjectDlps;
	/**
	 * The two part composites share one parent; setPartOneVisible shows one and hides the other.
	 */
	private Composite pagePartOneComposite;
	private Composite pagePartTwoComposite;
	/**
	 * Its children are replaced as a whole: either a multi-select List of the project's source
	 * folders, or a Text with a browse button.
	 */
	private Composite srcDirComposite;
	/**
	 * Tracks which kind of source control currently sits in srcDirComposite. togglePagePart
	 * decides from its type whether to rebuild.
	 */
	private Control srcTextControl;
	/**
	 * Error icon next to the reference label; referenceLabelValid shows it whenever the label
	 * fails.
	 */
	private Label referenceLabelErrorIndicatorLabel;
	private Label newProjectNameLabel;

	// True while part one of the page is shown
	private Boolean pagePartOne = true;
	/**
	 * Id of the matching node on ReferenceTargetWizardPage. While that node exists,
	 * referenceLabelValid accepts any empty or well-formed label without the uniqueness checks.
	 */
	private String correspondingRtnId;
	private ReferenceTargetWizardPage.ReferenceTargetNode correspondingRtn;
	/**
	 * Shared by both browse adapters as the starting path when their field is empty. The directory
	 * adapter stores the chosen directory; the file adapter stores the chosen file's parent.
	 */
	private String lastSelectedDirector = null;
	/**
	 * Kept as fields so ProjectType.setPageControlsEnablement can disable the JAD row for J2ME
	 * Polish.
	 */
	private Text jadFile;
	private Button jadButton;
	
	/** 
	 * new referencePage
	 * @param id
	 * @param settings
	 * @param textFieldLimit
	 * @param newJumpProjectWizard
	 * @param pageIndex
	 */
	public AddNewReferenceWizardPage(String id, IDialogSettings settings, int textFieldLimit,
			Boolean newJumpProjectWizard, Integer pageIndex) {
		super(JumpDesktopUIPlugin.getDefault(), id, settings, Text.LIMIT);
		this.newJumpProjectWizardFlag = newJumpProjectWizard;
		// pageIndex is declared in a superclass; getPageIndex returns it.
		this.pageIndex = pageIndex;
	}
	
	// Overload for secondary or more constructor. Check Doc above.
	public AddNewReferenceWizardPage(String id, IDialogSettings settings, int textFieldLimit,
			Boolean newJumpProjectWizard, Integer pageIndex, boolean isSecondOrMore) {
		this(id, settings, textFieldLimit, newJumpProjectWizard, pageIndex);
		// When true, addReferenceProjectSourceGroup disables the J2ME Polish and Jump options.
		this.isSecondOrMore  = isSecondOrMore;
	}

	public boolean isPagePartOne() {
		return this.pagePartOne;
	}
	
	public boolean isPagePartTwo() {
		return !this.pagePartOne;
	}

	/**
	 * Does nothing unless this page is the container's current page. Leaving part one refreshes
	 * the source control first. ECLIPSE_ME, JAVA and J2ME_POLISH get the classpath list, rebuilt
	 * only if a Text is showing and otherwise refilled in place. NEW swaps a showing List for a
	 * Text with browse. Returning to part one only flips the flag.
	 */
	public void togglePagePart() {
		if (getContainer().getCurrentPage() == this) {
		// The following section handles changes of the source and libs
		// directory composites depending on project selection		
			if (pagePartOne) {
				// Was page part one. Transition to page part two.
				if (projectType==ProjectType.ECLIPSE_ME ||
						projectType==ProjectType.JAVA ||
						projectType==ProjectType.J2ME_POLISH	) {
					// Passing true when a Text is present creates a new List. Passing false reuses
					// the existing List, whose items setItems then replaces.
					addSourceDirectoryComboComposite(srcTextControl instanceof Text);
				} else if (projectType==ProjectType.NEW && srcTextControl instanceof List) {
					addSourceDirectoryBrowseComposite();
				}
			}
			// Toggle the flag
			this.pagePartOne = !this.pagePartOne;
			showPagePart();
		}
	}

	private void showPagePart() {
		// Update which composite is visible
		
		if (pagePartOne) {
			// moveAbove(null) and moveBelow(null) put a control at the top or bottom of its
			// siblings' drawing order, so the shown part's controls are drawn above the hidden
			// ones.
			referenceButton.moveBelow(null);
			pagePartOneComposite.moveAbove(null);
		} else {
			referenceButton.moveAbove(null);
			pagePartOneComposite.moveBelow(null);
			// Entering part two recomputes completion from the label and link checks; both also
			// set the error message.
			setPageComplete(eclipseProjectLinkValid() && referenceLabelValid());
		}
		setPartOneVisible(this.pagePartOne);
		
		// Keep part one at its initial width, then pack to the minimum size
		if (getControl() != null) {
			// A widthHint of -1 is SWT.DEFAULT, so the first pass fixes the hint to part one's
			// current width. Later packs then keep that width instead of shrinking part one to its
			// contents.
			GridData pg1Data = ((GridData) pagePartOneComposite.getLayoutData());
			if (pg1Data.widthHint == -1)
				pg1Data.widthHint = pagePartOneComposite.getSize().x;
			pagePartOneComposite.getParent().pack();
		}
		// the part now shown gets focus
		focusForContextHelp();
	}
	
	/**
	 * Casts the container to NewJumpProjectWizardDialog; a non-null tray means the help tray is
	 * open.
	 */
	private boolean isHelpActive() {
		if (((NewJumpProjectWizardDialog) getContainer()).getTray() != null)
			return true;
		return false;
	}

	/**
	 * Titles and descriptions come from the resource keys for the part being shown.
	 */
	private void setPartOneVisible(boolean visible) {
		if (visible) {
			this.pagePartOneComposite.setVisible(true);
			this.pagePartTwoComposite.setVisible(false);
			setTitle(getResourceString("partOneTitle"));
			setDescription(getResourceString("partOneDescription"));
		} else {
			this.pagePartTwoComposite.setVisible(true);
			this.pagePartOneComposite.setVisible(false);
			setTitle(getResourceString("partTwoTitle"));
			setDescription(getResourceString("partTwoDescription"));
		}
	}

	/**
	 * This method must be overridden by any page that contains additional
	 * requied pages so that the Finish button will be displayed.
	 */
	@Override
	public boolean canFinish() {
		return false;
	}

	/**
	 * The wizard's reference project decides the starting type: null gives ECLIPSE_ME, otherwise
	 * the detected type. The build order matters. addReferenceProjectSourceGroup may switch the
	 * type to JAVA or NEW when no EclipseME projects exist. addApplicationSourceGroup reads the
	 * type to choose the source control. updateSources needs every field to exist.
	 */
	protected void addWidgets(Composite control) {
		String refProjectName = getReferenceProjectName();
		IProject refProject;
		if (refProjectName==null) {
			projectType = ProjectType.ECLIPSE_ME;	
		} else {
			refProject = WorkspaceUtils.findProject(refProjectName);
			// getProjectType returns NEW for a missing project or one that matches no known kind.
			projectType  = ProjectType.getProjectType(refProject);
		}
		
		/** Part One Composite */
		pagePartOneComposite = new Composite(control, SWT.NONE);
		setHorizontalSpan(pagePartOneComposite, 2);
		pagePartOneComposite.setLayout(new GridLayout(3, false));
		GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd1.horizontalSpan = 2;
		pagePartOneComposite.setLayoutData(gd1);
		
		// Reference project source group
		addReferenceProjectSourceGroup(pagePartOneComposite);

		Combo combo = addReferenceComboField(pagePartOneComposite);

		// The device combo is editable only when the page was built for the new-project wizard
		// flow.
		enableControl(combo, newJumpProjectWizardFlag);
		
		/** Part Two Composite */
		pagePartTwoComposite = new Composite(control, SWT.NONE);
		setHorizontalSpan(pagePartTwoComposite, 2);
		pagePartTwoComposite.setLayout(new GridLayout(2, false));
		GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd2.horizontalSpan = 2;
		pagePartTwoComposite.setLayoutData(gd2);
		
		// App Info group
		addAppInfoGroup(pagePartTwoComposite);
		
		// Application source
		addApplicationSourceGroup(pagePartTwoComposite);
		// Pre-fills the JAD, source and resource fields from the project selected in part one.
		updateSources();
		
		// Show just the first part first
		setPartOneVisible(true);
		
	}

	/**
	 * Focuses whichever part is visible. When the help tray is open it also fires SWT.Help there,
	 * so the tray shows the help id that setContextHelp attached to that part.
	 */
	public void focusForContextHelp() {
		if (pagePartOne) { 
			pagePartOneComposite.setFocus();
			if (isHelpActive()) {
				pagePartOneComposite.notifyListeners(SWT.Help, new Event());
			}
		} else { 
			pagePartTwoComposite.setFocus();
			if (isHelpActive()) {
				pagePartTwoComposite.notifyListeners(SWT.Help, new Event());
			}
		}
	}
	
	/**
	 * Lays out the source group in three columns: label, field and browse button. The source
	 * folder row instead spans two columns with its own composite.
	 */
	private void addApplicationSourceGroup(Composite control) {
		// Application source code
		Group appSrcGroup = new Group(control, SWT.NONE);
		appSrcGroup.setText(getResourceLabelString("refSrcGroup"));
		GridData appSrcLayoutGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		appSrcLayoutGridData.horizontalSpan = 2;
		appSrcGroup.setLayoutData(appSrcLayoutGridData);
		GridLayout appSrcLayout = new GridLayout(3, false);
		appSrcLayout.marginHeight = 10;
		appSrcGroup.setLayout(appSrcLayout);

		// This radio is never shown, but its selection is read elsewhere. The JAD listener and
		// BrowseSrcDirRadioGroupListener use it to decide whether source-folder mode applies; it
		// starts selected.
		Button invisibleRadioButton = addRadioButton(appSrcGroup, "", SRC_DIR_RADIO_KEY);
		setHorizontalSpan(invisibleRadioButton, 3);
		invisibleRadioButton.setVisible(false);
		invisibleRadioButton.setSelection(SOURCE_PROJECT_SELECTION_DEFAULT);
	
		//JAD file control
		jadFile = addTextField(appSrcGroup, JAD_FILE_KEY, getResourceLabelString(AddNewReferenceWizardPage.JAD_FILE_KEY), false);
        setGrabExcessHorizontalSpace(jadFile);
        jadFile.addModifyListener(JAD_FILE_MODIFY_LISTENER);
        jadButton = addPushButton(appSrcGroup, JAD_FILE_BROWSE_BUTTON_KEY, getResourceString("openBrowse"), getJadFileBrowseButtonListener());

		// The source row label reuses the radio key for its text. A small top indent lines it up
		// with the first row of a List.
		Label sourceLabel = addLabel(appSrcGroup, SRC_DIR_RADIO_KEY, SWT.NONE);
		GridData gd = new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false);
	    gd.verticalIndent = 3;
	    sourceLabel.setLayoutData(gd); 

		srcDirComposite = new Composite(appSrcGroup, SWT.NONE);
		GridData srcDirGd = new GridData(SWT.FILL, SWT.FILL, true, true);
		srcDirGd.horizontalSpan = 2;
		srcDirComposite.setLayoutData(srcDirGd);
		// grid layout with 2 columns
		srcDirComposite.setLayout(JumpCommonUIUtils.zeroSpacing(new GridLayout(2,false)));
		((GridLayout)srcDirComposite.getLayout()).horizontalSpacing = 5;
		
		// EclipseME and Java projects offer their classpath source folders as a list. All other
		// types start with a free path field.
		if (projectType==ProjectType.ECLIPSE_ME ||
				projectType==ProjectType.JAVA) {
			addSourceDirectoryComboComposite(true);
		} else {
			addSourceDirectoryBrowseComposite();
		}
		
		// Resource Directory
		Text text = addTextField(appSrcGroup, RESOURCE_DIR_TEXT_KEY, getResourceLabelString(RESOURCE_DIR_TEXT_KEY), false);
        setGrabExcessHorizontalSpace(text);
        addControlModifyListener(text);
        enableControl(text, SOURCE_PROJECT_SELECTION_DEFAULT);
        Label label = getLabelControl(RESOURCE_DIR_TEXT_KEY);
        enableControl(label, SOURCE_PROJECT_SELECTION_DEFAULT);
        Button button = addPushButton(appSrcGroup, RESOURCE_DIR_BUTTON_KEY, getResourceString("openBrowse"),
                getDirBrowseSelectionAdapter(getResourceString("selectResourceDirectory"), getTextControl(RESOURCE_DIR_TEXT_KEY)));
        enableControl(button, SOURCE_PROJECT_SELECTION_DEFAULT);
        
        // Lib Directory
        text = addTextField(appSrcGroup, LIB_DIR_TEXT_KEY, getResourceLabelString(LIB_DIR_TEXT_KEY), false);
        addControlModifyListener(text);
        label = getLabelControl(LIB_DIR_TEXT_KEY);
        button = addPushButton(appSrcGroup, LIB_DIR_BUTTON_KEY, getResourceString("openBrowse"),
                getDirBrowseSelectionAdapter(getResourceString("selectLibDirectory"), getTextControl(LIB_DIR_TEXT_KEY)));
        // Update libs field according to project type.
        enableLibsField(projectType==ProjectType.NEW);            
		
        // Puts the hidden radio at the bottom of the group's drawing order.
        invisibleRadioButton.moveBelow(null);
	}

	  /**
	   * Fills srcDirComposite with the selected project's source folders as file-system paths.
	   * With regen the old children are disposed and a new multi-select List is registered under
	   * the source key. Without regen, srcTextControl must already be a List.
	   */
	  private void addSourceDirectoryComboComposite(boolean regen) {
		 List list;
		 // will need to reset the field and regen page controls
	    if (regen) {
	    	for (Control child : srcDirComposite.getChildren()) {
				child.dispose();
			}
		    list = new List(srcDirComposite, SWT.BORDER | SWT.MULTI);
		    srcTextControl = list;
		    putControl(SRC_DIR_TEXT_KEY, list);
		    
	 	} else {
		    list = (List)srcTextControl;

	    }
	    java.util.List<String> sourceFolderPaths = new ArrayList<String>();
	    
	  
	    // Uses the project named in the current type's control. If no such project exists the
	    // method returns early, leaving the list without items or layout data.
	    String projectName = getControlText(projectType);
	    IProject project = WorkspaceUtils.findProject(projectName);
	    
	    if (project==null)
	    	return;
	    
	    IJavaProject javaProject = JavaCore.create(project);
	    
    	try {
			// Collects only CPE_SOURCE entries, as workspace paths such as "/App/src". If
			// resolution throws, the trace is printed and the collected paths may stay empty,
			// which leads to the browse field below.
			for (IClasspathEntry cpe : javaProject.getResolvedClasspath(false)) {
				if (cpe.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
					sourceFolderPaths.add(cpe.getPath().toString());
				}
			}
		} catch (JavaModelException e) {
			e.printStackTrace();
		}

	    GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
	    list.setLayoutData(gd);
	    // With no source folders the List just made is disposed and replaced by a Text with a
	    // browse button.
	    if (sourceFolderPaths.isEmpty()) {
	    	addSourceDirectoryBrowseComposite();
	    } else {
		    // Spans both columns because no browse button sits beside the list.
		    gd.horizontalSpan = 2;
		    list.setItems(convertToFullPaths(sourceFolderPaths));
		    // select first item
		    if (list.getItemCount() > 0) {
		    	// Selecting the first folder makes srcDirValid pass by default, since it needs at
		    	// least one selected item.
		    	list.select(0);
		    }
	    }

	  }      

	/**
	 * Turns workspace paths into file-system locations with the platform's separators. For
	 * example, "/App/src" in a workspace at "/ws" gives "/ws/App/src", with backslashes on
	 * Windows. Paths with no resource or no location are dropped, so the result can be shorter
	 * than the input.
	 */
	private static String[] convertToFullPaths(java.util.List<String> sourceFolderPaths) {
		java.util.List<String> pathList = new ArrayList<String>();
		for (int i=0;i<sourceFolderPaths.size(); i++) {
			IResource sourceResource = WorkspaceUtils.findResource(new Path(sourceFolderPaths.get(i)));
			// The labelled block lets break bail skip the add when the resource has no location.
			bail: if (sourceResource!=null) {
				IPath sourcePath = sourceResource.getLocation();
				if (sourcePath==null) {
					break bail;
				}
				pathList.add(FilenameUtils.separatorsToSystem(sourcePath.toString()));			
			}
		}
		return pathList.toArray(new String[0]);
	}

	/**
	 * Replaces whatever srcDirComposite holds with a Text registered under the source key, plus a
	 * directory browse button that fills it.
	 */
	private void addSourceDirectoryBrowseComposite() {
		for (Control child : srcDirComposite.getChildren()) {
			child.dispose();
		}
		// Source code directory path
		Text text  = addTextField(srcDirComposite, SRC_DIR_TEXT_KEY, null, false);
		srcTextControl = text;
		addControlModifyListener(text);
		text.setEnabled(SOURCE_PROJECT_SELECTION_DEFAULT);
		Button button = addPushButton(srcDirComposite, SRC_DIR_BUTTON_KEY, getResourceString("openBrowse"),
				getDirBrowseSelectionAdapter(getResourceString("selectSourceDirectory"),
						getTextControl(SRC_DIR_TEXT_KEY)));
		button.setEnabled(SOURCE_PROJECT_SELECTION_DEFAULT);

		// Ties the resource folder controls to the hidden source radio's selection.
		addSrcDirBrowseGroupRadioListener();
	}

	/**
	 * The text's third argument is true here, as it is for empty combos in
	 * setPageControlsEnablement.
	 */
	private void enableLibsField(boolean libsEnablement) {
		enableControl(LIB_DIR_TEXT_KEY, libsEnablement, true);
        enableControl(LIB_DIR_BUTTON_KEY, libsEnablement);
    }

	/**
	 * Relabels the Next button on page part two unless this is a lateral jump.
	 */
	public void changeNextButton() {
		// The cast assumes the page runs inside NewJumpProjectWizard. A lateral jump keeps the
		// standard Next text.
		if (isPagePartTwo() && !isLateralJump()) {
			Button nextButton = ((NewJumpProjectWizard)getWizard()).getNextButton();
			nextButton.setText(getResourceLabelString("altNextButtonText"));
		}
	}

	@Override
	public boolean canFlipToNextPage() {
		return super.canFlipToNextPage();
	}	

	/**
	 * Decides whether enough reference data exists without touching page messages. A device is
	 * required unless the type is JUMP or J2ME_POLISH. With the New radio on, the name must be
	 * non-empty and unused, and the link fields must pass. Every other radio returns true here.
	 */
	public boolean referenceComplete() {
		// a reference device is required unless this is a lateral or J2ME Polish jump
		if (!isLateralJump() && !isJ2mePolishJump() && !referenceDeviceValid()) {
			return false;
		}
		if (getButtonControl(ProjectType.NEW).getSelection()) {
			// new project
			String newProjName = getControlText(ProjectType.NEW);
			if (newProjName==null || newProjName.length()<1 ||
					WorkspaceUtils.projectExists(newProjName) ||
					!eclipseProjectLinkComplete()
				) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Chooses one check path by type and part, setting a message for the first failure found.
	 * Types that need no device (J2ME_POLISH, JUMP) need only a project name. Part two checks the
	 * link fields. Part one then requires a device, then the New name rules, or else a selected
	 * project. Messages are cleared only when the page is valid.
	 */
	public boolean pageValid() {
		boolean valid = true;
		// An error message left by an earlier check would hide the messages set below.
		setErrorMessage(null);

		if (!projectType.requiresRefDeviceInput) {
			// Project types without a reference device only need a project
			valid = projectNameValid();
			if (!valid)
				setErrorMessage(getResourceString("selectReferenceProject.error"));
		} else if (isPagePartTwo()) {
			// Each helper clears or sets the error message as it runs, and evaluation stops at the
			// first failure, so that failure's message is the one left.
			valid = eclipseProjectLinkValid();
			
		} else if (!referenceDeviceValid()){
			//Reference device was not selected
			setMessage(getResourceString("selectReferenceDevice.error"),
					IMessageProvider.ERROR);
			valid = false;
		} else if (getButtonControl(ProjectType.NEW).getSelection()) {
			
			// createNewReference
			String newProjName = getControlText(ProjectType.NEW).trim();
			if (ValidationUtils.isEmpty(newProjName)) {
				setMessage(getResourceString("projectNameEmpty.error"), IMessageProvider.ERROR);
				valid = false;				
			} else if (WorkspaceUtils.projectExists(newProjName)) {
				setMessage(getResourceString("projectExists.error"), IMessageProvider.ERROR);
				valid = false;
			} else if (!(getWizard() instanceof AddNewReferenceWizard) &&
					newProjName.equals(((NewJumpProjectWizard)getWizard()).getNewJumpProjectName())) {
				setMessage(getResourceString("projectNameDuplicated.error"), IMessageProvider.ERROR);
				valid = false;
			}
		} else {
			// checks for existing reference projects
			valid = projectNameValid();
			if (!valid)
				setMessage(getResourceString("selectReferenceProject.error"),
						IMessageProvider.ERROR);
		}
		
		if (valid) {
			// Resets the message area after earlier checks set error text.
			setMessage(null, IMessageProvider.WARNING);
			setErrorMessage(null);
		}
		return valid;
	}

	private boolean projectNameValid() {
		// A project name is selected or entered.
		String projectName = getControlText(projectType);
		if (projectName!=null && !projectName.isEmpty())
			return true;
		else
			return false;
	}

	/**
	 * Only a Device stored as combo data counts, so typed text with no data fails.
	 */
	private boolean referenceDeviceValid() {
		if (referenceComboField.getData()!=null)
			return true;
		else
			return false;
	}

	/**
	 * Same field checks as eclipseProjectLinkValid but without the reference label, and with the
	 * JAD skipped for J2ME Polish. Evaluation stops at the first failing check, whose error
	 * message remains.
	 */
	private boolean eclipseProjectLinkComplete() {
		// evaluate that the eclipse project link is valid as given:
		// all paths valid
		if (
			((!isJ2mePolishJump() && !jadFileValid()) || !srcDirValid() ||
				!resourceDirValid() || !referenceValid())
			)
			return false;
		else
			return true;
	}

	/**
	 * Used when entering and validating part two. The label check comes first, so a label error
	 * stops the path checks from running and overwriting its message.
	 */
	private boolean eclipseProjectLinkValid() {
		if (
			referenceLabelValid() && jadFileValid() && srcDirValid() && resourceDirValid() && referenceValid()) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean referenceValid() {
		return true;
	}

	/**
	 * An empty field is accepted as "no resources"; any text must name an existing path. For
	 * example, "" is valid, while "/nope" sets resourceDirInvalid.
	 */
	private boolean resourceDirValid() {
		String resourceDirPath = ((Text)getTextControl(RESOURCE_DIR_TEXT_KEY)).getText();
        if (ValidationUtils.isEmpty(resourceDirPath) || pathExists(resourceDirPath)) {
        	setErrorMessage(null);
            return true;
        } else {
            setErrorMessage(getResourceString("resourceDirInvalid.error"));
            return false;
        }
	}

	/**
	 * A List passes when at least one folder is selected, with no message set. A Text must hold an
	 * existing path; empty or missing sets srcDirInvalid.
	 */
	private boolean srcDirValid() {
        if (getControl(SRC_DIR_TEXT_KEY) instanceof List) {
        	List list = ((List)getControl(SRC_DIR_TEXT_KEY));
           if (list.getSelectionCount()>0)
        	   return true;
           else
        	   return false;
        } else {
            String srcText = getControlText(SRC_DIR_TEXT_KEY);
            if (ValidationUtils.isEmpty(srcText) || !pathExists(srcText)) {
	            setErrorMessage(getResourceString("srcDirInvalid.error"));
	            return false;
	        } else {
	        	setErrorMessage(null);
	        	return true;
	        }        	
        }
	}

	/**
	 * Hangs the resource-enable listener on the hidden source radio.
	 */
	private void addSrcDirBrowseGroupRadioListener() {
	    getButtonControl(SRC_DIR_RADIO_KEY).addSelectionListener(
	    		new BrowseSrcDirRadioGroupListener(SRC_DIR_RADIO_KEY, 
	    				SRC_DIR_TEXT_KEY, SRC_DIR_BUTTON_KEY));
	}

	/**
	 * The third grid column holds the error icon that referenceLabelValid shows or hides.
	 */
	private void addAppInfoGroup(Composite control) {
		// App Info group
		appInfoGroup = new Group(control, SWT.NONE);
		appInfoGroup.setText(getResourceLabelString("appInfoGroup"));
		GridData appInfoLayoutGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		appInfoLayoutGridData.horizontalSpan = 2;
		appInfoGroup.setLayoutData(appInfoLayoutGridData);
		GridLayout appInfoLayout = new GridLayout(3, false);
		appInfoLayout.marginHeight = 10;
		appInfoGroup.setLayout(appInfoLayout);

		Text text = insertTextField(appInfoGroup, REFERENCE_VERSION_KEY, false);
		setGrabExcessHorizontalSpace(text);
		addControlModifyListener(text);
		referenceLabelErrorIndicatorLabel = new Label(appInfoGroup, SWT.NONE);
		
		referenceLabelErrorIndicatorLabel.setImage(JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/error.png"));
		referenceLabelErrorIndicatorLabel.setVisible(false);
	}

	private SelectionAdapter getJadFileBrowseButtonListener() {
    	// Limits the dialog to "*.jad" files and revalidates the page after it closes.
    	return getFileBrowseSelectionAdapter(getResourceString("selectJadFile"), getTextControl(JAD_FILE_KEY), "*"+JAD_EXTENSION);
    }
	
	/**
	 * J2ME Polish references need no JAD, so they always pass. Otherwise the path must exist. If
	 * the JAD control is not there yet, the NullPointerException is caught and the check fails
	 * with no message.
	 */
	private boolean jadFileValid() {
		if (projectType==ProjectType.J2ME_POLISH) {
			return true;
		}
    	try {
	        String jadText = ((Text)getTextControl(JAD_FILE_KEY)).getText(); 
	        if (ValidationUtils.isEmpty(jadText) || !pathExists(jadText)) {
	        	setErrorMessage(getResourceString("jadFileInvalid.error"));
				return false;				
			} else {
				setErrorMessage(null);
				return true;
			}
    	} catch (NullPointerException npe) {
    		return false;
    	}
    }
	
	/**
	 * Looks for an existing folder <device friendly name>/<label> in the Jump project that matches
	 * the proposed name. A blank label is checked as "_default", the same value
	 * Reference.getAppVersion uses.
	 */
	private boolean doesReferenceVersionExist(Device referenceDevice, String referenceLabel) {
		/*
		 * check if a version already exists as a folder in the jump project
		 */
		if (referenceLabel==null || referenceLabel.trim().length()==0) {
			referenceLabel = "_default";
		}
		// Assumes the page runs inside NewJumpProjectWizard.
		NewJumpProjectWizard projWizard = (NewJumpProjectWizard)getWizard();
		
		String proposedNewProjectName = projWizard.getNewJumpProjectName();
		if (proposedNewProjectName==null) {
			return false;
		}
		
		// Derive the jump project name from the proposed project name.
		String checkProjName = proposedNewProjectName.substring(0, 
				proposedNewProjectName.indexOf("jump")) + "jump";
		
		IProject proj = WorkspaceUtils.getWorkspaceRoot().getProject(checkProjName);
		
		if (!proj.exists()) {
			return false;
		}
		
		IResource resource = proj.findMember(referenceDevice.getFriendlyName() +
				File.separator + referenceLabel);
		
		if (resource==null || !resource.exists()) {
			return false;
		} else {
			return true;
		}
		
	}
	
	   /**
	    * Runs the label rules. A label already used by the same device fails. If the device
	    * already has an unlabelled reference, a label is required and must be a valid project
	    * name. Otherwise a label is optional but must be valid if given. Finally, a matching
	    * folder already in the Jump project fails.
	    */
	   private boolean referenceLabelValid() {
			// Version Edit (the node is made as soon as the wizard asks for the next page, so the
			// label may still be typed after it: a malformed one goes on to the checks below)
			String label = getTextControl(REFERENCE_VERSION_KEY).getText();
			if (correspondingRtnId!=null && (ValidationUtils.isEmpty(label) || ValidationUtils.isValidProjectNameString(label))) {
				ReferenceTargetWizardPage rtwp = ((NewJumpProjectWizard) getWizard()).getRtwp();
				if (rtwp.getReferenceNode(correspondingRtnId) != null) {
					return true;
				}
			}
			
		   boolean isValid = true;
		   
			// Pairs come from the reference nodes of ReferenceTargetWizardPage and from the
			// existing Jump project.
			String refLabel = getTextControl(REFERENCE_VERSION_KEY).getText();
			Collection<DeviceLabelPair> allDlps = getAllDeviceLabels();
			Device refDevice = (Device) referenceComboField.getData();
			// The non-empty test comes first because DeviceLabelPair.equals calls equals on the
			// new pair's label. For example, "v1" for a device that already has "v1" fails with
			// uniqueReferenceLabelRequired.
			if (!ValidationUtils.isEmpty(refLabel) && isReferenceLabelPresent(allDlps, refDevice, refLabel)) {
				setErrorMessage(getResourceString("uniqueReferenceLabelRequired.error"));
				isValid = false;
			}
			else
				if (isReferenceLabelRequired(allDlps, refDevice)) {
					if (ValidationUtils.isEmpty(refLabel)) {
						setErrorMessage(getResourceString("referenceLabelRequired.error"));
			            isValid = false;
					} else if (!ValidationUtils.isValidProjectNameString(refLabel)) {
						setErrorMessage(getResourceString("invalidReferenceLabel.error"));
			            isValid = false;
					}
				} else if (!ValidationUtils.isEmpty(refLabel) && 
						!ValidationUtils.isValidProjectNameString(refLabel)) {
					setErrorMessage(getResourceString("invalidReferenceLabel.error"));
					isValid = false;
				}
			if (isValid && doesReferenceVersionExist(getReferenceDevice(), refLabel)) {
				setErrorMessage(getResourceString("uniqueReferenceLabelRequired.error")); 
				isValid = false;
			}
			
			// The icon follows the result, and a passing label clears any older error text.
			referenceLabelErrorIndicatorLabel.setVisible(!isValid);
			if (isValid) {
				setErrorMessage(null);
			}
			return isValid;
		}

	/**
	 * Every text change revalidates the page. The button opens the device selector, preselecting
	 * the current device. OK stores the device as combo data and its friendly name as text; Cancel
	 * changes nothing. Either way the page is revalidated.
	 */
	protected Combo addReferenceComboField(Composite parent) {
		referenceComboField = addComboField(parent, REFERENCE_TEXT_KEY, true, SWT.BORDER);
		referenceComboField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(pageValid());
			}
		});
		
		JumpDevicesUISelectorPredictor.addDeviceSelectorPredictor(referenceComboField);
		
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		referenceComboField.setLayoutData(data);
		
		referenceButton = addPushButton(parent, REFERENCE_BUTTON_KEY, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				JumpDevicesUISelectorDialog dialog = new JumpDevicesUISelectorDialog(referenceButton.getShell());
				dialog.create();
				if (referenceComboField.getData() != null) {
					dialog.setDevice((Device) referenceComboField.getData());
				}
				if (dialog.open() == Window.OK) {
					referenceComboField.setData(dialog.getDevice());
					referenceComboField.setText(dialog.getDevice().getFriendlyName());
				}
				setPageComplete(pageValid());
			}
		});
		
		// The button shows only the add icon; its tooltip comes from the button key.
		referenceButton.setText("");
		addToolTipText(REFERENCE_BUTTON_KEY);
    referenceButton.setImage(JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/add.png"));
		// Read at creation time, so a page that starts as a lateral jump has this button disabled
		// until ProjectType enablement changes it.
		referenceButton.setEnabled(projectType != ProjectType.JUMP);

		return referenceComboField;
	}

	public boolean isSecondOrMore() {
		return isSecondOrMore;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Builds the five-column source choice rows in order: J2ME Polish, EclipseME, Jump, Java, New.
	 * Each row is a radio plus a combo spanning four columns; New has a text field. Options with
	 * no projects are disabled. When EclipseME has none, Java is chosen if it has projects,
	 * otherwise New. The Jump row is built but hidden.
	 */
	public void addReferenceProjectSourceGroup(Composite control) {
		referenceProjectSourceGroup = new Group(control, SWT.NONE);
		referenceProjectSourceGroup.setText(getResourceLabelString("appSrcGroup"));
		GridData contentsLayoutGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		contentsLayoutGridData.horizontalSpan = 3;
		referenceProjectSourceGroup.setLayoutData(contentsLayoutGridData);
		GridLayout contentsLayout = new GridLayout(5, false);
		contentsLayout.marginHeight = 10;
		referenceProjectSourceGroup.setLayout(contentsLayout);
		
		Button button = addRadioButton(referenceProjectSourceGroup, getResourceLabelString(ProjectType.J2ME_POLISH.radioKey),
				ProjectType.J2ME_POLISH.radioKey);

		Combo combo = addProjectsComboField(referenceProjectSourceGroup, ProjectType.J2ME_POLISH);

		addBrowseGroupRadioListener(ProjectType.J2ME_POLISH.radioKey, ProjectType.J2ME_POLISH.valueKey, null);

		// J2ME Polish is offered only on the first reference page of the new-project wizard, and
		// only when such projects exist.
		if (isSecondOrMore || getWizard() instanceof AddNewReferenceWizard || combo.getItemCount() == 0) {
			button.setEnabled(false);
			combo.setEnabled(false);
			Label labelControl = getLabelControl(getLabelKey(ProjectType.J2ME_POLISH.valueKey));
			if (labelControl != null) {
				labelControl.setEnabled(false);
			}
		}

		button = addRadioButton(referenceProjectSourceGroup, getResourceLabelString(ProjectType.ECLIPSE_ME.radioKey),
				ProjectType.ECLIPSE_ME.radioKey);
						
		combo = addProjectsComboField(referenceProjectSourceGroup, ProjectType.ECLIPSE_ME);

		addBrowseGroupRadioListener(ProjectType.ECLIPSE_ME.radioKey, ProjectType.ECLIPSE_ME.valueKey, null);

		// Records that EclipseME cannot be the default, so Java or New must be selected further
		// down.
		boolean selectAlternative = false;
		if (combo.getItemCount() == 0) {
			button.setEnabled(false);
			combo.setEnabled(false);
			Label labelControl = getLabelControl(getLabelKey(ProjectType.ECLIPSE_ME.valueKey));
			if (labelControl != null) {
				labelControl.setEnabled(false);
			}
			selectAlternative = true;
		} else {
			button.setSelection(projectType == ProjectType.ECLIPSE_ME);
		}

		Button jumpProjectButton = addRadioButton(referenceProjectSourceGroup, getResourceLabelString(ProjectType.JUMP.radioKey),
				ProjectType.JUMP.radioKey);
		jumpProjectButton.setSelection(projectType == ProjectType.JUMP);
		Combo jumpProjectCombo = addProjectsComboField(referenceProjectSourceGroup, ProjectType.JUMP);
		
		if (isSecondOrMore) {
			jumpProjectButton.setEnabled(false);
			jumpProjectCombo.setEnabled(false);
			Label label = getLabelControl(getLabelKey(ProjectType.JUMP.valueKey));
			if (label != null) {
				label.setEnabled(false);
			}
		}
		
		button = addRadioButton(referenceProjectSourceGroup, getResourceLabelString(ProjectType.JAVA.radioKey),
				ProjectType.JAVA.radioKey);
		button.setSelection(projectType == ProjectType.JAVA);
		combo = addProjectsComboField(referenceProjectSourceGroup, ProjectType.JAVA);
		if (combo.getItemCount() == 0) {
			button.setEnabled(false);
			combo.setEnabled(false);
			Label labelControl = getLabelControl(getLabelKey(ProjectType.JAVA.valueKey));
			if (labelControl != null) {
				labelControl.setEnabled(false);
			}
		} else {
			// Java takes over as the default type. Clearing the flag keeps New from also being
			// selected.
			if (selectAlternative) {
				button.setSelection(true);
				combo.setEnabled(true);
				projectType = ProjectType.JAVA;
				selectAlternative= false;
			}
		}
		
		button = addRadioButton(referenceProjectSourceGroup, getResourceLabelString(ProjectType.NEW.radioKey),
				ProjectType.NEW.radioKey);
		// New is selected only when neither EclipseME nor Java offered a project.
		button.setSelection(selectAlternative);
		
		addEmptyCells(referenceProjectSourceGroup, new int[] { 5, 5, 5, 5});

		newProjectNameLabel = addLabel(referenceProjectSourceGroup, "newProjectName", SWT.NONE);
		newProjectNameLabel.setEnabled(false);
		GridData g = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		g.horizontalIndent = 16;
		newProjectNameLabel.setLayoutData(g);
		// The New row has a name field but no browse button, so it spans four columns.
		Text text = addProjectsTextField(referenceProjectSourceGroup, ProjectType.NEW, false);
		text.setEnabled(selectAlternative);
		if (selectAlternative) {
			projectType = ProjectType.NEW;
			newProjectNameLabel.setEnabled(true);
			// Shown at once because the New name field starts empty.
			setErrorMessage(getResourceString("projectNameEmpty.error"));
		}
		
		// Hide the Jump project option and move it to the bottom
		jumpProjectButton.setVisible(false);
		jumpProjectButton.moveBelow(null);
		jumpProjectCombo.moveBelow(null);
		jumpProjectCombo.setVisible(false);

	}
	
	/**
	 * Gives anonymous listeners a plain way to pass the enclosing page to
	 * setPageControlsEnablement.
	 */
	private AddNewReferenceWizardPage getPage() {
		return this;
	}
	
	/**
	 * The radio for projType must already be registered under its radioKey, because addListeners
	 * looks it up first. The text goes under valueKey, and every edit refreshes sources and
	 * revalidates. It spans 3 columns with a browse button and 4 without, filling the row beside
	 * the radio.
	 */
	protected Text addProjectsTextField(Composite parent, final ProjectType projType, boolean addDirBrowse) {
		// Set listeners
		addListeners(parent, projType);
		
		Text text = new Text(parent, SWT.BORDER);
		this.putControl(projType.valueKey, text);
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateSources();
				setPageComplete(pageValid());
			}
		});
		
		text.setEnabled(this.projectType==projType);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.horizontalSpan = addDirBrowse?3:4;
		text.setLayoutData(data);
		if (addDirBrowse) {
			addPushButton(parent, projType.valueKey+"Button", getResourceString("openBrowse"), getDirBrowseSelectionAdapter(
					getResourceString("selectSourceDirectory"), getTextControl(projType.valueKey)));
		}
		return text;
	}

	
	/**
	 * As with the text field, the type's radio must already be registered. The combo is filled
	 * from matching workspace projects and selects the wizard's reference project if listed,
	 * otherwise the first item.
	 */
	protected Combo addProjectsComboField(Composite parent, final ProjectType requestedProjectType) {

		// Set listeners
		addListeners(parent, requestedProjectType);
		
		Combo projCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		putControl(requestedProjectType.valueKey, projCombo);

		boolean selProjFound = populateProjectsCombo(requestedProjectType);
		
		// Default to the first project when the requested one was not found
		if (!selProjFound && projCombo.getItemCount() > 0) {
			projCombo.select(0);
		}

		// Track project selection to refresh the sources
		// only if not lateral jump.
		if (projectType != ProjectType.JUMP) {
			projCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					updateSources();
					setPageComplete(pageValid());
				}
			});
		}

		// Only the current type's combo starts enabled.
		projCombo.setEnabled(projectType == requestedProjectType);
		
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.horizontalSpan = 4;
		projCombo.setLayoutData(data);
		projCombo.setVisibleItemCount(20);
		
		return projCombo;
	}

	/**
	 * This method should only be executed once per wizard open but is executed
	 * for each radio button add for each source type
	 * 
	 * @param parent
	 * @param requestedProjectType
	 */
	private void addListeners(Composite parent, final ProjectType requestedProjectType) {
		final Button requestedRadio = getButtonControl(requestedProjectType);
		final ProjectType reqProjType = requestedProjectType;

		requestedRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selected = requestedRadio.getSelection();
				if (!selected) return;
				projectType = reqProjType;
				projectType.setPageControlsEnablement(getPage());
			}
		});				
	}

	/**
	 * NEW has no combo to fill, so it returns false. Other types add visible project names in
	 * sorted order, and i tracks each name's position so select(i) hits the matching item. Returns
	 * whether the wizard's reference project was among them.
	 */
	private boolean populateProjectsCombo(ProjectType projType) {
		if (projType==ProjectType.NEW) {
			return false;
		}
		
		boolean selProjFound = false;
		
		// iterate over the possible reference projects of this type
		// in the current workspace and add to project combo
		Combo combo = getComboControl(projType.valueKey);
		String selProj = getReferenceProjectName();
		Collection<IProject> projects = projType.getPossibleReferenceProjects();
		int i = 0;
		Collection<String> visibleProjectNames = collectVisibleProjects(projects);
		for (String item : visibleProjectNames) {
			combo.add(item);
			if (item.equals(selProj)) {
				combo.select(i);
				selProjFound = true;
			}
			i++;
		}
		return selProjFound;
	}
	
	private String getReferenceProjectName() {
		return ((NewJumpProjectWizard) getWizard()).getReferenceProjectName();
	}
	
	public Device getReferenceDevice() {
		return (Device) referenceComboField.getData();
	}

	/**
	 * The TreeSet sorts names and drops duplicates, and names starting with "." are skipped. A
	 * CoreException stops collection and is rethrown as JddRuntimeException.
	 */
	private Collection<String> collectVisibleProjects(Collection<IProject> projects) {
        Set<String> visibleProjectNames = new TreeSet<String>();
        for(IProject proj : projects) {
            try {
                if (!proj.getDescription().getName().startsWith ("."))  //$NON-NLS-1$
                    visibleProjectNames.add(proj.getDescription().getName());
            } catch (CoreException e) {
                throw new JddRuntimeException("Unable to find EclipseMe Projects", e);
            }
        }
        return visibleProjectNames;
    }

	private static String setSeparators(String pathString) {
		return FilenameUtils.separatorsToSystem(pathString);
	}
	
	private Button getButtonControl(ProjectType projType) {
		return getButtonControl(projType.radioKey);
	}

	/**
	 * Reads the value control for a type: the text of a Text or Combo, or null for any other
	 * control or none at all.
	 */
	private String getControlText(ProjectType projType) {
		Control control = getControl(projType.valueKey);
		if (control instanceof Text) {
			return (Text.class.cast(control)).getText();
		} else if (control instanceof Combo) {
			return(Combo.class.cast(control)).getText();
		} else {
			return null;
		}
	}

	/**
	 * Returns the Jump project links for a lateral jump, otherwise the
	 * reference, creating the Java project first when a new one is requested.
	 */
	@Override
	public Object harvest() {
		// Lateral jump: collect links for every target build of the Jump project

		if (projectType == ProjectType.JUMP) {
			
			String referenceProjectName = getControlText(ProjectType.JUMP);
			IProject referenceProject = WorkspaceUtils.findProject(referenceProjectName);

			Collection<JumpProjectLink> jpls = new ArrayList<JumpProjectLink>();
			IJumpProject referenceJumpProject;
			try {
				// If the Jump project cannot be loaded, the trace is printed and an empty
				// collection is returned.
				referenceJumpProject = JumpDesktopUIPlugin.getJumpProject(referenceProject);
			} catch (JddUiException e) {
				e.printStackTrace();
				return jpls;
			}

			// Resources are found by id at each level: <project>/<reference build>/<reference
			// version>/<target build>.
			for (IReferenceBuild refBuild : referenceJumpProject.getReferenceBuilds()) {
				IFolder refBuildFolder = (IFolder) referenceProject.findMember(refBuild.getId());
				for (IReferenceVersion refVer : refBuild.getReferenceVersions()) {
					IFolder refVerFolder = (IFolder) refBuildFolder.findMember(refVer.getId());

					for (ITargetBuild target : refVer.getTargetBuilds()) {
						IFolder tarBuildFolder = (IFolder) refVerFolder.findMember(target.getId());

						String linkedJavaProjectName = "";

						IProject linkedJavaProject;
						// The Java project linked to the target's "weaved-src" folder supplies the
						// name stored in the link.
						linkedJavaProject = (IProject) JumpUtils.getRelatedJumpEntity(tarBuildFolder.findMember("weaved-src"));
						linkedJavaProjectName = linkedJavaProject.getName();

						jpls.add(new JumpProjectLink(referenceJumpProject.getRootDirectory(), linkedJavaProjectName,
								refBuild.getReferenceDevice().getDevice().getFriendlyName(), refVer.getAppVersion().getVersionString(),
								target.getTargetDevice().getDevice().getFriendlyName(), target.getJadFileName(),
								target.getTargetDevice()));
					}
				}
			}

			return jpls;
		} else {
			// The Reference is built from the current fields before any project exists, then
			// updated in place by createJavaProject for the New type.
			Device refDevice = (Device) referenceComboField.getData();
			Reference ref = getReference(refDevice);
			// Create a project if required
			try {
				if (projectType==ProjectType.NEW) {
					createJavaProject(ref);
				}
			} catch (CoreException e) {
				// A failed creation is only printed; the Reference is still returned with whatever
				// fields were updated before the failure.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return ref;
		}

	}

	/**
	 * Creates and opens a Java project with the New name, then copies the chosen source folders,
	 * resources and JAD into it. It then points the Reference at the copies and its location. The
	 * raw classpath is set to exactly the copied source folders plus the jar and zip files in the
	 * library folder.
	 */
	private IJavaProject createJavaProject(Reference ref) throws CoreException, IOException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		String newProjectId = getControlText(ProjectType.NEW);
	    IProject project = WorkspaceUtils.getWorkspaceRoot().getProject(newProjectId);
	    IProjectDescription description = workspace.newProjectDescription(newProjectId);
	    String projectPathString = ((NewJumpProjectWizard)getWizard()).getProjectPath();
		IPath projectPath  = (projectPathString==null?
	    		WorkspaceUtils.getWorkspaceRoot().getLocation():
	    		new Path(projectPathString));
	    // A custom location is set only when the wizard's path differs from the workspace root.
	    // For example, "/home/u/projects" and name "Ref1" give "/home/u/projects/Ref1"; the root
	    // path keeps the default location.
	    if (!WorkspaceUtils.getWorkspaceRoot().getLocation().equals(projectPath)) {
	    	description.setLocation(projectPath.append(newProjectId));
	    }
	    project.create(description, null);
	    project.open(null);
		JumpDesktopUIPlugin.addProjectNature(project, "org.eclipse.jdt.core.javanature", new NullProgressMonitor());
	    // The same name getReference already stored, kept in step with the created project.
	    ref.eclipseProjId = newProjectId;
	    IJavaProject javaProject = JavaCore.create(project);
	    
	    Collection<IClasspathEntry> classpaths = new ArrayList<IClasspathEntry>();
	    
	    // Copy the source and resource folders into the project
	    Collection<IPath> srcDirPaths = new ArrayList<IPath>();
	    for (IPath srcDirPath : ref.getSrcDirs()) {
	    	srcDirPaths.add(new Path(WorkspaceUtils.copyFolderToProject(project, srcDirPath).getAbsolutePath()));
	    }
    	// An empty resource field parses to a path with no segments, so nothing is copied and the
    	// empty path stays.
    	if (ref.getResourcesDir().segmentCount()>0) {
    		ref.resourcesDirPath = new Path(WorkspaceUtils.copyFolderToProject(project, ref.getResourcesDir()).getAbsolutePath());
    	}
		// The JAD is copied to the project root under its own file name, and the Reference then
		// points at the copy.
		File newJadFile = new File(project.getLocation().toString(), ref.jadPath.lastSegment());
    	WorkspaceUtils.copyFile(ref.jadPath.toFile(), newJadFile);
    	ref.jadPath = new Path(newJadFile.getAbsolutePath());
    	// The refresh makes the copied folders visible as workspace resources. getClasspathEntry
    	// depends on that when it looks them up below.
    	WorkspaceUtils.refreshResource(project);
		for (IPath srcDirPath : srcDirPaths) {
		    IPath absProjRelPath = getClasspathEntry(newProjectId, srcDirPath);
			classpaths.add(JavaCore.newSourceEntry(absProjRelPath));
		}
		// From here the Reference describes the copies inside the new project, and relative paths
		// are computed against its location.
		ref.srcDirPaths = srcDirPaths.toArray(new IPath[srcDirPaths.size()]);
		ref.refProjectLocation = project.getLocation().toString();
		
		// Add libs
        String libDirName = getTextControl(LIB_DIR_TEXT_KEY).getText();
        // Only files directly inside the library folder are checked, and a folder that does not
        // exist adds no libraries.
        if (libDirName!=null && libDirName.length()>0) {
	        File libFolder = new File(libDirName);
	        if (libFolder.exists()) {
		        for (File file : libFolder.listFiles()) {
		        	if (isLibrary(file)) {
		        		classpaths.add(JavaCore.newLibraryEntry(new Path(file.getAbsolutePath()), null, null));
		        	}
		        }
	        }
        }
        
        javaProject.setRawClasspath(classpaths.toArray(new IClasspathEntry[classpaths.size()]), new NullProgressMonitor());
		return javaProject;
	}
	
	/**
	 * Takes the text after the last dot, or the whole name when there is none, since -1 becomes 0.
	 * For example, "a.jar" gives "jar", while "README" gives "README" and fails. The match is
	 * case-sensitive, so "A.JAR" is not a library.
	 */
	private boolean isLibrary(File file) {
    	int extIndex = file.getName().lastIndexOf('.');
    	String ext = file.getName().substring(++extIndex);
    	if (ext!=null && (ext.equals("jar") || ext.equals("zip"))) {
    		return true;
    	} else {
    		return false;
    	}
	}

	/**
	 * Maps a file-system path to a workspace classpath path. For example, project "Ref1" with a
	 * copy at "<ws>/Ref1/src" has project-relative path "src" and gives "/Ref1/src". The resource
	 * must already be known to the workspace.
	 */
	private static IPath getClasspathEntry(String projectId, IPath absPath) {
		return new Path("/" + projectId).append(WorkspaceUtils.findResource(absPath).getProjectRelativePath());
	}

	/**
	 * Copies the page fields into a new Reference. The device comes from the combo data. The
	 * location is that of the selected project. The label is null when empty. Source folders are
	 * every selected List item or the single Text path. The resource path is raw text and may be
	 * empty.
	 */
	private Reference getReference(Device refDevice) {
		// A new project has no location yet.
		Reference ref = new Reference(refDevice, projectType != ProjectType.NEW?
				WorkspaceUtils.findProject(getControlText(projectType)).getLocation().toString() : null);
		// A lateral jump keeps no Eclipse project id.
		if (projectType != ProjectType.JUMP) {
			ref.eclipseProjId = getControlText(projectType);
		}
		ref.refLabel = getTextControl(REFERENCE_VERSION_KEY).getText();
		if (ValidationUtils.isEmpty(ref.refLabel)) {
			ref.refLabel = null;
		}
	    ref.jadPath = new Path(getTextControl(JAD_FILE_KEY).getText());
		Control srcControl = getControl(SRC_DIR_TEXT_KEY);
		java.util.List<IPath> srcDirPaths = new ArrayList<IPath>();
	    if (srcControl instanceof List) {
	    	List list = ((List)srcControl);	    	
	    	for (String selection : list.getSelection()) {
	    		srcDirPaths.add(new Path(selection));
	    	}
	    } else {
	    	srcDirPaths.add(new Path(getControlText(SRC_DIR_TEXT_KEY))); 
	    }
		ref.srcDirPaths = srcDirPaths.toArray(new IPath[srcDirPaths.size()]);
		ref.resourcesDirPath = new Path(getTextControl(RESOURCE_DIR_TEXT_KEY).getText());
		return ref;
	}

	/**
	 * Fills the resource, source and JAD fields from the member paths WorkspaceUtils reports for
	 * the selected project. It does nothing for New or Jump, or when the map is null or empty. A
	 * missing entry writes an empty string. Each field has its own NullPointerException guard, so
	 * a missing control does not stop the other fields.
	 */
	public void updateSources() {
		
		if (projectType == ProjectType.NEW || projectType == ProjectType.JUMP) {
			return;
		}
	    String projectKey = getControlText(projectType);
	    
	    // Look up the member paths of the selected project
		Map<String, String> map = WorkspaceUtils.j2meProjectMemberPaths(projectKey);
	    if (map!=null && map.size()!=0) {
			try {
				String text = map.get("resources")!=null?map.get("resources"):"";
				text = setSeparators(text);
				getTextControl(RESOURCE_DIR_TEXT_KEY).setText(text);
			} catch (NullPointerException e) {
				// ignore
			}
			try {
				String text = map.get("src")!=null?map.get("src"):"";
				// With no reported source path, the first source entry of the resolved classpath
				// is used, given as a file-system location.
				if (ValidationUtils.isEmpty(text)) {
					// try to guess from the first source classpath entry
					try {
						String referenceProjectName = getControlText(projectType);
					    IProject referenceProject = WorkspaceUtils.findProject(referenceProjectName);
				    	if (WorkspaceUtils.isJavaProject(referenceProject)) {
				    		IJavaProject javaReferenceProject = JavaCore.create(referenceProject);		
				    		for (IClasspathEntry cpe : javaReferenceProject.getResolvedClasspath(true)) {
				    			if (cpe.getEntryKind()==IClasspathEntry.CPE_SOURCE) {
				    				text = WorkspaceUtils.findResource(cpe.getPath()).getLocation().toString();
				    				break;
				    			}
				    		}
				    	}						
					} catch (JavaModelException e) {
						e.printStackTrace();
					}					
				} 
				text = setSeparators(text);
				Control control = getControl(SRC_DIR_TEXT_KEY);
		    	// When the source control is a List, no text is written and the list keeps its own
		    	// selection.
		    	if (control instanceof Text) {
		    		Text.class.cast(control).setText(text);	    		
		    	} else if (control instanceof Combo) {
		    		Combo.class.cast(control).setText(text);
		    	}
			} catch (NullPointerException e) {
				// ignore
			}
			try {
				// The JAD path is stored in the map under the ".jad" key.
				String text = map.get(JAD_EXTENSION)!=null?map.get(JAD_EXTENSION):"";
				text = setSeparators(text);
				getTextControl(JAD_FILE_KEY).setText(text);
			} catch (NullPointerException e) {
				// ignore
			}
	    }
	}

	public String getVersion() {
		return getTextControl(REFERENCE_VERSION_KEY).getText();
	}

	public boolean isLateralJump() {
		if (projectType == ProjectType.JUMP) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isJ2mePolishJump() {
		if (projectType == ProjectType.J2ME_POLISH) {
			return true;
		} else {
			return false;
		}
	}

	public String getPortingProjectReferenceName() {
		return getControlText(ProjectType.JUMP);
	}
	
	/**
	 * The following methods together return a set of device labels assigned for
	 * this specific Jump App.
	 */
	private Collection<DeviceLabelPair> getDeviceLabelsFromRtwp() {
		Collection<DeviceLabelPair> dlpc = new ArrayList<DeviceLabelPair>();
		ReferenceTargetWizardPage rtwp = ((NewJumpProjectWizard) getWizard()).getRtwp();
		if (rtwp != null) {
			for (ReferenceTargetWizardPage.ReferenceTargetNode rn : rtwp.getReferenceNodes()) {
				dlpc.add(new DeviceLabelPair(rn));
			}
		} else {
			return dlpc;
		}

		return dlpc;
	}

	/**
	 * A reference version whose folder carries the default-reference-label property counts as
	 * unlabelled (null). If that property cannot be read, the version string is used instead. With
	 * no Jump project, the empty list is cached and never rebuilt.
	 */
	private Collection<DeviceLabelPair> getDeviceLabelsFromJumpProject() {
		if (jumpProjectDlps == null) {
			jumpProjectDlps = new ArrayList<DeviceLabelPair>();
			IJumpProject jumpProject = ((NewJumpProjectWizard) getWizard()).getJumpProject();
			if (jumpProject == null) {
				return jumpProjectDlps;
			}
			for (IReferenceBuild refBuild : jumpProject.getReferenceBuilds()) {
				for (IReferenceVersion refVer : refBuild.getReferenceVersions()) {
					IResource res = WorkspaceUtils.findWorkspaceResource(refVer.getRootDirectory());
					String refLabel;
					try {
						refLabel = (res != null && res.getPersistentProperty(IJumpCommonUIMainConstants.PPK_DEFAULT_REFERENCE_LABEL) != null) ? null : refVer.getAppVersion()
								.getVersionString();
					} catch (CoreException e) {
						refLabel = refVer.getAppVersion().getVersionString();
					}

					jumpProjectDlps.add(new DeviceLabelPair(refBuild.getReferenceDevice().getDevice(), refLabel));
				}
			}
		}
		return jumpProjectDlps;
	}

	private Collection<DeviceLabelPair> getAllDeviceLabels() {
		// The node list is fresh, so adding the Jump project's pairs leaves the cached list
		// unchanged.
		Collection<DeviceLabelPair> allDlps = getDeviceLabelsFromRtwp();
		allDlps.addAll(getDeviceLabelsFromJumpProject());
		return allDlps;
	}

	/**
	 * ArrayList.contains compares with DeviceLabelPair.equals, so a match needs the same device id
	 * and an equal label.
	 */
	protected static boolean isReferenceLabelPresent(Collection<DeviceLabelPair> allDeviceLabels, Device selectedDevice, String refLabel) {
		DeviceLabelPair currentDlp = new DeviceLabelPair(selectedDevice, refLabel);
		return allDeviceLabels.contains(currentDlp);
	}

	/**
	 * A label is required when the selected device already has a reference
	 * without a label.
	 */
	protected static boolean isReferenceLabelRequired(Collection<DeviceLabelPair> allDeviceLabels, Device selectedDevice) {
		for (DeviceLabelPair dlp : allDeviceLabels) {
			if (dlp.deviceId.equals(selectedDevice.getDeviceId()) && ValidationUtils.isEmpty(dlp.referenceLabel))
				return true;
		}
		return false;
	}

	public String getCorrespondingRtnId() {
		return correspondingRtnId;
	}

	public void setCorrespondingRtnId(String correspondingRtnId) {
		this.correspondingRtnId = correspondingRtnId;
	}

	/**
	 * An empty field opens the dialog at the last chosen directory. Cancel, which returns null,
	 * leaves the field and the stored directory unchanged.
	 */
	@Override
	protected SelectionAdapter getDirBrowseSelectionAdapter(final String label, final Text control) {

		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String path = control.getText();
				if (path.trim().length() == 0 && lastSelectedDirector != null) {
					path = lastSelectedDirector;
				}
				String newValue = dirDialogHandler(label, path);
				if (newValue != null) {
					control.setText(newValue);
					lastSelectedDirector = newValue;
				}
			}
		};
	}

	/**
	 * Same as the directory adapter, but it remembers the chosen file's parent directory and
	 * always revalidates afterwards, even on cancel.
	 */
	protected SelectionAdapter getFileBrowseSelectionAdapter(final String label, final Text control, final String... filters) {

		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String path = control.getText();
				if (path.trim().length() == 0 && lastSelectedDirector != null) {
					path = lastSelectedDirector;
				}
				String newValue = fileDialogHandler(label, path, filters);
				if (newValue != null) {
					control.setText(newValue);
					lastSelectedDirector = (new File(newValue)).getParent();
				}
				
				setPageComplete(pageValid());
			}
		};
	}

	/**
	 * Selects the given project type and, if present, the given project.
	 * 
	 * @param project
	 * @param type
	 */
	public void attemptSetSelection(IProject project, ProjectType type) {
		projectType  = type;
		projectType.setPageControlsEnablement(this);
		Combo combo = getComboControl(projectType.valueKey);
		int i = 0;
		for (String projectName : combo.getItems()) {
			if (projectName.equals(project.getName())) {
				combo.select(i);
				return;
			}
			i++;
		}
	}

	/**
	 * Checks to see if selected device is the same as previously.
	 * Without a corresponding node an update is always needed.
	 * 
	 * @return
	 */
	public boolean referenceNeedsUpdate() {
		if (correspondingRtn == null ||
				!correspondingRtn.getDevice().equals(getReferenceDevice())) {
			return true;
		}
		return false;
	}
	
	public void setCorrespondingRtn(ReferenceTargetWizardPage.ReferenceTargetNode rtn) {
		correspondingRtn = rtn;
	}

	/**
	 * Sets the selected device on the corresponding node and clears its children.
	 */
	public void resetDevice() {
		correspondingRtn.device = getReferenceDevice();
		correspondingRtn.children.clear();
	}

	public boolean noReference() {
		if (correspondingRtn == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Attaches help ids named after this class, such as "AddNewReferenceWizardPage.pagePartOne",
	 * to each part composite; focusForContextHelp raises them.
	 */
	protected void setContextHelp() {
		String contextHelpKey = getClass().getSimpleName();
		ContextHelpManager.setContextHelp(pagePartOneComposite, contextHelpKey +".pagePartOne");
		pagePartOneComposite.setFocus();
		ContextHelpManager.setContextHelp(pagePartTwoComposite, contextHelpKey +".pagePartTwo");
		pagePartTwoComposite.setFocus();
	}
	
	/**
	 * Returns null for any type other than J2ME Polish.
	 */
	public String[] getPolishProjectTargets() {
		if (projectType == ProjectType.J2ME_POLISH) {
			String referenceProjectName = getControlText(projectType);
		    IProject project = WorkspaceUtils.findProject(referenceProjectName);
			return JumpUtils.getJ2MEPolishTargets(project);
		}
		return null;
	}
	
	/**
	 * Kind of reference project. The selected type enables its own
	 * controls and disables those of the other types.
	 */
	public enum ProjectType {
		/**
		 * The second argument is requiresRefDeviceInput. J2ME Polish and Jump set it false, which
		 * disables the device controls and limits pageValid to a project name check.
		 */
		J2ME_POLISH("useJ2mePolishProject", false) {
			@Override
			Collection<IProject> getPossibleReferenceProjects() {
				return JumpUtils.getJ2mePolishProjects();
			}
		},
	  ECLIPSE_ME("useEclipseMEProject", true) {
	    @Override
	    Collection<IProject> getPossibleReferenceProjects() {
	      return WorkspaceUtils.getEclipseMEProjects();
	    }
	  },
	  JUMP("useJumpProject", false) {
		  @Override
		  Collection<IProject> getPossibleReferenceProjects() {
			  return WorkspaceUtils.getJumpProjects();
		  }
	  },
	  JAVA("useJavaProject", true) {
		  @Override
		  Collection<IProject> getPossibleReferenceProjects() {
			  // Java projects that are neither jumplets nor EclipseME projects; removeAll edits
			  // the collection WorkspaceUtils returned.
			  Collection<IProject> javaProjects = WorkspaceUtils.getJavaProjects();
			  javaProjects.removeAll(WorkspaceUtils.getJumpletProjects());
			  javaProjects.removeAll(WorkspaceUtils.getEclipseMEProjects());
			  return javaProjects;
		  }
	  },

	  NEW("createNewReference", true) {
		  @Override
		  Collection<IProject> getPossibleReferenceProjects() {
			  return new ArrayList<IProject>();
		  }
	  };

	  private String valueKey;
	  private String radioKey;
	  private boolean requiresRefDeviceInput;
	  abstract Collection<IProject> getPossibleReferenceProjects();
	  ProjectType (String key, boolean requiresRefDeviceInput) {
	    // Both keys come from the constant's key. For example, "useJavaProject" gives
	    // "useJavaProjectComboText" and "useJavaProjectRadio"; New's text field uses
	    // "createNewReferenceComboText".
	    this.valueKey = key+"ComboText";
	    this.radioKey = key+"Radio";
	    this.requiresRefDeviceInput = requiresRefDeviceInput;
	  }
	  
	  /**
	   * Enables only this type's value control and radio, unless its combo is empty; then both are
	   * off and no radio stays selected. It then refreshes sources and validates. Next it sets the
	   * library row and New-name label for New, clears the source fields for New, and disables the
	   * JAD row for J2ME Polish. The device controls follow requiresRefDeviceInput.
	   */
	  void setPageControlsEnablement(AddNewReferenceWizardPage page) {
		  for (ProjectType projType : ProjectType.values()) {
			  boolean enablement = projType==this;
			  Control control = page.getControl(projType.valueKey);
			  boolean isEmptyCombo = control instanceof Combo &&
			  		Combo.class.cast(control).getItemCount()==0;
			  if (isEmptyCombo) {
				  enablement = false;
			  }
			  page.enableControl(projType.valueKey, enablement, isEmptyCombo);
			  page.getButtonControl(projType).setSelection(enablement);
		  }
		  page.updateSources();
			page.setPageComplete(page.pageValid());
		  // The following section handles enablement/clear out of the source and libs fields
		  // depending on type of project selected
		  page.enableLibsField(this==ProjectType.NEW);
		  page.newProjectNameLabel.setEnabled(this==ProjectType.NEW);
		  if (this==ProjectType.NEW) {
			  for (String key : SOURCE_KEYS) {
				  try {
					  page.getTextControl(key).setText("");
				  } catch (ClassCastException cce) {
					  // srcDir may be a list instead of a text box
				  }
			  }
		  }
			// Callers set page.projectType to this type before calling, so this compares the newly
			// chosen type.
			boolean enableJad = page.projectType != ProjectType.J2ME_POLISH;
			// JAD control
			page.jadButton.setEnabled(enableJad);
			page.jadFile.setEnabled(enableJad);
			page.getLabelControl(JAD_FILE_KEY).setEnabled(enableJad);

			// reference control
			page.referenceComboField.setEnabled(requiresRefDeviceInput);
			page.referenceButton.setEnabled(requiresRefDeviceInput);

	  }
	  /**
	   * Returns null when no type has the given radio key.
	   */
	  static ProjectType getProjectType(String radioKey) {
		  for (ProjectType projType : values()) {
			  if (projType.radioKey.equals(radioKey)) {
				  return projType;
			  }
		  }
		  return null;
	  }	  
	  /**
	   * Jump is tested before EclipseME, and jumplets are excluded from Java. No branch returns
	   * J2ME_POLISH, and a null or unmatched project gives NEW.
	   */
	  static ProjectType getProjectType(IProject refProject) {
		  if (refProject!=null) {
			  if (WorkspaceUtils.isJumpProject(refProject)) {
				  return ProjectType.JUMP;
			  } else if (WorkspaceUtils.isEclipseMEProject(refProject)) {
				  return ProjectType.ECLIPSE_ME;
			  } else if (!WorkspaceUtils.isJumpletProject(refProject) &&
						  WorkspaceUtils.isJavaProject(refProject)) {
				  return ProjectType.JAVA;
			  }
		  } 
		  return NEW;
	  }
	}
	
	   /**
	    * A Reference.
	    */
	  public static class Reference {
		  /**
		   * Fields are package-private because the page fills them directly in getReference and
		   * createJavaProject; eclipseProjId is read in getReferenceSource.
		   */
		  @SuppressWarnings("unused")
		private String eclipseProjId;
		Device refDevice;
		String refLabel;
		IPath jadPath;
		IPath jarPath;
		IPath[] srcDirPaths;
		IPath resourcesDirPath;
		boolean lateralJump = false;
		boolean importedProject = false;
		/**
		 * Base for every relative path. It is null for a New reference until createJavaProject
		 * sets it.
		 */
		String refProjectLocation;

		/**
		 * 
		 * @param refDevice
		 * @param refProjectLocation
		 */
		public Reference(Device refDevice, String refProjectLocation) {
			this.refDevice = refDevice;
			this.refProjectLocation = refProjectLocation;
		}
		
		public void setEclipseProjId(String eclipseProjId) {
			this.eclipseProjId = eclipseProjId;
		}
		
		@Deprecated
		public String getVersion() {
		  return refLabel;
		}

		/**
		 * @return the refLabel
		 */
		public String getRefLabel() {
			return refLabel;
		}

		/**
		 * Wraps the device in a new ReferenceDevice on every call.
		 */
		public ReferenceDevice getRefDevice() {
		  return new ReferenceDevice(refDevice);
		}

		public IPath getJadFile() {
			return jadPath;
		}

		public IPath getJarFile() {
			return jarPath;
		}
		
		public IPath getResourcesDir() {
			return resourcesDirPath;
		}

		public IPath[] getSrcDirs() {
			return srcDirPaths;
		}
	  
		/**
		 * A missing label becomes "_default", the same name doesReferenceVersionExist checks for.
		 */
		public IAppVersion getAppVersion() {
			return new AppVersion(getRefLabel()==null?"_default":getRefLabel());
		}
		
		/**
		 * Without a JAD, the absolute path of the platform's JAD template is used instead of a
		 * relative path.
		 */
		public String getJadRelativePath() {
			if (jadPath != null && !jadPath.isEmpty()) {
				return getProjectRelativePath(jadPath);
			} else {
				return JumpDesktopUIPlugin.getJumpPlatform().getJumpPlatformResourceManager().getJadFileTemplate().getAbsolutePath();
			}
		}
		
		/**
		 * One relative path per source folder, in the same order as srcDirPaths.
		 */
		public String[] getSourceRelativePaths() {
			String[] srcRelPaths = new String[srcDirPaths.length];
			for (int i=0; i<srcRelPaths.length;i++) {
				srcRelPaths[i] = getProjectRelativePath(srcDirPaths[i]);
			}
			return srcRelPaths;
		}
		
		public String getResourceRelativePath() {
			// An empty resource field means no resource folder, not one relative to the working directory.
			return resourcesDirPath.isEmpty() ? null : getProjectRelativePath(resourcesDirPath);
		}
		
		public String getJarRelativePath() {
			return getProjectRelativePath(jarPath);
		}
		
		
		@SuppressWarnings("unused")
		private String getProjectRelativePath(IPath resPath) {
			File srcRoot = new File(refProjectLocation);
			File childRoot = resPath.toFile();
			if (srcRoot.getAbsoluteFile().getAbsolutePath().equals(childRoot.getAbsoluteFile().getAbsolutePath())) {
				return ".";
			}
			return PathUtil.getRelativePath(srcRoot, childRoot);
		}
			
		/**
		 * An external project's link is rooted at its own location; otherwise at <workspace
		 * folder>/<eclipseProjId>. Any exception leads to a link with an empty root and the raw
		 * path strings.
		 */
		public IReferenceSource getReferenceSource() throws FileNotFoundException {
			try {
				if (WorkspaceUtils.isExternalProject(eclipseProjId)) {
					return new EclipseProjectLink(refProjectLocation, 
							eclipseProjId, getJadRelativePath(), getSourceRelativePaths(), getResourceRelativePath());
				} else {
					File baseFolder = WorkspaceUtils.getWorkspaceAsFile();
					return new EclipseProjectLink(new File(baseFolder, eclipseProjId).toString(), eclipseProjId,
							getJadRelativePath(), getSourceRelativePaths(), getResourceRelativePath());
				}
			} catch (Exception e) {
				Collection<String> paths = new ArrayList<String>();
				for (IPath srcDirPath : srcDirPaths) {
					paths.add(srcDirPath.toString());
				}
				// In this fallback the JAD, source and resource paths are passed as given, not
				// made relative.
				return new EclipseProjectLink("", eclipseProjId, jadPath.toString(), paths.toArray(new String[paths.size()]),
					resourcesDirPath.toString());
			}
		}
		
		public void setImportedProject(boolean importedProject) {
			this.importedProject = importedProject;
		}
		public void setJadPath(IPath jadPath) {
			this.jadPath = jadPath;
		}
		public void setJarPath(IPath jarPath) {
			this.jarPath = jarPath;
		}
		public void setLateralJump(boolean lateralJump) {
			this.lateralJump = lateralJump;
		}
		public void setRefDevice(Device refDevice) {
			this.refDevice = refDevice;
		}
		public void setRefLabel(String refLabel) {
			this.refLabel = refLabel;
		}
		public void setResourcesDirPath(IPath resourcesDirPath) {
			this.resourcesDirPath = resourcesDirPath;
		}
		public void setSrcDirPaths(IPath[] srcDirPaths) {
			this.srcDirPaths = srcDirPaths;
		}
	  }
	  
	  /**
	   * Pair tracking device / reference label combos
	   * for a Jump App.
	   */
	  protected static class DeviceLabelPair {

	    /**
	     * Pairs are matched by device id rather than by Device object.
	     */
	    private String deviceId;
	    private String referenceLabel;

	    /**
	     * Takes the device and label (version) from a reference node on ReferenceTargetWizardPage.
	     */
	    DeviceLabelPair(ReferenceTargetWizardPage.ReferenceTargetNode rtn) {
	      deviceId = rtn.getDevice().getDeviceId();
	      referenceLabel = rtn.getVersion();
	    }

	    DeviceLabelPair(Device device, String referenceLabel) {
	      deviceId = device.getDeviceId();
	      this.referenceLabel = referenceLabel;
	    }

	    @Override
	    public boolean equals(Object o) {
	      // Casts without a type check, and calls equals on this pair's label, so the receiver's
	      // label must not be null. Lookups in this class use ArrayList.contains, which relies on
	      // equals alone.
	      DeviceLabelPair dlp = (DeviceLabelPair) o;
	      if (deviceId.equals(dlp.deviceId) && referenceLabel.equals(dlp.referenceLabel)) {
	        return true;
	      } else {
	        return false;
	      }
	    }
	  }

	private class BrowseSrcDirRadioGroupListener
			extends AbstractJumpWizardPage.BrowseGroupRadioListener {
		/**
		 * @param radioKey
		 * @param textKey
		 * @param browseButtonKey
		 */
		protected BrowseSrcDirRadioGroupListener(String radioKey,
				String textKey, String browseButtonKey) {
			super(AddNewReferenceWizardPage.this, radioKey, textKey, browseButtonKey);
		}
		
		/**
		 * After the base handling, the resource text, button and label are enabled to match the
		 * hidden source radio's selection.
		 */
		public void widgetSelected(SelectionEvent e) {
		    super.widgetSelected(e);
		    boolean enable = getButtonControl(SRC_DIR_RADIO_KEY).getSelection();
		    enableControl(RESOURCE_DIR_TEXT_KEY, enable, false);
		    enableControl(RESOURCE_DIR_BUTTON_KEY, enable, false);
		    enableControl(getLabelKey(RESOURCE_DIR_TEXT_KEY), enable, false);
		}
		
	}

/**
 * When the JAD field names an existing file, fills related fields from the JAD's folder. In jar
 * mode it fills the first ".jar" found. Otherwise it guesses a "src" folder, then "resources" or
 * "res". For example, "/apps/game/game.jad" suggests "/apps/game/src" and "/apps/game/resources".
 * The page is revalidated on every edit.
 */
private final ModifyListener JAD_FILE_MODIFY_LISTENER = new ModifyListener() {
	@Override
	public void modifyText(ModifyEvent e) {
		Text jadFileTextControl = getTextControl(JAD_FILE_KEY);
		File file = new File(jadFileTextControl.getText());
		if (!file.isFile()) {
			setPageComplete(pageValid());
			return;
		}	

		String parentDirPath = file.getParentFile().getPath();
		// Drops a trailing separator so the appended folder names do not get a double separator;
		// for example, "C:\" becomes "C:".
		if (parentDirPath.endsWith(File.separator)) {
			parentDirPath = parentDirPath.substring(0, parentDirPath.length() - 1);
		}
		// The hidden source radio starts selected, so by default the source and resources branch
		// runs.
		if (!getButtonControl(SRC_DIR_RADIO_KEY).getSelection()) {
			for (File member : (new File(parentDirPath)).listFiles()) {
				if (member.getName().endsWith(JAR_EXTENSION)) {
					getTextControl(JAR_FILE_TEXT_KEY).setText(setSeparators(member.getPath()));
					break;
				}
			}
		} else {	        
			String assumedSrcDirPath = parentDirPath + File.separator + "src";
	        // A List of classpath folders is left alone. A Text that already holds a path keeps
	        // it, and an empty one is filled only when the guessed "src" folder exists.
	        if (!(getControl(SRC_DIR_TEXT_KEY) instanceof org.eclipse.swt.widgets.List)) {
		        if (!ValidationUtils.isEmpty(getControlText(SRC_DIR_TEXT_KEY))) {
		        	assumedSrcDirPath = getControlText(SRC_DIR_TEXT_KEY);
		        } else {
			        if (pathExists(assumedSrcDirPath)) {
			        	setControlText(SRC_DIR_TEXT_KEY, setSeparators(assumedSrcDirPath));
			        }
		        }
	        }
	        // "resources" is preferred; "res" is tried only when it is missing, and an existing
	        // resource path is overwritten whenever either is found.
	        String assumedResourcesDirPath = parentDirPath + File.separator + "resources";
	        if (pathExists(assumedResourcesDirPath)) {
	        	getTextControl(RESOURCE_DIR_TEXT_KEY).setText(setSeparators(assumedResourcesDirPath));
	        } else {
		        assumedResourcesDirPath = parentDirPath + File.separator + "res";
		        if (pathExists(assumedResourcesDirPath)) {
		        	getTextControl(RESOURCE_DIR_TEXT_KEY).setText(setSeparators(assumedResourcesDirPath));	        	
		        }
	        }
		}
				

		setPageComplete(pageValid());
	}
    };
}
