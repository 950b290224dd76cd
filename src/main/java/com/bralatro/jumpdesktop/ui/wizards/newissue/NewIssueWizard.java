package com.bralatro.jumpdesktop.ui.wizards.newissue;

import com.solviza.coreserv.repository.model.ApplicationProfile;
import com.solviza.coreserv.repository.model.Issue;
import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.eclipse.core.util.DialogSettingsUtils;
import com.bralatro.eclipse.ui.wizard.AbstractWizardPage;
import com.bralatro.jump.repository.core.exceptions.JumpRepositoryServiceException;
import com.bralatro.jump.repository.core.issues.JumpRepositoryIssuesUtils;
import com.bralatro.jump.repository.ui.JumpRepositoryUIPlugin;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.AbstractJumpDesktopUIPluginWizardPage;
import com.bralatro.jumpdesktop.ui.wizards.newissue.pages.PluginIssuePage;
import com.bralatro.jumpdesktop.ui.wizards.newissue.pages.ReportIssuePage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard that creates a new issue or edits an existing one. The constructor builds and creates its
 * own WizardDialog, and open() runs a local event loop, so open() returns only after the dialog's
 * shell is disposed.
 */
public class NewIssueWizard extends Wizard implements INewWizard {
  private static final String REPORT_PAGE_IDENTIFIER = "newIssuePage"; //$NON-NLS-1$
  private static final String PLUGIN_PAGE_IDENTIFIER = "pluginIssuePage"; //$NON-NLS-1$
  private static final String WIZARD_SETTINGS_KEY = "wizardSettingsKey"; //$NON-NLS-1$
  /**
   * The same character limit is passed to both pages.
   */
  static final int TEXT_FIELD_LIMIT = 64;
  
  private String issueId;
  private Issue issue;
  private boolean updateIssue = false;
  private ApplicationProfile applicationProfile = null;
  private boolean cancelledIssueOperation = false;
  private String errorMessage = null;
  private WizardDialog dialog = null;
  
  /**
   * Creates a new wizard to create or edit an issue.
   * 
   * @param updateIssue Set to <code>true</code> to edit an existing issue, <code>false</code>
   * to create a new one.
   * @param applicationProfile Application Profile (application and publisher). Cannot be null.
   */
  public NewIssueWizard(boolean updateIssue, ApplicationProfile applicationProfile) {
    this.updateIssue = updateIssue;
    this.applicationProfile = applicationProfile;
    // Needed so the dialog has a progress area for the getContainer().run calls in populate() and
    // performFinish().
    setNeedsProgressMonitor(true);
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    dialog = new WizardDialog(shell, this);
    // create() calls addPages(), so both pages exist right after construction. This is why
    // addDefaultDevicePair() can be used before open(). updateIssue and applicationProfile must be
    // assigned before this call because addPages() reads them.
    dialog.create();
  }
  
  public void open() {
    // When there is no issues service, the already created dialog is closed and only an error box
    // is shown. populate() is not run in that case.
    if (JumpRepositoryUIPlugin.getIssuesOperations() == null) {
      // User is not authenticated.
      dialog.close();
      String title = JumpDesktopUIPlugin.getResourceString(NewIssueWizard.class, 
          updateIssue ? "error.get" : "error.create"); //$NON-NLS-1$ //$NON-NLS-2$
      errorMessage = JumpDesktopUIPlugin.getResourceString(NewIssueWizard.class, "error.notAuthenticated"); //$NON-NLS-1$
      MessageDialog.openError(getShell(), title, errorMessage);
      return;
    }
    // Non-blocking open lets populate() run its progress operation inside the visible dialog. The
    // loop below then keeps open() from returning until the shell is gone.
    dialog.setBlockOnOpen(false);
    dialog.open();
    populate();
    Shell loopShell = dialog.getShell();
    Display display= Display.getCurrent(); // the shell is gone when populate() failed and closed the dialog
    // Ends on finish, cancel or close. Any Throwable raised while dispatching is discarded and the
    // loop keeps running.
    while (loopShell != null && !loopShell.isDisposed()) {
      try {
        if (!display.readAndDispatch()) {
            display.sleep();
        }
      } catch (Throwable e) {}
    }
    display.update();    
 }

  /**
   * Returns 1st page of wizard.
   * 
   * @return 1st page of wizard.
   */
  private ReportIssuePage getReportPage() {
    // Class.cast passes null through, so this is null if no page with this name was added.
    return ReportIssuePage.class.cast(this.getPage(REPORT_PAGE_IDENTIFIER));
  }
  
  /**
   * Returns 2dn page of wizard.
   * 
   * @return 2dn page of wizard.
   */
  private PluginIssuePage getPluginPage() {
    return PluginIssuePage.class.cast(this.getPage(PLUGIN_PAGE_IDENTIFIER));
  }
  
  /**
   * Returns whether the wizard can be finished.
   * 
   * @return <code>true</code> if page is complete, <code>false</code> 
   * otherwise.
   */
  public boolean canFinish() {
    // Every page added to this wizard must extend AbstractJumpDesktopUIPluginWizardPage, or this
    // cast throws.
    AbstractJumpDesktopUIPluginWizardPage currentPage = 
      (AbstractJumpDesktopUIPluginWizardPage) this.getContainer().getCurrentPage();
    return currentPage.canFinish();
  }  
  
  /**
   * Cancel the issue entry.
   * 
   * @return <code>true</code>.
   * @see Wizard#performCancel()
   */
  @Override
  public boolean performCancel() {
    // Lets the caller tell a cancel apart from a finish once open() has returned.
    cancelledIssueOperation = true;
    return super.performCancel();
  }

  /**
   * Harvests the first page and, if the first page can flip to the next page, 
   * the second one. If valid, submits the issue to the remote repository, 
   * otherwise does nothing.
   * 
   * @return <code>false</code> if a page is invalid, the user is not 
   * authenticated or the submission failed, <code>true</code> otherwise.
   * @see Wizard#performFinish()
   */
  public boolean performFinish() {
    // Harvest report issue page
    issue = (Issue) this.getReportPage().harvest();
    
    // Harvest plugin issue page
    if (this.getReportPage().canFlipToNextPage()) {
      // The plug-in page is harvested only when the report page can flip, meaning it is valid or
      // read-only. A non-null result is an error text that keeps the wizard open.
      String error = (String) this.getPluginPage().harvest(); 
      if (error != null) {
        ((AbstractWizardPage) dialog.getCurrentPage()).setErrorMessage(error);
        return false;
      }
    }
    
    errorMessage = null;
    // Checked again because the service may have gone away while the dialog was open.
    if (JumpRepositoryUIPlugin.getIssuesOperations() == null) {
      // User is not authenticated.
      errorMessage = JumpDesktopUIPlugin.getResourceString(NewIssueWizard.class, "error.notAuthenticated"); //$NON-NLS-1$
      ((AbstractWizardPage) dialog.getCurrentPage()).setErrorMessage(errorMessage);
      return false;
    }
    
    try{
      // Submit the issue in the wizard container, showing progress.
      getContainer().run(false, false, new IRunnableWithProgress() {
        public void run(IProgressMonitor monitor)
            throws InvocationTargetException, InterruptedException {
          try {
            submitIssueToRepo(monitor);
          } catch (JumpRepositoryServiceException e) {
            errorMessage = JumpDesktopUIPlugin.getResourceString(NewIssueWizard.class, "error.submit"); //$NON-NLS-1$
          }   
        }}
      );
    } catch (InvocationTargetException e) {
      errorMessage = JumpDesktopUIPlugin.getResourceString(NewIssueWizard.class, "error.submit"); //$NON-NLS-1$
      ((AbstractWizardPage) dialog.getCurrentPage()).setErrorMessage(errorMessage);
      JumpDesktopUIPlugin.printToErrorLog(JumpDesktopUIPlugin.getDefault().getBundle(), e, errorMessage);
      return false;
    } catch (InterruptedException e) {
      return false;
    }
    if (errorMessage != null) {
      ((AbstractWizardPage) dialog.getCurrentPage()).setErrorMessage(errorMessage);
      return false;
    }
    return true;
  }
  
  public Issue getIssue() {
    return issue;
  }

  /**
   * Nothing to do here because all setup happens in the constructor.
   */
  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection) {
  }

  /**
   * Called from dialog.create() in the constructor. Both pages share one dialog settings section.
   */
  public void addPages() {
    String title = JumpDesktopUIPlugin.getResourceString(NewIssueWizard.class, 
        updateIssue ? "titleEdit" : "titleNew"); //$NON-NLS-1$ //$NON-NLS-2$
    this.setWindowTitle(title);
    ReportIssuePage reportIssuePage = new ReportIssuePage(JumpDesktopUIPlugin.getDefault(), 
        REPORT_PAGE_IDENTIFIER, DialogSettingsUtils.getSection(JumpDesktopUIPlugin.getDefault(), 
            WIZARD_SETTINGS_KEY), TEXT_FIELD_LIMIT, applicationProfile);
    addPage(reportIssuePage);
    PluginIssuePage pluginIssuePage = new PluginIssuePage(JumpDesktopUIPlugin.getDefault(), 
        PLUGIN_PAGE_IDENTIFIER, DialogSettingsUtils.getSection(JumpDesktopUIPlugin.getDefault(), 
            WIZARD_SETTINGS_KEY), TEXT_FIELD_LIMIT);
    addPage(pluginIssuePage);
  }
  
  /**
   * Returns <code>true</code> if the user cancelled the creation or editing of 
   * an issue, <code>false</code> otherwise. 
   * 
   * @return <code>boolean</code> 
   */
  public boolean isCancelledIssueOperation() {
    return cancelledIssueOperation;
  }
  
  /**
   * Adds a default target and reference device pair to the plug-in issue page.
   * 
   * @param target device pair target
   * @param reference device pair reference
   */
  public void addDefaultDevicePair(Device target, Device reference) {
    PluginIssuePage p = this.getPluginPage();
    if (p != null) {
      p.addDevicePair(target, reference);
    }
  }
  
  /**
   * The ID of the issue that will be loaded when the wizard edits an existing 
   * issue.
   *  
   * @param id <code>String</code> representing the ID of this issue
   */
  public void setIssueID(String id) {
    // Must be set before open() when editing, because populate() fetches the issue by this ID.
    issueId = id;
  }
  
  /**
   * Prepopulates fields from an issue retrieved from the issue repository. This
   * is called from the open method.
   */
  public void populate() {
    // Cleared so that only a failure from this fetch is reported.
    errorMessage = null;
    try{
      getContainer().run(false, false, new IRunnableWithProgress() {
        public void run(IProgressMonitor monitor)
            throws InvocationTargetException, InterruptedException {
          try {
            getIssueFromRepo(monitor);
          } catch (JumpRepositoryServiceException e) {
            errorMessage = e.getMessage();
          }   
        }}
      );
    } catch (InvocationTargetException e) {
      errorMessage = e.getMessage();
    } catch (InterruptedException e) {
      dialog.close();
    }
    
    if (errorMessage == null) {
      boolean readOnly = false;
      if (updateIssue) {
        // Issue fetched from repository, now determine if we should update this issue.
        String userCompany = ServicePreferencePlugin.getServicePreference().getOrganization(); 
        String issueCompany = issue.getCompany();
        if (!userCompany.equalsIgnoreCase(issueCompany)) {
          // Not the correct company, don't allow this entry in.
          readOnly = true;
        }
      }
      // Both pages receive the same Issue object, and harvesting later writes into it in place.
      getReportPage().populate(issue, readOnly);
      getPluginPage().populate(issue, readOnly);
    } else {
      String title = JumpDesktopUIPlugin.getResourceString(NewIssueWizard.class, 
          updateIssue ? "error.get" : "error.create"); //$NON-NLS-1$ //$NON-NLS-2$
      MessageDialog.openError(this.getShell(), title, errorMessage);
      dialog.close();
    }
  }
  
  /**
   * Adds the current issue to the issue repository.
   * 
   * @param monitor The progress monitor.
   * @throws JumpRepositoryServiceException
   */
  private void submitIssueToRepo(IProgressMonitor monitor) throws JumpRepositoryServiceException {
    try {
      if (monitor != null) {
        monitor.beginTask("Adding Issue", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
      }
      if (!updateIssue) {
          // The repository assigns the ID of a new issue. It is stored on the issue so callers can
          // read it through getIssue().
          String repoId = JumpRepositoryUIPlugin.getIssuesOperations().addIssueToRepository(issue);
          issue.setRepositoryId(repoId);
      } else {
        JumpRepositoryUIPlugin.getIssuesOperations().updateIssueToRepository(issue);
      }
    } finally {
      if (monitor != null) {
        monitor.done();
      }
    }    
  }
  
  /**
   * Fetches the issue from the repo when editing an existing issue, otherwise 
   * creates a new one. This will load the issue field.
   * 
   * @param monitor The progress monitor.
   * @throws JumpRepositoryServiceException
   */
  private void getIssueFromRepo(IProgressMonitor monitor) throws JumpRepositoryServiceException {
    try {
      if (monitor != null) {
        monitor.beginTask("Retrieving Issue", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
      }
      if (updateIssue) {
        // issue ID passed in earlier
        getIssueById(issueId);
      } else {
        // create a new issue
        getNewIssue();
      }
    } finally {
      if (monitor != null) {
        monitor.done();
      }
    }
  }
  
  /**
   * Retrieves an issue from the repository and loads it into the issue field.
   * 
   * @param id the issue ID
   * @throws JumpRepositoryServiceException
   */
  private void getIssueById(String id) throws JumpRepositoryServiceException {
    String[] ids = {id};
    // The lookup takes an array of IDs, and only the first result is used.
    Issue[] issues = JumpRepositoryUIPlugin.getIssuesOperations().getIssueByRepositoryId(ids);
    // There should only be one corresponding issue!
    if (issues == null || issues.length == 0) {
      throw new JumpRepositoryServiceException(
        JumpDesktopUIPlugin.getResourceString(NewIssueWizard.class, "error.nullIssue")); //$NON-NLS-1$
    }
    issue = issues[0];
  }
  
  /**
   * Creates a new, empty issue and loads it into the issue field.
   * 
   * @throws JumpRepositoryServiceException
   */
  private void getNewIssue() throws JumpRepositoryServiceException {
    // Null preferences become empty strings. The organization fills both company and company ID.
    // New issues start as private listings, which leaves the PRIVATE_ISSUE checkbox unchecked.
    issue = JumpRepositoryIssuesUtils.createEmptyIssue();
    String name = ServicePreferencePlugin.getServicePreference().getUsername();
    String company = ServicePreferencePlugin.getServicePreference().getOrganization();
    issue.setCompany(company != null ? company : ""); //$NON-NLS-1$
    issue.setCompanyId(company != null ? company : ""); //$NON-NLS-1$
    issue.setReporter(name != null ? name : ""); //$NON-NLS-1$
    issue.setPrivateListing(true);
  }
}
