/*
 * Builds a wizard page that collects the settings for a new jumplet project and then asks the jump
 * platform to create it. addWidgets stacks three groups of controls: Java package and class,
 * jumplet type and the enabled-by-default flag, and author, company, synopsis and description.
 * setProjectName fills the package and class fields with defaults from the project name and the
 * organization preference. canFinish checks those two fields and posts at most one error at a
 * time. harvest reads every control, creates the project under the wizard's Java project root and
 * refreshes the jumplet model's CRC. The widgets must exist before setProjectName or harvest runs,
 * because both write to or read the text fields directly.
 */
package com.bralatro.jumpdesktop.ui.wizards.newjumplet.pages;

import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpletProject;
import com.bralatro.jumpdesktop.ui.JddRuntimeException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.utils.AbstractJumpDesktopUIPluginWizardPage;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.ValidationUtils;
import com.bralatro.jumpdesktop.ui.wizards.newjumplet.NewJumpletProjectWizard;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page that allows the user to define the project template before a
 * Jumplet wizard project is created. 
 * 
 */
public class AddNewJumpletPage extends AbstractJumpDesktopUIPluginWizardPage {

    public final static String MAIN_PACKAGE = "mainJumpletPackage";

    private Text packageName;

    private Text className;
    private Combo typeCombo;
    private Text companyName;
    private Text authorName;
    private Text synopsisText;
    private Text descText;

    private IPreferenceStore prefs;
    private Button jumpletEnabled;
    private String projectName;
    private String jumpletId;
	/**
	 * Read only once, in addJumpPreferences when the combo is built, so the setter has an effect
	 * only if it is called before addWidgets.
	 */
	private boolean disableTypeSelection;

	public void setDisableTypeSelection(boolean disableTypeSelection) {
		this.disableTypeSelection = disableTypeSelection;
	}

    /**
     * Construct new page.
     * 
     * @param id
     * @param settings
     * @param pageIndex 
     */
    public AddNewJumpletPage(String id, IDialogSettings settings, Integer pageIndex, String jumpletId) {
        super(JumpDesktopUIPlugin.getDefault(), id, settings, Text.LIMIT);
        this.pageIndex = pageIndex;
        this.jumpletId = jumpletId;
        // The store's contents are never read here; it only acts as a non-null gate in
        // getPrefUserName and getPrefUserCompany.
        prefs = JumpDesktopUIPlugin.getDefault().getPreferenceStore();
    }

    /**
     * Sets up a grouping for a set of controls.
     * 
     * @param parent Composite that the group reside in.
     * @param name Name to label the group.
     * @return The group control with a special configured grid layout.
     */
    private Group createGroup(Composite parent, String name) {
        // The two columns put each label to the left of its control, and every add* method below
        // creates its widgets in label, control pairs to fill that grid.
        Group group = new Group(parent, SWT.NONE);
        group.setText(name);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(data);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = false;
        layout.verticalSpacing = 5;
        layout.horizontalSpacing = 5;
        group.setLayout(layout);
        return group;
    }

    private void addJavaPreferences(Composite parent) {
        Label packageNameLabel = new Label(parent, 4);
        packageNameLabel.setText(JumpDesktopUIPlugin.getResourceString(
                AddNewJumpletPage.class, "packageName.label"));
        packageName = new Text(parent, SWT.SINGLE | SWT.BORDER);
        packageName.setText("");
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        packageName.setLayoutData(data);
        // Only the package and class fields are registered with the inherited modify handling; the
        // other controls on the page are not.
        addControlModifyListener(packageName);

        Label classNameLabel = new Label(parent, 4);
        classNameLabel.setText(JumpDesktopUIPlugin.getResourceString(
                AddNewJumpletPage.class, "className.label"));
        className = new Text(parent, SWT.SINGLE | SWT.BORDER);
        className.setText("");
        data = new GridData(GridData.FILL_HORIZONTAL);
        className.setLayoutData(data);
        addControlModifyListener(className);
    }

    private void addJumpPreferences(Composite parent) {
        Label typeLabel = new Label(parent, 4);
        typeLabel.setText(JumpDesktopUIPlugin.getResourceString(
                AddNewJumpletPage.class, "type.label"));
        GridData data;
        // Item order is significant: harvest turns the selection index into the type byte as index
        // + 1, so resource is 1, source 2, bytecode 3 and packaging 4.
        typeCombo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
        typeCombo.add(JumpDesktopUIPlugin.getResourceString(AddNewJumpletPage.class, "resource.combo.item"));
        typeCombo.add(JumpDesktopUIPlugin.getResourceString(AddNewJumpletPage.class, "source.combo.item"));
        typeCombo.add(JumpDesktopUIPlugin.getResourceString(AddNewJumpletPage.class, "bytecode.combo.item"));
        typeCombo.add(JumpDesktopUIPlugin.getResourceString(AddNewJumpletPage.class, "packaging.combo.item"));
        // select default
        typeCombo.select(1);
        // Disabling happens after the default selection, so the page is fixed to the source type.
        if (disableTypeSelection) {
        	typeCombo.setEnabled(false);
        }
        data = new GridData(GridData.FILL_HORIZONTAL);
        typeCombo.setLayoutData(data);
        Label onByDefaultLabel = new Label(parent, 4);
        onByDefaultLabel.setText(JumpDesktopUIPlugin.getResourceString(
                AddNewJumpletPage.class, "defaultOn.label"));
        // The checkbox starts unchecked, so harvest passes enabled = false unless the user ticks
        // it.
        jumpletEnabled = new Button(parent, SWT.CHECK);
        jumpletEnabled.setLayoutData(data);
    }

    private void addJumpletGeneralInfo(Composite parent) {
        //Jumplet general info fields
        Label companyLabel = new Label(parent, 4);
        companyLabel.setText(JumpDesktopUIPlugin.getResourceString(
                AddNewJumpletPage.class, "company.label"));
        companyName = new Text(parent, SWT.SINGLE | SWT.BORDER);
        // Company and author are read-only and filled from the service preferences, so harvest
        // sends exactly what the preferences held, or an empty string.
        companyName.setEnabled(false);
        companyName.setText(getPrefUserCompany());
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        companyName.setLayoutData(data);

        Label authorLabel = new Label(parent, 4);
        authorLabel.setText(JumpDesktopUIPlugin.getResourceString(
                AddNewJumpletPage.class, "author.label"));
        authorName = new Text(parent, SWT.SINGLE | SWT.BORDER);
        authorName.setEnabled(false);
        authorName.setText(getPrefUserName());
        authorName.setLayoutData(data);

        
        Label synopsisLabel = new Label(parent, 4);
        synopsisLabel.setText(JumpDesktopUIPlugin.getResourceString(
                AddNewJumpletPage.class, "synopsis.label"));
        synopsisText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        synopsisText.setText("");
        synopsisText.setToolTipText(JumpDesktopUIPlugin.getResourceString(
                AddNewJumpletPage.class, "synopsis.tooltip"));
        synopsisText.setLayoutData(data);
        // The synopsis is capped at 64 characters at input time; harvest does not check its length
        // again.
        synopsisText.setTextLimit(64);

        Label descLabel = new Label(parent, 4);
        descLabel.setText(JumpDesktopUIPlugin.getResourceString(
                AddNewJumpletPage.class, "description.label"));
        descText = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        descText.setText("");
        GridData dscData = new GridData(GridData.FILL_HORIZONTAL);
        dscData.heightHint = 100;
        dscData.widthHint = 100;
        // Spanning two rows together with the 100-pixel hints gives the description a multi-line
        // area inside the two-column group.
        dscData.verticalSpan = 2;
        descText.setLayoutData(dscData);
        descText.setTextLimit(5000);        
    }

    /**
     * The one-column main composite stacks the groups top to bottom in the order they are created
     * below.
     */
    protected void addWidgets(Composite parent) {
        Composite main = new Composite(parent, SWT.NONE);
        GridData data = new GridData(GridData.FILL_BOTH);
        main.setLayoutData(data);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.makeColumnsEqualWidth = false;
        layout.verticalSpacing = 15;
        layout.horizontalSpacing = 15;
        main.setLayout(layout);

        //Java properties fields
        Group javaGroup = createGroup(main, JumpDesktopUIPlugin.getResourceString(
                AddNewJumpletPage.class, "javaPreferences.group.label"));
        addJavaPreferences(javaGroup);

        //Jumplet properties fields
        Group jumpGroup = createGroup(main, JumpDesktopUIPlugin.getResourceString(
                AddNewJumpletPage.class, "jumpPreferences.group.label"));
        addJumpPreferences(jumpGroup);

        Group generalInfoGroup = createGroup(main, JumpDesktopUIPlugin.getResourceString(
                        AddNewJumpletPage.class, "jumpletGeneralInformation.group.label"));
        addJumpletGeneralInfo(generalInfoGroup);       
    }

    /**
     * Retrieve user input and create the jumplet project from it.
     * 
     * @return the created jumplet project.
     * @see com.bralatro.jumpdesktop.ui.utils.AbstractJumpDesktopUIPluginWizardPage#harvest()
     */
    @Override
    public Object harvest() {
        // The cast assumes this page is hosted by NewJumpletProjectWizard; under any other wizard
        // it throws ClassCastException.
        IPath projectPath = ((NewJumpletProjectWizard) getWizard()).getJavaProjectRoot();
        // Set only through setProjectName, so it is null if that method has not been called.
        String friendlyName = projectName;
        String cls = "";
        String pkg = "";
        boolean enabled = false;
        byte type = 2;
        // Class and package names are trimmed before use, while synopsis, description, author and
        // company are passed through untrimmed.
        if (className != null)
            cls = className.getText().trim();
        if (packageName != null)
            pkg = packageName.getText().trim();
        if (typeCombo != null)
            type = (byte)(typeCombo.getSelectionIndex() + 1);
        if (jumpletEnabled != null)
            enabled = jumpletEnabled.getSelection();
        IJumpletProject jumpletProject = null;
        try {
            File jumpletRoot = projectPath.toFile();
            jumpletProject = JumpDesktopUIPlugin.getJumpPlatform().createNewJumpletProject(
                    authorName.getText(), companyName.getText(), synopsisText.getText(), descText.getText(),
                    friendlyName, cls, jumpletId, pkg, 
                    enabled, JumpUtils.getBaseRevisionFolder(), type, jumpletRoot);
            // The model is fetched by jumplet id with version "0", and its CRC is recomputed after
            // the project files have been created.
            IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(jumpletId, "0");
            //Update the CRC of the jumplet model
            model.updateCRC(false);
        } catch (Exception e) {
            // Any failure, from project creation or from the CRC update, is rethrown as
            // JddRuntimeException with a localized message, so no partial project is returned.
            throw new JddRuntimeException(JumpDesktopUIPlugin.getResourceString(
                    AddNewJumpletPage.class, "projectException.message"), e);
        }
        return jumpletProject;
    }

    protected String getPrefUserName() {
        String author = "";
        if (this.prefs != null) {
            // A null username becomes an empty string, so the author field never receives null.
            author = ServicePreferencePlugin.getServicePreference().getUsername();
            author = (author == null ? "" : author);
        }
        return author;
    }

    protected String getPrefUserCompany() {
        String company = "";
        if (this.prefs != null) {
            company = ServicePreferencePlugin.getServicePreference().getOrganization();
            company = (company == null ? "" : company);
        }
        return company;
    }    
    
    /**
     * Validate the package and class names and populate the message line.
     * 
     * @return true when both names are valid.
     */
    @Override
    public boolean canFinish() {
        // The package is checked first; if it is invalid, the method returns at once and the class
        // is never checked, so only the package error is shown.
        boolean chkValidPkg = packageNameValid();
        if (chkValidPkg) {
            _disabledMessage = null;
            setErrorMessage(null);        	
        }
        else if (!chkValidPkg) {
        	return false;
        }
        // Reached only when the package is valid, so an invalid class name replaces the cleared
        // message with the class error.
        boolean chkValidClass = classNameValid();
        if (chkValidClass) {
            _disabledMessage = null;
            setErrorMessage(null);        	
        }
        else if (!chkValidClass) {
        	return false;
        }
        if (chkValidPkg && chkValidClass) {
        	return true;
        }
        else
        	return false;
    }

    /**
     * Always reports false; completion is decided by canFinish instead.
     */
    public boolean pageValid() {
        return false;
    }

    private boolean packageNameValid() {
        // The raw, untrimmed text is validated here, while harvest trims it later.
        boolean isValidCheck = ValidationUtils.isPackage(packageName.getText());
        if (!isValidCheck) {
            _disabledMessage=JumpDesktopUIPlugin.getResourceString(AddNewJumpletPage.class,
                    "invalidPackageName.warning.message");
            // The same string is kept in _disabledMessage and shown as the page error, and both
            // are reset together on success.
            setErrorMessage(_disabledMessage);
        } else {
            _disabledMessage = null;
            setErrorMessage(null);
        }
        return isValidCheck;
    }

    private boolean classNameValid() {
        // The class field must be a single identifier; dotted names fail this check.
        boolean isValidCheck = ValidationUtils.isIdentifier(className.getText());
        if (!isValidCheck) {
            _disabledMessage=JumpDesktopUIPlugin.getResourceString(AddNewJumpletPage.class,
                    "invalidClassName.warning.message");
            setErrorMessage(_disabledMessage);
        } else {
            _disabledMessage = null;
            setErrorMessage(null);
        }
        return isValidCheck;
    }

    /**
     * Set the created project's name.
     * 
     * @param projectName Name of created project.
     */
    public void setProjectName(String projectName) {
        // The main page calls this from getNextPage each time the user advances, so any earlier
        // edits to the package and class fields are overwritten by these defaults.
        this.projectName = projectName;
        // generate default package name from project name and preferences
        String company = ServicePreferencePlugin.getServicePreference().getOrganization();
        String defaultPackage = "unknown.company";
        if (company != null)
        	company = company.trim().toLowerCase().replace(" ", "").replace("-", "_");
        else
        	company = "";
        if (company.length() > 0) {
        	defaultPackage = "com." + company + ".jumplets";
        }
        // The dot is escaped because replaceAll takes a regex; for example, "my project.v2"
        // becomes "myproject_v2" and then "Myproject_v2" after the next line.
        String defaultClass = projectName.trim().replaceAll(" ", "").replaceAll("\\.", "_");
        // The project name must keep at least one character after spaces are removed, otherwise
        // substring(0,1) throws.
        defaultClass = defaultClass.substring(0,1).toUpperCase() + defaultClass.substring(1);
        // update widgets
        packageName.setText(defaultPackage);
        className.setText(defaultClass);
    }

    protected void setContextHelp() {
        // Uses getControl(), so the page control must already have been created.
        ContextHelpManager.setContextHelp(getControl().getShell(), this);
    }
}
