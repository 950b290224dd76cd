/*
 * A JFace action that builds a target build in a background job, with its label taken from
 * JumpUtils for that target build. run first asks whether the target editor must be saved, reports
 * an error when no target build is set, prepares the console appender for the current display, and
 * then schedules a BuildJumpProjectJob with the current jump type. When the job finishes with an
 * OK result, the process-finished observable runs on the UI thread. The jump type is FULL_JUMP
 * unless a constructor or setJumpType sets it.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jump.common.ui.utils.JumpCommonUIMessageUtils;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.JumpType;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.MessageConsoleAppender;
import com.bralatro.jumpdesktop.ui.jobs.BuildJumpProjectJob;
import com.bralatro.jumpdesktop.ui.observables.JumpObservablesManager;
import com.bralatro.jumpdesktop.ui.observables.JumpProcessFinishedObservable;
import com.bralatro.jumpdesktop.ui.utils.AbstractTargetBuildStackAction;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.views.console.ConsoleLog;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class BuildJumpProjectAction extends Action {

	static ConsoleLog log = new ConsoleLog(BuildJumpProjectAction.class);
	ITargetBuild targetBuild = null;
	private JumpType jumpType = JumpType.FULL_JUMP;

	public BuildJumpProjectAction(JumpType jumpType, 
			ITargetBuild targetBuild) {
		// The label comes from the one-argument constructor with a null list index, and the jump
		// type is overwritten afterwards.
		this(targetBuild);
		this.jumpType = jumpType;
	}
	
	public BuildJumpProjectAction(ITargetBuild targetBuild) {
		super(JumpUtils.getActionLabelForTargetBuild(
				targetBuild, null));
		this.targetBuild = targetBuild;
	}
	
	public BuildJumpProjectAction(JumpType jumpType, 
			ITargetBuild targetBuild, int listActionIndex) {
		// The list index goes into the label computation.
		super(JumpUtils.getActionLabelForTargetBuild(
				targetBuild, listActionIndex));
		this.targetBuild = targetBuild;
		this.jumpType = jumpType;
	}

	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	@Override
	public void run() {
		// The save check runs before the null check, so it also sees a null targetBuild. A false
		// result aborts without a message.
		if(!JumpUtils.checkSaveTargetEditorRequired(targetBuild, this.getClass()))
			return;
		
		try {
			if (targetBuild == null) {
				JumpCommonUIMessageUtils.openError(JumpDesktopUIPlugin.getDefault(), 
						AbstractTargetBuildStackAction.class, "targetBuild.error");
				return;
			}
			MessageConsoleAppender.initDevice(Display.getCurrent());
			// The shell is captured on the UI thread because the done callback runs on the job's
			// thread and needs the shell's display to get back.
			final Shell shell = JumpDesktopUIPlugin.getActiveWorkbenchShell();
			final BuildJumpProjectJob job = new BuildJumpProjectJob(
					targetBuild, getJumpType());
			final JumpProcessFinishedObservable jumpDone = JumpObservablesManager.getInstance().
				getProcessFinishedObservable();
			
			job.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					// Cancelled or failed builds do not notify the observable.
					if(event.getResult().isOK()) {
						shell.getDisplay().asyncExec(new Runnable() {
							public void run() {
								jumpDone.run();
							}
						});
					}
				}
			});
			// Scheduling returns at once, so run does not wait for the build.
			job.schedule();
			
		} catch (Exception ex) {
			// Any exception while setting up the job is only printed.
			ex.printStackTrace();
		}
	}
	
	public JumpType getJumpType() {
		return jumpType;
	}

	/**
	 * The type is read when a job is created, so a change applies only to later runs.
	 */
	public void setJumpType(JumpType jumpType) {
		this.jumpType = jumpType;
	}

}
