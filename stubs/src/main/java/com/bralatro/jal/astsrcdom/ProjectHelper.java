/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): remembers the Java project
 * whose sources the JAL tools work on. */
package com.bralatro.jal.astsrcdom;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class ProjectHelper {
	private static final ProjectHelper instance = new ProjectHelper();

	private IJavaProject _project;
	private File _folder;

	public static ProjectHelper getInstance() {
		return instance;
	}

	public void setProject(IJavaProject project) {
		_project = project;
		_folder = null;
	}

	/** A folder on disk; its Java project is looked up in the workspace when asked for. */
	public void setProject(File folder) {
		_folder = folder;
		_project = null;
	}

	/** The Java project set, or the workspace project holding the folder set; null if none. */
	public IJavaProject getProject() {
		if (_project != null || _folder == null) return _project;
		IPath path = new Path(_folder.getAbsolutePath());
		IProject best = null;
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			IPath loc = p.getLocation();
			if (loc != null && loc.isPrefixOf(path) && (best == null || best.getLocation().segmentCount() < loc.segmentCount())) best = p;
		}
		return best == null ? null : JavaCore.create(best);
	}
}
