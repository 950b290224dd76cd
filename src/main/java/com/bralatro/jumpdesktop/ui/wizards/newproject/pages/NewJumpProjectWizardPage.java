/*
 * Collects the name, location and application for a new Jump project and turns them into an
 * IJumpProject. addWidgets builds a hidden project-name field, a contents group choosing the
 * workspace or another directory, and an application combo that GetApplicationsJob fills in the
 * background. Picking an application regenerates the hidden name, and each edit re-runs pageValid,
 * which sets the page's error message. harvest then either looks up the project tied to the chosen
 * application or creates a new one. The job callback and the selection getters share
 * _applicationList, whose element order must match the combo's item order.
 */
package com.bralatro.jumpdesktop.ui.wizards.newproject.pages;

import com.bralatro.application.dto.WireApplication;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.repository.core.utils.JumpRepositoryUtils;
import com.bralatro.jump.repository.ui.dialogs.JumpRepositoryAddApplicationDialog;
import com.bralatro.jump.repository.ui.jobs.JumpRepositoryAddNewApplicationJob;
import com.bralatro.jump.user.core.security.JumpUserPermissionsManager.JumpUserPermission;
import com.bralatro.jump.user.ui.JumpUserUIPermissionsManager;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectCreateException;
import com.bralatro.jumpdesktop.ui.JddRuntimeException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.jobs.GetApplicationsJob;
import com.bralatro.jumpdesktop.ui.utils.AbstractJumpDesktopUIPluginWizardPage;
import com.bralatro.jumpdesktop.ui.utils.ValidationUtils;
import com.bralatro.jumpdesktop.ui.wizards.newproject.NewJumpProjectWizard;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class NewJumpProjectWizardPage extends AbstractJumpDesktopUIPluginWizardPage {
  /**
   * Joined with PROJECT_NAME_SEP to derive default names such as "Foo_jump" from an application or
   * reference project name.
   */
  public final static String PROJECT_NAME_SUFFIX = "jump"; //$NON-NLS-1$
  public final static String PROJECT_NAME_SEP = "_"; //$NON-NLS-1$
  
  /**
   * Each key registers a control with the base page, which later finds it again through
   * getTextControl, getButtonControl or getComboControl.
   */
  static final String PROJ_NAME_KEY = "projectNameText"; //$NON-NLS-1$

  static final String AUTO_GEN_KEY = "autoGenProjNameCheckbox"; //$NON-NLS-1$

  static final String CURR_WORKSPACE_KEY = "useCurrentWorkspaceRadio"; //$NON-NLS-1$
  static final String CREATE_IN_DIR_RADIO_KEY = "createInDirectoryRadio"; //$NON-NLS-1$
  static final String CREATE_IN_DIR_KEY = "createInDirectoryText"; //$NON-NLS-1$
  static final String CONTENT_BROWSE_BUTTON_KEY = "contentBrowseButton"; //$NON-NLS-1$

  static final String SOURCE_PROJECT_RADIO_KEY = "sourceProjectButton"; //$NON-NLS-1$
  static final String BYTECODE_PROJECT_RADIO_KEY = "byteCodeProjectButton"; //$NON-NLS-1$

  static final String APPLICATION_NAME_KEY = "applicationName"; //$NON-NLS-1$

  static final Boolean BYTECODE_PROJECT_ENABLEMENT_DEFAULT = Boolean.FALSE;
  static final Boolean SOURCE_PROJECT_SELECTION_DEFAULT = Boolean.TRUE;

  /**
   * Null until the first successful fetch; while null, getSelectedApplication yields null and the
   * application name is "". Combo item i stands for element i.
   */
  private WireApplication[] _applicationList;
  /**
   * Holds the application most recently created through the add dialog, so the next list refresh
   * can select it.
   */
  private WireApplication _latestAddedApplicationName;
  
  public NewJumpProjectWizardPage(String key, IDialogSettings dialogSettings, int numValues) {
    super(JumpDesktopUIPlugin.getDefault(), key, dialogSettings, numValues);
  }

  /**
   * The top-level controls come first because pageValid reads the hidden name field, the radio
   * buttons and the combo, so all must exist before validation.
   */
  protected void addWidgets( Composite c ){
    addTopLevelControls( c );
    addContentsGroup( c );
    addProjectInfoGroup( c );
    
    // With no application selected yet, applicationNameValid fails, so the page starts incomplete.
    setPageComplete( pageValid() );
    // Move the hidden project name field below its siblings
    getTextControl( PROJ_NAME_KEY ).moveBelow( null );
  }

  /**
   * For application "Foo" this tries "Foo_jump", then "Foo_jump_0", "Foo_jump_1" and so on until
   * projectExists is false. An empty application name leaves the field as it is.
   */
  private void setJumpProjectName() {
    String appName = getApplicationName();
    if (!ValidationUtils.isEmpty(appName)) {
      String baseJumpProjectName = new StringBuilder(appName).append(PROJECT_NAME_SEP).append(PROJECT_NAME_SUFFIX).toString();
      String jumpProjectName = baseJumpProjectName;
      int i = 0;
      while (projectExists(jumpProjectName)) {
        jumpProjectName = new StringBuilder(baseJumpProjectName).append(PROJECT_NAME_SEP).append(i).toString();
        i++;
      }
      getTextControl(PROJ_NAME_KEY).setText(jumpProjectName);
    }
  }
  
  private void addTopLevelControls( Composite c ){
    Text jumpProjectTextControl_hidden = addTextField( c, PROJ_NAME_KEY, null, false );

    /* 
     * If we have a reference project whose contents are being used
     * to populate the new project make the default name of the new
     * project name ref_project_name_jump
     */
    String refProj = ((NewJumpProjectWizard)getWizard()).getReferenceProjectName();
    // Here the counter is appended with no separator and accumulates: "ref_jump" becomes
    // "ref_jump0", then "ref_jump01". Existence is checked only through
    // WorkspaceUtils.findProject.
    if (refProj != null && refProj.length() > 0) {
      String jumpProjectName = new StringBuilder(refProj).append(PROJECT_NAME_SEP).append(PROJECT_NAME_SUFFIX).toString();
      int i = 0;
      while (WorkspaceUtils.findProject(jumpProjectName) != null) {
        jumpProjectName += i;
        i++;
      }
      jumpProjectTextControl_hidden.setText(jumpProjectName);
    }
    // The field spans both columns of the parent layout but stays invisible; the user never edits
    // the name directly.
    setHorizontalSpan( jumpProjectTextControl_hidden, 2 );
    jumpProjectTextControl_hidden.setVisible(false);
  }
  
  private void addProjectInfoGroup( final Composite parent ){
    Group projectInfoGroup = new Group( parent, SWT.NONE );
    projectInfoGroup.setText( getResourceLabelString( "projectInfoGroup" ) ); //$NON-NLS-1$
    GridData projectInfoLayoutGridData = new GridData( GridData.FILL_HORIZONTAL );
    projectInfoLayoutGridData.horizontalSpan = 2;
    projectInfoGroup.setLayoutData( projectInfoLayoutGridData );
    GridLayout projectInfoLayout = new GridLayout( 3, false );
    projectInfoLayout.marginHeight = 10;
    projectInfoGroup.setLayout( projectInfoLayout );

    int style = SWT.SINGLE;
    style |= SWT.READ_ONLY;
    // READ_ONLY limits the user to listed entries, so the selection index always maps into
    // _applicationList.
    final Combo combo = addComboField( projectInfoGroup, APPLICATION_NAME_KEY, true, style );
    combo.setVisibleItemCount(25);
    setGrabExcessHorizontalSpace( combo );
    final GetApplicationsJob getAppsJob = new GetApplicationsJob();
    final Shell shell = getShell();
    combo.setEnabled(true);
    
    // Users allowed to create applications get a one-column combo, which leaves room for the add
    // button. Everyone else gets a combo spanning two columns.
    if (JumpUserUIPermissionsManager.userHasPermission(JumpUserPermission.USER_PERMISSION_PERFORM_CREATE_APPLICATION)) {
      setHorizontalSpan( combo, 1 );
      addPushButton( projectInfoGroup, "addapp", new SelectionListener() { //$NON-NLS-1$
        public void widgetDefaultSelected(SelectionEvent e) {}
        
        public void widgetSelected(SelectionEvent e) {
          addApplication(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
              // Only after a successful add is the list re-fetched. The combo stays disabled until
              // the refresh listener below re-enables it.
              if (event.getResult().isOK()) {
                shell.getDisplay().asyncExec(new Runnable() {
                  
                  public void run() {
                    combo.setEnabled(false);
                    getAppsJob.schedule();                    
                  }
                });
              }
            }
          });
        }
      });
    }
    else {
      setHorizontalSpan(combo, 2);
    }
    
    // done runs on the job's thread, so the UI work goes through asyncExec. The disposed checks
    // cover the wizard being closed before the fetch completes.
    getAppsJob.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(final IJobChangeEvent e) {
        if (shell.isDisposed()) {
          return;
        }
        shell.getDisplay().asyncExec(new Runnable() {
          public void run() {
            if (combo.isDisposed()) {
              return;
            }
            combo.setEnabled(true);
            IJobChangeEvent event = e;
            if (event.getResult().isOK()) {
              // The combo is rebuilt in array order and labelled "Name (Publisher)" when a
              // publisher is set, else "Name". This keeps each combo index aligned with its array
              // element.
              _applicationList = getAppsJob.getApps().toArray(new WireApplication[0]);
              combo.removeAll();
              for (WireApplication app : _applicationList) {
                if (StringUtils.isEmpty(app.getPublisher())) {
                  combo.add(app.getName());
                }
                else {
                  combo.add(new StringBuilder(String.valueOf(app.getName())).append(" (").append(app.getPublisher()).append(")").toString()); //$NON-NLS-1$
                }
              }
              
              // The newly added application is selected if it is in the list; otherwise the first
              // entry is selected.
              int index = JumpRepositoryUtils.getApplicationIndex(_latestAddedApplicationName, _applicationList);
              if (index < 0) {
                combo.select(0);
              }
              else {
                combo.select(index);
              }
            }
          }
        });
      }
    });    
    
    // Disable the combo until the application list is refreshed.
    combo.setEnabled(false);
    // A non-user job runs in the background with no progress dialog.
    getAppsJob.setUser(false);
    getAppsJob.schedule();
    
    // Each selection change rederives the project name and re-validates, so the name tracks the
    // chosen application.
    combo.addModifyListener(new ModifyListener() {

      public void modifyText(ModifyEvent e) {
        setJumpProjectName();
        setPageComplete( pageValid() );            
      }
    });
  }

  /**
   * jobAdapter is attached only when the dialog returns OK. On cancel no job is scheduled and the
   * adapter is never notified.
   */
  private void addApplication(JobChangeAdapter jobAdapter) {
    String title = JumpDesktopUIPlugin.getResourceString(NewJumpProjectWizardPage.class, "appdialog.title"); //$NON-NLS-1$
    String msg = JumpDesktopUIPlugin.getResourceString(NewJumpProjectWizardPage.class, "appdialog.message"); //$NON-NLS-1$
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    JumpRepositoryAddApplicationDialog dialog = new JumpRepositoryAddApplicationDialog(JumpDesktopUIPlugin.getDefault(),
        shell, title, msg, "", new IInputValidator() { //$NON-NLS-1$

          // A non-null result marks the input as invalid. Empty or blank text gets an empty
          // message, while illegal characters get the same message the project-name check uses.
          public String isValid(String text) {
            String newText = text.trim();

            if (ValidationUtils.isEmpty(newText)) {
              return ""; //$NON-NLS-1$
            }
            if (!ValidationUtils.isValidProjectNameString(newText)) {
              return getResourceString("invalidCharacters.error.message"); //$NON-NLS-1$
            }
            return null;
          }
        });
    dialog.create();
    dialog.open();
    if (dialog.getReturnCode() == Dialog.OK) {
      // The entered values are kept so the refresh that follows a successful add can select this
      // application.
      _latestAddedApplicationName = new WireApplication(dialog.getSecondValue(), dialog.getValue());
      JumpRepositoryAddNewApplicationJob addApplicationJob = new JumpRepositoryAddNewApplicationJob(
          _latestAddedApplicationName.getName(),
          _latestAddedApplicationName.getPublisher());
      addApplicationJob.addJobChangeListener(jobAdapter);
      addApplicationJob.setUser(false);
      addApplicationJob.schedule();
    }
  }

  private boolean isAssociateWizard() {
    return ((NewJumpProjectWizard)getWizard()).isAssociate();
  }

  /**
   * True when the Jump explorer already has a project registered under this application name.
   * harvest uses it to pick lookup over creation.
   */
  private boolean applicationExists(String appName) {
    if (JumpDesktopUIPlugin.getJumpExplorer().getJumpProject(appName) != null) {
      return true;
    }
    return false;
  }
  
  /**
   * The contents group uses six columns. The workspace radio starts selected, and the directory
   * field is prefilled with the workspace path in system separators. The field and browse button
   * start disabled and are toggled through the radio's browse-group listener.
   */
  private void addContentsGroup( Composite c ){
    Group contentsGroup = new Group( c, SWT.NONE );
    contentsGroup.setText( getResourceLabelString( "contentsGroup" ) ); //$NON-NLS-1$
    GridData contentsLayoutGridData = new GridData( GridData.FILL_HORIZONTAL );
    contentsLayoutGridData.horizontalSpan = 2;
    contentsGroup.setLayoutData( contentsLayoutGridData );
    GridLayout contentsLayout = new GridLayout( 6, false );
    contentsLayout.marginHeight = 10;
    contentsGroup.setLayout( contentsLayout );

    Button button = addRadioButton( contentsGroup, getResourceLabelString( CURR_WORKSPACE_KEY ), CURR_WORKSPACE_KEY );
    button.setSelection( true );
    setHorizontalSpan( button, 6 );

    button = addRadioButton( contentsGroup, getResourceLabelString( CREATE_IN_DIR_KEY ), CREATE_IN_DIR_RADIO_KEY );
    addCreateInDirectoryRadioListener();
    Text text = addTextField( contentsGroup, CREATE_IN_DIR_KEY, null, false );
    text.setText( FilenameUtils.separatorsToSystem( getWorkspacePath() ) );
    text.setTextLimit( Text.LIMIT );
    setHorizontalSpan( text, 4 );
    addCreateInDirectoryTextListener();
    
    enableControl( CREATE_IN_DIR_KEY, Boolean.FALSE, Boolean.FALSE );
    button = addPushButton( contentsGroup, CONTENT_BROWSE_BUTTON_KEY, getResourceString( "openBrowse" ), getContentBrowseButtonListener() ); //$NON-NLS-1$
    enableControl( button, Boolean.FALSE );
  }
  
  private void addCreateInDirectoryTextListener(){
    getTextControl( CREATE_IN_DIR_KEY ).addModifyListener( new ModifyListener(){
      @Override
      public void modifyText( ModifyEvent e ){
        setPageComplete( pageValid() );
      }

    } );
  }

  private void addCreateInDirectoryRadioListener(){
    addBrowseGroupRadioListener( CREATE_IN_DIR_RADIO_KEY, CREATE_IN_DIR_KEY, CONTENT_BROWSE_BUTTON_KEY );
  }

  private SelectionAdapter getContentBrowseButtonListener(){
    return getDirBrowseSelectionAdapter( getResourceString( "selectContentsDirectory" ), getTextControl( CREATE_IN_DIR_KEY ) ); //$NON-NLS-1$
  }

  /**
   * Always false, so the wizard cannot finish from this page; the user must move on with Next.
   */
  @Override
  public boolean canFinish(){
    return false;
  }

  /**
   * The checks short-circuit in order: name, then contents, then application. A later check runs
   * only if the earlier ones passed, and projectNameValid resets the error message at the start of
   * every run.
   */
  public boolean pageValid(){
    if (projectNameValid() 
        && contentsValid()
        && applicationNameValid()) {
      return true;
    }

    return false;
  }
  
  /**
   * True if the workspace root holds a member with this name or the workspace folder on disk has a
   * directory with it. Both the name derivation and validation rely on this check.
   */
  private static boolean projectExists( String projectName ){
    if( WorkspaceUtils.memberExists( WorkspaceUtils.getWorkspaceRoot(), projectName )
          || WorkspaceUtils.directoryExists( WorkspaceUtils.getWorkspaceAsFile(), projectName ) ){
      return true;
    }
    return false;
  }
  
  private boolean projectNameValid(){
    String projectName = getTextControl( PROJ_NAME_KEY ).getText();
    String errorMessage = null;

    // A blank name shows no error message yet still counts as invalid below.
    if( !ValidationUtils.isEmpty( projectName.trim() ) ){
      if( !ValidationUtils.isValidProjectNameString( projectName ) ){
        errorMessage = getResourceString( "invalidCharacters.error.message" ); //$NON-NLS-1$
      }else if( projectExists( projectName ) ){
        errorMessage = getResourceString( "projectExists.error.message" ); //$NON-NLS-1$
      }
    }

    setErrorMessage( errorMessage );
    boolean valid = projectName.trim().length() > 0 && ValidationUtils.isValidProjectNameString( projectName )
          && !projectExists( projectName );

    // On success the trimmed name is pushed to the wizard as a side effect of validation.
    if( valid ){
      if( this.getWizard() instanceof NewJumpProjectWizard ){
        ((NewJumpProjectWizard)getWizard()).setNewJumpProjectName( projectName.trim() );
      }
    }

    return valid;

  }
  
  /**
   * Validate the contents controls for the page.
   * 
   * @return contents validity
   */
  private boolean contentsValid(){
    // Verify workspace base or create-in contents directory selected
    // by the user is valid
    if( getButtonControl( CURR_WORKSPACE_KEY ).getSelection() ){
      return true;
    }
    // With the directory radio chosen, the typed path must exist. If neither radio is selected,
    // contents are invalid.
    if( getButtonControl( CREATE_IN_DIR_RADIO_KEY ).getSelection() ){
      if( pathExists( getTextControl( CREATE_IN_DIR_KEY ).getText() ) ){
        setErrorMessage( null );
      }else{
        setErrorMessage( getResourceString( "createInDirectory.error" ) ); //$NON-NLS-1$
        return false;
      }
    } else {
      return false;
    }
    return true;
  }
    
  /**
   * Mirrors pageValid, so the Next button check also refreshes the error message and the wizard's
   * project name.
   */
  @Override
  public boolean canFlipToNextPage(){
    return pageValid();
  }
  
  /**
   * Returns the IJumpProject for the next step. It uses the existing project when the wizard
   * associates or the application already has one, and otherwise creates one in the chosen
   * directory.
   */
  @Override
  public Object harvest() {
    
    String projName = getTextControl( PROJ_NAME_KEY ).getText().trim();
    String projDirPath;
    if( getButtonControl( CURR_WORKSPACE_KEY ).getSelection() ){
      projDirPath = getWorkspacePath();
    }else{
      projDirPath = getTextControl( CREATE_IN_DIR_KEY ).getText();
    }
    
    IJumpProject jumpProject = null;
    if (isAssociateWizard() || applicationExists(getApplicationName())) {
      jumpProject = JumpDesktopUIPlugin.getJumpExplorer().getJumpProject(getApplicationName());
    }
    else {
      try {
        // The trimmed project name is passed for both name arguments, together with the chosen
        // application and publisher.
        jumpProject = JumpDesktopUIPlugin.getJumpPlatform().createNewJumpProject(projName, projName, 
            new File(projDirPath), getApplicationName(), getPublisherName());
      } catch (JumpProjectCreateException e) {
        // Creation failure is rethrown unchecked, so the caller of harvest receives a
        // JddRuntimeException carrying the original cause.
        throw new JddRuntimeException("Unable to create new Jump Project", e);
      }
    }
    return jumpProject;
  }
  /**
   * getApplicationName returns "" when nothing is selected, so an unloaded or empty list fails
   * here with a message.
   */
  private boolean applicationNameValid() {
    if (ValidationUtils.isEmpty(getApplicationName().trim())) {
      setErrorMessage(getResourceString("applicationNameInvalid.message")); //$NON-NLS-1$
      return false;
    }
    return true;
  }
  /**
   * The bounds check covers a combo with no selection (index -1) and a list that is not loaded
   * yet.
   */
  private WireApplication getSelectedApplication() {
    int index = getComboControl(APPLICATION_NAME_KEY).getSelectionIndex();
    
    if (_applicationList != null && index >= 0 && index < _applicationList.length) {
      return _applicationList[index];
    }
    return null;
  }

  public String getApplicationName() {
    WireApplication app = getSelectedApplication();
    return (app == null) ? "" : app.getName(); //$NON-NLS-1$
  }
  
  public String getPublisherName() {
    WireApplication app = getSelectedApplication();
    return (app == null) ? "" : app.getPublisher(); //$NON-NLS-1$
  }
  
  /**
   * Gives the same location rule harvest uses: the workspace path when its radio is selected, else
   * the typed directory.
   */
  public String getProjectPath() {
    if( getButtonControl( CURR_WORKSPACE_KEY ).getSelection() ){
      return getWorkspacePath();
    }
    return getTextControl( CREATE_IN_DIR_KEY ).getText();
  }

  // ----- context help --------------------------------------------------

  protected void setContextHelp(){
    // Attaches the page's help context to its top control.
    ContextHelpManager.setContextHelp( getControl(), this );
  }
  
}
