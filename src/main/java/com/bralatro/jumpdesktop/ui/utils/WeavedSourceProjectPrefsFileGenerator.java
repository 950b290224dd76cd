/* Missing own class of the plug-in: writes the project preferences of a weaved-source project, whose
 * sources are Java ME code: the Java compiler settings of the CLDC source level. */
package com.bralatro.jumpdesktop.ui.utils;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class WeavedSourceProjectPrefsFileGenerator {
	/** Writes .settings/org.eclipse.jdt.core.prefs with the compliance, source and target of Java 1.3. */
	public static void generateWeavedSourceProjectPrefsFiles(IProject project, IProgressMonitor monitor) {
		// JavaCore.create wraps the workspace project as a Java project so its compiler options
		// can be read and written.
		IJavaProject javaProject = JavaCore.create(project);
		// With false, only the options the project sets itself are returned, without the workspace
		// defaults, so writing them back keeps the settings project-specific.
		Map<String, String> options = javaProject.getOptions(false);
		// Changes the compliance, source and target entries of the map in place; nothing is stored
		// until setOptions.
		JavaCore.setComplianceOptions(JavaCore.VERSION_1_3, options);
		javaProject.setOptions(options);
	}
}
