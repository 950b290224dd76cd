/*
 * Edits the issue behind the selected explorer node, reusing the issue wizard from IssueAction in
 * edit mode. selectionChanged records the IssueNode, taking a jumplet's parent when a jumplet is
 * selected. setUpWizard then passes that issue's ID to the wizard, and setIssueDescription writes
 * the wizard's result back into the same node.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.solviza.coreserv.repository.model.Issue;
import com.solviza.jump.doc.config.xml.Issue.Description;
import com.bralatro.jumpdesktop.ui.model.IssueNode;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.wizards.newissue.NewIssueWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class EditIssueAction extends IssueAction {
	
	IssueNode issueNode=null;
	
	public EditIssueAction() {
		super(true);
	}
	
	@Override
	protected void setUpWizard(NewIssueWizard wizard) {
		wizard.setIssueID(issueNode.getIssue().getId());		
	}

	/**
	 * Copies the edited text and synopsis into the node's existing description object and relabels
	 * the node with the synopsis, returning the same node rather than a new one.
	 */
	@Override
	protected IssueNode setIssueDescription(Issue issue) {
		Description newDesc = issueNode.
			getIssue().getDescription();
		newDesc.setStringValue(issue.getDescription());
		newDesc.setSynopsis(issue.getSynopsis());
		issueNode.setName(issue.getSynopsis());
		return issueNode;
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		action.setEnabled(false);
		_shouldBeEnabled = false;
		
		Object selectedNode = null;
		// A selection that is not structured fails the cast here and clears the node and the
		// editor, leaving the action disabled.
		try { 
			selectedNode = IStructuredSelection.class.cast(selection).getFirstElement();
			setActiveEditor(action, null); 
		} catch (Exception e) { 
			issueNode = null;
			targetEditor = null;
			return; 
		} 
		if (selectedNode instanceof JumpletNode) {
			issueNode = (IssueNode) JumpletNode.class.cast(selectedNode).getParent();
			// Enablement follows device readiness, while _shouldBeEnabled records that the
			// selection itself qualifies.
			action.setEnabled(_devicesReady);
			_shouldBeEnabled = true;
		}
		else if (selectedNode instanceof IssueNode) {
			issueNode = IssueNode.class.cast(selectedNode);
			action.setEnabled(_devicesReady);
			_shouldBeEnabled = true;
		} 
		else issueNode = null;
	}
}
