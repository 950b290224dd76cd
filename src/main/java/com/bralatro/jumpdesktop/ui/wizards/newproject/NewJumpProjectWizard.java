/*
 * Drives a multi-page new-project wizard. It starts with a project details page, then alternates
 * reference pages with one shared reference/target tree page; pages are named by a running index,
 * and a device mapping page is created on demand for the polish path. getNextPage and
 * getPreviousPage route this chain and add a further reference page when the user moves past the
 * end. On finish, performFinish harvests page 1, walks each completed reference page in index
 * order to create reference versions and target builds, saves the project, creates the workspace
 * project and runs a follow-up operation over the reference tree.
 */
package com.bralatro.jumpdesktop.ui.wizards.newproject;

import com.solviza.jump.doc.config.xml.Category;
import com.solviza.jump.doc.config.xml.JumpTargetConfig;
import com.bralatro.eclipse.core.util.DialogSettingsUtils;
import com.bralatro.jump.common.core.IJumpCommonCoreProgressMonitor;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.jobs.JumpCommonUIProgressMonitorAdapter;
import com.bralatro.jump.devices.core.exceptions.DeviceException;
import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jumpdesktop.platform.core.AppVersion;
import com.bralatro.jumpdesktop.platform.core.JumpProjectLink;
import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IAppVersion;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.platform.internal.base.devices.ReferenceDevice;
import com.bralatro.jumpdesktop.platform.internal.base.devices.TargetDevice;
import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectCreateException;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.jobs.GetPluginIssuesAndJumpletsOperation;
import com.bralatro.jumpdesktop.ui.utils.AbstractJumpDesktopUIPluginWizardPage;
import com.bralatro.jumpdesktop.ui.utils.JumpSyncUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.utils.ValidationUtils;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.AddNewReferenceWizardPage;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.J2mePolishDeviceMappingWizardPage;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.NewJumpProjectWizardPage;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.ReferenceTargetWizardPage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.internal.wizards.datatransfer.WizardProjectsImportPage;

public class NewJumpProjectWizard extends Wizard implements INewWizard {

  /**
   * Prefix for indexed page names; page N is looked up as this prefix plus N, so the first page's
   * name below equals PAGE_IDENTIFIER + "1" and fits the same scheme.
   */
  static final String PAGE_IDENTIFIER = "JumpProjectWizardPage";
  static final String JDD_PROJECT_WIZARD_PAGE_1 = "JumpProjectWizardPage1";

  /**
   * Dialog settings sections are keyed by this prefix plus the page index, so each indexed page
   * keeps its own stored settings.
   */
  static String WIZARD_SETTINGS_KEY = "NewJumpProjectWizard";
  static String WIZARD_SETTINGS_KEY_1 = WIZARD_SETTINGS_KEY + "1";

  /**
   * Passed unchanged to every page created here as its text field limit.
   */
  static final int TEXT_FIELD_LIMIT = 48;

  String referenceProjectName = null;

  static final String JUMP_ENV_DEFAULT = "/jump.environment";

  IWorkbench workbench;
  IStructuredSelection selection;

  /**
   * Highest page index handed out so far; each new reference, tree or polish mapping page takes
   * the next value through a pre-increment, so indexes stay unique even when a page is not added
   * to the wizard.
   */
  Integer pageIndex;

  String jumpEnvFileName = JUMP_ENV_DEFAULT;

  IJumpProject         jumpProject;

  /**
   * Single tree page shared by all reference pages; it is created only once, in the first page
   * group, and later groups add only a reference page.
   */
  ReferenceTargetWizardPage referenceTargetWizardPage;

  /**
   * Non-null only while the polish mapping page is in use; getReferenceBuild and createProject
   * check it to choose the polish device and to add the resource marker.
   */
  J2mePolishDeviceMappingWizardPage polishDeviceMappingPage;

  /**
   * Tree and iterator are filled lazily on the first non-polish reference page processed and then
   * kept, so each later call consumes the next top-level reference node in order.
   */
  ReferenceTargetWizardPage.ReferenceTargetNode referenceTargetTree;
  Iterator<ReferenceTargetWizardPage.ReferenceTargetNode> referenceIterator;
  boolean	 finishPressed = false;

  String         applicationName;
  String         publisherName;
  String         projectPath;

  String newJumpProjectName;

  boolean associate;

  /**
   * Reference versions created without a user label, keyed by their reference; after the workspace
   * project exists they get the default-label persistent property.
   */
  Map<AddNewReferenceWizardPage.Reference, IReferenceVersion> defaultLabels = new HashMap<AddNewReferenceWizardPage.Reference, IReferenceVersion>();

  public NewJumpProjectWizard() {
    super();
    // A progress monitor is needed because performFinish runs project creation through the
    // container with a monitor.
    setNeedsProgressMonitor(true);
  }

  /**
   * Used when the wizard starts from an existing reference project; the name and associate flag
   * are only stored and returned by getters here.
   */
  public NewJumpProjectWizard(String referenceProject,boolean associate) {
    this();
    this.referenceProjectName = referenceProject;
    this.associate = associate;
  }

  /**
   * Cast assumes the named page extends the plugin's wizard page base class; a missing name yields
   * null.
   */
  AbstractJumpDesktopUIPluginWizardPage getJumpWizardPage(String pageName) {
    return (AbstractJumpDesktopUIPluginWizardPage) getPage(pageName);
  }

  /**
   * Deletion runs later in a workspace job, so the caller returns before the project is gone; the
   * job looks the project up by the Jump project id and deletes it with force set.
   */
  protected static void deleteProject(final IJumpProject jumpProject) {
    WorkspaceJob job = new WorkspaceJob(JumpDesktopUIPlugin.getResourceString(NewJumpProjectWizard.class, "errorDeleteJumpProject.title")) {
      @Override
      public IStatus runInWorkspace(IProgressMonitor monitor)
      throws CoreException {
        IProject jumpProject2 = WorkspaceUtils.findProject(jumpProject.getId());
        jumpProject2.delete(true, monitor);
        return Status.OK_STATUS;
      }
    };
    job.schedule();
  }

  /**
   * Finish-time work in order: harvest the first page into jumpProject, record names and path,
   * process reference pages starting after index 1, save, then create the workspace project.
   * Reference processing must come first because it fills defaultLabels and the tree nodes that
   * later steps read.
   */
  private void createProject(IProgressMonitor monitor) throws JddUiException {
    if(monitor != null) {
      // Ten units of work are declared; the reference loop, target builds and project creation
      // each report part of them.
      monitor.beginTask(JumpDesktopUIPlugin.getResourceString(NewJumpProjectWizard.class, "creatingJumpProject.job.name"), 10);
    }
    NewJumpProjectWizardPage page = (NewJumpProjectWizardPage) getJumpWizardPage(JDD_PROJECT_WIZARD_PAGE_1);
    jumpProject = (IJumpProject) page.harvest();
    monitor.worked(1);

    applicationName = page.getApplicationName();
    publisherName   = page.getPublisherName();
    projectPath   = page.getProjectPath();

    // Index 1 is the details page, so the walk starts by probing index 2.
    Integer currentIndex = 1;

    getAllNextReferenceVersions(monitor, currentIndex);

    String status = createProject(monitor, jumpProject);
    if(status != null) {
      MessageUtils.openError(NewJumpProjectWizard.class, "createProjectFailed", status);
    }
  }

  @Override
  public boolean performFinish() {
    try {
      // Runs forked and not cancelable; the inner syncExec moves the actual creation back onto the
      // UI thread because it reads pages and opens error dialogs.
      getContainer().run(true, false,new IRunnableWithProgress() {
        @Override
        public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
          // Workspace listening is paused during creation and resumed in finally, so the many
          // resource changes made here are not handled mid-way.
          JumpDesktopUIPlugin.workspaceStopListening();
          try {
            NewJumpProjectWizard.this.getShell().getDisplay().syncExec(new Runnable() {
              @Override
              public void run() {
                try {
                  createProject(monitor);
                  JumpSyncUtils.asyncSyncJddProjectSessionProperties(10);
                } catch (JddUiException e) {
                }
              }
            });
          } finally {
            JumpDesktopUIPlugin.workspaceResumeListening();
          }
        }
      });

      // No plugin issue lookup is needed when the tree page produced no tree or no reference
      // nodes, as on a polish-only project.
      if(getRtwp().getReferenceTargetTree() == null || getRtwp().getReferenceNodes().size() == 0)
        return true;

      try {
        getContainer().run(true, false,
            new GetPluginIssuesAndJumpletsOperation(jumpProject, getRtwp().getReferenceTargetTree()));
      } catch (Exception e) {
        AbstractJumpCommonUIPlugin.printToErrorLog(JumpDesktopUIPlugin.getDefault().getBundle(),
            e, JumpDesktopUIPlugin.getResourceString(getClass(), "getPluginIssuesAndJumplets.message"));
        MessageUtils.openError(getClass(), "getPluginIssuesAndJumplets", JumpDesktopUIPlugin.getResourceString(NewJumpProjectWizard.class,"seeErrorLog.details"));
      }

    } catch (Exception e) {
      e.printStackTrace();
      AbstractJumpCommonUIPlugin.printToErrorLog(JumpDesktopUIPlugin.getDefault().getBundle(),
          e, JumpDesktopUIPlugin.getResourceString(getClass(), "createProjectFailed.error"));
      MessageUtils.openError(getClass(), "createProjectFailed", JumpDesktopUIPlugin.getResourceString(getClass(),"seeErrorLog.details"));
    }
    // Returns true on every path, so the wizard closes even after a reported failure.
    return true;
  }

  /**
   * Keeps asking the next page index for a completed reference page and processing it; each call
   * returns the index of the page it handled, which becomes the starting point of the next probe.
   * The project is saved once after all references; a save failure shows a dialog and is rethrown
   * as JddUiException.
   */
  void getAllNextReferenceVersions(IProgressMonitor monitor, Integer currentIndex) throws JddUiException{
    while(nextReferenceVersionsExists(currentIndex)) {
      currentIndex = getNextReferenceVersions(jumpProject, currentIndex, monitor);
    }

    try {
      JumpDesktopUIPlugin.getJumpPlatform().saveJumpProject(jumpProject);
    } catch (JumpBaseException e) {
      MessageUtils.openError(NewJumpProjectWizard.class, "jumpProjectSaveError");
      throw new JddUiException(e);
    }
  }

  /**
   * Probes the page after currIndex, skipping the tree page by recursion. Example: with pages 2
   * (reference), 3 (tree) and 4 (reference), probing from 2 looks at 3, recurses to 4, and returns
   * true only if page 4 exists and reports its reference complete; a missing page yields null and
   * false.
   */
  public boolean nextReferenceVersionsExists(Integer currIndex) {
    AbstractJumpDesktopUIPluginWizardPage pageA = getJumpWizardPage(PAGE_IDENTIFIER + (currIndex + 1));
    if (pageA instanceof ReferenceTargetWizardPage) {
      ++currIndex;
      return nextReferenceVersionsExists(currIndex);
    }
    else {
      AddNewReferenceWizardPage anrwp = (AddNewReferenceWizardPage) pageA;
      if(pageA != null && anrwp.referenceComplete()) { return true; }
    }

    return false;
  }

  /**
   * Processes the next reference page after currentIndex and returns its index. Example: from 1 it
   * handles page 2 and returns 2; from 2 it finds the tree page at 3, moves on to page 4 and
   * returns 4.
   */
  public Integer getNextReferenceVersions(IJumpProject newJumpProject, Integer currentIndex, IProgressMonitor monitor) throws JddUiException {
    currentIndex += 1;
    AbstractJumpDesktopUIPluginWizardPage page = getJumpWizardPage(PAGE_IDENTIFIER + currentIndex.toString());
    AddNewReferenceWizardPage newRefPage = null;
    // If this index holds the reference/target page, the reference page follows it
    if(page instanceof AddNewReferenceWizardPage) newRefPage = (AddNewReferenceWizardPage) page;
    else {
      newRefPage = (AddNewReferenceWizardPage) getJumpWizardPage(PAGE_IDENTIFIER + (++currentIndex).toString());
    }

    // The polish path builds its own tree node below, so the shared tree and iterator are only set
    // up for the other paths.
    if(!newRefPage.isJ2mePolishJump()) {
      referenceTargetTree = (referenceTargetTree == null) ? (ReferenceTargetWizardPage.ReferenceTargetNode) referenceTargetWizardPage.harvest() : referenceTargetTree;
      referenceIterator   = (referenceIterator   == null) ? referenceTargetTree.getChildIterator() : referenceIterator;
    }
    /*
     * new reference?
     */
    Object referenceResult = newRefPage.harvest();
    // A Reference result means a new reference; any other result is treated as a collection of
    // links to references being ported from another project.
    if (referenceResult instanceof AddNewReferenceWizardPage.Reference) {
      AddNewReferenceWizardPage.Reference ref = (AddNewReferenceWizardPage.Reference) referenceResult;
      IReferenceBuild refBuild = null;
      try {
        // Reuses the project's reference build for the same device if one exists, otherwise
        // creates one.
        refBuild = getReferenceBuild(newJumpProject, ref);
      } catch (Exception e1) {
        MessageUtils.openError(NewJumpProjectWizard.class, "jumpReferenceBuildCreateError");
        JumpDesktopUIPlugin.printToErrorLog(JumpDesktopUIPlugin.getDefault().getBundle(),
            e1, "jumpReferenceBuildCreateError.message");
        throw new JddUiException(JddUiException.JUMP_PLATFORM_EXCEPTION, e1);
      }
      monitor.subTask("(" + refBuild.getFriendlyName() + ")");
      IReferenceVersion refVersion = null;
      try {
        // Creates the reference version, then writes the reference device's transformation
        // properties next to it.
        refVersion = JumpDesktopUIPlugin.getJumpPlatform().addNewReferenceVersion(refBuild, ref.getAppVersion(), ref.getReferenceSource());
        setupTransformationProperties(refVersion, new JumpCommonUIProgressMonitorAdapter(monitor));
        // A reference without a label is remembered so its folder can be marked as the default
        // label once the workspace project exists.
        if(ref.getRefLabel() == null) defaultLabels.put(ref,refVersion);
      } catch (JumpProjectCreateException e) {
        MessageUtils.openError(NewJumpProjectWizard.class, "jumpReferenceVersionCreateError");
        throw new JddUiException(e);
      } catch (FileNotFoundException e) {
        MessageUtils.openError(NewJumpProjectWizard.class, "jumpReferenceVersionCreateError");
        throw new JddUiException(JddUiException.JUMP_PLATFORM_EXCEPTION, e);
      } catch (DeviceException e) {
        MessageUtils.openError(NewJumpProjectWizard.class, "jumpReferenceVersionCreateError");
        throw new JddUiException(e);
      }
      if(monitor != null) monitor.worked(2);
      /*
       * Create a target build for all selected references
       */
      if(!newRefPage.isJ2mePolishJump()) {
        // Each reference page pairs with the next top-level node of the tree; every child of that
        // node is a target device that gets its own target build.
        if(referenceIterator.hasNext()) {

          for (Object rtn : referenceIterator.next().getChildren()) {
            ReferenceTargetWizardPage.ReferenceTargetNode node = ReferenceTargetWizardPage.ReferenceTargetNode.class.cast(rtn);
            createTargetBuild(refVersion, node, monitor);
            if(monitor != null) monitor.worked(2);
          }
        }
      } else {
        try {

          // Target builds come from the device mapping page's harvested mapping rather than from
          // the tree.
          Collection<ITargetBuild> targetBuilds = JumpDesktopUIPlugin.getJumpPlatform().addNewPolishTargetBuilds(
              refVersion, polishDeviceMappingPage.harvest(),null, monitor);

          JumpCommonUIProgressMonitorAdapter monitorAdapter = new JumpCommonUIProgressMonitorAdapter(monitor);

          for (ITargetBuild targetBuild : targetBuilds) {
            setupTransformationProperties(targetBuild, monitorAdapter);
          }

          // A reference node for the polish device is added to the tree, and a child is added for
          // each mapped target, so the follow-up operation in performFinish sees these builds too.
          ReferenceTargetWizardPage rtwp = getRtwp();
          ReferenceTargetWizardPage.ReferenceTargetNode refNode =
              rtwp.addReferenceDevice(getJ2mePolishDevice(), "");

          ReferenceTargetWizardPage.addTargets(refNode, polishDeviceMappingPage.harvest().values());

          for (Object targ : refNode.getChildren()) {
            ReferenceTargetWizardPage.ReferenceTargetNode targetNode = (ReferenceTargetWizardPage.ReferenceTargetNode) targ;

            // Attaches to each new tree node the build whose target device id matches the node's
            // device id; the first match wins.
            for (ITargetBuild targetBuild : targetBuilds) {
              if(targetNode.getDevice()
                  .getDeviceId()
                  .equals(targetBuild.getTargetDevice()
                      .getDevice()
                      .getDeviceId())) {
                targetNode.setTargetBuild(targetBuild);
                break;
              }
            }
          }

        } catch (DeviceException ex) {
          throw new JddUiException(JddUiException.JUMP_PLATFORM_EXCEPTION, ex);
        } catch (JumpProjectCreateException ex) {
          MessageUtils.openError(NewJumpProjectWizard.class, "jumpProjectCreationError", ex);
        }
      }

    } else { // porting
      // Links and enabled tree nodes are walked together; for each enabled node the link iterator
      // only moves forward until it reaches a link whose target alias equals the node's device
      // name, so links must come in the same order as the nodes.
      Collection<JumpProjectLink> portingReferenceNodes = (Collection<JumpProjectLink>) referenceResult;
      Iterator<JumpProjectLink> referenceReps = portingReferenceNodes.iterator();

      while(referenceIterator.hasNext()) {
        ReferenceTargetWizardPage.ReferenceTargetNode rn = referenceIterator.next();
        if(!rn.isEnabled()) continue;

        JumpProjectLink ref = referenceReps.next();
        while(!referenceMatchesNode(ref, rn)) {
          ref = referenceReps.next();
        }
        try {
          IReferenceBuild refBuild = getReferenceBuild(newJumpProject, ref);
          IAppVersion appVersion = rn.getAppVersion();
          // A missing or empty app version on the node falls back to a version named "_default".
          if(appVersion == null || ValidationUtils.isEmpty(appVersion.toString())) appVersion = new AppVersion("_default");

          IReferenceVersion refVer = JumpDesktopUIPlugin.getJumpPlatform().addNewReferenceVersion(refBuild, appVersion, ref);

          for (Object tn : rn.getChildren()) {
            ReferenceTargetWizardPage.ReferenceTargetNode node = ReferenceTargetWizardPage.ReferenceTargetNode.class.cast(tn);
            monitor.subTask("(" + node.getDevice().getFriendlyName() + ")");
            createTargetBuild(refVer, node, monitor);
          }
        } catch (JumpProjectCreateException e) {
          MessageUtils.openError(NewJumpProjectWizard.class, "jumpProjectCreationError", e);
        }
      }
    }
    return currentIndex;
  }

  public static Device getJ2mePolishDevice() throws DeviceException {
    // Looks up the polish reference device by a fixed device id in the device cache, with no
    // progress reporting.
    return JumpDevicesUIPlugin.getCacheManager().getDeviceByID("103", new JumpCommonUIProgressMonitorAdapter(new NullProgressMonitor()));
  }

  /**
   * Creates one target build for a tree node's device under the given reference version, attaches
   * it to the node, stamps the target config document and saves it. It uses the node's custom
   * plugin file when set, otherwise the platform's template file. It returns null when the config
   * cannot be read or saved, and throws only for a failed build creation.
   */
  protected ITargetBuild createTargetBuild(IReferenceVersion refVer,
      ReferenceTargetWizardPage.ReferenceTargetNode node,
      IProgressMonitor progressMonitor) throws JddUiException {
    TargetDevice targetDevice = new TargetDevice(node.getDevice());

    try {
      File targetFile = (node.getCustomPluginFile() == null) ?
          JumpDesktopUIPlugin.getJumpPlatform().getJumpPlatformResourceManager().getTargetConfigTemplateFile() :
            node.getCustomPluginFile();

          ITargetBuild target = JumpDesktopUIPlugin.getJumpPlatform().addNewTargetBuild(refVer, targetDevice, targetFile, progressMonitor);
          setupTransformationProperties(target, new JumpCommonUIProgressMonitorAdapter(progressMonitor));

          node.setTargetBuild(target);

          JumpDocumentManager manager = JumpDocumentManager.getInstance();
          JumpTargetConfig targetConfig = manager.openJumpTargetConfigDocument(target.getTargetConfigFile());

          // adjust XML datetime for Jump custom Category
          SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss");
          String dateString = dateFormat.format( new Date() );
          for (Category category : targetConfig.getCategoryList()) {
            category.setDescription(dateString);
          }

          // Reference build path entries are added before the document is saved.
          JumpUtils.addReferenceBuildPathEntriesToTargetBuild(target);
          manager.saveJumpTargetConfigDocument(targetConfig, target.getTargetConfigFile(),
              target, JumpDesktopUIPlugin.getJumpPlatform(), JumpDesktopUIPlugin.getJumpletProperties(), false);
          return target;
    } catch (JumpProjectCreateException e) {
      MessageUtils.openError(NewJumpProjectWizard.class, "targetCreationError");
      throw new JddUiException(e);
    } catch (JumpBaseException e) {
    } catch (IOException e) {
      MessageUtils.openInformation(NewJumpProjectWizard.class, "defaultConfigUnavailable");
    }
    return null;
  }

  /**
   * Matches the link's target device against existing reference builds by device id; with no match
   * a new reference build is made for that device, using the names harvested from page 1.
   */
  private IReferenceBuild getReferenceBuild(IJumpProject newJumpProject,
      JumpProjectLink ref) throws JumpProjectCreateException {
    for (IReferenceBuild refBuild : newJumpProject.getReferenceBuilds()) {
      if(refBuild.getReferenceDevice()
          .getDevice()
          .getDeviceId()
          .equals(ref.getTargetDevice()
              .getDevice()
              .getDeviceId())) {
        return refBuild;
      }
    }
    return JumpDesktopUIPlugin.getJumpPlatform().addNewReferenceBuild(newJumpProject,
        new ReferenceDevice(ref.getTargetDevice().getDevice()),applicationName,publisherName);
  }

  /**
   * Same device-id lookup for a page reference. If the page names are null it falls back to the
   * project's own friendly names, and while the polish mapping page exists the new build uses the
   * polish device instead of the reference's device.
   */
  IReferenceBuild getReferenceBuild(IJumpProject newJumpProject,
      AddNewReferenceWizardPage.Reference ref) throws JumpProjectCreateException, DeviceException {
    for (IReferenceBuild refBuild : newJumpProject.getReferenceBuilds()) {
      if(refBuild.getReferenceDevice()
          .getDevice()
          .getDeviceId()
          .equals(ref.getRefDevice()
              .getDevice()
              .getDeviceId())) {
        return refBuild;
      }
    }

    String appName = applicationName == null ? newJumpProject.getApplicationFriendlyName() : applicationName;
    String pubName = publisherName == null ? newJumpProject.getApplicationPublisherFriendlyName() : publisherName;

    ReferenceDevice referenceDevice = polishDeviceMappingPage != null ?
        new ReferenceDevice(getJ2mePolishDevice()) :
          ref.getRefDevice();

        return JumpDesktopUIPlugin.getJumpPlatform().addNewReferenceBuild(newJumpProject,
            referenceDevice,appName,pubName);
  }

  /**
   * A tree node matches a porting link when the node device's friendly name equals the link's
   * target alias.
   */
  private boolean referenceMatchesNode(JumpProjectLink ref,
      ReferenceTargetWizardPage.ReferenceTargetNode rn) {
    return rn.getDevice().getFriendlyName().equals(ref.getTargetAlias());
  }

  /**
   * We will accept the selection in the workbench to see if we can initialize
   * from it.
   *
   * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
   */
  @Override
  public void init(IWorkbench workbench,
      IStructuredSelection selection) {
    this.workbench = workbench;
    this.selection = selection;
    // Index 1 is the details page; addPages resets it again before adding the first group.
    pageIndex = 1;
  }

  @Override
  public void addPages() {
    JumpUtils.openJumpExplorer();
    setWindowTitle(JumpDesktopUIPlugin.getResourceString(this, "title"));
    addPage(new NewJumpProjectWizardPage(JDD_PROJECT_WIZARD_PAGE_1,
        DialogSettingsUtils.getSection(JumpDesktopUIPlugin.getDefault(), WIZARD_SETTINGS_KEY_1),
        TEXT_FIELD_LIMIT));
    pageIndex = 1;
    // Adds reference page 2 and tree page 3.
    addReferenceTargetPageGroup(false);
  }

  /**
   * Adds one reference page at the next index and, only the first time, the shared tree page at
   * the index after it. The tree page records which reference page precedes it so Back can return
   * there. isSecond is passed to the reference page for any group after the first.
   */
  void addReferenceTargetPageGroup(boolean isSecond) {
    AddNewReferenceWizardPage newRefWizPage = new AddNewReferenceWizardPage(
        PAGE_IDENTIFIER + ++pageIndex,
        DialogSettingsUtils.getSection(JumpDesktopUIPlugin.getDefault(), WIZARD_SETTINGS_KEY + pageIndex),
        TEXT_FIELD_LIMIT,true,pageIndex,isSecond);
    addPage(newRefWizPage);

    if(referenceTargetWizardPage == null) {
      referenceTargetWizardPage = new ReferenceTargetWizardPage(
          PAGE_IDENTIFIER + ++pageIndex,
          DialogSettingsUtils.getSection(JumpDesktopUIPlugin.getDefault(), WIZARD_SETTINGS_KEY + pageIndex),
          TEXT_FIELD_LIMIT,null);
      referenceTargetWizardPage.addSecondDescription();
      referenceTargetWizardPage.setPreviousPageIndex(newRefWizPage.getPageIndex());
      addPage(referenceTargetWizardPage);
    }
  }

  /**
   * Finds the Next button by position in the dialog's button bar: the last child composite, its
   * first child composite, and that composite's second child. This depends on the dialog's button
   * layout.
   */
  public Button getNextButton() {
    WizardDialog wDlg = (WizardDialog) getContainer();
    Composite buttonBar = (Composite) wDlg.buttonBar;
    Control[] buttonBarControls = buttonBar.getChildren();
    Composite buttonsComposite = (Composite) buttonBarControls[buttonBarControls.length - 1];
    Control[] buttons = buttonsComposite.getChildren();
    Composite prevNextComposite = (Composite) buttons[0];
    Button nextButton = (Button) prevNextComposite.getChildren()[1];

    return nextButton;
  }

  @Override
  public IWizardPage getPreviousPage(IWizardPage page) {
    if(page instanceof ReferenceTargetWizardPage) {
      // The shared tree page goes back to whichever reference page last led to it.
      return getPage(PAGE_IDENTIFIER + referenceTargetWizardPage.getPreviousPageIndex());
    } else if(page instanceof J2mePolishDeviceMappingWizardPage) {
      IWizardPage previousPage = page.getPreviousPage();
      // The mapping page is dropped and disposed on Back, so choosing the polish path again builds
      // a fresh page with a new index.
      polishDeviceMappingPage = null;
      page.dispose();
      return previousPage;
    } else if(page instanceof AddNewReferenceWizardPage) {
      AddNewReferenceWizardPage anrwp = (AddNewReferenceWizardPage) page;

      // A reference page in its second part returns itself, so Back stays on the same page.
      if (anrwp.isPagePartTwo()) { return anrwp; }

      // Reference pages after the first go back to the tree page; the first goes back to the
      // details page.
      if(anrwp.getPageIndex()>2) return referenceTargetWizardPage;
      return getPage(NewJumpProjectWizard.JDD_PROJECT_WIZARD_PAGE_1);
    }
    return null;
  }

  @Override
  public IWizardPage getNextPage(IWizardPage page) {
    if (page instanceof AddNewReferenceWizardPage) {
      AddNewReferenceWizardPage anrwp = (AddNewReferenceWizardPage) page;

      // A porting choice registers the project being ported in the tree page and switches that
      // page to porting mode.
      if(anrwp.isLateralJump()) {
    	String toPortId = anrwp.getPortingProjectReferenceName();
        referenceTargetWizardPage.addPortingReference(toPortId);
        referenceTargetWizardPage.setLateralJump(true);
        return referenceTargetWizardPage;
      }
      // The polish path creates a new mapping page at the next index each time; it is not added to
      // the wizard's page list.
      if(anrwp.isJ2mePolishJump()) {
        polishDeviceMappingPage = new J2mePolishDeviceMappingWizardPage(
            PAGE_IDENTIFIER + ++pageIndex,
            DialogSettingsUtils.getSection(JumpDesktopUIPlugin.getDefault(), WIZARD_SETTINGS_KEY + pageIndex),
            TEXT_FIELD_LIMIT,anrwp);
        return polishDeviceMappingPage;
      }

      Device referenceDevice = anrwp.getReferenceDevice();
      // When the page's device choice changed, a new reference node is added and linked to the
      // page if it had none, otherwise the page's device is reset; the tree view is refreshed in
      // both cases.
      if(anrwp.referenceNeedsUpdate()) {
        if(anrwp.noReference()) {
          ReferenceTargetWizardPage.ReferenceTargetNode addReferenceDevice = referenceTargetWizardPage.addReferenceDevice(referenceDevice, anrwp.getVersion());
          anrwp.setCorrespondingRtnId(addReferenceDevice.getIdentifier());
          anrwp.setCorrespondingRtn(addReferenceDevice);
          referenceTargetWizardPage.refreshTargetsTreeViewer();
        } else {
          anrwp.resetDevice();
          referenceTargetWizardPage.refreshTargetsTreeViewer();
        }
      }
      referenceTargetWizardPage.setLateralJump(false);
      return referenceTargetWizardPage;
    }

    if(page instanceof ReferenceTargetWizardPage) {
      // The page after the tree is the reference page following the one that led here; index 3 is
      // the tree itself, so after page 2 it is 4. Example: previous 4 gives 5; if no such page
      // exists yet, a new group adds it and the last page is returned.
      int reqPageIndex = (referenceTargetWizardPage.getPreviousPageIndex() == 2) ? 4 : referenceTargetWizardPage.getPreviousPageIndex() + 1;
      if (reqPageIndex<=getPages().length) return getPage(PAGE_IDENTIFIER + reqPageIndex);

      addReferenceTargetPageGroup(true);
      IWizardPage[] wizardPages = getPages();
      return wizardPages[wizardPages.length-1];
    }
    // Any other page, such as the details page, continues to the first reference page.
    return getPage(PAGE_IDENTIFIER + "2");
  }

  @Override
  public boolean canFinish()  {
    // Once finishPressed is set, Finish stays disabled regardless of page state.
    if (finishPressed) return false;

    AbstractJumpDesktopUIPluginWizardPage currentPage = (AbstractJumpDesktopUIPluginWizardPage) getContainer().getCurrentPage();
    return currentPage.canFinish();
  }

  /**
   * Creates and opens the workspace project named by the Jump project id, then adds the Jump
   * nature and, for the polish path, a resource marker from the mapping page.
   */
  private IProject createProject(IJumpProject jumpProject, IProgressMonitor progressMonitor) throws CoreException {
    IWorkspace workspace = WorkspaceUtils.getWorkspace();
    IPath workspaceRootPath = WorkspaceUtils.getWorkspaceRoot().getLocation();
    IPath projectRootPath = new Path(jumpProject.getRootDirectory().getAbsolutePath());

    IProject project = workspace.getRoot().getProject(jumpProject.getId());
    IProjectDescription description = workspace.newProjectDescription(jumpProject.getId());

    // Projects outside the workspace root need an explicit location
    if( workspaceRootPath.matchingFirstSegments(projectRootPath) != workspaceRootPath.segmentCount() ) {
      description.setLocation(projectRootPath);
    }

    project.create(description, null);

    project.open(null);

    JumpDesktopUIPlugin.addJumpProjectNature(project,
        progressMonitor);

    if(polishDeviceMappingPage != null) {
      try {
        JumpDesktopUIPlugin.addJumpPolishResourceMarker(project, polishDeviceMappingPage.getMarkerString());
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    return project;
  }

  public static String JUMP_PROJECT_NATURE = "com.bralatro.jumpdesktop.ui.builders.jumpProjectNature";

  public String getReferenceProjectName() {
    return referenceProjectName;
  }

  public void applyWizardSpecificSettings() {
  }

  /**
   * Returns null on success or a message for the caller's error dialog. project is set only once
   * creation returned, so the cleanup branch deletes the project only when a later step failed; an
   * interrupted deletion appends a note that a project may be left behind.
   */
  public String createProject(IProgressMonitor monitor, IJumpProject jumpProject) {
    String status = null;
    IProject project = null;
    try {
      project = createProject(jumpProject, monitor);
      if(monitor != null) monitor.worked(1);
      // Explicitly sync so the project gets its JumpProjectSessionProperties
      JumpSyncUtils.syncProjectProperties(project);
      if(monitor != null) monitor.worked(1);
      setPersistentPropertiesForDefaultReferenceLabel(project);
    } catch (CoreException e) {
      status = JumpDesktopUIPlugin.getResourceString(this, "createProjectFailed.message");
      if(project != null) {
        try {
          JumpUtils.deleteProject(project.getName());
        } catch (InvocationTargetException | InterruptedException e1) {
          status += JumpDesktopUIPlugin.getResourceString(this, "possibleOrphan.message");
        } catch (CoreException e1) {
          e1.printStackTrace();
        }
      }
    } catch (JddUiException e) {
      status = JumpDesktopUIPlugin.getResourceString(this, "updateViewFailed.message");
    }
    return status;
  }

  /**
   * Imports existing projects found under the given path by driving an import page directly: it is
   * added, its control is created on this shell, and the project list is filled from the path
   * before creating.
   */
  public void createProject(String path) {
    WizardProjectsImportPage wpip = new WizardProjectsImportPage();
    addPage(wpip);
    wpip.createControl(getShell());
    wpip.updateProjectsList(path);
    wpip.createProjects();
  }

  /**
   * Refreshes the workspace so new reference version folders are visible, then marks each recorded
   * default-label folder with a persistent property. If the absolute path does not map to a
   * member, the last three path segments are used as a workspace path, e.g. /home/ws/proj/refA/v1
   * becomes proj/refA/v1. Errors are ignored.
   */
  protected void setPersistentPropertiesForDefaultReferenceLabel(IProject project) {
    try {
      WorkspaceUtils.refreshProjects(null);
      WorkspaceUtils.refreshResource(project);

      for (AddNewReferenceWizardPage.Reference ref : defaultLabels.keySet()) {
        IResource defaultLabelFolder = WorkspaceUtils.getMember(defaultLabels.get(ref).getRootDirectory().getAbsolutePath());
        if(defaultLabelFolder == null) {
          IPath refVerPath = new Path(defaultLabels.get(ref).getRootDirectory().getAbsolutePath());
          IPath refVerRelativePath = refVerPath.removeFirstSegments(refVerPath.segmentCount() - 3);
          defaultLabelFolder = WorkspaceUtils.findResource(refVerRelativePath);
        }

        defaultLabelFolder.setPersistentProperty(IJumpCommonUIMainConstants.PPK_DEFAULT_REFERENCE_LABEL,
            IJumpCommonUIMainConstants.PPV_TRUE);
      }
    } catch (CoreException e) {
    }
  }

  public IJumpProject getJumpProject() {
    return jumpProject;
  }

  public ReferenceTargetWizardPage getRtwp() {
    return referenceTargetWizardPage;
  }

  public String getApplicationName() {
    return applicationName;
  }

  public String getPublisherName() {
    return publisherName;
  }

  public String getNewJumpProjectName() {
    return newJumpProjectName;
  }

  public String getProjectPath() {
    return projectPath;
  }

  public void setNewJumpProjectName(String name) {
    this.newJumpProjectName = name;
  }

  public boolean isAssociate() {
    return associate;
  }

  /**
   * Puts back the standard Next label on the button found by getNextButton.
   */
  public void restoreNextButton() {
    Button nextButton = getNextButton();
    nextButton.setText(IDialogConstants.NEXT_LABEL);
  }

  /**
   * Updates Reference Device with device transformation properties.
   */
  protected void setupTransformationProperties(IReferenceVersion referenceVersion,
      IJumpCommonCoreProgressMonitor monitor) throws DeviceException {
    // Writes the cached transformation properties of the reference build's device to this
    // version's reference device property file.
    File tranformPropFile = referenceVersion.getReferenceDevicePropertyFile();
    JumpDevicesUIPlugin.getCacheManager().saveTransformationPropertiesToFile(
        referenceVersion.getReferenceBuild().getReferenceDevice().getDevice(), tranformPropFile, monitor);
  }

  /**
   * Updates Target Device with device transformation properties.
   */
  protected void setupTransformationProperties(ITargetBuild targetBuild,
      IJumpCommonCoreProgressMonitor monitor) throws DeviceException {
    // Same for a target build: its target device's transformation properties go to the build's
    // target device property file.
    JumpDevicesUIPlugin.getCacheManager().saveTransformationPropertiesToFile(
        targetBuild.getTargetDevice().getDevice(), targetBuild.getTargetDevicePropertyFile(), monitor);
  }
}
