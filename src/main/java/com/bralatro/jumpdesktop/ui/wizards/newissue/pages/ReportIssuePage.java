/*
 * Backs the first page of the issue wizard, which collects a synopsis, a description and three
 * option checkboxes (application specific, public listing, plug-in). populate copies an Issue into
 * the widgets and keeps that same object, and harvest writes the widget values back into it and
 * returns it, so populate must run before harvest. pageValid drives page completion, canFinish and
 * canFlipToNextPage. Each checkbox listener re-runs enableDisableOptions and then revalidates.
 * getNextPage loads device data on the plug-in page inside the wizard container's progress runner.
 */
package com.bralatro.jumpdesktop.ui.wizards.newissue.pages;

import com.solviza.coreserv.repository.model.ApplicationProfile;
import com.solviza.coreserv.repository.model.Issue;
import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.user.core.security.JumpUserPermissionsManager.JumpUserPermission;
import com.bralatro.jump.user.ui.JumpUserUIPermissionsManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.AbstractJumpDesktopUIPluginWizardPage;
import com.bralatro.jumpdesktop.ui.utils.UIUtils;
import com.bralatro.jumpdesktop.ui.utils.ValidationUtils;
import com.bralatro.jumpdesktop.ui.wizards.newissue.NewIssueWizard;

import java.lang.reflect.InvocationTargetException;
import java.util.GregorianCalendar;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ReportIssuePage extends AbstractJumpDesktopUIPluginWizardPage {
  private static final String ISSUE_GROUP = "issueGroup";  //$NON-NLS-1$
  private static final String ISSUE_OPTIONS_GROUP = "issueOptionsGroup";  //$NON-NLS-1$
  private static final String SYNOPSIS_TEXT = "synopsisText";  //$NON-NLS-1$
  private static final String DESCRIPTION_TEXT = "descriptionText";  //$NON-NLS-1$
  private static final String PLUGIN_ISSUE = "pluginIssue";  //$NON-NLS-1$
  private static final String PRIVATE_ISSUE = "privateIssue";  //$NON-NLS-1$
  private static final String PLUGIN_ISSUE_HELP = "pluginIssueHelp";  //$NON-NLS-1$
  private static final String PRIVATE_ISSUE_HELP = "privateIssueHelp";  //$NON-NLS-1$
  private static final String APP_SPECIFIC = "appSpecific";  //$NON-NLS-1$
  private static final String APP_SPECIFIC_HELP = "appSpecificHelp";  //$NON-NLS-1$
  
  /**
   * Publisher and application name are copied from this profile in harvest only when the
   * application-specific box is checked.
   */
  private ApplicationProfile applicationProfile;
  /**
   * Set by populate; harvest mutates and returns this same object, so calling harvest before
   * populate fails on null.
   */
  private Issue issue = null;
  /**
   * Set by populate. It forces pageValid to false but still lets canFlipToNextPage return true, so
   * a read-only issue can be viewed on the next page but never finished from here.
   */
  private boolean readOnly = false;
  
  /**
   * The constructor
   */
  public ReportIssuePage(AbstractJumpCommonUIPlugin plugin, String id, 
      IDialogSettings settings, int textFieldLimit, ApplicationProfile applicationProfile) {
    super(plugin, id, settings, textFieldLimit);
    this.applicationProfile = applicationProfile;
  }

  /**
   * Uses one column so the data group and the options group stack vertically.
   */
  @Override
  protected void addWidgets(Composite control) {
    ((GridLayout) control.getLayout()).numColumns = 1;
    
    // Add group for data fields

    Group issueGroup = addGroup(control, ISSUE_GROUP);
    putControl(ISSUE_GROUP, issueGroup);

    // Three columns: the label takes the first, and each text field spans the remaining two via
    // setHorizontalSpan.
    GridLayout layout = new GridLayout(3, false);
    layout.marginWidth = 10;
    layout.marginHeight = 10;
    layout.verticalSpacing = 10;
    issueGroup.setLayout(layout);
    
    Text text = insertTextField(issueGroup, SYNOPSIS_TEXT, false);
    addControlModifyListener(text);
    setHorizontalSpan(text, 2);
    setHorizontalAlignment(getLabelControl(SYNOPSIS_TEXT), GridData.END);

    text = insertTextField(issueGroup, DESCRIPTION_TEXT, 5,
        false);
    ((GridData) text.getLayoutData()).heightHint = 210;
    ((GridData) text.getLayoutData()).widthHint = 400;
    addControlModifyListener(text);
    setHorizontalSpan(text, 2);
    setHorizontalAlignment(getLabelControl(DESCRIPTION_TEXT), GridData.END);
    // The description is capped at 5000 characters, separately from the textFieldLimit given to
    // the constructor.
    text.setTextLimit(5000);
    
    Group issueOptionsGroup = addGroup(control, ISSUE_OPTIONS_GROUP);
    putControl(ISSUE_OPTIONS_GROUP, issueOptionsGroup);

    layout = new GridLayout(2, false);
    layout.marginWidth = 10;
    layout.marginHeight = 10;
    layout.verticalSpacing = 10;
    issueOptionsGroup.setLayout(layout);

    Button b = addCheckbox(issueOptionsGroup, APP_SPECIFIC);
    // Checked by default, which keeps the plug-in and public options disabled until populate or
    // the user clears it.
    b.setSelection(true);
    b.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        enableDisableOptions();
        setPageComplete(pageValid());
      }
    });
    setHorizontalSpan(b, 1);
    Label l = addLabel(issueOptionsGroup, APP_SPECIFIC_HELP, SWT.NONE);
    putControl(APP_SPECIFIC_HELP, l);
    
    b = addCheckbox(issueOptionsGroup, PRIVATE_ISSUE);
    setHorizontalSpan(b, 1);
    b.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        enableDisableOptions();
        setPageComplete(pageValid());
      }
    });
    l = addLabel(issueOptionsGroup, PRIVATE_ISSUE_HELP, SWT.NONE);
    putControl(PRIVATE_ISSUE_HELP, l);
    
    b = addCheckbox(issueOptionsGroup, PLUGIN_ISSUE);
    setHorizontalSpan(b, 1);
    b.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        enableDisableOptions();
        setPageComplete(pageValid());
      }
    });
    l = addLabel(issueOptionsGroup, PLUGIN_ISSUE_HELP, SWT.NONE);
    putControl(PLUGIN_ISSUE_HELP, l);
    
    // Applies the enabling rules to the default selection before any issue is loaded.
    enableDisableOptions();
  }
  
  /**
   * Keeps the options mutually exclusive: application specific disables the plug-in and public
   * boxes, and either of those disables application specific. The plug-in and public boxes also
   * need the public-commit permission. Example: with the permission held and application specific
   * checked, both other boxes are disabled; unchecking it enables them, and checking plug-in then
   * disables application specific.
   */
  private void enableDisableOptions() {
    boolean isAppSpecific = getButtonControl(APP_SPECIFIC).getSelection();
    // The PRIVATE_ISSUE box counts here too, so ticking either it or plug-in locks the
    // application-specific box.
    boolean isPluginIssue = getButtonControl(PLUGIN_ISSUE).getSelection()
        || getButtonControl(PRIVATE_ISSUE).getSelection();
    boolean canCommitPublicIssues = JumpUserUIPermissionsManager.userHasPermission(
        JumpUserPermission.USER_PERMISSION_PERFORM_COMMIT_PUBLIC_ISSUES);
    getButtonControl(PLUGIN_ISSUE).setEnabled(canCommitPublicIssues && !isAppSpecific);
    getControl(PLUGIN_ISSUE_HELP).setEnabled(canCommitPublicIssues && !isAppSpecific);
    getButtonControl(PRIVATE_ISSUE).setEnabled(canCommitPublicIssues && !isAppSpecific);
    getControl(PRIVATE_ISSUE_HELP).setEnabled(canCommitPublicIssues && !isAppSpecific);
    getButtonControl(APP_SPECIFIC).setEnabled(!isPluginIssue);
    getControl(APP_SPECIFIC_HELP).setEnabled(!isPluginIssue);
  }
  
  /**
   * Whitespace-only text counts as empty, so fields holding only spaces are left blank.
   */
  private static boolean isNullOrEmpty(String string) {
    if (string == null || string.trim().length() < 1)
      return true;
    return false;
  }

  /**
   * Adds properties from issue.
   */
  public void populate(Issue issue, boolean readOnly) {
    this.issue = issue;
    this.readOnly = readOnly;
    String name = issue.getReporter();
    String company = issue.getCompany();
    setTitle(getTitle() + " - " + name + " (" + company + ")");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    
    String synopsis = issue.getSynopsis();
    if (!isNullOrEmpty(synopsis))
      this.getTextControl(SYNOPSIS_TEXT).setText(synopsis);
    
    String description = issue.getDescription();
    if (!isNullOrEmpty(description))
      this.getTextControl(DESCRIPTION_TEXT).setText(description);
    
    boolean pluginIssue = issue.isJumpPlugin();
    getButtonControl(PLUGIN_ISSUE).setSelection(pluginIssue);
    
    boolean privateListing = issue.isPrivateListing();
    // The box is the inverse of privateListing: checked means a public listing. A new issue from
    // the wizard has privateListing true, so the box starts unchecked; harvest inverts it back.
    getButtonControl(PRIVATE_ISSUE).setSelection(!privateListing);
    
    getButtonControl(APP_SPECIFIC).setSelection(issue.isApplicationSpecific());

    // A plug-in issue is not shown as application specific.
    if (issue.isApplicationSpecific() && pluginIssue) {
      // With both boxes checked, each would disable the other in enableDisableOptions and the user
      // could change neither.
      getButtonControl(APP_SPECIFIC).setSelection(false);
    }
    
    enableDisableOptions();

    // readOnly is already assigned above, so a read-only issue always leaves the page incomplete.
    setPageComplete(pageValid());
    
    if (readOnly) {
      // Disable this page.
      _disabledMessage = JumpDesktopUIPlugin.getResourceString(NewIssueWizard.class, "error.permission"); //$NON-NLS-1$
      // Disabling both groups blocks every edit on this page.
      UIUtils.enableComposite((Group) this.getControl(ISSUE_GROUP), false);
      UIUtils.enableComposite((Group) this.getControl(ISSUE_OPTIONS_GROUP), false);
    }
  }

  /**
   * Returns false when the text control does not exist yet; otherwise emptiness is decided by
   * ValidationUtils.
   */
  private boolean isValid(String textKey) {
    Text textControl = getTextControl(textKey);
    if (textControl == null) {
      return false;
    }
    String value = textControl.getText();
    return !ValidationUtils.isEmpty(value);
  }
  
  /**
   * Returns whether the wizard page has a finish button.
   * 
   * @return <code>true</code> if the page is complete and is not a plug-in 
   * issue, <code>false</code> otherwise.
   */
  public boolean canFinish() {
    // A plug-in issue needs the second page, so Finish is unavailable here while the plug-in box
    // is checked.
    if (this.pageValid() && !getButtonControl(PLUGIN_ISSUE).getSelection()) {
      return true;
    } else {
      return false;
    }
  }  
  
  /**
   * Returns whether the wizard can flip to the next page.
   * 
   * @return <code>true</code> if the page is complete or read only, 
   * <code>false</code> otherwise.
   */
  public boolean canFlipToNextPage() {
    // Read-only issues may still advance so the second page can be viewed.
    if (this.pageValid() || readOnly) {
      return true;
    } else {
      return false;
    }
  }
  
  public IWizardPage getNextPage() {
    // The cast relies on the wizard adding the plug-in page right after this one. The container
    // runs the load forked and without cancel; failures are only printed, so the page is returned
    // and navigation proceeds even when loading fails.
    final PluginIssuePage page = (PluginIssuePage) super.getNextPage();
    try {
      getContainer().run(true, false, new IRunnableWithProgress() {
        public void run(IProgressMonitor monitor) {
          try {
            page.initDeviceProperties(monitor);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return page;
  }

  public Object harvest() {
    // The synopsis text is stored as both the issue title and its synopsis.
    String synopsis = this.getTextControl(SYNOPSIS_TEXT).getText();
    issue.setTitle(synopsis);
    issue.setSynopsis(synopsis);
    issue.setDescription(this.getTextControl(DESCRIPTION_TEXT).getText());
    
    // The creation date is reset to the current time on every harvest, edits included.
    java.util.Date date = GregorianCalendar.getInstance().getTime();
    issue.setCreationDate(date);
    
    issue.setPrivateListing(!getButtonControl(PRIVATE_ISSUE).getSelection());
    issue.setJumpPlugin(getButtonControl(PLUGIN_ISSUE).getSelection());

    // Publisher and name are copied whenever the box is checked, but the flag is true only for a
    // non-empty application name; for example, an empty name stores the values with
    // applicationSpecific false.
    if (getButtonControl(APP_SPECIFIC).getSelection()) {
      issue.setApplicationPublisher(applicationProfile.getPublisher());
      issue.setApplicationName(applicationProfile.getApplicationName());
      if (applicationProfile.getApplicationName() != null
          && applicationProfile.getApplicationName().length() > 0) {
        issue.setApplicationSpecific(true);
      } else {
        issue.setApplicationSpecific(false);
      }
    } else {
      issue.setApplicationPublisher(null);
      issue.setApplicationName(null);
      issue.setApplicationSpecific(false);
    }
    
    return issue;
  }
  
  public boolean pageValid() {
    // Both fields must be non-empty, and readOnly always makes the page invalid.
    if (this.isValid(DESCRIPTION_TEXT) && this.isValid(SYNOPSIS_TEXT) && !readOnly) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected void setContextHelp() {
    // Registers context help on the page's top-level control.
    ContextHelpManager.setContextHelp(getControl(), this);
  }
}
