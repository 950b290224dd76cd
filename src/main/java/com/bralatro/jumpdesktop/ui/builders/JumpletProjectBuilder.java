/* Missing own class of the plug-in: the builder of jumplet projects, added and removed by
 * JumpletProjectNature. Registered in plugin.xml under BUILDER_ID. */
package com.bralatro.jumpdesktop.ui.builders;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class JumpletProjectBuilder extends IncrementalProjectBuilder {
	/**
	 * BuilderUtils matches build-spec commands on this exact string, so it must equal the
	 * registered builder id.
	 */
	public static final String BUILDER_ID = "com.bralatro.jumpdesktop.ui.builders.jumpletProjectBuilder"; //$NON-NLS-1$

	/**
	 * The jumplet's Java code is compiled by the Java builder that the project also has;
	 * this builder has nothing more to compile.
	 */
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		// Returning null requests no deltas of other projects for the next build.
		return null;
	}

	public static void addBuilderToProject(IProject project) throws CoreException {
		// Appends the builder after the project's existing builders, such as the Java builder,
		// unless it is already present.
		BuilderUtils.addBuilder(project, BUILDER_ID);
	}

	public static void removeBuilderFromProject(IProject project) throws CoreException {
		BuilderUtils.removeBuilder(project, BUILDER_ID);
	}
}
