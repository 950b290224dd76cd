/*
 * Editor action that imports the jumplet project behind the selected JumpletNode into the
 * workspace. selectionChanged keeps the first selected element when it is a JumpletNode and clears
 * it otherwise, and run passes that node to JumpletUtils. The class also answers overwrite queries
 * by approving every path. It has a recursive collector that walks an import structure, skipping
 * entries named .svn or .project.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.CopyProjectOperation;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.wizards.datatransfer.IImportStructureProvider;

public class ImportJumpletAction implements IEditorActionDelegate, IOverwriteQuery {
	Logger log = Logger.getLogger(this.getClass());
	JumpletNode jumpletNode = null;
	CopyProjectOperation cpo = new CopyProjectOperation(Display.getCurrent().getActiveShell());
	private TargetEditor targetEditor;

	public ImportJumpletAction() {
	}

	/**
	 * Relies on selectionChanged having stored a node beforehand.
	 */
	public void run(IAction action) {
		jumpletNode.getId();
        JumpletUtils.importJumpletProjectIntoWorkspace(jumpletNode);
	}

	private static final Collection IGNORE_LIST = Arrays.asList(new String[] { ".svn", ".project" });

	/**
	 * Depth-first: each kept child is added before its own subtree, so a folder precedes its
	 * contents, and an ignored folder is skipped together with everything under it. Always returns
	 * true.
	 */
	private static boolean getFilesForProject(Collection<Object> files, IImportStructureProvider provider, Object entry) {
		List children = provider.getChildren(entry);
		for (Object child : children) {
			if (!ignore(child)) {
				files.add(child);

				if (provider.isFolder(child))
					getFilesForProject(files, provider, child);
			}
		}

		return true;
	}

	/**
	 * Only java.io.File entries are matched by name; any other entry type fails the cast and is
	 * kept.
	 */
	private static boolean ignore(Object child) {
		try {
			String fileName = File.class.cast(child).getName();
			return IGNORE_LIST.contains(fileName);
		} catch (ClassCastException e) {
			return false;
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object possibleJumpletNode = IStructuredSelection.class.cast(selection).getFirstElement();
			if (possibleJumpletNode instanceof JumpletNode) {
				this.jumpletNode = JumpletNode.class.cast(possibleJumpletNode);
			} else {
				this.jumpletNode = null;
			}
		} else {
			this.jumpletNode = null;
		}
	}

	/**
	 * Approves overwriting for every path without asking the user.
	 */
	public String queryOverwrite(String pathString) {
		return "YES";
	}

	/**
	 * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart editor) {
		targetEditor = (TargetEditor) editor;
	}

}
