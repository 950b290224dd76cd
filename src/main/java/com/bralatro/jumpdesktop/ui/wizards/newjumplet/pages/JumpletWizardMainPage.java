package com.bralatro.jumpdesktop.ui.wizards.newjumplet.pages;

import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.ValidationUtils;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

/**
 * First page of the Jumplet project creation wizard.
 */
public class JumpletWizardMainPage extends WizardNewProjectCreationPage {

	private String jumpletId;

	/**
	 * Construct new wizard page.
	 * 
	 * @param pageName
	 */
	public JumpletWizardMainPage(String pageName, String jumpletId) {
		super(pageName);
		this.jumpletId = jumpletId;
	}

	/**
	 * Returns the next wizard page. This ensures that pages are properly
	 * initialized through {@link AddNewJumpletPage#setProjectName}
	 * when they are created.
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
	 */
	@Override
	public IWizardPage getNextPage() {
		// Assumes the next page is always an AddNewJumpletPage. Every call resets its package and
		// class fields to the defaults.
		AddNewJumpletPage page = (AddNewJumpletPage) super.getNextPage();
		// super.getProjectName() is the typed name, not the jumpletId-based name this class
		// returns.
		page.setProjectName(super.getProjectName());
		return page;
	}

	/**
	 * Validate the status of the page upon changes.
	 * 
	 * @see org.eclipse.ui.dialogs.WizardNewProjectCreationPage#validatePage()
	 */
	@Override
	public boolean validatePage() {
		// Checks the typed name; the overridden getProjectName would only return the jumplet id
		// plus "0".
		boolean retVal = ValidationUtils.isValidProjectNameString(super.getProjectName());
		boolean validPath = true;
		//If project name is invalid no need to continue
		if(!retVal) {
		    this.setErrorMessage(
			    JumpDesktopUIPlugin.getResourceString(JumpletWizardMainPage.class, "invalidProjectName.error"));
		    return false;
		} else {
		    this.setErrorMessage(null);
		}

		//If we do not use defaults validate location
		if (!useDefaults()) {
			// A custom location is checked here, before the inherited checks, so its specific
			// message is shown first.
			validPath = validateLocation();
			if(!validPath) {
			    return false;
			} else {
			    this.setErrorMessage(null);
			}
		}

		// The inherited validation runs only once the name and location checks have passed.
		return retVal && super.validatePage() && validPath;
	}

    /**
     * Validate location path string.
     * @return true when OK otherwise sends message to status bar 
     * and returns false.
     */
    protected boolean validateLocation() {
        boolean retValue = true;
        String message = null;
        // This is the overridden path, so it already ends with the project name unless it is the
        // workspace root.
        String locationPath = getLocationPath().toString();
        if (locationPath.length() == 0) {
            message = IDEWorkbenchMessages.PathVariableDialog_variableValueEmptyMessage;
            retValue = false;
        } else if (!Path.EMPTY.isValidPath(locationPath)) {
            message = IDEWorkbenchMessages.PathVariableDialog_variableValueInvalidMessage;
            retValue = false;
        } else if (!(new Path(locationPath)).isAbsolute()) {
            message = IDEWorkbenchMessages.PathVariableDialog_pathIsRelativeMessage;
            retValue = false;
        }
        this.setErrorMessage(message);
        return retValue;
    }    
	
	
	/**
	 * Returns the project name and version as a string (e.g. jumplet_id0).
	 * 
	 * @return the project name and version as a string.
	 */
	@Override
	public String getProjectName() {
		// The int 0 is concatenated as text: id "abc" gives "abc0".
		return this.jumpletId + 0;
	}
	
	/**
	 * Returns the jumplet path: ${projectLocation}/${project name + version},
	 * or the workspace location itself when that is the chosen location.
	 * 
	 * @return the jumplet path.
	 */
	@Override
	public IPath getLocationPath() {
		IPath path = super.getLocationPath();
		// The workspace root itself is returned unchanged; any other location gets the project
		// name appended.
		if (!(Platform.getLocation().equals(path))){
			path = path.append(getProjectName());
		}
		return path;
	}

	/**
	 * Create the page control and load its contents.
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl
	 */
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// Set the appropriate page context reference
		ContextHelpManager.setContextHelp(this.getControl(), this);
	}
}
