/*
 * Editor action that rebuilds the open target's configuration from the device cache and reports
 * any problems found. setActiveEditor records the TargetEditor. run takes the target folder and
 * build from that editor's file and passes them, with the editor's target config, to
 * DefaultPluginIssueDocumentFactory. When the config changed, run refreshes the editor's tree and
 * execution view, then shows any collected error lines from a UI job. An editor must be recorded
 * before run is called.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.utils.DefaultPluginIssueDocumentFactory;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;

public class GetPluginIssuesAndJumplets implements IEditorActionDelegate {

	private TargetEditor targetEditor;
	
	public GetPluginIssuesAndJumplets() {
	}

	public void setActiveEditor(IAction action, IEditorPart editor) {
		// A null editor falls back to the active page's editor when that is a TargetEditor;
		// otherwise the given editor is stored as is, so a null argument here clears the field.
		if (editor == null && JumpDesktopUIPlugin.getActiveWorkbenchPage() != null
				&& JumpDesktopUIPlugin.getActiveWorkbenchPage().getActiveEditor() instanceof TargetEditor) {
			this.targetEditor = (TargetEditor)JumpDesktopUIPlugin.getActiveWorkbenchPage().getActiveEditor();
		}
		else {
			this.targetEditor = (TargetEditor)editor;
		}
	}

	public void run(IAction action) {
		
		FileEditorInput fileEditorInput = (FileEditorInput)this.targetEditor.getEditorInput();
		// The edited file's parent folder is taken as the target folder, which also identifies the
		// project and the target build looked up below.
		IFolder targetFolder = (IFolder) fileEditorInput.getFile().getParent();
		IJumpProject jumpProject = null;
		try {
			jumpProject = JumpDesktopUIPlugin.getJumpProject(targetFolder.getProject());
		} catch (JddUiException e) {
			e.printStackTrace();
		}
		ITargetBuild targetBuild = WorkspaceUtils.findTargetBuild(jumpProject, targetFolder);
		
		// The factory fills this list with error lines, and its boolean result decides whether the
		// editor views are refreshed.
		final List<String> errorLog = new ArrayList<String>();
		boolean modified = DefaultPluginIssueDocumentFactory.setupTargetConfigFile(targetBuild, targetEditor.getTarget().getJumpTargetConfig(),
				JumpDevicesUIPlugin.getCacheManager().getMainOperations(), errorLog);

		if (modified) {
			this.targetEditor.getTreePart().reset(true);
			this.targetEditor.getDetailsPart().refreshExecutionView();
		}
		if (errorLog.size() != 0) {
			// Show the collected errors from a UI job.
			UIJob uij = new UIJob("") {

				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					StringBuilder info = new StringBuilder();
					int ii = 0;
					for (String error : errorLog) {
						info.append(error).append("\n");
						// ii is incremented after each append, so with 15 errors the loop stops
						// after the eleventh; at most 11 lines reach the dialog.
						if (++ii > 10) {
							break;
						}
					}
					MessageUtils.openError(DefaultPluginIssueDocumentFactory.class,
							"jumpletDownload",
							info.toString());
					
					return Status.OK_STATUS;
				}
				
			};
			// The job runs after a 10 ms delay, on the UI thread.
			uij.schedule(10);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Nothing to do
	}

}
