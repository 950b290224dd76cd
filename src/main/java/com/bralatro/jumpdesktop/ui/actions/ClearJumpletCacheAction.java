package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpletCacheManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.shortcuts.ExternalHeadlessWeaverLauncher;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ClearJumpletCacheAction implements IWorkbenchWindowActionDelegate
{
	public void dispose()
	{
	}

	public void init(IWorkbenchWindow window)
	{
	}

	/**
	 * Invalidation is posted to the display thread because the done listener runs on the job's
	 * side. It runs after any outcome, including failure.
	 */
	protected void onJobCompletion()
	{
		JumpDesktopUIPlugin.getActiveWorkbenchShell().getDisplay().asyncExec(
			new Runnable() {
				public void run()
				{
					// blow away our Jumplet model representations
					JumpletModelManager.getInstance().invalidate();
				}
			});
	}

	class ClearJumpletCacheJob extends WorkspaceJob
	{
		public ClearJumpletCacheJob()
		{
			super("Clear Jumplet Cache");
			
			addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event)
				{
					onJobCompletion();
				}
			});
		}
	
		public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException
		{
			monitor.beginTask("Clearing Jumplet Cache...", IProgressMonitor.UNKNOWN);
			try
			{
				// make sure the headless weaver does not interfere during this process
				stopWeaver(monitor);
	
				return clearJumpletsCache(monitor);
			}
			catch(Exception ex)
			{
				// Any exception becomes an error status for the job instead of propagating.
				return JumpDesktopUIPlugin.getStatus(
					JumpDesktopUIPlugin.getDefault().getBundle(),
					ex,
					"Clear Jumplet Cache failed");
			}
			finally
			{
				monitor.done();
			}
		}
	};

	public void run(IAction action)
	{
		// if the user wants to proceed
		if(MessageUtils.openConfirm(getClass(), "clearJumpletCacheConfirm"))
		{
			// do all the heavy lifting of this action in a background job
			new ClearJumpletCacheJob().schedule();
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	private void stopWeaver(final IProgressMonitor monitor)
	{
		monitor.setTaskName("Stopping weaver...");
		
		// stop the headless weaver on the port from the jump environment
		ExternalHeadlessWeaverLauncher.stopWeaver(
			Integer.parseInt(JumpDesktopUIPlugin.getJumpPlatform().getJumpEnvironment().getProperty("jump.weaver.port")));

		// wait a second for the weaver to shutdown ....
		try
		{
			// Fixed one-second wait. An interrupt ends the wait early, and clearing proceeds
			// anyway.
			Thread.sleep(1 * 1000);
		}
		catch(InterruptedException ex)
		{
		}
	}
	
	/**
	 * Walk the project list and remove all the jumplet projects that live in the jumplet cache.
	 * Walk the jumplet cache on disk and clean it.
	 */
	private static IStatus clearJumpletsCache(final IProgressMonitor monitor)
	{
		IJumpletCacheManager jumpletsCache = JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager();
	
		monitor.setTaskName("Cleaning workspace...");
		
		// Ids whose cache entries must survive cleanCache.
		Set<String> jumpletsToKeep = new HashSet<String>();
	
		// The cache root as an IPath so that project locations can be compared with it.
		IPath cacheRoot = new Path(jumpletsCache.getJumpletCacheRoot().toString());
	
		// clean up the workspace
		for(IProject project : WorkspaceUtils.getJumpletProjects())
		{
			IJumpletModel meta = null;
			
			try
			{
				meta = JumpletModelManager.getInstance().acquireJumplet(project);
				
				IPath projectRoot = project.getLocation();
	
				// we need to see if this is a Jumplet cache project or if it is a real source jumplet project
				if(projectRoot != null && projectRoot.removeLastSegments(2).equals(cacheRoot))
				{
					// jumplet cache folder --> delete it
					project.delete(false, false, new NullProgressMonitor());
				}
				else
				{
					// keep the cache entry of any other jumplet project
					if(meta != null)
					{
						jumpletsToKeep.add(meta.getId());
					}
				}				
			}
			catch(Exception ex)
			{
				// keep the jumplet if its model was acquired
				if(meta != null)
				{
					jumpletsToKeep.add(meta.getId());
				}
			}
		}
	
		monitor.setTaskName("Cleaning filesystem...");
		
		// clear the jumplet cache of any jumplet except those to keep
		jumpletsCache.cleanCache(jumpletsToKeep);
		
		return Status.OK_STATUS;
	}
}
