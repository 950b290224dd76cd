/*
 * Enables the add-target wizard only when the single selected element is a Jump version folder
 * whose related Jump entity is a reference version. It then hands that folder to the wizard, and
 * the folder's project supplies the Jump project.
 */
package com.bralatro.jumpdesktop.ui.wizards.actions;

import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.wizards.newproject.AddNewTargetWizard;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;

public class AddNewTargetAction extends AbstractNewJumpElementAction {
    IFolder folder;
	
    @Override
	protected boolean getActionEnabled(IStructuredSelection sel) throws CoreException  {
        if (WorkspaceUtils.isJumpVersionFolder(sel.getFirstElement())) {
            Object relatedJumpEntity = JumpUtils.getRelatedJumpEntity((IFolder) sel.getFirstElement());

            return relatedJumpEntity instanceof IReferenceVersion;
        }
        return false;
    }

	@Override
	protected AddNewTargetWizard getWizard(IJumpProject jumpProject) {
		return new AddNewTargetWizard(jumpProject, folder);
	}
	
	@Override
	protected IResource getSelectedResource() {
		return folder;
	}

	@Override
	protected void setSelectedResource(IStructuredSelection sel) {
		if(sel == null) { return; }
		// The cast holds because a non-null selection arrives here only after getActionEnabled
		// accepted its element as a version folder.
		folder = (IFolder) sel.getFirstElement();
	}
}
