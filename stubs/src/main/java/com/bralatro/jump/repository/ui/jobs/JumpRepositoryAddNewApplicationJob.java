/* Stand-in for the maker's repository UI plug-in (com.bralatro.jump.repository.ui): adds an application to the repository in the background. */
package com.bralatro.jump.repository.ui.jobs;

import com.bralatro.application.dto.WireApplication;
import com.bralatro.jump.repository.core.sharing.IJumpRepositorySharingOperations;
import com.bralatro.jump.repository.ui.JumpRepositoryUIPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.FrameworkUtil;

public class JumpRepositoryAddNewApplicationJob extends Job {

	private final String name;
	private final String publisher;

	public JumpRepositoryAddNewApplicationJob(String name, String publisher) {
		super("Adding application " + name);
		this.name = name;
		this.publisher = publisher;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		String id = FrameworkUtil.getBundle(getClass()) != null
				? FrameworkUtil.getBundle(getClass()).getSymbolicName() : "com.bralatro.jump.repository";
		IJumpRepositorySharingOperations operations = JumpRepositoryUIPlugin.getSharingOperations();
		if (operations == null)
			return new Status(IStatus.ERROR, id, "Sign in to add an application");
		try {
			operations.addApplication(new WireApplication(publisher, name));
			return Status.OK_STATUS;
		} catch (Exception e) {
			return new Status(IStatus.ERROR, id, "Could not add application " + name, e);
		}
	}
}
