/*
 * Single-page wizard that shows a DefaultPluginIssuesPage for a named application, built with
 * dialog settings from the plugin's wizard-settings section. Finish is always enabled, and the
 * page's harvest result decides whether the wizard closes.
 */
package com.bralatro.jumpdesktop.ui.wizards.defaultissues;

import com.bralatro.eclipse.core.util.DialogSettingsUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.wizards.defaultissues.pages.DefaultPluginIssuesPage;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.ReferenceTargetWizardPage;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class DefaultPluginIssuesWizard extends Wizard implements INewWizard {
    private static final String WIZARD_SETTINGS_KEY = "wizardSettingsKey";
	
	DefaultPluginIssuesPage page;
	String _applicationName;

	/**
	 * Constructor for DefaultPluginIssuesWizard.
	 */
	public DefaultPluginIssuesWizard(String applicationName) {
		super();
		setNeedsProgressMonitor(true);
		_applicationName = applicationName;
	}
	
	@Override
	public boolean canFinish() {
	    // Finish stays enabled regardless of whether the page reports itself complete.
	    return true;
    }

	/**
	 * This method is called when 'Finish' button is pressed in the wizard.
	 */
	@Override
	public boolean performFinish() {
	    // The harvest result must be a non-null Boolean, because it is cast and unboxed to the
	    // return value.
	    return (Boolean) page.harvest();
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	/**
	 * Adding the page to the wizard.
	 */
	@Override
	public void addPages() {
		String title = JumpDesktopUIPlugin.getResourceString(DefaultPluginIssuesWizard.class, "title");
		setWindowTitle(title);
		
		// The settings section is looked up under a fixed key, so every instance of this wizard
		// shares the same stored dialog settings.
		page = new DefaultPluginIssuesPage("DefaultIssuesPage", //$NON-NLS-1$
				DialogSettingsUtils.getSection(JumpDesktopUIPlugin.getDefault(), WIZARD_SETTINGS_KEY), _applicationName);
		addPage(page);
	}
	
	public void setInput(ReferenceTargetWizardPage.ReferenceTargetNode tree) {
	    // Requires addPages to have run first, since the page is created there and is null before.
	    page.setInput(tree);
	}
}
