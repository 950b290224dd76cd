/*
 * Runs the active target build the way the parent action does, but as a debug jump, and then opens
 * the Eclipse Debug perspective in the active window.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jumpdesktop.platform.internal.base.JumpType;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;

public class DebugJumpActiveTargetBuildAction extends JumpActiveTargetBuildAction
{
	public DebugJumpActiveTargetBuildAction()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see com.bralatro.jumpdesktop.ui.actions.JumpActiveTargetBuildAction#getJumpType()
	 */
	protected JumpType getJumpType()
	{
		return JumpType.DEBUG_JUMP;
	}

	/* (non-Javadoc)
	 * @see com.bralatro.jumpdesktop.ui.actions.JumpActiveTargetBuildAction#run(org.eclipse.jface.action.IAction)
	 */
	public void run( IAction action )
	{
		// The perspective switch happens only after super.run has returned.
		super.run( action );

		IWorkbenchWindow activeWorkbenchWindow = JumpDesktopUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
		switchToPerspective(activeWorkbenchWindow, "org.eclipse.debug.ui.DebugPerspective");
	}
	
	protected void switchToPerspective(IWorkbenchWindow window, String id)
	{
		try
		{
			// If the perspective cannot be shown, the failure is only printed; the jump started by
			// super.run is not undone.
			window.getWorkbench().showPerspective(id, window);
		}
		catch(WorkbenchException e)
		{
			e.printStackTrace();
		}
	}
}
