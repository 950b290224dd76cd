/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): look-ups of projects, folders
 * and Jump model elements in the Eclipse workspace. A Jump project is a project holding .jumpproject; its
 * reference build, version and target folders hold jump.refbuild, jump.refversion and jump.target. */
package com.bralatro.jumpdesktop.platform.core.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

import com.bralatro.jumpdesktop.platform.core.JumpPlatform;
import com.bralatro.jumpdesktop.platform.core.TargetBuild;
import com.bralatro.jumpdesktop.platform.core.input.JumpProjectMetaPersistenceUtilities;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpEntity;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceSource;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;

public class WorkspaceUtils {

	public static final String JUMPLET_NATURE = "com.bralatro.jumpdesktop.ui.jumpletProjectNature";
	public static final String ECLIPSEME_NATURE = "eclipseme.core.nature";
	public static final String ECLIPSEME_FILE = ".eclipseme";

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public static IWorkspaceRoot getWorkspaceRoot() {
		return getWorkspace().getRoot();
	}

	public static File getWorkspaceAsFile() {
		return getWorkspaceRoot().getLocation().toFile();
	}

	public static IPath getWorkspaceRelativePath(IFolder folder) {
		return folder.getFullPath();
	}

	// ---- projects

	public static Collection<IProject> getProjects() {
		Collection<IProject> projects = new ArrayList<IProject>();
		for (IProject p : getWorkspaceRoot().getProjects()) {
			projects.add(p);
		}
		return projects;
	}

	/** The existing project of that name, or null. */
	public static IProject findProject(String name) {
		if (name == null || name.length() == 0 || !new Path("/").isValidSegment(name)) {
			return null;
		}
		IProject project = getWorkspaceRoot().getProject(name);
		return project.exists() ? project : null;
	}

	/** The existing project the path (workspace path, or file system location) lies in, or null. */
	public static IProject findProject(IPath path) {
		IResource resource = findResource(path);
		return resource == null ? null : resource.getProject();
	}

	public static boolean projectExists(String name) {
		return findProject(name) != null;
	}

	/** A project whose folder is not directly in the workspace folder. */
	public static boolean isExternalProject(String name) {
		IProject project = findProject(name);
		return project != null && project.getLocation() != null
				&& !getWorkspaceRoot().getLocation().equals(project.getLocation().removeLastSegments(1));
	}

	private static boolean hasNature(IProject project, String nature) {
		try {
			return project != null && project.isAccessible() && project.hasNature(nature);
		} catch (CoreException e) {
			return false;
		}
	}

	public static boolean isJumpProject(IProject project) {
		return project != null && project.isAccessible()
				&& project.getFile(JumpProjectMetaPersistenceUtilities.PROJECT_META).exists();
	}

	public static boolean isJumpProject(IResourceDelta delta) {
		IResource resource = delta.getResource();
		return resource instanceof IProject && isJumpProject((IProject) resource);
	}

	public static boolean isJumpProjectFolder(Object element) {
		return element instanceof IProject && isJumpProject((IProject) element);
	}

	public static boolean isJavaProject(IProject project) {
		return hasNature(project, JavaCore.NATURE_ID);
	}

	public static boolean isJumpletProject(IProject project) {
		return hasNature(project, JUMPLET_NATURE);
	}

	public static boolean isEclipseMEProject(IProject project) {
		return project != null && project.isAccessible()
				&& (hasNature(project, ECLIPSEME_NATURE) || project.getFile(ECLIPSEME_FILE).exists());
	}

	public static Collection<IProject> getJumpProjects() {
		return getJumpProjects(true);
	}

	/** With onlyOpen false, closed projects that were Jump projects when last seen (by folder) count too. */
	public static Collection<IProject> getJumpProjects(boolean onlyOpen) {
		Collection<IProject> projects = new ArrayList<IProject>();
		for (IProject p : getWorkspaceRoot().getProjects()) {
			if (isJumpProject(p) || (!onlyOpen && !p.isOpen() && p.getLocation() != null
					&& new File(p.getLocation().toFile(), JumpProjectMetaPersistenceUtilities.PROJECT_META).isFile())) {
				projects.add(p);
			}
		}
		return projects;
	}

	public static Collection<IProject> getJavaProjects() {
		Collection<IProject> projects = new ArrayList<IProject>();
		for (IProject p : getWorkspaceRoot().getProjects()) {
			if (isJavaProject(p)) {
				projects.add(p);
			}
		}
		return projects;
	}

	public static Collection<IProject> getJumpletProjects() {
		Collection<IProject> projects = new ArrayList<IProject>();
		for (IProject p : getWorkspaceRoot().getProjects()) {
			if (isJumpletProject(p)) {
				projects.add(p);
			}
		}
		return projects;
	}

	public static Collection<IProject> getEclipseMEProjects() {
		Collection<IProject> projects = new ArrayList<IProject>();
		for (IProject p : getWorkspaceRoot().getProjects()) {
			if (isEclipseMEProject(p)) {
				projects.add(p);
			}
		}
		return projects;
	}

	/** Open projects that are neither Jump nor jumplet projects nor a target's weaved source. */
	public static Collection<IProject> getVisibleNonJumpProjects() {
		Collection<IProject> projects = new ArrayList<IProject>();
		for (IProject p : getWorkspaceRoot().getProjects()) {
			if (p.isAccessible() && !isJumpProject(p) && !isJumpletProject(p)
					&& !(p.getLocation() != null && p.getLocation().lastSegment().equals(TargetBuild.WEAVED_SRC))) {
				projects.add(p);
			}
		}
		return projects;
	}

	/** Names of getVisibleNonJumpProjects, less the excluded ones (none when null). */
	public static String[] getVisibleNonJumpProjectNames(Collection<String> excluded) {
		Collection<String> names = new ArrayList<String>();
		for (IProject p : getVisibleNonJumpProjects()) {
			if (excluded == null || !excluded.contains(p.getName())) {
				names.add(p.getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * The source ("src"), resource ("resources") and JAD ("jad") locations of a J2ME project: its first
	 * source folder, its res/ or resources/ folder and the first JAD in its root; missing ones are left out.
	 */
	public static Map<String, String> j2meProjectMemberPaths(String projectName) {
		Map<String, String> map = new HashMap<String, String>();
		IProject project = findProject(projectName);
		if (project == null || !project.isAccessible() || project.getLocation() == null) {
			return map;
		}
		if (isJavaProject(project)) {
			try {
				IJavaProject javaProject = JavaCore.create(project);
				for (IClasspathEntry entry : javaProject.getRawClasspath()) {
					IResource src = entry.getEntryKind() == IClasspathEntry.CPE_SOURCE ? findResource(entry.getPath()) : null;
					if (src != null && src.getLocation() != null) {
						map.put("src", src.getLocation().toString());
						break;
					}
				}
			} catch (CoreException e) {
				// no source folder
			}
		}
		for (String name : new String[] { "res", "resources" }) {
			if (!map.containsKey("resources") && project.getFolder(name).exists()) {
				map.put("resources", project.getFolder(name).getLocation().toString());
			}
		}
		try {
			for (IResource member : project.members()) {
				if (member instanceof IFile && "jad".equalsIgnoreCase(member.getFileExtension())) {
					map.put("jad", member.getLocation().toString());
					break;
				}
			}
		} catch (CoreException e) {
			// no JAD
		}
		return map;
	}

	// ---- resources

	/** The resource at a workspace path, or (failing that) at a file system location; null if none. */
	public static IResource findResource(IPath path) {
		if (path == null) {
			return null;
		}
		IResource resource = path.segmentCount() > 0 ? getWorkspaceRoot().findMember(path) : getWorkspaceRoot();
		return resource != null ? resource : findWorkspaceResource(path);
	}

	/** The existing workspace resource at a file system location, or null. */
	public static IResource findWorkspaceResource(IPath location) {
		if (location == null) {
			return null;
		}
		if (location.equals(getWorkspaceRoot().getLocation())) {
			return getWorkspaceRoot();
		}
		IContainer container = getWorkspaceRoot().getContainerForLocation(location);
		if (container != null && container.exists()) {
			return container;
		}
		IFile file = getWorkspaceRoot().getFileForLocation(location);
		return file != null && file.exists() ? file : null;
	}

	public static IResource findWorkspaceResource(File location) {
		return location == null ? null : findWorkspaceResource(new Path(location.getAbsolutePath()));
	}

	public static IResource getMember(String location) {
		return location == null ? null : findWorkspaceResource(new Path(location));
	}

	public static IResource getAntFileResource(File file) {
		return findWorkspaceResource(file);
	}

	public static boolean memberExists(IContainer container, String name) {
		return container != null && container.findMember(name) != null;
	}

	public static boolean directoryExists(File parent, String name) {
		return new File(parent, name).isDirectory();
	}

	public static File getIoFile(IResource resource) {
		IPath location = resource == null ? null : resource.getLocation();
		return location == null ? null : location.toFile();
	}

	public static IProjectDescription loadProjectDescription(IResource projectFile) throws CoreException {
		return getWorkspace().loadProjectDescription(projectFile.getLocation());
	}

	public static void refreshResource(IResource resource) throws CoreException {
		if (resource != null) {
			resource.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		}
	}

	/** Refreshes the project, or every project when null. */
	public static void refreshProjects(IProject project) throws CoreException {
		refreshResource(project != null ? project : getWorkspaceRoot());
	}

	public static void deleteResource(IPath path) throws CoreException {
		IResource resource = findResource(path);
		if (resource != null && resource.exists()) {
			resource.delete(true, new NullProgressMonitor());
		}
	}

	public static void copyFile(File from, File to) throws CoreException {
		try {
			if (!from.getAbsoluteFile().equals(to.getAbsoluteFile())) {
				FileUtils.copyFile(from, to);
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, JumpPlatform.BUNDLE_ID, e.getMessage(), e));
		}
	}

	/** Copies the folder at the location into the project's folder (same name) and returns the copy. */
	public static File copyFolderToProject(IProject project, IPath folder) throws CoreException {
		File source = folder.toFile();
		File target = new File(project.getLocation().toFile(), source.getName());
		try {
			if (!source.getAbsoluteFile().equals(target.getAbsoluteFile())) {
				FileUtils.copyDirectory(source, target);
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, JumpPlatform.BUNDLE_ID, e.getMessage(), e));
		}
		return target;
	}

	/** Turns the workspace's automatic build off if it is on, and on if it is off. */
	public static void swapWorkspaceAutoBuilding() throws CoreException {
		IWorkspaceDescription description = getWorkspace().getDescription();
		description.setAutoBuilding(!description.isAutoBuilding());
		getWorkspace().setDescription(description);
	}

	// ---- Jump folders

	private static boolean isFolderWith(Object element, String metaFile) {
		return element instanceof IFolder && ((IFolder) element).getFile(metaFile).exists();
	}

	public static boolean isJumpReferenceFolder(Object element) {
		return isFolderWith(element, JumpProjectMetaPersistenceUtilities.REFERENCE_BUILD_META);
	}

	public static boolean isJumpVersionFolder(Object element) {
		return isFolderWith(element, JumpProjectMetaPersistenceUtilities.REFERENCE_VERSION_META);
	}

	public static boolean isJumpTargetFolder(Object element) {
		return isFolderWith(element, JumpProjectMetaPersistenceUtilities.TARGET_BUILD_META);
	}

	public static boolean isWeavedSourceFolder(Object element) {
		return element instanceof IFolder && ((IFolder) element).getName().equals(TargetBuild.WEAVED_SRC)
				&& isJumpTargetFolder(((IFolder) element).getParent());
	}

	/** The target.config.jfm of the target folder the resource is (or lies) in, or null. */
	public static IFile findTargetConfig(IResource resource) throws CoreException {
		for (IResource r = resource; r != null && !(r instanceof IProject); r = r.getParent()) {
			if (isJumpTargetFolder(r)) {
				IFile config = ((IFolder) r).getFile(TargetBuild.TARGET_CONFIG);
				return config.exists() ? config : null;
			}
		}
		return null;
	}

	/** Whether the entity's folder is the resource's location or one of its parents. */
	private static boolean contains(IJumpEntity entity, IResource resource) {
		File location = getIoFile(resource);
		for (File f = location; f != null; f = f.getParentFile()) {
			if (f.equals(entity.getRootDirectory())) {
				return true;
			}
		}
		return false;
	}

	public static IReferenceBuild findReferenceBuild(IJumpProject project, IFolder folder) {
		for (IReferenceBuild build : project.getReferenceBuilds()) {
			if (contains(build, folder)) {
				return build;
			}
		}
		return null;
	}

	public static IReferenceVersion findReferenceVersion(IJumpProject project, IFolder folder) {
		IReferenceBuild build = findReferenceBuild(project, folder);
		if (build != null) {
			for (IReferenceVersion version : build.getReferenceVersions()) {
				if (contains(version, folder)) {
					return version;
				}
			}
		}
		return null;
	}

	public static ITargetBuild findTargetBuild(IJumpProject project, IResource resource) {
		IReferenceVersion version = resource instanceof IFolder ? findReferenceVersion(project, (IFolder) resource)
				: resource != null && resource.getParent() instanceof IFolder
						? findReferenceVersion(project, (IFolder) resource.getParent()) : null;
		if (version != null) {
			for (ITargetBuild target : version.getTargetBuilds()) {
				if (contains(target, resource)) {
					return target;
				}
			}
		}
		return null;
	}

	/** The Eclipse project of the reference source of the version the folder lies in, or null. */
	public static IProject getSourceEclipseProject(IJumpProject project, IFolder folder) {
		IReferenceVersion version = findReferenceVersion(project, folder);
		IReferenceSource source = version == null ? null : version.getReferenceSource();
		return source == null ? null : findProject(source.getId());
	}

	public static IFolder getTargetBuildFolder(IProject project, ITargetBuild target) {
		IPath projectLocation = project.getLocation();
		IPath targetLocation = new Path(target.getRootDirectory().getAbsolutePath());
		return project.getFolder(targetLocation.removeFirstSegments(projectLocation.segmentCount()).setDevice(null));
	}

	/** The workspace path of the target's folder (/<project>/<reference>/<version>/<target>). */
	public static IPath getTargetFolderWorkspaceRelativePath(ITargetBuild target) {
		IResource resource = findWorkspaceResource(target.getRootDirectory());
		if (resource != null) {
			return resource.getFullPath();
		}
		IProject project = findProject(target.getReferenceVersion().getReferenceBuild().getJumpProject().getId());
		return project == null ? new Path(target.getRootDirectory().getAbsolutePath())
				: getTargetBuildFolder(project, target).getFullPath();
	}
}
