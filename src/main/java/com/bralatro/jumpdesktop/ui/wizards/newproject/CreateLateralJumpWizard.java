/*
 * Builds a wizard that creates new target builds from an existing Jump target folder, using that
 * target's own outputs as the reference. The constructor resolves the folder's target build.
 * addPages shows a single reference-target page, and applyWizardSpecificSettings adds and selects
 * the source target's device on it. On finish, a runnable finds or creates a reference version for
 * the chosen version and device, then makes a target build for each enabled child node and deletes
 * any .project file in its weaved-src folder. It then syncs project properties, and a second
 * operation gathers plugin issues and jumplets for the project.
 */
package com.bralatro.jumpdesktop.ui.wizards.newproject;

import com.bralatro.eclipse.core.util.DialogSettingsUtils;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jump.common.ui.jobs.JumpCommonUIProgressMonitorAdapter;
import com.bralatro.jumpdesktop.platform.core.AppVersion;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.jobs.GetPluginIssuesAndJumpletsOperation;
import com.bralatro.jumpdesktop.ui.utils.JumpSyncUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.utils.target.CreateWeavedSourceProjectWorkspaceRunnable;
import com.bralatro.jumpdesktop.ui.utils.target.JumpTargetWeavedSourceUtils;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.AddNewReferenceWizardPage.Reference;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.ReferenceTargetWizardPage;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.ReferenceTargetWizardPage.ReferenceTargetNode;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class CreateLateralJumpWizard extends AddNewReferenceWizard {
	
	/**
	 * Target folder the wizard was opened on. makeReferenceVersion looks up weaved-src, dist and
	 * jump.context under it, and its project is refreshed and synced after each target build.
	 */
	IFolder referenceTargetFolder;
	/**
	 * Target build tied to referenceTargetFolder. Its reference version leads to the Jump project
	 * that getJumpProject returns, and its target device seeds the page.
	 */
	ITargetBuild referenceTargetBuild;

	public static final String PAGE_IDENTIFIER = "targetSelectionWizardPage";
		
	/**
	 * Throws JddUiException when the folder is not a Jump target folder or when its related entity
	 * is not an ITargetBuild. The inherited jumpProject is set from the folder's project before
	 * either check.
	 */
	public CreateLateralJumpWizard(IFolder targetFolder) throws JddUiException {
		jumpProject = (IJumpProject) JumpUtils.getRelatedJumpEntity(targetFolder.getProject());
				
		if(!WorkspaceUtils.isJumpTargetFolder(targetFolder))
			throw new JddUiException(JddUiException.JUMP_NATURE_EXCEPTION, "Not a Jump Target Folder");
		this.referenceTargetFolder = targetFolder;

		Object jumpEntity = JumpUtils.getRelatedJumpEntity(targetFolder);
		if(jumpEntity == null || !(jumpEntity instanceof ITargetBuild))
			throw new JddUiException(JddUiException.JUMP_ECLIPSE_SYNC_ERROR, "Target Build object is not available");
		this.referenceTargetBuild = (ITargetBuild) jumpEntity;
		
		setWindowTitle(JumpDesktopUIPlugin.getResourceString(this, "title"));
	}

	@Override
	public void addPages() {
		JumpUtils.openJumpExplorer();

		// Page settings live under WIZARD_SETTINGS_KEY followed by pageIndex, so each page index
		// keeps its own dialog settings section.
		referenceTargetWizardPage = new ReferenceTargetWizardPage(PAGE_IDENTIFIER, DialogSettingsUtils.getSection(JumpDesktopUIPlugin.getDefault(), WIZARD_SETTINGS_KEY+pageIndex),
				 48, null);
		addPage(referenceTargetWizardPage);
	}
	
	/**
	 * Does nothing in place of the inherited behaviour. The only selection this class makes on the
	 * page is the one in applyWizardSpecificSettings.
	 */
	@Override
	protected void trySetInitialSelection() {
		return;
	}

	@Override
	public boolean performFinish() {
		
		try {
			// Runs unforked and uncancelable. Any exception thrown inside, including the wrapped
			// failures of makeReferenceVersion, reaches the catch below, which logs it, shows an
			// error and keeps the wizard open by returning false.
			getContainer().run(false, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					ReferenceTargetNode refTarTree = (ReferenceTargetNode) referenceTargetWizardPage.harvest();
					// Expects the harvested root to have at least one child. The first child is
					// the reference node, and its own children are the candidate targets.
					ReferenceTargetNode referenceNode = (ReferenceTargetNode) refTarTree.getChildren()[0];
					
					IReferenceVersion refVer = null;
					IJumpProject refJumpProject = referenceTargetBuild.getReferenceVersion().getReferenceBuild().getJumpProject();
					// An existing reference version is reused only when both its app version
					// string and its reference device id match the node. The first match wins.
					for(IReferenceVersion matchRefVer : JumpUtils.getAllReferenceVersions(refJumpProject))
						if(referenceNode.getVersion().equals(matchRefVer.getAppVersion().toString()) && 
							matchRefVer.getReferenceBuild().getReferenceDevice().getDevice().getDeviceId().equals(referenceNode.getDevice().getDeviceId()) ) {
							refVer = matchRefVer;
							break;
						}

					// With no match, a lateral reference version is built from the target folder's
					// outputs. Its checked failures are wrapped because run may only throw
					// InvocationTargetException.
					if(refVer == null)
						try {
							refVer = makeReferenceVersion(referenceNode.getVersion(), monitor);
						} catch (Exception e) {
							throw new InvocationTargetException(e);
						}
										
					// Reserves six units per child node, disabled ones included. Each enabled
					// child reports at most five: up to three in makeTargetBuild and two in this
					// loop. For example, 4 children reserve 24 units.
					monitor.beginTask(JumpDesktopUIPlugin.getResourceString(AddNewTargetWizard.class, "creatingTargets.job.name"), referenceNode.getChildCount()*6);

					Iterator<ReferenceTargetNode> targets = referenceNode.getChildIterator();
					while(targets.hasNext()) {
						ReferenceTargetNode rtn = targets.next();
						if(!rtn.isEnabled())
							continue;

						ITargetBuild targetBuild = makeTargetBuild(refVer, rtn, monitor);
						try {
							// Refreshes the whole project so that the folders of the new target
							// build can be found by the lookups below.
							referenceTargetFolder.getProject().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
						} catch (Exception e) {e.printStackTrace();}
						monitor.worked(1);

						IFolder targetBuildFolder = WorkspaceUtils.getTargetBuildFolder(referenceTargetFolder.getProject(), targetBuild);
						IFolder weavedSourceFolder = null;
						if(targetBuildFolder != null)
							weavedSourceFolder = (IFolder) targetBuildFolder.findMember("weaved-src");
						// The .project file inside the new target's weaved-src folder is deleted
						// if it exists. Force is true, so the delete goes ahead even when the
						// resource is out of sync with the file system.
						if(weavedSourceFolder != null) {
							IResource projectDescriptor = weavedSourceFolder.findMember(".project");
							if (projectDescriptor != null) {
								try {
									projectDescriptor.delete(true, monitor);
								} catch (CoreException e) {e.printStackTrace();}
							}
						}
						monitor.worked(1);
					}

					try {
						// Syncs against the reference Jump project, then refreshes session
						// properties for the workspace projects and the explorer view.
						JumpSyncUtils.syncProjectProperties(referenceTargetFolder.getProject(), false, refJumpProject);
					} catch (JddUiException e) {e.printStackTrace();}
					JumpSyncUtils.syncWorkspaceJddProjectsSessionProperties(true);
					JumpDesktopUIPlugin.refreshJumpExplorer();
					
					monitor.done();
				}
			});
		} catch (Exception e) {
			JumpDesktopUIPlugin.printWarningToErrorLog(JumpDesktopUIPlugin.getDefault().getBundle(), e, "Error occured when creating Lateral Jump Reference-target");
			MessageUtils.openError(AddNewTargetWizard.class, "targetBuild", JumpDesktopUIPlugin.getResourceString(getClass(), "seeErrorLog.details"));
			return false;
		}
		
		try {
			// This second run is forked and uncancelable and works on the page's reference-target
			// tree. A failure here is logged and shown, but finish still returns true because the
			// targets already exist.
			getContainer().run(true, false,
					new GetPluginIssuesAndJumpletsOperation(jumpProject, getRtwp().getReferenceTargetTree()));
		} catch (Exception e) {
			AbstractJumpCommonUIPlugin.printToErrorLog(JumpDesktopUIPlugin.getDefault().getBundle(), e, JumpDesktopUIPlugin.getResourceString(NewJumpProjectWizard.class, "getPluginIssuesAndJumplets.message"));
			MessageUtils.openError(NewJumpProjectWizard.class, "getPluginIssuesAndJumplets", JumpDesktopUIPlugin.getResourceString(getClass(), "seeErrorLog.details"));
		}

		return true;
	}
	
	/**
	 * Applies wizard specific settings: adds the device of the reference target build and selects it
	 */
	@Override
	public void applyWizardSpecificSettings() {

		// The device is added under the app version string of the source target's reference
		// version, and the returned node is what gets selected after the viewer refresh.
		ReferenceTargetNode rtn = referenceTargetWizardPage.addReferenceDevice(referenceTargetBuild.getTargetDevice().getDevice(), 
				referenceTargetBuild.getReferenceVersion().getAppVersion().toString());

		referenceTargetWizardPage.refreshTargetsTreeViewer();
		referenceTargetWizardPage.selectItem(rtn);
	}
	
	/**
	 * Assembles a Reference from weaved-src, the first jad in dist and
	 * jump.context/resourceContext, then registers it as a new reference version and sets up its
	 * transformation properties. If this method had to create the weaved-src Java project, it
	 * detaches that project again after each failed check below and after success.
	 */
	private IReferenceVersion makeReferenceVersion(String appVersion, IProgressMonitor monitor) throws JddUiException, CoreException {
		IResource weavedSourceFolder = referenceTargetFolder.findMember("weaved-src");
		if(weavedSourceFolder == null || !(WorkspaceUtils.isWeavedSourceFolder(weavedSourceFolder)))
			throw new JddUiException(JddUiException.JUMP_ECLIPSE_SYNC_ERROR, "No weaved source folder available");

		Object jumpEntity = JumpUtils.getRelatedJumpEntity(weavedSourceFolder);
		boolean attachedReferenceWeavedSrcProject = false;
		// When the weaved-src folder is not yet backed by a weaved-source Java project, one is
		// created via JavaCore.run and the entity is looked up again. If it is still missing, the
		// method throws.
		if(jumpEntity==null || !(jumpEntity instanceof IProject) || !JumpUtils.isWeavedSourceJavaProject((IProject) jumpEntity)) { //Ensure that Java Project is setup
			JavaCore.run(new CreateWeavedSourceProjectWorkspaceRunnable((IFolder) weavedSourceFolder), WorkspaceUtils.getWorkspaceRoot(), new NullProgressMonitor());
			jumpEntity = JumpUtils.getRelatedJumpEntity(weavedSourceFolder);
			if(jumpEntity==null || !(jumpEntity instanceof IProject) || !JumpUtils.isWeavedSourceJavaProject((IProject) jumpEntity))
				throw new JddUiException(JddUiException.JUMP_ECLIPSE_SYNC_ERROR, "No weaved source Java project available");
			attachedReferenceWeavedSrcProject = true;
		}
		
		IProject referenceProject = (IProject) jumpEntity;
		// The reference device is the source target's device, and the reference root is the
		// location of the weaved-src project.
		Reference ref = new Reference(referenceTargetBuild.getTargetDevice().getDevice(), referenceProject.getLocation().toString());
		ref.setEclipseProjId(referenceProject.getName());
		ref.setSrcDirPaths(new IPath[] {weavedSourceFolder.getLocation()});
		
		IResource distResource = referenceTargetFolder.findMember("dist");
		if(!(distResource instanceof IFolder)) {
			if(attachedReferenceWeavedSrcProject)
				JumpTargetWeavedSourceUtils.detachWeavedSourceProject(referenceProject);
			throw new JddUiException(JddUiException.JUMP_ECLIPSE_SYNC_ERROR, "No distribution available. Please try Jumping the original target again.");
		}
		
		IResource jadRes = null;
		// Takes the first member with a jad extension, in the order members() returns them.
		for(IResource distRes : IFolder.class.cast(distResource).members())
			if("jad".equals(distRes.getFileExtension())) {
				jadRes = distRes;
				break;
			}
		if(jadRes == null){
			if(attachedReferenceWeavedSrcProject)
				JumpTargetWeavedSourceUtils.detachWeavedSourceProject(referenceProject);
			throw new JddUiException(JddUiException.JUMP_ECLIPSE_SYNC_ERROR, "No distribution jad available. Please try Jumping the original target again.");
		}
		
		ref.setJadPath(jadRes.getLocation());
		
		IResource jumpProcessRoot = referenceTargetFolder.findMember("jump.context");
		if(jumpProcessRoot == null || !(jumpProcessRoot instanceof IFolder)){
			if(attachedReferenceWeavedSrcProject)
				JumpTargetWeavedSourceUtils.detachWeavedSourceProject(referenceProject);
			throw new JddUiException(JddUiException.JUMP_ECLIPSE_SYNC_ERROR, "No Jump Process root (\"jump\" directory in the Target Build folder) available. Please try Jumping the original target again.");
		}
		
		IResource resContextFolder = IFolder.class.cast(jumpProcessRoot).findMember("resourceContext");
		if(resContextFolder == null || !(resContextFolder instanceof IFolder)){
			if(attachedReferenceWeavedSrcProject)
				JumpTargetWeavedSourceUtils.detachWeavedSourceProject(referenceProject);
			throw new JddUiException(JddUiException.JUMP_ECLIPSE_SYNC_ERROR, "No Jump Process root (\"jump.context\\resourceContext\" directory in the Target Build folder) available. Please try Jumping the original target again.");
		}
		
		ref.setResourcesDirPath(resContextFolder.getLocation());
		ref.setLateralJump(true);
		
		try {
			// getJumpProject here returns the source target's project rather than the jumpProject
			// field.
			IReferenceVersion refVersion = JumpDesktopUIPlugin.getJumpPlatform().addNewReferenceVersion(getReferenceBuild(getJumpProject(), ref), new AppVersion(appVersion), ref.getReferenceSource());
			setupTransformationProperties(refVersion, new JumpCommonUIProgressMonitorAdapter(monitor));
			
			if(attachedReferenceWeavedSrcProject)
				JumpTargetWeavedSourceUtils.detachWeavedSourceProject(referenceProject);

			return refVersion;
		} catch (Exception e) {e.printStackTrace();}
		// Reached only when registering the reference version or setting up its properties throws.
		throw new JddUiException(JddUiException.JUMP_PLATFORM_EXCEPTION, "Unable to create new Reference Version.");
	}
	
	/**
	 * Resolves the project through the source target build's reference build. makeReferenceVersion
	 * registers against it and makeTargetBuild saves it.
	 */
	@Override
	public IJumpProject getJumpProject() {
		return referenceTargetBuild.getReferenceVersion().getReferenceBuild().getJumpProject();
	}
	
	/**
	 * Each of the three steps reports one work unit only when it succeeds. A failure shows an
	 * error dialog instead of throwing, so the returned build is null when creation failed.
	 */
	private ITargetBuild makeTargetBuild(IReferenceVersion refVer, ReferenceTargetNode rtn, IProgressMonitor progressMonitor) {
		ITargetBuild targetBuild = null;
		try {
			targetBuild = createTargetBuild(refVer, rtn, progressMonitor);
			progressMonitor.worked(1);
		} catch (JddUiException e) {MessageUtils.openError(AddNewTargetWizard.class, "targetBuild", e);}
		
		// The save and sync steps below run whether or not createTargetBuild succeeded.
		try {
			JumpDesktopUIPlugin.getJumpPlatform().saveJumpProject(getJumpProject());
			progressMonitor.worked(1);
		} catch (JumpBaseException e) {MessageUtils.openError(AddNewTargetWizard.class, "saveJumpProject", e);}

		try {
			JumpSyncUtils.syncProjectProperties(referenceTargetFolder.getProject());
			progressMonitor.worked(1);
		} catch (JddUiException e) {MessageUtils.openError(AddNewTargetWizard.class, "jumpProjectToWorkspaceSync", e);}

		return targetBuild;
	}
}
