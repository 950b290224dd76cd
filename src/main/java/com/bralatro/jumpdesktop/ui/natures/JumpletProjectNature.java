/*
 * Project nature for jumplet projects. It adds the jumplet project builder when the nature is
 * configured and removes it when the nature is deconfigured. Configuring also queues a background
 * job that runs a full build through that builder. The stored project must be set before configure
 * runs, because the job and the builder calls use it.
 */
package com.bralatro.jumpdesktop.ui.natures;

import com.bralatro.jumpdesktop.ui.builders.JumpletProjectBuilder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class JumpletProjectNature implements IProjectNature {
	
	private IProject project;

	public void configure() throws CoreException {
		JumpletProjectBuilder.addBuilderToProject(project);
		
		// The job is queued after the builder is added, so the full build can run it.
		Job build = new Job("Jumplet Project Build"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Trigger project build
				try {
					project.build(
						IncrementalProjectBuilder.FULL_BUILD, 
						"com.bralatro.jumpdesktop.ui.builders.jumpletProjectBuilder", 
						null, 
						monitor);
				} catch (CoreException e) { }
				return Status.OK_STATUS;
			}
		};
		build.schedule();
	}

	public void deconfigure() throws CoreException {
		JumpletProjectBuilder.removeBuilderFromProject(project);
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

}
