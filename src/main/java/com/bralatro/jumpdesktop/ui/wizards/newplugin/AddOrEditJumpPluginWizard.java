package com.bralatro.jumpdesktop.ui.wizards.newplugin;

import com.bralatro.eclipse.core.util.DialogSettingsUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.AbstractJumpDesktopUIPluginWizardPage;
import com.bralatro.jumpdesktop.ui.wizards.newplugin.pages.AddOrEditJumpPluginWizardPage;

import java.io.File;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class AddOrEditJumpPluginWizard extends Wizard implements INewWizard {
    
    /**
     * The page ID
     */
    private static final String PAGE_IDENTIFIER = "AddNewPluginPage";
    
    /**
     * The ID of the first wizard page
     */
    private static final String JDD_PLUGIN_WIZARD_PAGE_1 = PAGE_IDENTIFIER + "1";

    /**
     * Combined with pageIndex to form the dialog settings section name, e.g. "NewPluginWizard" + 1
     * gives "NewPluginWizard1".
     */
    private static String WIZARD_SETTINGS_KEY = "NewPluginWizard";

    private static final int TEXT_FIELD_LIMIT = 100;

    private Integer pageIndex;
    private JumpPlugin jumpPlugin;
    private File targetEditorFile;
    private boolean save = false;

    /**
     * Constructor for a wizard given an existing target editor file.
     * 
     * @param targetEditorFile
     *            - the target file to copy into the new plugin location.
     */
    public AddOrEditJumpPluginWizard( final File targetEditorFile ) {
    	this.targetEditorFile = targetEditorFile;
    	this.save = true;
    }

    /**
     * Constructor for a new wizard with no pre-existing values.
     */
    public AddOrEditJumpPluginWizard() {
    	this.targetEditorFile = null;
    	this.save = false;
    }
    
    /**
     * Constructor for a wizard opening an existing JumpPlugin for editing
     */
    public AddOrEditJumpPluginWizard(final JumpPlugin jumpPlugin) {
    	this.jumpPlugin = jumpPlugin;
    	this.targetEditorFile = null;
    	this.save = false;
    }

    @Override
	public boolean performFinish() {
        // Replaces any plugin passed in with the page's result. harvest returns null after an
        // IOException, and the wizard then stays open.
        jumpPlugin = (JumpPlugin)getJumpWizardPage(JDD_PLUGIN_WIZARD_PAGE_1).harvest();
        return jumpPlugin != null;
    }
    
    public JumpPlugin getJumpPlugin() {
    	return jumpPlugin;
    }

    public void init(final IWorkbench workbench,
            final IStructuredSelection selection) {
    	this.setWindowTitle("New Plugin");
        // addPages reads pageIndex for both the settings key and the page, so init must run before
        // addPages.
        this.pageIndex = 1;
    }

    public AbstractJumpDesktopUIPluginWizardPage getJumpWizardPage(String pageName) {
        return (AbstractJumpDesktopUIPluginWizardPage)getPage(pageName);
    }
    
	/* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    public void addPages() {
    	// Replaces the title set in init: "titleEdit" when a plugin was passed in for editing,
    	// "titleAdd" otherwise.
    	final String title = JumpDesktopUIPlugin.getResourceString(this, jumpPlugin == null ? "titleAdd" : "titleEdit");
        setWindowTitle(title);

        addPage(new AddOrEditJumpPluginWizardPage(JDD_PLUGIN_WIZARD_PAGE_1, targetEditorFile,
                DialogSettingsUtils.getSection(JumpDesktopUIPlugin.getDefault(), WIZARD_SETTINGS_KEY + this.pageIndex),
                TEXT_FIELD_LIMIT, true, pageIndex, jumpPlugin, save));
    }

}
