/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the class path a target's Ant
 * build needs, taken from the reference Java project. */
package com.bralatro.jumpdesktop.platform.core.antengine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

import com.bralatro.jump.common.core.exceptions.JumpBaseException;

public class AntClassPathManager {

	/** The libraries (and variables) of the project's raw class path as absolute files. */
	public static List<File> getRawAbsoluteClassPathEntries(IJavaProject project) throws JumpBaseException {
		List<File> files = new ArrayList<File>();
		if (project == null || !project.exists()) {
			return files;
		}
		try {
			for (IClasspathEntry entry : project.getRawClasspath()) {
				IPath path = null;
				if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
					path = entry.getPath();
				} else if (entry.getEntryKind() == IClasspathEntry.CPE_VARIABLE) {
					path = JavaCore.getResolvedVariablePath(entry.getPath());
				}
				if (path != null) {
					IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
					files.add(resource != null && resource.getLocation() != null ? resource.getLocation().toFile() : path.toFile());
				}
			}
		} catch (CoreException e) {
			throw new JumpBaseException("Cannot read the class path of " + project.getElementName() + ": " + e.getMessage());
		}
		return files;
	}
}
