/* Missing own class of the plug-in: the source path of a jump's debug launch, made of the jumplet
 * projects, so that stepping through a jumplet shows its source. */
package com.bralatro.jumpdesktop.ui.shortcuts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputer;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.sourcelookup.containers.JavaProjectSourceContainer;

public class JumpletsSourcePathComputerDelegate implements ISourcePathComputer {
	private static final String JUMPLET_NATURE = "com.bralatro.jumpdesktop.ui.jumpletProjectNature"; //$NON-NLS-1$

	private final IProject[] _jumpletProjects;

	/** @param jumpletProjects the jumplet projects to search; null: every open jumplet project of the workspace */
	public JumpletsSourcePathComputerDelegate(IProject[] jumpletProjects) {
		// The array is kept as given and read on every computeSourceContainers call.
		_jumpletProjects = jumpletProjects;
	}

	public String getId() {
		return "com.bralatro.jumpdesktop.ui.shortcuts.jumpletsSourcePathComputer"; //$NON-NLS-1$
	}

	public ISourceContainer[] computeSourceContainers(ILaunchConfiguration configuration, IProgressMonitor monitor)
			throws CoreException {
		// A null array means every project of the workspace, filtered below.
		IProject[] projects = _jumpletProjects != null ? _jumpletProjects
				: ResourcesPlugin.getWorkspace().getRoot().getProjects();
		List<ISourceContainer> containers = new ArrayList<ISourceContainer>();
		for (IProject project : projects) {
			// isOpen is tested first because hasNature throws a CoreException on a closed project.
			if (project.isOpen() && project.hasNature(JUMPLET_NATURE) && project.hasNature(JavaCore.NATURE_ID)) {
				// One Java project container per jumplet project, in the order of the projects
				// array, which sets the source search order.
				containers.add(new JavaProjectSourceContainer(JavaCore.create(project)));
			}
		}
		// No matching project gives an empty array, not null.
		return containers.toArray(new ISourceContainer[containers.size()]);
	}
}
