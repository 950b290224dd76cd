/*
 * Adds an issue to a category of the active target through IssueAction's NewIssueWizard flow.
 * selectionChanged maps the selected tree node to its category and enables the action only for a
 * category that is not a Tira Collection, and only while _devicesReady holds. The wizard is seeded
 * with the target build's device and its reference device. setIssueDescription copies the
 * resulting repository issue into a new configuration issue under that category, and
 * expandCategory opens the matching tree item.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.solviza.coreserv.repository.model.Issue;
import com.solviza.jump.doc.config.xml.Category;
import com.solviza.jump.doc.config.xml.Issue.Description;
import com.solviza.jump.doc.config.xml.Jumplet;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.ui.model.CategoryNode;
import com.bralatro.jumpdesktop.ui.model.IssueNode;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.wizards.newissue.NewIssueWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.TreeItem;

public class AddIssueAction extends IssueAction {
	CategoryNode categoryNode = null;

	public AddIssueAction() {
		super(false);
	}

	@Override
	protected void setUpWizard(NewIssueWizard wizard) {
		// Walks from the target build to its target device and, through the reference version and
		// build, to the reference device; the two form the wizard's default pair.
		Device target = targetEditor.getTargetBuild().getTargetDevice().getDevice();
		Device reference = targetEditor.getTargetBuild().getReferenceVersion().getReferenceBuild().getReferenceDevice().getDevice();

		wizard.addDefaultDevicePair(target, reference);
	}
	
	@Override
	protected IssueNode setIssueDescription(Issue issue) {
		com.solviza.jump.doc.config.xml.Issue nodeIssue = categoryNode.getCategory().addNewIssue();
		Description description = nodeIssue.addNewDescription();
		// When no description is returned, the description and synopsis are skipped, but the issue
		// is still added with its id.
		if (description != null) {
			description.setStringValue(issue.getDescription());
			description.setSynopsis(issue.getSynopsis());
		}
		String id = issue.getRepositoryId();
		// An issue without a repository id is stored with the id "-1".
		nodeIssue.setId(id == null ? "-1" : id);
		nodeIssue.setJumpletArray(new Jumplet[0]);
		
		return new IssueNode(categoryNode, nodeIssue);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		action.setEnabled(false);
		// Both flags are reset first, so a failure or a selection that is not a category leaves
		// the action disabled.
		_shouldBeEnabled = false;
		Object selectedNode = null;
		try {
			selectedNode = IStructuredSelection.class.cast(selection).getFirstElement();
			setActiveEditor(action, null);
		} catch (Exception e) {
			categoryNode = null;
			targetEditor = null;
			return;
		}
		
		categoryNode = null;
		if (selectedNode instanceof CategoryNode) {
			categoryNode = (CategoryNode) selectedNode;
		} else if (selectedNode instanceof JumpletNode) {
			// A jumplet sits two levels below its category and an issue one level below; the casts
			// require those ancestors to be CategoryNodes.
			categoryNode = (CategoryNode) JumpletNode.class.cast(selectedNode).getParent().getParent();
		} else if (selectedNode instanceof IssueNode) {
			categoryNode = (CategoryNode) IssueNode.class.cast(selectedNode).getParent();
		}
		
		if (categoryNode != null)
			disableIfIsTiraCollectionCategory(categoryNode, action);
	}

	/**
	 * Disable The CategoryAction if it is a TiraCollection category.
	 * @param categoryNode
	 * @param action
	 * @return true if the action may be enabled for this category.
	 */
	private boolean disableIfIsTiraCollectionCategory(CategoryNode categoryNode, IAction action) {
		if (!categoryNode.isTiraCollectionCategory()) {
			// Enablement also needs ready devices, while _shouldBeEnabled records only that the
			// category is eligible.
			action.setEnabled(_devicesReady);
			_shouldBeEnabled = true;
		} else {
			action.setEnabled(false);
			_shouldBeEnabled = false;
		}
		return _shouldBeEnabled;
	}

	@Override
	protected void expandCategory() {
		for (TreeItem categoryTreeItem : targetEditor.getTreePart().getTreeItems()) {
			// Each returned tree item is cast to CategoryNode, and matching is by category name,
			// so every item with the selected category's name is expanded.
			CategoryNode data = CategoryNode.class.cast(categoryTreeItem.getData());
			Category category = data.getCategory();
			if (category.getName().equals(categoryNode.getCategory().getName())) {
				categoryTreeItem.setExpanded(true);
			}
		}
		// The tree is refreshed after expansion so the changes are shown.
		targetEditor.getTreePart().refreshTree();
	}
}
