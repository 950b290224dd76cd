/*
 * Watches workbench perspective changes and, each time an editor is closed, detaches every weaved
 * source project that no longer has an open editor. Activation events are ignored, so detaching
 * happens only on editor-close changes.
 */
package com.bralatro.jumpdesktop.ui.utils;

import com.bralatro.jumpdesktop.ui.utils.target.JumpTargetWeavedSourceUtils;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;

public class WeavedSourceProjectManager implements IPerspectiveListener {

	public void perspectiveActivated(final IWorkbenchPage page, final IPerspectiveDescriptor perspective) {
		//do nothing

	}

	public void perspectiveChanged(final IWorkbenchPage page, final IPerspectiveDescriptor perspective, final String changeId) {

		if (IWorkbenchPage.CHANGE_EDITOR_CLOSE.equals(changeId)) {
			//check if we need to detach weaved source project
			final Collection<IProject> weavedProj = JumpTargetWeavedSourceUtils.getAllWeavedSourceProjects();
			// The scan covers all weaved source projects, not only the one whose editor closed.
			// Any project left without editors is detached in the same pass.
			for (final IProject iProject : weavedProj) {

				if (!JumpTargetWeavedSourceUtils.isEditorOpenForWeavedSourceProject(iProject)) {
					JumpTargetWeavedSourceUtils.detachWeavedSourceProject(iProject);
				}

			}
		}

	}

}
