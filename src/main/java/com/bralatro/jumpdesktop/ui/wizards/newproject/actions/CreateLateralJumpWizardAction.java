/*
 * Enables and runs the lateral-jump wizard for a selected workspace folder that maps to a target
 * build. getActionEnabled tests the selection, and setSelectedResource stores the folder and its
 * target build in fields. run and getWizard then read that stored folder, so setSelectedResource
 * must have filled it before either is called.
 */
package com.bralatro.jumpdesktop.ui.wizards.newproject.actions;

import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.ui.JddRuntimeException;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.wizards.actions.AbstractNewJumpElementAction;
import com.bralatro.jumpdesktop.ui.wizards.newproject.CreateLateralJumpWizard;
import com.bralatro.jumpdesktop.ui.wizards.newproject.NewJumpProjectWizard;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * This action performs the creation of a lateral jump for the selected folder.
 *
 */
public class CreateLateralJumpWizardAction extends AbstractNewJumpElementAction {
	
	/**
	 * Set only by setSelectedResource, which clears both fields to null when there is no
	 * selection.
	 */
	IFolder targetBuildFolder;
	ITargetBuild targetBuild;

	/**
	 * Enabled only when the first selected element is a Jump target folder whose related Jump
	 * entity is an ITargetBuild; any other element, including a target folder with no such entity,
	 * gives false.
	 */
	protected boolean getActionEnabled(IStructuredSelection sel) throws CoreException {
		Object element = sel.getFirstElement();
		if (WorkspaceUtils.isJumpTargetFolder (element)) {
			IFolder targetBuildFolder = (IFolder)element;
			Object jumpObject = JumpUtils.getRelatedJumpEntity(targetBuildFolder);
			if (jumpObject != null && jumpObject instanceof ITargetBuild)
				return true;
		}
		return false;
	}

	protected IResource getSelectedResource() {
		return targetBuildFolder;
	}

	/**
	 * A JddUiException from the wizard constructor becomes an unchecked JddRuntimeException,
	 * because this method declares no checked exception.
	 */
	protected NewJumpProjectWizard getWizard(IJumpProject jumpProject) {
		try {
			return new CreateLateralJumpWizard(targetBuildFolder);
		} catch (JddUiException e) {
			throw new JddRuntimeException("Unable to launch wizard", e);
		}
	}

	protected void setSelectedResource(IStructuredSelection sel) {
		if (sel == null) {
			targetBuildFolder = null;
			targetBuild = null;
			return;
		}
		// The first element is cast to IFolder without a check, so the selection must already have
		// passed getActionEnabled.
		targetBuildFolder = (IFolder)sel.getFirstElement();
		targetBuild = (ITargetBuild) JumpUtils.getRelatedJumpEntity(targetBuildFolder);
	}
	
	/**
	 * @see IActionDelegate
	 */
	public void run(IAction action) {
		// When the stored folder is not lateral-jumpable, no wizard opens and only the
		// "targetNotYetJumped" information message is shown.
		if (JumpUtils.isLateralJumpable(targetBuildFolder))
			super.run(action);
		else
			MessageUtils.openInformation(getClass(), "targetNotYetJumped");
	}	
	
}
