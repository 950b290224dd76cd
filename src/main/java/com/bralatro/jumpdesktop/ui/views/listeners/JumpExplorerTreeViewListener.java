/*
 * Reacts to tree expansion by preparing weaved source folders: when an expanded element passes the
 * workspace check and is not yet ready, it runs a workspace runnable that creates the weaved
 * source project, and any CoreException is logged through the plug-in instead of being thrown.
 * Collapsing does nothing.
 */
package com.bralatro.jumpdesktop.ui.views.listeners;

import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.target.CreateWeavedSourceProjectWorkspaceRunnable;
import com.bralatro.jumpdesktop.ui.utils.target.JumpTargetWeavedSourceUtils;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

public class JumpExplorerTreeViewListener implements ITreeViewerListener {

	public void treeCollapsed(TreeExpansionEvent event) {
		/**
		 * No Action
		 */
	}

	public void treeExpanded(TreeExpansionEvent event) {
		Object element = event.getElement();
		// The check runs before the cast below, so the IFolder cast only ever sees elements the
		// workspace utility accepted.
		if (!WorkspaceUtils.isWeavedSourceFolder(element))
			return;
		IFolder weavedSourceFolder = (IFolder) element;
		try {
			// Already-ready folders return early, so expanding the same folder again does not
			// rerun the creation.
			if (JumpTargetWeavedSourceUtils
					.isWeavedSourceInlineJALReady(weavedSourceFolder)) {
				return;
			}
			IWorkspaceRunnable wr = new CreateWeavedSourceProjectWorkspaceRunnable(
					weavedSourceFolder);
			// JavaCore.run executes the runnable as one batched Java model operation scheduled on
			// the workspace root, and the NullProgressMonitor means no progress is reported.
			JavaCore.run(wr, WorkspaceUtils.getWorkspaceRoot(),
					new NullProgressMonitor());
		} catch (CoreException e) {
			JumpDesktopUIPlugin.getDefault().logError(
					e.getLocalizedMessage(), e);
		}
	}
}
