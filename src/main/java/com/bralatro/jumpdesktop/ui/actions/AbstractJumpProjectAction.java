/*
 * Base for actions in the Jump project explorer view. init keeps the explorer, and
 * selectionChanged caches the selected application group with its Eclipse project and root
 * directory, enabling the action only for such a group. Subclasses use these cached fields and
 * helpers that refresh the explorer tree or schedule a job that refreshes the whole Eclipse
 * project. The cached fields are null whenever the action is disabled, so subclass code that reads
 * them depends on that enable state.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.jobs.RefreshEclipseProjectJob;
import com.bralatro.jumpdesktop.ui.views.JumpExplorerNodes;
import com.bralatro.jumpdesktop.ui.views.JumpProjectResourceNavigator;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public abstract class AbstractJumpProjectAction implements IViewActionDelegate {
	
	protected IProject _jumpEclipseProject;
	protected File _jumpProjectRootFolder;
	protected JumpExplorerNodes.ApplicationGroup _appGroup;
	protected JumpProjectResourceNavigator _jumpExplorer;

	/*
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) {
		// The cast requires the hosting view to be a JumpProjectResourceNavigator; any other view
		// throws ClassCastException.
		_jumpExplorer = (JumpProjectResourceNavigator)view;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Clearing first means a selection that does not match never leaves values from a
		// previously selected group behind.
		_jumpProjectRootFolder = null;
		_jumpEclipseProject = null;
		_appGroup = null;
		if (selection instanceof ITreeSelection) {
			ITreeSelection treeSelection = ITreeSelection.class.cast(selection);
			// Only the first element counts, so a multi-selection acts on its first node alone.
			Object selectedElement = treeSelection.getFirstElement();
			if (selectedElement instanceof JumpExplorerNodes.ApplicationGroup) {
				_appGroup = (JumpExplorerNodes.ApplicationGroup)selectedElement;
				_jumpEclipseProject = _appGroup.getJumpProjectEclipseResource();
				_jumpProjectRootFolder = _appGroup.getJumpProject().getRootDirectory();
				action.setEnabled(true);
				return;
			}
		}
		action.setEnabled(false);
	}
	
	public IProject getJumpEclipseProject() {
		return _jumpEclipseProject;
	}

	public JumpProjectResourceNavigator getJumpExplorer() {
		return _jumpExplorer;
	}
	
	protected void refreshJumpExplorer() {
		_jumpExplorer.refreshTree();
	}
	
	protected void resetJumpExplorerAsync() {
		// syncExec runs the reset on the UI thread and blocks the caller until it finishes, so
		// this can be called from a job's completion listener. The null check covers an action
		// that was never initialised with a view.
		Display.getDefault().syncExec( 
			new Runnable() { 
				public void run() {
					if (_jumpExplorer != null)
						getJumpExplorer().resetTree();
				}
			}
		);
	}

	protected Job runRefreshEclipseProjectJob(boolean refreshJumpExplorer) {
		// The job refreshes the selected project and all its descendants; the project is null
		// unless an application group is selected.
		RefreshEclipseProjectJob refreshProjectJob = new RefreshEclipseProjectJob(
				JumpDesktopUIPlugin.getResourceString(RefreshJumpProjectAction.class, "refreshEclipseProjectJob.name"),
				50, getJumpEclipseProject(), IResource.DEPTH_INFINITE, 
				JumpDesktopUIPlugin.getDefault().getId(),
				JumpDesktopUIPlugin.getResourceString(AbstractJumpProjectAction.class, "refreshEclipseProjectJob.error.message")
		);
		
		// done fires when the job ends, whatever its result, so the tree reset follows every
		// refresh.
		if (refreshJumpExplorer)
			refreshProjectJob.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					resetJumpExplorerAsync();
				}
			});
		// Scheduling goes through the explorer's view site, so init must have run before this
		// call.
		PluginUtils.scheduleViewSiteJob(getJumpExplorer().getViewSite(), refreshProjectJob , false);
		return refreshProjectJob;
	}

	/**
	 * @return the _jumpProjectRootFolder
	 */
	public File getJumpProjectRootFolder() {
		return _jumpProjectRootFolder;
	}

	/**
	 * @return the _appGroup
	 */
	public JumpExplorerNodes.ApplicationGroup getAppGroup() {
		return _appGroup;
	}

}
