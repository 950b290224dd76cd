/*
 * UI-thread job that fetches one jumplet's data by id and revision through
 * GetJumpletDataOperation, then refreshes the given target editor's tree. Any exception is turned
 * into an error status that carries the id and the exception's class name, so it never propagates.
 */
package com.bralatro.jumpdesktop.ui.operations;

import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

public class GetJumpletDataByIdJob extends UIJob {

	private String id;
	private TargetEditor targetEditor;
	private String revision;

	public GetJumpletDataByIdJob(String id, String revision, TargetEditor targetEditor) {
		super(JumpDesktopUIPlugin.getResourceString(GetJumpletDataByIdJob.class, "title") + id);
		this.id = id;
		this.targetEditor = targetEditor;
		this.revision = revision;
	}

	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {
		try {
			// The total amount of work is unknown, so progress is shown as indeterminate.
			monitor.beginTask(JumpDesktopUIPlugin.getResourceString(GetJumpletDataByIdJob.class, "task.name") + id + " rev " + revision, IProgressMonitor.UNKNOWN);

			GetJumpletDataOperation.getJumpletData(id, revision);
			// The refresh runs only after a successful fetch; a failure skips it.
			targetEditor.getTreePart().refreshTree();

		} catch (Exception e) {
			return new Status(
					IStatus.ERROR, 
					JumpDesktopUIPlugin.getDefault().getId(),
					IStatus.ERROR, 
					JumpDesktopUIPlugin.getResourceString(this, "error.message") + " - " + id + " : " +e.getClass().getName(), 
					e);
		}
		return Status.OK_STATUS;
	}

}
