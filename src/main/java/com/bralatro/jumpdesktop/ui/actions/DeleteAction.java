/*
 * Deletes the selected target configuration node in the target editor by running the tree part's
 * DeleteJumpTargetConfigNode command with a fresh progress monitor.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class DeleteAction implements IEditorActionDelegate
{
	TargetEditor targetEditor;
	
	/**
	 * Simple Constructor
	 */
	public DeleteAction()
	{
	}

	public void run(IAction action)
	{
		// Passing null makes setActiveEditor look up the page's active editor, so run acts on
		// whichever editor is active when it is clicked.
		setActiveEditor(action, null);
		try
		{
			targetEditor.getTreePart().new DeleteJumpTargetConfigNode().execute(new NullProgressMonitor(),null);
		}
		catch(ExecutionException e)
		{
			e.printStackTrace();
		}
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor)
	{
		try
		{
			// A null editor falls back to the active page's editor. If that part is not a
			// TargetEditor, the ClassCastException is swallowed and targetEditor keeps its earlier
			// value.
			if((targetEditor == null) && (JumpDesktopUIPlugin.getActiveWorkbenchPage() != null))
			{
				this.targetEditor = (TargetEditor)JumpDesktopUIPlugin.getActiveWorkbenchPage().getActiveEditor();
			}
			else
			{
				this.targetEditor = (TargetEditor)targetEditor;
			}
		}
		catch(ClassCastException e)
		{
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		// A selection change only refreshes the editor reference; the action's enabled state is
		// never changed here.
		setActiveEditor(action, null);
	}
}
