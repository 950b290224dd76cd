/*
 * Editor action that adds a category to the target configuration shown in the active TargetEditor.
 * selectionChanged binds the active editor and works out the tree node under which the new
 * category will sit. run opens an AddCategoryDialog that uses this object as its validator. On OK,
 * it appends a category with the name the user entered and the current date as its description,
 * then resets the editor tree to the new node. Exceptions from this flow are printed rather than
 * shown.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.solviza.jump.doc.config.xml.Category;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.model.CategoryNode;
import com.bralatro.jumpdesktop.ui.model.IssueNode;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.model.Node;
import com.bralatro.jumpdesktop.ui.utils.ValidationUtils;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class AddCategoryAction implements IEditorActionDelegate, IJumpCommonUIMainConstants, IInputValidator {
	protected TargetEditor targetEditor;
	/**
	 * Parent node for the CategoryNode created on OK; it is set in selectionChanged.
	 */
	private Node root;

	public void run(IAction action) {
		try {
			getUserInput();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (JumpBaseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog calls this as the user types, and a null return marks the input valid. The checks
	 * run in order: a duplicate name is reported before an empty one, and names that begin with
	 * "Tira Collection" are refused last.
	 */
	public String isValid(String input) {
		if (targetEditor == null)
			return JumpDesktopUIPlugin.getResourceString(AddCategoryAction.class, "targetEditorUnavailable.error");

		// Names are compared exactly with String.equals, so two names that differ only in case can
		// both exist.
		if (categoryExists(targetEditor, input))
			return JumpDesktopUIPlugin.getResourceString(AddCategoryAction.class, "targetHasCategory.error");
		else if (ValidationUtils.isEmpty(input))
			return JumpDesktopUIPlugin.getResourceString(AddCategoryAction.class, "category.EmptyStringError");
		else if (input.startsWith("Tira Collection"))
			return JumpDesktopUIPlugin.getResourceString(AddCategoryAction.class, "category.collection");
		else
			return null;
	}

	protected boolean categoryExists(TargetEditor targetEditor, String input) {
		for (Category category : targetEditor.getTarget().getJumpTargetConfig().getCategoryList())
			if (category.getName().equals(input)) {
				return true;
			}

		return false;
	}

	protected void getUserInput() throws FileNotFoundException, CoreException, JumpBaseException {
		if (targetEditor == null) {
			// setActiveEditor ignores its arguments and reads the editor from the active workbench
			// page, so passing nulls is fine.
			setActiveEditor(null, null);
		}

		String title = JumpDesktopUIPlugin.getResourceString(this, "dialog.title");
		String msg = JumpDesktopUIPlugin.getResourceString(this, "dialog.message");

		String initialValue = "";
		String value = initialValue;

		// The pattern gives the day name, month, day, year and 24-hour time in the default locale;
		// the formatted text becomes the category description.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss");

		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		AddCategoryDialog dialog = new AddCategoryDialog(shell, title, msg, initialValue, this);

		dialog.create();
		// open blocks until the dialog closes, so the return code checked next is final.
		dialog.open();

		if (dialog.getReturnCode() == Window.OK) {
			value = dialog.getValue();
			String curDate = dateFormat.format(new Date());
			// addNewCategory appends an empty category to the configuration before its name and
			// description are set.
			Category category = targetEditor.getTarget().getJumpTargetConfig().addNewCategory();
			category.setName(value);
			category.setDescription(curDate);

			// The new node hangs under root, which selectionChanged derived from the current tree
			// selection.
			targetEditor.getTreePart().reset(true, new CategoryNode(root, category));
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		Object selectedNode = null;
		try {
			// The editor is rebound on every selection change. Any failure on the way to the tree
			// viewer, such as no TargetEditor being active, clears both fields.
			setActiveEditor(null, null); 
			ISelection treeSelection = targetEditor.getTreePart().getTreeViewer().getSelection();

			selectedNode = IStructuredSelection.class.cast(treeSelection).getFirstElement();
		} catch (Exception e) {
			root = null;
			targetEditor = null;
			return;
		}

		if (selectedNode instanceof CategoryNode) {
			// Each branch climbs to the node above the categories: a jumplet sits two levels below
			// its category and an issue one level below. Any other selection falls back to the
			// viewer's input.
			root = CategoryNode.class.cast(selectedNode).getParent();
		} else if (selectedNode instanceof JumpletNode) {
			root = JumpletNode.class.cast(selectedNode).getParent().getParent().getParent();
		} else if (selectedNode instanceof IssueNode) {
			root = IssueNode.class.cast(selectedNode).getParent().getParent();
		} else
			root = (Node) targetEditor.getTreePart().getTreeViewer().getInput();
	}

	public void setActiveEditor(IAction action, IEditorPart editor) {
		// Only a TargetEditor is accepted; with no active page, or another editor type,
		// targetEditor keeps its previous value.
		IWorkbenchPage page = JumpDesktopUIPlugin.getActiveWorkbenchPage();
		if (page == null)
			return;
		IEditorPart e = page.getActiveEditor();
		if (e instanceof TargetEditor)
			targetEditor = (TargetEditor) e;
	}
}
