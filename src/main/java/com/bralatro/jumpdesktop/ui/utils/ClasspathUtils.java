/* Missing own class of the plug-in: edits a Java project's raw classpath. */
package com.bralatro.jumpdesktop.ui.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;

public class ClasspathUtils {
	/** Appends the entry unless an entry of the same path is already there. */
	public static void addToClasspath(IJavaProject project, IClasspathEntry entry) throws JavaModelException {
		IClasspathEntry[] entries = project.getRawClasspath();
		for (IClasspathEntry e : entries) {
			// Entries match on path alone, so an entry of another kind with the same path counts
			// as already present.
			if (e.getPath().equals(entry.getPath())) {
				return;
			}
		}
		IClasspathEntry[] newEntries = new IClasspathEntry[entries.length + 1];
		System.arraycopy(entries, 0, newEntries, 0, entries.length);
		// The entry goes last, so it is searched after the existing entries.
		newEntries[entries.length] = entry;
		project.setRawClasspath(newEntries, null);
	}

	/** Removes every entry of that path. */
	public static void removeFromClasspath(IJavaProject project, IPath path) throws JavaModelException {
		IClasspathEntry[] entries = project.getRawClasspath();
		List<IClasspathEntry> kept = new ArrayList<IClasspathEntry>();
		for (IClasspathEntry e : entries) {
			// Every entry with an equal path is dropped, whatever its kind.
			if (!e.getPath().equals(path)) {
				kept.add(e);
			}
		}
		// The classpath is written only when something was removed; otherwise the project is left
		// untouched.
		if (kept.size() < entries.length) {
			project.setRawClasspath(kept.toArray(new IClasspathEntry[kept.size()]), null);
		}
	}
}
