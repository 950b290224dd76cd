/*
 * Renames the category selected in a TargetEditor's tree, reusing the add-category dialog and its
 * validation. selectionChanged records the selected CategoryNode from the editor's tree viewer.
 * getUserInput then asks for a new name, prefilled with the old one, and on OK updates the target
 * configuration, the node and the editor views.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.solviza.jump.doc.config.xml.Category;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.CategoryNode;
import com.bralatro.jumpdesktop.ui.model.Node;

import java.io.FileNotFoundException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class RenameCategoryAction extends AddCategoryAction {

	/**
	 * The node to be rename (the node associated to the menu item call this
	 * action)
	 */
	private Node categoryNode;
	private String oldNodeName;

	protected void getUserInput() throws FileNotFoundException, CoreException,
	JumpBaseException {
		// Both fields are null after a failed selectionChanged, and then no dialog is shown.
		if (targetEditor == null || categoryNode == null)
			return;

		// get the old name
		oldNodeName =
			Category.class.cast(categoryNode.getXmlObject())
				.getName();

		String title = JumpDesktopUIPlugin.getResourceString(this,
		"dialog.title");
		String msg =
			JumpDesktopUIPlugin.getResourceString(this, "dialog.message")
			+ " " + oldNodeName;

		if (categoryNode != null) {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
			.getShell();
			AddCategoryDialog dialog = new AddCategoryDialog(shell, title, msg,
					oldNodeName, this);
			dialog.create();
			dialog.open();

			// change the name only if the user clicked ok
			if (dialog.getReturnCode() == Window.OK) {
				String newNodeName = dialog.getValue();

				// iterates the categories and find the correct one
				for (Category category : targetEditor.getTarget()
						.getJumpTargetConfig().getCategoryList()) {
					if (category.getName().equals(oldNodeName))
						category.setName(newNodeName);
				}

				categoryNode.setName(newNodeName);
				targetEditor.getTreePart().reset(true, categoryNode);
				targetEditor.getDetailsPart().refreshExecutionView();
			}
		}
	}

	@Override
	public String isValid(String newText) {
		// oldNodeName is set before the dialog opens, so keeping the unchanged name is accepted
		// here without the superclass checks.
		if (oldNodeName.equals(newText))
			return null;
		return super.isValid(newText);
	}

	public void selectionChanged(IAction action, ISelection newselection) {
		Object selectedNode = null;

		try {
			setActiveEditor(action, null);
			// The selection is read from the editor's tree viewer rather than from the passed
			// selection. Any failure, such as a missing TargetEditor, clears both fields.
			ISelection selection = targetEditor.getTreePart().getTreeViewer()
			.getSelection();
			selectedNode = IStructuredSelection.class.cast(selection)
			.getFirstElement();
		} catch (Exception e) {
			categoryNode = null;
			targetEditor = null;
			return;
		}

		// A selection that is not a CategoryNode leaves categoryNode and the action's enabled
		// state as they were.
		if (selectedNode instanceof CategoryNode) {
			categoryNode = (Node) CategoryNode.class.cast(selectedNode);

			// disable action for the "Tira Collection"
			action.setEnabled(!categoryNode.isTiraCollectionCategory());
		}
	}

}
