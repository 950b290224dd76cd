/*
 * Hosts a single ImportAdjustWizardPage for a jumplet Java project and hands both the
 * Finish-button state and the finish action to that page, which does all the import work.
 */
package com.bralatro.jumpdesktop.ui.wizards.importadjust;

import com.bralatro.eclipse.core.util.DialogSettingsUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.wizard.Wizard;

public class ImportAdjustWizard extends Wizard {

	private static final String PAGE_KEY = "importAdjustWizardPage";
	private static final String WIZARD_SETTINGS_KEY = "wizardSettingsKey";
	
	private ImportAdjustWizardPage page;
	
	/**
	 * The page is built up front with the plugin's dialog-settings section for the wizard. A
	 * progress monitor is requested because the page's finish work runs through the container's
	 * run with progress.
	 */
	public ImportAdjustWizard(IJavaProject jumpletProject) {
		this.setNeedsProgressMonitor(true);
		
		JumpDesktopUIPlugin plugin = JumpDesktopUIPlugin.getDefault();
		
		page = new ImportAdjustWizardPage(plugin, PAGE_KEY, 
				DialogSettingsUtils.getSection(plugin, WIZARD_SETTINGS_KEY), jumpletProject);
	}

   /* (non-Javadoc)
    * @see org.eclipse.jface.wizard.Wizard#addPages()
    */
   public void addPages()
   {
      String title = JumpDesktopUIPlugin.getResourceString(this.getClass(), 
      "title");
      setWindowTitle(title);
      this.addPage(page);
   }
   
   /**
    * @return true to enble the Finish button, false to diable it.
    */
   public boolean canFinish() 
   {
      return page.canFinish();
   }

   /* (non-Javadoc)
    * @see org.eclipse.jface.wizard.Wizard#performFinish()
    */
   public boolean performFinish()
   {
      // harvest returns a Boolean. It is false when no directory was loaded, when the run threw,
      // or when the user cancelled, and true otherwise.
      return (Boolean) page.harvest();

   }

}
