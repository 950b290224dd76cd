/*
 * Offers a confirmed cleanup of inline JAL for one source jumplet in the target editor.
 * selectionChanged records the node and enables the action. run then asks for confirmation, makes
 * sure the target is saved, and hands the work to a background job.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.solviza.jump.doc.config.xml.JumpTargetConfig;
import com.solviza.jump.doc.config.xml.Jumplet;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.jobs.CleanJumpletInlineJalJob;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

public class CleanInlineJalAction implements IEditorActionDelegate
{
	JumpletNode _jumpletNode;

	TargetEditor _targetEditor;

	public void run(IAction action)
	{
		if(MessageUtils.openConfirm(CleanInlineJalAction.class, "confirmation"))
		{
			JumpTargetConfig targetConfig = _targetEditor.getTarget().getJumpTargetConfig();
			ITargetBuild targetBuild = _targetEditor.getTargetBuild();
			FileEditorInput editorInput = (FileEditorInput)_targetEditor.getEditorInput();
			IContainer folder = editorInput.getFile().getParent();
			// When the save check returns false, nothing is scheduled and the action ends
			// silently.
			boolean saved = JumpUtils.checkSaveTargetEditorRequired(targetBuild,getClass());
			if(!saved)
			{
				return;
			}
			// The job receives the node stored by the last enabling selection and the folder that
			// holds the editor's target file. schedule returns at once, so the cleanup runs in the
			// background after run has finished.
			CleanJumpletInlineJalJob job = new CleanJumpletInlineJalJob(
					this._jumpletNode,
					targetConfig,
					_targetEditor.getTargetBuild(),
					(IFolder)folder);
			job.schedule();
		}
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor)
	{
		_targetEditor = (TargetEditor)targetEditor;
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		IStructuredSelection structuredSelection = (IStructuredSelection)selection;
		// Enabled only when exactly one element is selected and it is a JumpletNode of type
		// SOURCE; every other case falls through to disable. _jumpletNode is updated only on the
		// enabling path.
		if(structuredSelection.size()==1)
		{
			if(structuredSelection.getFirstElement() instanceof JumpletNode)
			{
				JumpletNode jumpletNode = (JumpletNode)structuredSelection.getFirstElement();
				if(jumpletNode.getJumplet().getType().equals(Jumplet.Type.SOURCE))
				{
					_jumpletNode = jumpletNode;
					action.setEnabled(true);
					return;
				}
			}
		}
		action.setEnabled(false);
	}

}
