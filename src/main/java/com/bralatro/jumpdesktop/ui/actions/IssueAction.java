/*
 * Base class for editor actions that create or edit an issue of the active target through
 * NewIssueWizard. init disables the action and registers it to hear when the device cache is
 * initialized; devicesInitialized then applies _shouldBeEnabled on the UI thread. run resolves the
 * TargetEditor, builds an ApplicationProfile from the jump project and lets the subclass configure
 * the wizard. If the wizard is not cancelled, run asks the subclass for the issue's node and
 * refreshes the editor tree to show it.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.solviza.coreserv.repository.model.ApplicationProfile;
import com.solviza.coreserv.repository.model.Issue;
import com.bralatro.jump.common.core.initialization.BaseInitializationListener;
import com.bralatro.jump.common.core.initialization.IInitializationListener;
import com.bralatro.jump.common.core.initialization.InitializationListenerManager;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.devices.core.cache.JumpDevicesCacheManager;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.model.IssueNode;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.wizards.newissue.NewIssueWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

public abstract class IssueAction extends BaseInitializationListener implements IEditorActionDelegate, IJumpCommonUIMainConstants, IActionDelegate2, IInitializationListener {
	
	protected TargetEditor targetEditor;
	/**
	 * Passed unchanged to the NewIssueWizard constructor.
	 */
	protected boolean edit;
	protected IAction _action;
	protected boolean _devicesReady;
	protected boolean _shouldBeEnabled;
	
	public IssueAction(boolean edit) {
		this.edit = edit;
	}

	public void run(IAction action) {
		try {
			executeNewIssueWizard();
		} catch (JddUiException e) {
			// Setup failures, including the lack of a target editor, end in an error dialog rather
			// than propagating.
			MessageUtils.openError(IssueAction.class, "editorException", e);
		}
	}
	
	protected abstract void setUpWizard(NewIssueWizard wizard);
	
	protected abstract IssueNode setIssueDescription(Issue issue);

	private void executeNewIssueWizard() throws JddUiException {
		// With no editor recorded, the active page's editor is tried before giving up.
		if (targetEditor == null) {
			this.setActiveEditor(null, null);
		}

		if (targetEditor == null) {
			throw new JddUiException(JddUiException.JUMP_UI_TRY_EXCEPTION,
					JumpDesktopUIPlugin.getResourceString(IssueAction.class, "targetEditorResolution.error"));
		}
		
		IJumpProject jumpProject = targetEditor.getTargetBuild().getReferenceVersion().getReferenceBuild().getJumpProject();
		ApplicationProfile applicationProfile = JumpUtils.getApplicationProfile(jumpProject);
		// A project without a stored profile gets a fresh one. Either way, the name and publisher
		// are overwritten with the project's friendly names.
		if (applicationProfile == null) {
			applicationProfile = new ApplicationProfile();
		}
		applicationProfile.setApplicationName(jumpProject.getApplicationFriendlyName());
		applicationProfile.setPublisher(jumpProject.getApplicationPublisherFriendlyName());
		NewIssueWizard wizard = new NewIssueWizard(edit, applicationProfile);
		
		setUpWizard(wizard);

		wizard.open();

		if (!wizard.isCancelledIssueOperation()) {
			IssueNode issueNode = setIssueDescription(wizard.getIssue());
			if (targetEditor == null) {
				this.setActiveEditor(null, null);
			}
			// The tree is rebuilt and given the node returned by the subclass, after which the
			// expandCategory hook runs; by default that hook does nothing.
			targetEditor.getTreePart().reset(true, issueNode);
			expandCategory();
		}

	}
	
	protected void expandCategory() {
		
	}

	/**
	 * Both arguments are ignored and the editor comes from the active page. A previously stored
	 * TargetEditor is kept when the active editor is of another kind or when there is no page.
	 */
	public void setActiveEditor(IAction action, IEditorPart editor) {
		IWorkbenchPage page = JumpDesktopUIPlugin.getActiveWorkbenchPage();
		if (page == null) {
			return;
		}

		IEditorPart activeEditor = page.getActiveEditor();
		if (activeEditor instanceof TargetEditor) {
			targetEditor = (TargetEditor) activeEditor;
		}
	}

	public void dispose() {
	}

	@Override
	public void init(IAction action) {
		_action = action;
		_action.setEnabled(false);
		InitializationListenerManager.getInstance().addListener(JumpDevicesCacheManager.class, this);
	}

	@Override
	public void runWithEvent(IAction action, Event event) {
		run(action);
	}

	@Override
	public void devicesInitialized() {
		_devicesReady = true;
		// syncExec blocks the calling thread until the enabled state has been applied on the UI
		// thread.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				if (_action != null) {
					_action.setEnabled(_shouldBeEnabled);
				}
			}
			
		});
	}

}
