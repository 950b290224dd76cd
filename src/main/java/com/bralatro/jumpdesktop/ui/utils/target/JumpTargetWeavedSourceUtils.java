/*
 * Manages the Eclipse projects that sit directly on a "weaved-src" folder inside a jump project.
 * These projects can be created from reference-version metadata, reloaded from a stored
 * descriptor, listed, checked for open editors, or detached. Creation names the project after the
 * folder's three ancestors, copies .eclipseme from the reference source project, and builds a Java
 * classpath modeled on that project. Folder and project point at each other through the
 * SPK_RELATED_JUMP_ENTITY session property. The readiness check, the listing and detaching all
 * depend on that link, so create or load must run first. Session properties are not persisted, so
 * the link is lost on restart.
 */
package com.bralatro.jumpdesktop.ui.utils.target;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.platform.core.JumpPlatformFactory;
import com.bralatro.jumpdesktop.platform.core.input.JumpProjectManager;
import com.bralatro.jumpdesktop.platform.core.input.JumpProjectMetaFactory;
import com.bralatro.jumpdesktop.platform.core.input.JumpProjectMetaPersistenceUtilities;
import com.bralatro.jumpdesktop.platform.core.input.model.JumpProjectMetaProjectNode;
import com.bralatro.jumpdesktop.platform.core.util.PathUtil;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpWorkspace;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceSource;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectDescriptionException;
import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectOpenException;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.JumpSyncUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.WeavedSourceProjectPrefsFileGenerator;
import com.bralatro.jumpdesktop.ui.views.JumpProjectResourceNavigator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class JumpTargetWeavedSourceUtils {
	/**
	 * Editor id of the JDT Java editor, matched by id only when looking for open editors.
	 */
	private static final String COMPILATION_UNIT_EDITOR_ID = "org.eclipse.jdt.ui.CompilationUnitEditor"; //$NON-NLS-1$

	
	/**
	 * Returns the open project whose name equals the reference source id, or creates it. Creation
	 * happens only for ".tira." ids and a root folder named weaved-src. Any other case, or a
	 * CoreException during creation, yields null.
	 */
	public static IProject importReferenceSourceWeavedProject(IReferenceVersion refVersion) {
		IReferenceSource refSource = refVersion.getReferenceSource();
		if(refSource == null)
			return null;
		if(refSource != null) {
			String refProjectName = refSource.getId();
			IProject refProject = WorkspaceUtils.findProject(refProjectName);
			if(refProject != null && refProject.exists() && refProject.isOpen())
				return refProject;
			else {
				// Only names built by generateNewUniqueWeavedSourceProjectName carry this prefix,
				// so only those projects may be created here.
				if(!refProjectName.startsWith(".tira.")) //$NON-NLS-1$
					return null;
			}
		}
		
		File referenceProjectRoot = new File(refSource.getReferenceSourceRootDirectory().getPath());
		// A relative root such as "targets/t1/weaved-src" is resolved under the reference
		// version's root directory instead of the process working directory.
		if(PathUtil.isPathRelative(refSource.getReferenceSourceRootDirectory().getPath())) {
			referenceProjectRoot = new File(refVersion.getRootDirectory(), refSource.getReferenceSourceRootDirectory().getPath());
		}
		IResource referenceProjectRootFolder = WorkspaceUtils.findWorkspaceResource(referenceProjectRoot);
		if(referenceProjectRootFolder != null && referenceProjectRootFolder.getName().equals("weaved-src")) { //$NON-NLS-1$
			// create weaved-src project
			try {
				// Runs creation as one Java-model operation under the workspace-root rule, so
				// element deltas are batched and the whole workspace is locked meanwhile.
				JavaCore.run(new CreateWeavedSourceProjectWorkspaceRunnable((IFolder) referenceProjectRootFolder), WorkspaceUtils.getWorkspaceRoot(), new NullProgressMonitor());
				// return project
				IProject refProject = WorkspaceUtils.findProject(refSource.getId());
				// The project is looked up again by the source id, so it is returned only if the
				// created project's name equals that id.
				if(refProject != null && refProject.exists() && refProject.isOpen())
					return refProject;
					
			} catch (CoreException e) {
				JumpDesktopUIPlugin.getDefault().logError(e.getLocalizedMessage(), e);
			}
		}
		return null;
	}
	
	/**
	 * True only while the folder's session link points at an existing, open project. After a
	 * restart this is false until the project is loaded again.
	 */
	public static boolean isWeavedSourceInlineJALReady(IFolder weavedSourceFolder) {
		Object relatedJumpEntity = JumpUtils.getRelatedJumpEntity(weavedSourceFolder);
		if(relatedJumpEntity instanceof IProject) {
			IProject weavedSrcProject = (IProject) relatedJumpEntity;
			if(weavedSrcProject.exists() && weavedSrcProject.isOpen())
				return true;
		}
		return false;
	}

	/**
	 * Steps run in order: name and description, reference metadata, .eclipseme copy, create and
	 * open, classpath, link, refresh. Opening must precede the classpath step because Java nature
	 * and classpath need an open project.
	 */
	public static void createNewWeavedSourceProject(IFolder weavedSourceFolder, IProgressMonitor monitor) 
					throws JumpProjectOpenException, JumpProjectDescriptionException, CoreException, FileNotFoundException {
		monitor.beginTask("Creating new weaved source project in " + weavedSourceFolder.getFullPath(), 100);  //$NON-NLS-1$
		// The name is deterministic; for /MyProj/refA/v1/t1/weaved-src it is
		// ".tira.MyProj.refA_v1.t1".
		IProject newWeavedSourceproject = WorkspaceUtils.getWorkspaceRoot().getProject(generateNewUniqueWeavedSourceProjectName(weavedSourceFolder));
		// A stale project with that name is removed with deleteContent false, so the files in the
		// folder stay on disk.
		if(newWeavedSourceproject.exists())
			newWeavedSourceproject.delete(false, true, monitor);
		final IProjectDescription newWeavedSourceProjectDescription = 
			WorkspaceUtils.getWorkspace().newProjectDescription(newWeavedSourceproject.getName());
		// Places the new project's contents at the weaved-src folder itself, overlapping the
		// containing jump project.
		newWeavedSourceProjectDescription.setLocation(weavedSourceFolder.getLocation());
		monitor.worked(10);
		// get reference version meta info
		IReferenceVersion referenceVersion = getReferenceVersion(weavedSourceFolder);
		IReferenceSource referenceSource = referenceVersion.getReferenceSource();
		// get reference version IProject
		IProject referenceSourceProject = WorkspaceUtils.findProject(referenceSource.getId());
		// If no project matches the source id, JavaCore.create returns null.
		// createProjectClasspathFromSourceProject then returns at once, which also skips the
		// nature and prefs.
		IJavaProject referenceSourceJavaProject = JavaCore.create(referenceSourceProject);
		monitor.worked(10);
		// copy .eclipseme if available
		copyEclipseMeFileToFolder(referenceSourceProject, weavedSourceFolder);
		monitor.worked(10);
		// create project with description and open it
		newWeavedSourceproject.create(newWeavedSourceProjectDescription, new SubProgressMonitor(monitor, 40));
		newWeavedSourceproject.open(new SubProgressMonitor(monitor, 10));
		// create classpath similar to referenceSource
		createProjectClasspathFromSourceProject(referenceSourceJavaProject, referenceSource.getSourceDirectories(), newWeavedSourceproject, weavedSourceFolder, new SubProgressMonitor(monitor, 15));
		// bound source/target resources
		setRelatedJumpEntities(weavedSourceFolder, newWeavedSourceproject);
		// Refresh so the jump project sees the files just written into the folder.
		WorkspaceUtils.refreshResource(weavedSourceFolder);
		monitor.worked(20);
		monitor.done();
	}

	/**
	 * Rebuilds the project from the descriptor already stored in the folder. The folder must
	 * contain it, or a CoreException is thrown before anything is created.
	 */
	public static void loadWeavedSourceProject(IFolder weavedSourceFolder, IProgressMonitor monitor) throws CoreException, JddUiException {
		monitor.beginTask("Loading project from "+weavedSourceFolder.getFullPath(), 100); //$NON-NLS-1$
		// load project description
		IResource projectDescriptor = weavedSourceFolder.findMember(IJumpCommonUIMainConstants.PROJECT_DESCRIPTOR_PATH);
		if(projectDescriptor == null) {
			throw new CoreException(new Status(IStatus.ERROR, JumpDesktopUIPlugin.getDefault().getId(), IStatus.ERROR, "Project descriptor not found in "+weavedSourceFolder.getFullPath(), null)); //$NON_NLS-1$
		}
		monitor.worked(10);
		// The project name comes from the descriptor, not from
		// generateNewUniqueWeavedSourceProjectName.
		IProjectDescription wsProjectDescription = WorkspaceUtils.loadProjectDescription(projectDescriptor);
		if(wsProjectDescription == null)
			throw new CoreException(new Status(IStatus.ERROR, JumpDesktopUIPlugin.getDefault().getId(), IStatus.ERROR, "Invalid project descriptor in "+weavedSourceFolder.getFullPath(), null)); //$NON_NLS-1$
		monitor.worked(10);
		// The stored location is overridden, so the project always sits on this folder even if the
		// descriptor named another place.
		wsProjectDescription.setLocation(weavedSourceFolder.getLocation());
		IProject weavedSourceproject = WorkspaceUtils.getWorkspaceRoot().getProject(wsProjectDescription.getName());
		monitor.worked(10);
		// Keeps the total at 100. Already existing and open: 30 + 70. Both created: 30 + 20 + 20 +
		// 30.
		int workLeft = 70;
		if(!weavedSourceproject.exists()) {
			weavedSourceproject.create(wsProjectDescription, null);
			monitor.worked(20);
			workLeft -= 20;
		}
		if(!weavedSourceproject.isOpen()) {
			weavedSourceproject.open((IProgressMonitor)null);
			monitor.worked(20);
			workLeft -= 20;
		}
		// bound source/target entities
		setRelatedJumpEntities(weavedSourceFolder, weavedSourceproject);
		// refresh workspace
		JumpSyncUtils.refreshWorkspaceAndJumpExplorer(false);
		monitor.worked(workLeft);
		monitor.done();
	}


	/**
	 * Copies the workspace project list so removing through the iterator changes only this result.
	 * Projects without a link to a weaved-source folder are dropped, which includes every project
	 * not loaded since a restart.
	 */
	public static Collection<IProject> getAllWeavedSourceProjects() {
		Collection<IProject> allProjects = new ArrayList<IProject>(WorkspaceUtils.getProjects());
		for(Iterator<IProject> i = allProjects.iterator(); i.hasNext(); ) {
			IProject project = i.next();
			Object relatedJumpEntity = JumpUtils.getRelatedJumpEntity(project);
			if(!WorkspaceUtils.isWeavedSourceFolder(relatedJumpEntity))
				i.remove();
		}
		return allProjects;
	}
	
	/**
	 * Links both directions but never overwrites an existing link on either side, so a folder
	 * already bound to another project keeps that binding.
	 */
	private static void setRelatedJumpEntities(IFolder weavedSourceFolder, IProject weavedSourceproject) throws CoreException {
		if(JumpUtils.getRelatedJumpEntity(weavedSourceproject) == null)
			weavedSourceproject.setSessionProperty(JumpUtils.SPK_RELATED_JUMP_ENTITY, weavedSourceFolder);  // bound source/target resources
		if(JumpUtils.getRelatedJumpEntity(weavedSourceFolder) == null)
			weavedSourceFolder.setSessionProperty(JumpUtils.SPK_RELATED_JUMP_ENTITY, weavedSourceproject);  // bound source/target resources
	}
	
	/**
	 * Matches editors by location prefix. A project at /ws/p/t/weaved-src and a file
	 * /ws/p/t/weaved-src/A.java give true. Returns false when there is no active page.
	 */
	public static boolean isEditorOpenForWeavedSourceProject(final IProject project) {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if(activePage == null) return false;
		// A null input with MATCH_ID selects editors only by their id.
		IEditorReference[] javaEditors = activePage.findEditors(null, COMPILATION_UNIT_EDITOR_ID, IWorkbenchPage.MATCH_ID);
		IEditorReference[] weavedSrcEditors = activePage.findEditors(null, "com.bralatro.jumpdesktop.ui.editors.weavedSourceEditor", IWorkbenchPage.MATCH_ID); //$NON-NLS-1$
		List<IEditorReference> editors = new ArrayList<IEditorReference>();
		editors.addAll(Arrays.asList(javaEditors));
		editors.addAll(Arrays.asList(weavedSrcEditors));
		for(final IEditorReference editor : editors) {
			try {
		        // getEditorInput can throw PartInitException when an editor's input cannot be
		        // restored; that editor is logged and skipped, and the loop goes on.
		        IEditorInput editorInput = editor.getEditorInput();
		        if(editorInput instanceof FileEditorInput) {
		        	FileEditorInput fileEditorInput = (FileEditorInput) editorInput;
		        	@SuppressWarnings("unused")
					IPath projectLocation = project.getLocation();
		        	@SuppressWarnings("unused")
		        	IPath fileLocation = fileEditorInput.getFile().getLocation();
		        	if(fileEditorInput.getFile().getLocation().toString().startsWith(project.getLocation().toString())) {
		        		return true;
		        	}
		        }
			} catch (PartInitException e) {
				JumpDesktopUIPlugin.getDefault().logError(JumpDesktopUIPlugin.getResourceString(JumpTargetWeavedSourceUtils.class, "error.restoreEditorInput"), e); //$NON_NLS-1$
			}
		}
		return false;
	}

	/**
	 * Undoes creation. It collapses the folder in the explorer, clears the folder's link and
	 * deletes the build output. It then deletes the project while keeping its files, and removes
	 * the descriptor and .settings. Any CoreException stops the remaining steps and is only
	 * logged.
	 */
	@SuppressWarnings("null")
	public static void detachWeavedSourceProject(IProject project) {
		try {
			JumpProjectResourceNavigator jumpExplorer = JumpDesktopUIPlugin.getJumpExplorer();
			Object relatedJumpEntity = JumpUtils.getRelatedJumpEntity(project);
			// Projects not linked to a weaved-source folder are left untouched.
			if(!WorkspaceUtils.isWeavedSourceFolder(relatedJumpEntity))
				return;
			IFolder folder = (IFolder) relatedJumpEntity;
			if(jumpExplorer != null) {
				TreeViewer treeViewer = jumpExplorer.getTreeViewer();
				StructuredSelection selection = new StructuredSelection(folder);
				// Collapse before the project disappears so the tree does not keep expanded nodes
				// for removed resources.
				treeViewer.collapseToLevel(selection.getFirstElement(), TreeViewer.ALL_LEVELS);
			}
			// detach entities
			JumpUtils.setRelatedJumpEntity(folder, null);
			// The output location is read while the Java project still exists; after
			// project.delete it could not be resolved.
			IJavaProject javaProject = JavaCore.create(project);
			IPath outputLocation = javaProject.getOutputLocation();
			IResource resource = WorkspaceUtils.findResource(outputLocation);
			if(resource != null && resource.exists()) // null: never built, no output folder
				resource.delete(true, null);
			// detach project, keeping its contents
			project.delete(false, true, new NullProgressMonitor());
			// delete descriptor
			folder.getFile(IJumpCommonUIMainConstants.PROJECT_DESCRIPTOR_PATH).delete(true, (IProgressMonitor) null);
			// Removing descriptor and settings means the folder no longer looks like a project; a
			// later create starts fresh.
			folder.getFolder(".settings").delete(true, (IProgressMonitor) null); //$NON-NLS-1$
		} catch (CoreException e) {
			JumpDesktopUIPlugin.getDefault().logError(JumpDesktopUIPlugin.getResourceString(JumpTargetWeavedSourceUtils.class, "error.detachProject"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Assumes the layout project/.../build/version/target/weaved-src. It takes the version
	 * directory two levels up and the build directory three levels up. It loads jump project,
	 * build and version metadata in that order, since each load needs the previous result.
	 */
	private static IReferenceVersion getReferenceVersion(IFolder weavedSourceFolder) throws JumpProjectOpenException, FileNotFoundException, JumpProjectDescriptionException {
		File jumpProjectDir = WorkspaceUtils.getIoFile(weavedSourceFolder.getProject());
		File refVersionRootDir = WorkspaceUtils.getIoFile(weavedSourceFolder.getParent().getParent());
		File refBuildRootDir = WorkspaceUtils.getIoFile(weavedSourceFolder.getParent().getParent().getParent());
		// get jump workspace
		IJumpWorkspace jumpWorkspace = JumpPlatformFactory.createNewWorkspace(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile());
		// read JumpProject metainfo file and get IJumpProject 
		File jumpProjectMetaFile = JumpProjectMetaPersistenceUtilities.getInstance().getJumpProjectMetaFile(jumpProjectDir);
		JumpProjectMetaProjectNode projectNode = JumpProjectMetaPersistenceUtilities.getInstance().loadJumpProjectMeta(jumpProjectMetaFile);
		IJumpProject jumpProject = JumpProjectMetaFactory.getInstance().createJumpProjectFromNode(projectNode, jumpProjectDir, jumpWorkspace);
		// read reference build metainfo file and get IReferenceBuild
		IReferenceBuild refBuild = JumpProjectManager.getInstance().loadReferenceBuildMeta(jumpProject, refBuildRootDir);
		// read reference version metainfo file and get IReferenceVersion
		return JumpProjectManager.getInstance().loadReferenceVersionMeta(jumpProject, refBuild, refVersionRootDir);
	}

	
	/**
	 * Copies .eclipseme only when the source project has one and the folder does not, so an
	 * existing copy is never replaced.
	 */
	private static void copyEclipseMeFileToFolder(IProject eclipseMeProject, IFolder folder) throws CoreException {
		if(eclipseMeProject == null)
			return;
		IFile eclipseMeFile = (IFile) eclipseMeProject.findMember(".eclipseme"); //$NON-NLS-1$
		if(eclipseMeFile != null && eclipseMeFile.exists()) {
			// Refresh first so a file written outside Eclipse is seen by findMember and not copied
			// over.
			WorkspaceUtils.refreshResource(folder);
			if(folder.findMember(".eclipseme") == null) { //$NON-NLS-1$
				IPath newEclipseMePath = folder.getFullPath().append(".eclipseme"); //$NON-NLS-1$
				eclipseMeFile.copy(newEclipseMePath, true, (IProgressMonitor) null);
			}
		}
	}
	
	
	/**
	 * Opens the project and adds the Java nature and prefs files. It then creates the output
	 * folder and, unless a .classpath already exists, derives the raw classpath from the reference
	 * source project's resolved classpath.
	 */
	private static void createProjectClasspathFromSourceProject(IJavaProject sourceJavaProject, File[] sourceDirs, IProject project, IFolder weavedSourceFolder, IProgressMonitor monitor) throws CoreException {
		if(project == null || sourceJavaProject == null)
			return;
		
		project.open(monitor);
		JumpDesktopUIPlugin.addProjectNature(project, "org.eclipse.jdt.core.javanature", monitor); //$NON-NLS-1$
		
		WeavedSourceProjectPrefsFileGenerator.generateWeavedSourceProjectPrefsFiles(project, monitor);
	
		// create default output folder
		IJavaProject javaProject = JavaCore.create(project);
		IPath outputPath = javaProject.getOutputLocation();
		// A workspace path such as "/.tira.X/bin" becomes "bin". The folder is created inside
		// weaved-src, which is the project's own location.
		outputPath = outputPath.removeFirstSegments(1);
		IFolder outputFolder = weavedSourceFolder.getFolder(outputPath);

		if(!outputFolder.exists())
			outputFolder.create(true, true, null);
		
        // The output folder above is created even when an existing .classpath makes the method
        // return here.
        ArrayList<IClasspathEntry> cpes = new ArrayList<IClasspathEntry>();

		// keep an existing .classpath
        if(project.findMember(IJumpCommonUIMainConstants.CLASSPATH_DESCRIPTOR_PATH) != null)
        	return;
        
	    // get source classpath
		 for(IClasspathEntry cpe : sourceJavaProject.getResolvedClasspath(false)) {
			 // Resolved with ignoreUnresolvedEntry false, so variables and containers are expanded
			 // and an unresolvable entry throws JavaModelException out of this method.
			 if(cpe.getEntryKind() != IClasspathEntry.CPE_SOURCE) {
				 // A library path that is not an existing file on disk is treated as
				 // workspace-relative, like "/refProj/lib/a.jar".
				 if(cpe.getEntryKind() == IClasspathEntry.CPE_LIBRARY && !new File(cpe.getPath().toString()).exists()) {
					 // create new ClasspathEntry
					 IResource res = WorkspaceUtils.findWorkspaceResource(cpe.getPath());
					 // Libraries with no matching workspace resource are dropped from the new
					 // classpath.
					 if(res != null) {
						 IPath resLoc = res.getLocation();
						 // Rewrites the library with its absolute location and keeps source
						 // attachment, access rules, attributes and export flag.
						 IClasspathEntry newcpe = 
							 JavaCore.newLibraryEntry(resLoc, cpe.getSourceAttachmentPath(), cpe.getSourceAttachmentRootPath(), 
									 cpe.getAccessRules(), cpe.getExtraAttributes(), cpe.isExported());
						 cpes.add(newcpe);
					 }
				 } else {
					 // Project, existing-file library and any other non-source entries are copied
					 // as they are.
					 cpes.add(cpe);
				 }
			 } else if(JumpUtils.sourceMatchesUserDefined(sourceDirs, sourceJavaProject, cpe)) {
				 // weaved-src as a source directory to project :
				 IClasspathEntry sourceEntry = JavaCore.newSourceEntry(new Path("/" + project.getName())); //$NON-NLS-1$
				 // Each source entry matching the user-defined source dirs becomes a source entry
				 // for the whole project root, since the weaved folder holds all sources.
				 cpes.add(sourceEntry);
			 }
		 }
	    // Replaces the raw classpath in one call; non-matching source entries of the reference
	    // project are not carried over.
	    javaProject.setRawClasspath(cpes.toArray(new IClasspathEntry[cpes.size()]), monitor);
	    
	}


	
	/**
	 * Builds ".tira." + project + "." + reference + "_" + version + "." + target from the folder's
	 * ancestors.
	 */
	private static String generateNewUniqueWeavedSourceProjectName(IFolder weavedSourceFolder) {
		String targetName = weavedSourceFolder.getParent().getName();
		String referenceVersionName = weavedSourceFolder.getParent().getParent().getName();
		String referenceName = weavedSourceFolder.getParent().getParent().getParent().getName();
		String jumpProjectName = weavedSourceFolder.getProject().getName();
		String uniqueName = jumpProjectName + '.' + referenceName + '_' + referenceVersionName + '.' + targetName;
		// Removes plain spaces only: "My Proj" becomes "MyProj", while tabs remain.
		uniqueName = uniqueName.replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return ".tira." + uniqueName; //$NON-NLS-1$
	}

	
	
}
