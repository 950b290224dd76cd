/*
 * Project nature that registers the Jump project builder when it is added and unregisters it when
 * it is removed. After registering, it schedules a background job that runs a full build through
 * that builder id. setProject must be called first, because both the registration and the job read
 * the stored project.
 */
package com.bralatro.jumpdesktop.ui.natures;

import com.bralatro.jumpdesktop.ui.builders.JumpProjectBuilder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class JumpProjectNature implements IProjectNature {
	
	private IProject project;

	public void configure() throws CoreException {
		JumpProjectBuilder.addBuilderToProject(project);
		
		// The job is scheduled only after the builder has been added, so the build can find it.
		Job build = new Job("Jump Project Build"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Trigger project build
				try {
					project.build(
						IncrementalProjectBuilder.FULL_BUILD, 
						"com.bralatro.jump.desktop.builders.jumpProjectBuilder", 
						null, 
						monitor);
				} catch (CoreException e) { }
				return Status.OK_STATUS;
			}
		};
		build.schedule();
	}

	public void deconfigure() throws CoreException {
		JumpProjectBuilder.removeBuilderFromProject(project);
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

}
