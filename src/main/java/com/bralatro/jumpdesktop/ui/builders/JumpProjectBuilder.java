/* Missing own class of the plug-in: the builder of Jump projects, added and removed by JumpProjectNature.
 * Registered in plugin.xml under BUILDER_ID, the id JumpProjectNature builds with. */
package com.bralatro.jumpdesktop.ui.builders;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class JumpProjectBuilder extends IncrementalProjectBuilder {
	/**
	 * Must equal the id under which the builder is registered; addBuilderToProject and
	 * removeBuilderFromProject match commands on this exact string.
	 */
	public static final String BUILDER_ID = "com.bralatro.jump.desktop.builders.jumpProjectBuilder"; //$NON-NLS-1$

	/**
	 * A Jump project is built by its jump, which the Jump actions start; the builder has
	 * nothing to compile and only marks the project as one the workspace builds.
	 */
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		// A null result asks for no resource deltas of other projects on the next build.
		return null;
	}

	public static void addBuilderToProject(IProject project) throws CoreException {
		// Calling this again on a project that already has the builder changes nothing.
		BuilderUtils.addBuilder(project, BUILDER_ID);
	}

	public static void removeBuilderFromProject(IProject project) throws CoreException {
		BuilderUtils.removeBuilder(project, BUILDER_ID);
	}
}
