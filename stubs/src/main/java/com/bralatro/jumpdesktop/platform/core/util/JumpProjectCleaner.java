/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): removes what builds made in a
 * Jump project: each target's dist/ and ant/ contents and its weaved source (the weaved source project's
 * .project, .classpath and .settings are kept). */
package com.bralatro.jumpdesktop.platform.core.util;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;

import com.bralatro.jumpdesktop.platform.core.TargetBuild;
import com.bralatro.jumpdesktop.platform.core.input.JumpProjectMetaPersistenceUtilities;

public class JumpProjectCleaner {

	public static void cleanProject(File projectRoot, IProgressMonitor monitor) {
		cleanFolder(projectRoot, monitor);
	}

	private static void cleanFolder(File folder, IProgressMonitor monitor) {
		File[] children = folder.listFiles(File::isDirectory);
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (monitor != null && monitor.isCanceled()) {
				return;
			}
			if (new File(child, JumpProjectMetaPersistenceUtilities.TARGET_BUILD_META).isFile()) {
				if (monitor != null) {
					monitor.subTask(child.getName());
				}
				empty(new File(child, TargetBuild.DIST), false);
				empty(new File(child, TargetBuild.ANT), false);
				empty(new File(child, TargetBuild.WEAVED_SRC), true);
			} else {
				cleanFolder(child, monitor);
			}
		}
	}

	private static void empty(File dir, boolean keepProjectFiles) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				String name = f.getName();
				if (!keepProjectFiles || !(name.equals(".project") || name.equals(".classpath") || name.equals(".settings"))) {
					FileUtils.deleteQuietly(f);
				}
			}
		}
	}
}
