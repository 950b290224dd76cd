/*
 * Background Eclipse job that runs the desktop's startup steps. On construction it builds the
 * configuration, which reads the ordered runnable list. Run then walks that list, reporting one
 * unit of progress per runnable. It turns any exception into an error status tied to the desktop
 * UI bundle instead of letting it escape the job.
 */
package com.bralatro.jumpdesktop.ui.initialization;

import com.bralatro.jump.common.core.IJumpCommonUIRunnable;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.common.ui.initialization.JumpDeveloperDesktopInitializationException;
import com.bralatro.jump.repository.ui.JumpRepositoryUIPlugin;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.initialization.impl.JumpDeveloperDesktopInitializationConfiguration;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class JumpDeveloperDesktopInitializationJob extends Job {

	private JumpDeveloperDesktopInitializationConfiguration _initializationConfiguration;
	
	public JumpDeveloperDesktopInitializationJob() throws JumpDeveloperDesktopInitializationException {
		super("Initializing Jump");
		
		_initializationConfiguration = new JumpDeveloperDesktopInitializationConfiguration();
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			executeInitializationSequence(monitor);
			return Status.OK_STATUS;
		} catch (Exception e) {
			e.printStackTrace();
			return JumpRepositoryUIPlugin.getStatus(JumpDesktopUIPlugin.getDefault().getBundle(), e, 
					"Failed to initialize the Jump Developer Desktop");
		}
	}
	
	private void executeInitializationSequence(IProgressMonitor monitor) throws JumpDeveloperDesktopInitializationException {
		if (_initializationConfiguration == null) {
			throw new JumpDeveloperDesktopInitializationException("The initialization configuration is not instantiated");
		}
		IJumpCommonUIRunnable[] initializationSequence = _initializationConfiguration.getInitializationSequence();
		if (initializationSequence == null || initializationSequence.length < 0) {
			throw new JumpDeveloperDesktopInitializationException("The initialization sequence is empty");
		}
		try {
			monitor.beginTask("Initializing", 
					initializationSequence.length);
			// Runnables execute one at a time in configuration order. A cancel request is checked
			// only between them, so a runnable already in progress finishes, the rest are skipped,
			// and run still returns OK.
			for (IJumpCommonUIRunnable runnable : initializationSequence) {
				if (monitor.isCanceled()) {
					break;
				}
				monitor.subTask(runnable.getFriendlyName());
				runnable.execute();
				monitor.worked(1);
			} 
			monitor.done();
		} catch (JumpBaseException e) {
			throw new JumpDeveloperDesktopInitializationException(e);
		}
	}

}
