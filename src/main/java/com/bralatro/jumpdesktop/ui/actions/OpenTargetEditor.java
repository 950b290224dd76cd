/*
 * Opens the target configuration file of the currently selected resource in the target editor.
 * selectionChanged keeps the last selection in a static field, and run resolves it through the
 * active window to a resource. WorkspaceUtils then finds that resource's target config, which is
 * opened by editor id.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class OpenTargetEditor implements IWorkbenchWindowActionDelegate {

	protected IWorkbenchWindow _window;
	/**
	 * Static, so the last selection reported to any instance is the one every run uses.
	 */
	protected static ISelection _selection;

	
	@Override
	public void init(IWorkbenchWindow window) {

		_window = window;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void run(IAction action) {
		IResource temp = PluginUtils.getActiveResource(_selection, _window);
		IFile targetConfig = null;
		try {
			targetConfig = WorkspaceUtils.findTargetConfig(temp);
		} catch (CoreException e1) {
			e1.printStackTrace();
		}

		try {
			IDE.openEditor(_window.getActivePage(), targetConfig, "com.bralatro.jumpdesktop.ui.editors.targetEditor");
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
    _selection = selection;		
	}

}
