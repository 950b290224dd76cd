/*
 * Reconciles a Jump project's in-memory reference model with the folders that exist in the Eclipse
 * workspace, and records the links as session properties on those resources. Syncing walks down
 * the model in order: reference builds, then their reference versions, then target builds. Each
 * level looks up its folder by id or version string, refreshes once on the UI thread if the folder
 * is missing, and drops model entries whose folder stays missing. Workspace-wide syncing then
 * follows chains of weaved-source references down to the underlying project and stores each Jump
 * project's related-project set. The same code also creates or imports weaved source projects,
 * deletes orphaned ones, and schedules this work as jobs, with the static WARN_UNRESOLVED flag and
 * the single pending refresh job shared across calls.
 */
package com.bralatro.jumpdesktop.ui.utils;

import com.solviza.jump.doc.config.xml.JumpTargetConfig;
import com.solviza.jump.doc.config.xml.Jumplet;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceSource;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceSource.ReferenceSourceType;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.target.JumpTargetWeavedSourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ui.progress.UIJob;

/**
 * Utils classes that synchronise project/component references and sessions properties.  
 *
 */
public class JumpSyncUtils implements IJumpCommonUIMainConstants {

	/**
	 * Synchronize the references of a given project with their workspace folders. References whose folders
	 * cannot be found are removed from the data model. 
	 * @param project is the {@link IProject} to be checked 
	 * @throws JddUiException occurs when there is a general problem associated with the project 
	 */
	public static void syncProjectProperties(IProject project) throws JddUiException {
		// Delegates with projectImported false, so reference project locations are not
		// re-resolved.
		syncProjectProperties(project, false);
	}

	public static void syncProjectProperties(IProject project, boolean projectImported) throws JddUiException {
		// A null Jump project makes the three-argument overload load it from the plugin.
		syncProjectProperties(project, projectImported, null);
	}

	/**
	 * The Jump project is attached to the Eclipse project before any child is synced. Then each
	 * reference build is synced, builds without folders are removed, and the model is saved. A
	 * failure setting the property or syncing one build is printed and skipped, so one bad build
	 * does not stop the others; a save failure is swallowed.
	 */
	public static void syncProjectProperties(IProject project, boolean projectImported, IJumpProject jumpProject) throws JddUiException {

		if (jumpProject == null) {
			jumpProject = JumpDesktopUIPlugin.getJumpProject(project);
		}
		try {
			project.setSessionProperty(JumpUtils.SPK_RELATED_JUMP_ENTITY, jumpProject);
		}
		catch (CoreException e1) {
			e1.printStackTrace();
		}
		Collection<IReferenceBuild> refBuilds = jumpProject.getReferenceBuilds();
		// Builds to drop are collected here and removed after the loop rather than inside it,
		// which would change refBuilds while it is being iterated.
		Collection<IReferenceBuild> removeRefBuilds = new ArrayList<IReferenceBuild>();
		for (IReferenceBuild refBuild : refBuilds) {
			try {
				syncReferenceBuildFolder(project, removeRefBuilds, refBuild, projectImported);		
			}
			catch (Exception ex) {
				ex.printStackTrace();
				//an error with a certain folder doesn't break the entire flow
			}
		}
		refBuilds.removeAll(removeRefBuilds);
		try {
			JumpDesktopUIPlugin.saveJumpProject(project, jumpProject);
		}
		catch (JumpBaseException ex) {

		}
	}

	/**
	 * The reference build's folder is named by the build id directly under the project. If the
	 * folder is found, it is linked to the build and every reference version is synced beneath it.
	 * Otherwise the build is added to removeRefBuilds for the caller to drop.
	 */
	static void syncReferenceBuildFolder(final IProject project, Collection<IReferenceBuild> removeRefBuilds, IReferenceBuild refBuild, boolean projectImported) throws CoreException, Exception, JavaModelException {
		IFolder referenceFolder = (IFolder) project.findMember(refBuild.getId());
		if (referenceFolder==null){
			//the folder may not be known to the workspace yet, so we do a REFRESH and then check for the member again
			System.err.println("Sync Reference Build Folder is NULL, Refreshing " );
			// syncExec runs the refresh on the display thread and blocks until it finishes, so the
			// second findMember below already sees any newly discovered folder.
			JumpDesktopUIPlugin.getActiveWorkbenchShell().getDisplay().syncExec(new Runnable() {
				public void run() {
					try {
						project.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
					}
					catch (CoreException e) {
						e.printStackTrace();
					}
					
				}
			});
			referenceFolder = (IFolder) project.findMember(refBuild.getId());
			if (referenceFolder!=null){
				System.err.println("Found Reference Build Folder after Refreshing " );				
			}
			else{
				System.err.println("Reference Build Folder is NULL after Refreshing " );
			}
		}
		if (referenceFolder != null) {
			JumpUtils.setRelatedJumpEntity(referenceFolder, refBuild);
			// Versions to drop are collected and removed after the loop, as for builds.
			Collection<IReferenceVersion> removeRefVer = new ArrayList<IReferenceVersion>();
			for (final IReferenceVersion refVer : refBuild.getReferenceVersions()) {
				syncReferenceVersionFolder(referenceFolder, removeRefVer, refVer, projectImported);
			}
			refBuild.getReferenceVersions().removeAll(removeRefVer);
		}
		else {
			removeRefBuilds.add(refBuild);
		}
	}

	/**
	 * Syncs one reference version in four steps: it optionally re-resolves the source project
	 * location, finds the version folder by version string, links the version to a referenced or
	 * weaved project, then syncs its target builds. The version is queued for removal when its
	 * folder is missing or inaccessible, unless an unresolved-reference warning returns first.
	 * Example: folder found and accessible, no weaved project, no workspace project with the
	 * source id, explorer hidden: no warning is shown, the version is kept and its targets are
	 * synced.
	 */
	public static void syncReferenceVersionFolder(final IFolder referenceFolder, Collection<IReferenceVersion> removeRefVer, IReferenceVersion refVer, boolean projectImported) throws CoreException,
			Exception, JavaModelException {
		// Only on import is the source project's location re-resolved, the reference folder linked
		// and the model saved.
		if (projectImported) {
			resolveReferenceProject(referenceFolder, refVer);
		}
		IReferenceSource refSource = refVer.getReferenceSource();
		IFolder versionFolder = (IFolder) referenceFolder.findMember(refVer.getAppVersion().getVersionString());
		
		if (versionFolder==null){
			//the folder may not be known to the workspace yet, so we refresh and look again
			System.err.println("Sync Version Folder is NULL, Refreshing " );
			JumpDesktopUIPlugin.getActiveWorkbenchShell().getDisplay().syncExec(new Runnable() {
				public void run() {
					try {
						referenceFolder.refreshLocal(IResource.DEPTH_ONE,new NullProgressMonitor());
					}
					catch (CoreException e) {
						e.printStackTrace();
					}
					
				}
			});
			versionFolder = (IFolder) referenceFolder.findMember(refVer.getAppVersion().getVersionString());
			if (versionFolder!=null){
				System.err.println("Found Version Folder after Refreshing " );				
			}
			else{
				System.err.println("Version Folder is NULL after Refreshing " );
			}
		}
			
		IProject referencedProject = null;
		// A weaved-source project for this version takes precedence. Without one, a matching
		// workspace project only updates the source root directory and is not linked to the
		// folder.
		referencedProject = JumpTargetWeavedSourceUtils.importReferenceSourceWeavedProject(refVer);
		
		if (referencedProject == null) {
			boolean referenceReset = false;
			String eclipseProjectId = refSource.getId();
			if (!ValidationUtils.isEmpty(eclipseProjectId)) {
				IProject project = WorkspaceUtils.findProject(eclipseProjectId);
				if (project != null && project.isAccessible()) {
					// An accessible workspace project with the source id supplies the new source
					// root directory from its location on disk.
					refSource.setReferenceSourceRootDirectory(project.getLocation().toFile());
					referenceReset = true;
				}
			}
			if (!referenceReset) {
				//Warn the user and stop syncing this version
				if (JumpDesktopUIPlugin.isJumpExplorerVisible() && WARN_UNRESOLVED) {
					warnUnresolvedReference(versionFolder);
					return;
				}
			}
		}
		if (referencedProject != null && versionFolder != null) {
			// The referenced project is stored on the version folder and the folder is recorded on
			// the project, so each side can be reached from the other.
			versionFolder.setSessionProperty(SPK_REFERENCE_SOURCE, referencedProject);
			setRelatedJumpEntityforReferenceProject(versionFolder, referencedProject);
		}
		if (versionFolder != null && versionFolder.isAccessible()) {
			JumpUtils.setRelatedJumpEntity(versionFolder, refVer);
			Collection<ITargetBuild> removeTargets = new ArrayList<ITargetBuild>();
			for (ITargetBuild targetBuild : refVer.getTargetBuilds()) {
				syncTargetBuildFolder(versionFolder, removeTargets, targetBuild, projectImported, false);
			}
			refVer.getTargetBuilds().removeAll(removeTargets);
		}
		else {
			removeRefVer.add(refVer);
		}
	}

	/**
	 * Shared switch read by syncReferenceVersionFolder; syncWorkspaceJddProjectsSessionProperties
	 * sets it for one run and restores the previous value afterwards.
	 */
	private static boolean WARN_UNRESOLVED = true;

	/**
	 * Shows the unresolved-reference error at most once per folder for the session. The flag is
	 * set on the folder before the dialog opens, so a later call finds it TRUE and returns. If
	 * reading or writing the flag throws, the error is still shown.
	 */
	public static void warnUnresolvedReference(final IFolder folder) {
		new UIJob("Warn user") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				try {
					Object warned = folder.getSessionProperty(SPK_UNRESOLVED_PROJECT_WARNED);
					if (warned != null) {
						if (warned == Boolean.TRUE) {
							return Status.OK_STATUS;
						}
					}
					folder.setSessionProperty(SPK_UNRESOLVED_PROJECT_WARNED, Boolean.TRUE);
				}
				catch (CoreException e1) {
				}
				MessageUtils.openError(JumpSyncUtils.class, "unableToSyncReferenceVersion");
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * The related entity on a referenced project may be absent, a single folder, or a collection
	 * of folders. If absent, a new list is stored on the project. A single folder is put into a
	 * new list together with the version folder. A collection is used as it is, and the version
	 * folder is appended to it.
	 */
	private static void setRelatedJumpEntityforReferenceProject(IFolder versionFolder, IProject referencedProject) throws CoreException {
		Object relatedJumpEntity = JumpUtils.getRelatedJumpEntity(referencedProject);
		Collection<IFolder> refFolders = null;
		if (relatedJumpEntity == null) {
			refFolders = new ArrayList<IFolder>();
			JumpUtils.setRelatedJumpEntity(referencedProject, refFolders);
		}
		else {
			if (relatedJumpEntity instanceof IFolder) {
				refFolders = new ArrayList<IFolder>();
				refFolders.add((IFolder) relatedJumpEntity);
			}
			else {
				refFolders = (Collection<IFolder>) relatedJumpEntity;
			}
		}
		refFolders.add(versionFolder);
	}

	/**
	 * Uses the same lookup, refresh and retry as the upper levels, keyed by the target build id
	 * under the version folder. A found folder gets the target build as its related entity; a
	 * missing one is queued in removeTargets. Unlike the upper levels, nothing is printed.
	 */
	public static void syncTargetBuildFolder(final IFolder versionFolder, Collection<ITargetBuild> removeTargets, ITargetBuild targetBuild, boolean projectImported, boolean syncWeavedSrc)
			throws CoreException, Exception, JavaModelException {
		IFolder targetFolder = (IFolder) versionFolder.findMember(targetBuild.getId());
		if (targetFolder==null){
			//refresh and look for the folder again
			JumpDesktopUIPlugin.getActiveWorkbenchShell().getDisplay().syncExec(new Runnable() {
				public void run() {
					try {
						versionFolder.refreshLocal(IResource.DEPTH_ONE,new NullProgressMonitor());
					}
					catch (CoreException e) {
						e.printStackTrace();
					}
					
				}
			});
			targetFolder = (IFolder) versionFolder.findMember(targetBuild.getId());
		}
		
		if (targetFolder != null) {
			targetFolder.setSessionProperty(JumpUtils.SPK_RELATED_JUMP_ENTITY, targetBuild);
		}
		else {
			removeTargets.add(targetBuild);
		}
	}
		
	/**
	 * Links a weaved-source folder to its Java project. Without a project descriptor at
	 * PROJECT_DESCRIPTOR_PATH, a new weaved source project is created from the reference source's
	 * workspace project and source directories. With a descriptor, the project named in it is
	 * used, after importing it from the folder if the workspace lacks it. The folder and the
	 * project then point at each other. Any failure is printed, not thrown.
	 */
	static void syncWeavedSourceFolder(IReferenceVersion refVer, IFolder targetFolder, IFolder wsFolder, boolean projectImported) {
		IProject project = targetFolder.getProject();
		IReferenceSource refSource = refVer.getReferenceSource();
		IProject srcProject = WorkspaceUtils.findProject(refSource.getId());
		IResource projectDescriptor = wsFolder.findMember(PROJECT_DESCRIPTOR_PATH);
		IProjectDescription wsProjectDescription = null;
		try {

			wsProjectDescription = WorkspaceUtils.loadProjectDescription(projectDescriptor);
			IJavaProject javaProject = null;
			if (wsProjectDescription == null) {
				importWeavedSourceProject(wsFolder, srcProject, refSource.getSourceDirectories(), projectImported);
			}
			else {
				IProject wsJavaProjectResource = WorkspaceUtils.findProject(wsProjectDescription.getName());
				if (wsJavaProjectResource != null) {
					javaProject = JavaCore.create(wsJavaProjectResource);
				}
				else {
					//Another case where we need to import project into our workspace
					JumpUtils.importProject(wsFolder.getLocation().toString());
					// After the import, the lookup by the descriptor's name is repeated so the
					// Java project can be created from the imported resource.
					wsJavaProjectResource = WorkspaceUtils.findProject(wsProjectDescription.getName());
					javaProject = JavaCore.create(wsJavaProjectResource);
				}
				syncImportedWeavedSourceProject(wsFolder, project, javaProject);
				wsFolder.setSessionProperty(JumpUtils.SPK_RELATED_JUMP_ENTITY, javaProject.getProject());
			}
		}
		catch (CoreException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Runs syncProjectProperties for the named project inside a workspace job. A JddUiException
	 * becomes an error status whose message is the localized syncFailed text followed by the
	 * exception class name.
	 */
	public static void asyncSynchronizeProjectProperties(final String projectName) {
		new WorkspaceJob("Synchronizing project properties : " + projectName) {

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				try {
					IProject project = WorkspaceUtils.findProject(projectName);
					JumpSyncUtils.syncProjectProperties(project);
				}
				catch (JddUiException ex) {
					return new Status(IStatus.ERROR, JumpDesktopUIPlugin.getDefault().getId(), IStatus.ERROR, JumpDesktopUIPlugin.getResourceString(JumpUtils.class, "syncFailed.message")
							+ " : " + ex.getClass().getName(), ex);
				}
				return Status.OK_STATUS;
			}
		}.schedule();


	}

	static void syncImportedWeavedSourceProject(IResource targetRes, IProject project, IJavaProject javaProject) throws CoreException {
		try {
			// Records targetRes as the related entity of the Java project's resource; a failure to
			// set it is ignored.
			javaProject.getProject().setSessionProperty(JumpUtils.SPK_RELATED_JUMP_ENTITY, targetRes);
		}
		catch (CoreException ex) {
		}
	}

	/**
	 * Import a weaved source project into the user workspace
	 * @param wsFolder is an {@link IFolder} - locale where all inherited source project will be imported.
	 * @param sourceProject is a source {@link IProject} - represents the running application 
	 * @param sourceDir is an array of {@link File} - location of the root folder for the sources 
	 * @param projectImported - is a boolean that is true if project has been imported, or false otherwise 
	 * @throws Exception in case of a general problem associated with input
	 */
	@SuppressWarnings("unchecked")
	public static void importWeavedSourceProject(final IFolder wsFolder, final IProject sourceProject, final File[] sourceDir, final boolean projectImported) throws Exception {
		// Copies the source project's .eclipseme file into wsFolder when the source has one and
		// the folder lacks it. The folder is refreshed first so that an existing copy on disk is
		// seen and not overwritten.
		IJavaProject sourceJavaProject = JavaCore.create(sourceProject);
		//EclipseME settings of the source project
		IFile eclipseMeFile = (IFile) sourceProject.findMember(".eclipseme");
		IProgressMonitor nullProgressMonitor = new NullProgressMonitor();
		if (eclipseMeFile != null && eclipseMeFile.exists()) {
			WorkspaceUtils.refreshResource(wsFolder);
			if (wsFolder.findMember(".eclipseme") == null) {
				IPath newEclipseMePath = wsFolder.getFullPath().append(".eclipseme");
				//copy eclipme file from the source project to the target one
				eclipseMeFile.copy(newEclipseMePath, true, nullProgressMonitor);
			}
		}
		// The project handle gets a name built from a new GUID and is placed at wsFolder's
		// location, so the folder itself becomes the project's content.
		IProject project = WorkspaceUtils.getWorkspaceRoot().getProject(getWeavedSourceProjectName());
		IProjectDescription newProjDesc = WorkspaceUtils.getWorkspace().newProjectDescription(project.getName());
		newProjDesc.setLocation(wsFolder.getLocation());
		try {
			// The workspace root is refreshed before the location check; an
			// IllegalArgumentException from the refresh is ignored.
			WorkspaceUtils.refreshResource(WorkspaceUtils.getWorkspaceRoot());
		}
		catch (IllegalArgumentException e3) {
		}
		ProjectCreateProgressMonitor projectCreationMonitor = null;
		if (!project.isOpen()) {
			boolean projectLocationValid = false;
			try {
				// A NullPointerException during validation leaves projectLocationValid false, so
				// that case takes the import branch below.
				projectLocationValid = WorkspaceUtils.getWorkspace().validateProjectLocationURI(project, newProjDesc.getLocationURI()).isOK();
			}
			catch (NullPointerException e4) {
			}
			if (projectLocationValid) {
				//the classpath is set up by the monitor once creation is done
				projectCreationMonitor = new ProjectCreateProgressMonitor(sourceJavaProject, project, nullProgressMonitor, sourceDir, projectImported);
				project.create(newProjDesc, projectCreationMonitor);
			}
			else {
				//LOCATION IS INVALID - since this might mean that the project aready exists in the workspace we can import it
				if (WorkspaceUtils.memberExists(wsFolder, ".project")) {
					JumpUtils.importProject(wsFolder.getLocation().toString());
					newProjDesc = WorkspaceUtils.loadProjectDescription(wsFolder.findMember(PROJECT_DESCRIPTOR_PATH));
					project = WorkspaceUtils.getWorkspaceRoot().getProject(newProjDesc.getName());
					project.open(nullProgressMonitor);
					JavaCore.create(project);
				}
			}
		}
	}

	/**
	 * Progress monitor passed to IProject.create that completes the setup of the new weaved
	 * project when done() is called. It opens the project, adds the Java nature, writes preference
	 * files, and builds a classpath from the source project's resolved classpath.
	 */
	private static class ProjectCreateProgressMonitor extends NullProgressMonitor {

		public ProjectCreateProgressMonitor(IJavaProject sourceJavaProject, IProject project, IProgressMonitor monitor, File[] sourceDir, boolean projectImported) {
			super();
			_sourceJavaProject = sourceJavaProject;
			_project = project;
			_monitor = monitor;
			_sourceDir = sourceDir;
			_projectImported = projectImported;
		}

		private IJavaProject _sourceJavaProject;
		private IProject _project;
		private IProgressMonitor _monitor;
		private File[] _sourceDir;
		boolean _projectImported = false;

		@Override
		@SuppressWarnings("unchecked")
		public void done() {
			try {
				_project.open(IResource.BACKGROUND_REFRESH, _monitor);
				JumpDesktopUIPlugin.addProjectNature(_project, JavaCore.NATURE_ID, _monitor);
				WeavedSourceProjectPrefsFileGenerator.generateWeavedSourceProjectPrefsFiles(_project, _monitor);
				IJavaProject javaProject = JavaCore.create(_project);
				// Every non-source entry is kept. A library whose path is not an existing file on
				// disk is treated as a workspace path and rewritten to that resource's file system
				// location, or kept as is if no resource matches. A source entry becomes a source
				// entry at the new project's root when the project was imported or the entry
				// matches the user-defined directories; otherwise it is dropped. Example: entries
				// src and test, only src matching, not imported: one root source entry results.
				ArrayList<IClasspathEntry> cpes = new ArrayList<IClasspathEntry>();
				IClasspathEntry[] sourceCpes = _sourceJavaProject.getResolvedClasspath(false);
				for (IClasspathEntry cpe : sourceCpes) {
					if (cpe.getEntryKind() != IClasspathEntry.CPE_SOURCE) {
						if (cpe.getEntryKind() == IClasspathEntry.CPE_LIBRARY && !new File(cpe.getPath().toString()).exists()) {
							IResource res = WorkspaceUtils.findWorkspaceResource(cpe.getPath());
							IPath resLoc = res != null ? res.getLocation() : cpe.getPath();
							cpes.add(JavaCore.newLibraryEntry(resLoc, cpe.getSourceAttachmentPath(), cpe.getSourceAttachmentRootPath(), cpe.getAccessRules(), cpe.getExtraAttributes(), cpe
									.isExported()));
						}
						else {
							cpes.add(cpe);
						}
					}
					else {
						if (_projectImported || JumpUtils.sourceMatchesUserDefined(_sourceDir, _sourceJavaProject, cpe)) {
							IClasspathEntry sourceEntry = JavaCore.newSourceEntry(new Path("/" + _project.getName()));
							cpes.add(sourceEntry);
						}
					}
				}
				// The raw classpath is replaced in one call. A CoreException in any earlier step
				// is printed and the remaining steps are skipped.
				javaProject.setRawClasspath(cpes.toArray(new IClasspathEntry[cpes.size()]), _monitor);
			}
			catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getWeavedSourceProjectName() {
		// The name is the .tira. prefix followed by a GUID from JumpUtils.getGUID, so callers keep
		// the returned name rather than calling again.
		return ".tira." + JumpUtils.getGUID();
	}

	/**
	 * Orphans are collected in a first pass and deleted in a second, so the project list is not
	 * changed while it is scanned. Deletion clears local history and forces removal of the content
	 * on disk. A failed deletion is printed and the others continue. Returns true whenever at
	 * least one orphan was found, even if deleting it failed.
	 */
	public static boolean checkForWeavedSourceOrphanProjects() {
		Collection<IProject> projectsToDelete = new ArrayList<IProject>();
		for (IProject project : WorkspaceUtils.getProjects()) {
			if (JumpUtils.isWeavedSourceOrphan(project))
				projectsToDelete.add(project);
		}
		for (IProject project : projectsToDelete) {
			try {
				project.clearHistory(new NullProgressMonitor());
				project.delete(IResource.FORCE | IResource.ALWAYS_DELETE_PROJECT_CONTENT, new NullProgressMonitor());
			}
			catch (CoreException e) {
				e.printStackTrace();
			}
		}
		if (projectsToDelete.size() > 0) {
			try {
				WorkspaceUtils.refreshResource(WorkspaceUtils.getWorkspaceRoot());
			}
			catch (CoreException e) {

			}
			catch (IllegalArgumentException e2) {
			}
		}
		if (projectsToDelete.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Schedules the workspace-wide sync with warnings on, in a UI job delayed by 10 milliseconds.
	 * An exception becomes an error status built the same way as in
	 * asyncSynchronizeProjectProperties.
	 */
	public static void asyncSyncJddProjectSessionProperties(int wait) {
		new UIJob("Sync Workspace Jdd Project Session/Persistent Properties") {

			public IStatus runInUIThread(IProgressMonitor monitor) {
				try {
					JumpSyncUtils.syncWorkspaceJddProjectsSessionProperties(true);
				}
				catch (Exception ex) {
					return new Status(IStatus.ERROR, JumpDesktopUIPlugin.getDefault().getId(), IStatus.ERROR, JumpDesktopUIPlugin.getResourceString(JumpUtils.class, "syncFailed.message")
							+ " : " + ex.getClass().getName(), ex);
				}
				return Status.OK_STATUS;
			}
		}.schedule(10);
	}

	public static boolean syncWorkspaceJddProjectsSessionProperties(boolean warn) {
		return syncWorkspaceJddProjectsSessionProperties(null, warn);
	}

	/**
	 * For each Jump project, syncs its folders and then builds the set of Eclipse projects it
	 * depends on. The set holds non-weaved reference source projects, the projects at the end of
	 * each weaved-source chain, and the jumplet projects of each target's config. The set is
	 * stored under SPK_RELATED_PROJECTS and the explorer is refreshed. A failure in one project
	 * makes the result true and moves on to the next. A given monitor advances by one per project.
	 */
	public static boolean syncWorkspaceJddProjectsSessionProperties(IProgressMonitor monitor, boolean warn) {

		boolean errorOccured = false;
		boolean rememberWarn = WARN_UNRESOLVED;

		// WARN_UNRESOLVED takes the caller's choice for this run only; the finally block restores
		// the earlier value even when an exception escapes.
		WARN_UNRESOLVED = warn;

		try {

			try {
				WorkspaceUtils.refreshResource(WorkspaceUtils.getWorkspaceRoot());
			}
			catch (Exception e1) {
			}
			for (final IProject jumpEclipseProject : WorkspaceUtils.getJumpProjects()) {
				if (monitor != null) {
					monitor.worked(1);
				}
				try {
					JumpSyncUtils.syncProjectProperties(jumpEclipseProject);
					IJumpProject jumpProject = JumpDesktopUIPlugin.getJumpProject(jumpEclipseProject);
					JumpUtils.JumpProjectReferences refProjSet = new JumpUtils.JumpProjectReferences();
					for (IReferenceVersion refVer : JumpUtils.getAllReferenceVersions(jumpProject)) {
						IProject relatedEclipseProject= WorkspaceUtils.findProject(refVer.getReferenceSource().getId());
						if (!JumpUtils.isWeavedSourceJavaProject(relatedEclipseProject)) {
							refProjSet.addNonJumpProject(relatedEclipseProject);	
						}
						for (ITargetBuild tarBuild : refVer.getTargetBuilds()) {
							IReferenceSource refSource = refVer.getReferenceSource();
							Collection<ITargetBuild> relatedTargetBuilds = new ArrayList<ITargetBuild>();
							relatedTargetBuilds.add(tarBuild);
							//follow the chain of weaved source references down to the original source
							while (refSource.getReferenceSourceType() == ReferenceSourceType.JUMP) {
								IProject weavedSourceProject = WorkspaceUtils.findProject(refSource.getId());
								IFolder weavedSourceFolder =(IFolder ) JumpUtils.getRelatedJumpEntity(weavedSourceProject);
								ITargetBuild linkedTargetBuild = (ITargetBuild ) JumpUtils.getRelatedJumpEntity(weavedSourceFolder.getParent());							
								relatedTargetBuilds.add(linkedTargetBuild);
								IReferenceVersion linkedReferenceVersion = linkedTargetBuild.getReferenceVersion();
								refSource = linkedReferenceVersion.getReferenceSource();
							}
							IProject referencedJavaProject = WorkspaceUtils.findProject(refSource.getId());
							JumpUtils.addLinkedTargetBuilds(referencedJavaProject, relatedTargetBuilds);
							refProjSet.addNonJumpProject(referencedJavaProject);
							// Jumplets come from the target config found by the target's root
							// directory path. Jumplets with no matching Eclipse project are
							// skipped.
							JumpTargetConfig tarJtc  = JumpUtils.findTargetConfig(jumpEclipseProject, tarBuild.getRootDirectory().getPath());
							Collection<Jumplet> jumplets = JumpUtils.getJumpletsFromConfig(tarJtc);
							for (Jumplet jumplet : jumplets) {
								IProject jumpletEclipseProject = JumpletUtils.getJumpletProject(jumplet.getId(), jumplet.getRevision());
								if (jumpletEclipseProject != null) {
									refProjSet.addJumpletProject(jumpletEclipseProject);
								}
							}
						}
					}
					jumpEclipseProject.setSessionProperty(SPK_RELATED_PROJECTS, refProjSet);
					JumpDesktopUIPlugin.refreshJumpExplorer();
				}
				catch (Exception e) {
					errorOccured = true;
				}
			}
		}
		finally {
			WARN_UNRESOLVED = rememberWarn;
		}
		return errorOccured;
	}

	public static void asyncSyncJddProjectSessionProperties() {
		asyncSyncJddProjectSessionProperties(0);
	}

	/**
	 * Finds the source's workspace project by id and links refVerFolder to it. If that project is
	 * accessible, its location, or its raw location when the location is null, becomes the source
	 * root directory. Otherwise the first project whose name equals the id supplies its location.
	 * No match leaves the root directory unchanged. The owning Jump project is then saved, and a
	 * save failure is thrown.
	 */
	private static void resolveReferenceProject(IFolder refVerFolder, IReferenceVersion refVer) throws JumpBaseException {
		IReferenceBuild refBuild = refVer.getReferenceBuild();
		IReferenceSource refSource = refVer.getReferenceSource();
		IPath projectLocation = null;
		IProject referenceProject = WorkspaceUtils.findProject(refSource.getId());
		if (referenceProject != null) {
			try {
				setRelatedJumpEntityforReferenceProject(refVerFolder, referenceProject);
			}
			catch (CoreException e) {
				e.printStackTrace();
			}
		}
		if (referenceProject != null && referenceProject.isAccessible()) {
			projectLocation = referenceProject.getLocation() == null ? referenceProject.getRawLocation() : referenceProject.getLocation();
		}
		else {
			Collection<IProject> projects = WorkspaceUtils.getProjects();
			for (IProject project : projects) {
				if (project.getName().equals(refSource.getId())) {
					projectLocation = project.getLocation();
					break;
				}
			}
		}
		if (projectLocation != null) {
			refSource.setReferenceSourceRootDirectory(projectLocation.toFile());
		}

		JumpDesktopUIPlugin.saveJumpProject(refVerFolder.getProject(), refBuild.getJumpProject());

	}

	/**
	 * UI job that runs the workspace-wide sync with its own warn flag and then refreshes the
	 * explorer tree if the explorer is active. From construction until it finishes, it is held in
	 * _refreshJob so that later requests reuse it.
	 */
	static class RefreshWorkspaceAndJumpExplorerJob extends UIJob {

		/**
		 * Creates the job and registers it as the pending refresh job.
		 *
		 * @param warn
		 *            whether unresolved references are reported to the user.
		 */
		public RefreshWorkspaceAndJumpExplorerJob(boolean warn) {
			super("Refresh workspace/Jump Explorer");
			// Registered as pending in the constructor; the done listener clears the field so the
			// next request creates a new job.
			_refreshJob = this;
			_warn = warn;
			this.addJobChangeListener(new JobChangeAdapter() {

				public void done(IJobChangeEvent event) {
					_refreshJob = null;
				}
			});
		}

		boolean _warn;

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			syncWorkspaceJddProjectsSessionProperties(_warn);
			if (JumpDesktopUIPlugin.isJumpExplorerActive()) {
				JumpDesktopUIPlugin.getJumpExplorer().refreshTree();
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Holds the pending refresh job from construction to completion; null when none is pending.
	 */
	static RefreshWorkspaceAndJumpExplorerJob _refreshJob = null;

	/**
	 * A pending job is scheduled again and keeps the warn value it was created with. The warn
	 * argument only applies when a new job is created.
	 */
	public static void refreshWorkspaceAndJumpExplorer(boolean warn) {
		if (_refreshJob == null) {
			new RefreshWorkspaceAndJumpExplorerJob(warn).schedule();
		}
		else {
			_refreshJob.schedule();
		}
	}

}
