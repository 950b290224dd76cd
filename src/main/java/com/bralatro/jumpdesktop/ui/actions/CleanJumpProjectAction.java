package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jumpdesktop.platform.core.util.JumpProjectCleaner;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.views.JumpExplorerWorkObjects;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class CleanJumpProjectAction extends AbstractJumpProjectAction
{
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run( IAction action )
	{
		ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog( JumpDesktopUIPlugin.getActiveWorkbenchShell() );
		JumpProjectCleanOperation cleanOperation = new JumpProjectCleanOperation();
		try
		{
			// Runs forked and cancelable, so the clean runs off the UI thread while the dialog
			// shows progress.
			progressMonitorDialog.run( true, true, cleanOperation );
		}
		catch ( InvocationTargetException e )
		{
			// A failure inside the clean is only printed.
			e.printStackTrace();
		}
		catch ( InterruptedException e )
		{
			// User-initiated cancel.
			e.printStackTrace();
		}
	}

	/**
	 * Runs in the dialog's context, using the enclosing action's root folder and refresh job.
	 */
	private class JumpProjectCleanOperation implements IRunnableWithProgress
	{
		public JumpProjectCleanOperation()
		{
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
		 */
		public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
		{
			// clean the Jump project root folder
			JumpProjectCleaner.cleanProject(getJumpProjectRootFolder(), monitor);

			// force Eclipse refresh (to make sure we have all the latest projects).
			runRefreshEclipseProjectJob( true );
		}

		/**
		 * Schedules a sweep of the orphaned weaved-source projects, with no further projects to delete.
		 */
		private void cleanStaleWeavedSrcProjects()
		{
			new JumpExplorerWorkObjects.SweepOrphansJob( new ArrayList<IProject>() ).schedule();
		}
	}
}
