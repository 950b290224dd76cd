/*
 * Adds jumplets under the issue node selected in a target editor tree, either by running a wizard
 * that creates a new jumplet project or by letting the user tick existing jumplet projects from
 * the workspace. selectionChanged and setActiveEditor fill two fields, the selected IssueNode and
 * the TargetEditor, and run later reads them. run picks its path from the action id. After the
 * nodes are added, the editor's tree part is reset so that it shows them. If no editor is held at
 * that point, one is first looked up from the active workbench page.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.dnd.NodeTreeDropAdapter;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.model.IssueNode;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.operations.GetJumpletDataOperation;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.wizards.newjumplet.NewJumpletProjectWizard;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class AddJumpletAction implements IEditorActionDelegate, IJumpCommonUIMainConstants {

	/**
	 * Holds the first selected element only when it is an IssueNode and is null otherwise, in
	 * which case run shows the "noIssue" error and stops.
	 */
	IssueNode issueNode = null;
	private TargetEditor targetEditor;

	public void run(IAction action) {
		if (issueNode == null) {
			MessageUtils.openError(AddJumpletAction.class, "noIssue");
			return;
		}
				
		try {
			// An action whose id matches neither branch does nothing.
			if (action.getId().equals("com.bralatro.jumpdesktop.ui.addNewJumpletToTarget")) {
				executeNewJumpletProjectWizard();
			}
			else if (action.getId().equals("com.bralatro.jumpdesktop.ui.addJumpletToTarget")) {
				getWorkspaceJumpletProjects();
			}
		} catch (JumpBaseException e) {
			// A JumpBaseException from either path is only printed and the user gets no message.
			e.printStackTrace();
		}
	}
	
	private void executeNewJumpletProjectWizard() throws JumpBaseException {
		NewJumpletProjectWizard wizard = new NewJumpletProjectWizard();
		WizardDialog dialog = new WizardDialog(
				AbstractJumpCommonUIPlugin.getActiveWorkbenchShell(), wizard);
		dialog.create();
		// Cancelling the wizard returns before anything in the tree changes.
		if (dialog.open() != WizardDialog.OK)
			return;

		final String projectName = wizard.getJavaProjectName();
		IProject project = WorkspaceUtils.findProject(projectName);
		
		JumpletNode node = JumpUtils.createNewJumpletNode(project, issueNode, true);

		// selectionChanged always clears this field, so the editor is normally taken from the
		// active page here.
		if (targetEditor == null)
			setActiveTargetEditor();
		targetEditor.getTreePart().reset(true, node);
	}
	
	/**
	 * When there is no active workbench page, the field keeps its previous value.
	 */
	private void setActiveTargetEditor() {
		if(JumpDesktopUIPlugin.getActiveWorkbenchPage() == null) 
			return;				

		targetEditor = (TargetEditor)JumpDesktopUIPlugin.getActiveWorkbenchPage()
			.getActiveEditor();		
	}
	
	private void getWorkspaceJumpletProjects() throws JumpBaseException {
		Collection<IProject> jumpletProjects = WorkspaceUtils.getJumpletProjects();		
		
		AddJumpletDialog dlg = new AddJumpletDialog(JumpDesktopUIPlugin.
				getActiveWorkbenchShell(), jumpletProjects, 
				JumpDesktopUIPlugin.getResourceString(this, "selectJumpletsFromWorkspace.message"));
		dlg.setTitle(JumpDesktopUIPlugin.getResourceString(this, "selectJumpletsFromWorkspace.title"));
		if (dlg.open() != Window.OK)
			return;
	
		Object[] selectedJumpletProjects = dlg.getResult();
		// Keeps the node of the last project in the loop, so the reset below targets the last one
		// added. It stays null when the dialog result is null.
		JumpletNode jumpletNode = null;
		if(selectedJumpletProjects != null) { 
			for(Object projectObj : selectedJumpletProjects) {
				IProject project = (IProject)projectObj;
				jumpletNode = JumpUtils.createNewJumpletNode(project, issueNode);
				GetJumpletDataOperation gtdo = new GetJumpletDataOperation(
						jumpletNode.getName(), jumpletNode.getId(), jumpletNode.getRevision(), false);
				NodeTreeDropAdapter.addJumplets(
						issueNode, gtdo, null);
			}
		}

		if (targetEditor == null)
			setActiveTargetEditor();

		// The editor is marked dirty before the reset, so the added jumplets count as an unsaved
		// change to the target.
		targetEditor.getTreePart().markDirty();
		targetEditor.getTreePart().reset(false, jumpletNode);
	}

	/**
	 * The id checks set a baseline: "add new" is enabled, and "add existing" is enabled only while
	 * the workspace has jumplet projects. The selection checks below can then disable either one.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (action.getId().equals("com.bralatro.jumpdesktop.ui.addNewJumpletToTarget")) {
			action.setEnabled(true);
		}
		if (action.getId().equals("com.bralatro.jumpdesktop.ui.addJumpletToTarget")) {
			action.setEnabled(!WorkspaceUtils.getJumpletProjects().isEmpty());
		}		

		Object selectedNode = null;
		try {
			// A selection that is not an IStructuredSelection throws here. Both fields are cleared
			// and the enablement from the id checks is left as it is.
			selectedNode = IStructuredSelection.class.
				cast(selection).getFirstElement();
			// Passing null clears targetEditor, so run resolves the editor from the active page.
			setActiveEditor(action, null);
		} catch (Exception e) {
			issueNode = null;
			targetEditor = null;
			return;
		}
	
		if (selectedNode instanceof IssueNode) {
			issueNode = (IssueNode)selectedNode;	
			// An issue whose parent is a Tira collection category keeps issueNode set, but the
			// action is disabled.
			if(issueNode.getParent().isTiraCollectionCategory()) 
				action.setEnabled(false);			
		}
		else {
			issueNode = null;
			action.setEnabled(false);
		}
	}

	public void setActiveEditor(IAction action, IEditorPart editor) {
		if (editor instanceof TargetEditor) {
			targetEditor = (TargetEditor)editor;
		} else
			targetEditor = null;
	}

}
