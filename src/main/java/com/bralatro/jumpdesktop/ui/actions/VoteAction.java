/*
 * Lets the user rate one selected jumplet from an editor. selectionChanged enables the action only
 * for a single valid JumpletNode whose node-level isNew is false, and caches its id, revision,
 * model-level isNew flag and the node. run rejects non-jumplet nodes and jumplets whose model is
 * new with an information dialog. Otherwise it opens VoteActionDialog and, on OK, passes the vote
 * with the cached id and revision to JumpletUtils.doVoteJumplet.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.model.Node;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class VoteAction implements IEditorActionDelegate {

	/**
	 * Set only when the action is enabled and cleared when it is disabled; run reads it without a
	 * null check.
	 */
	private Node voteNode;
    /**
     * The id and revision are overwritten only by a qualifying selection and are not cleared when
     * the action is disabled.
     */
    private String id = "";
    private String revision = "";
    /**
     * This is the model's isNew, distinct from the node's isNew that selectionChanged already
     * required to be false.
     */
    private boolean newJumplet = false;

	public void setActiveEditor(IAction action, IEditorPart editor) {
        // unused
	}

	public void run(IAction action) {
	    Shell shell = AbstractJumpCommonUIPlugin.getActiveWorkbenchShell();
        
        if (voteNode.getType() != Node.JUMPLET) {
            MessageDialog.openInformation(shell,
                    JumpDesktopUIPlugin.getResourceString(this, "vote.title") ,
                    JumpDesktopUIPlugin.getResourceString(this.getClass(), "vote.notjumplet.message"));  
            return;                      
        } else if (newJumplet) {
            MessageDialog.openInformation(shell,
                    JumpDesktopUIPlugin.getResourceString(this, "vote.title") ,
                    JumpDesktopUIPlugin.getResourceString(this.getClass(), "vote.idmissing.message"));  
            return;                      
        }        
        
        VoteActionDialog dlg = new VoteActionDialog(shell,
                JumpDesktopUIPlugin.getResourceString(this, "vote.title") ,
                JumpDesktopUIPlugin.getResourceString(this, "vote.message"));
        
        // Cancelling the dialog submits nothing; on OK the vote lies within the spinner's 0 to 10
        // range.
        if(dlg.open() == IDialogConstants.OK_ID) {
            int returnValue = dlg.getVote();
            
            JumpletUtils.doVoteJumplet(returnValue, id, revision);
        }
	}

	public void selectionChanged(IAction action, ISelection selection) {
        Object selectedNode = null;

        // A non-structured selection fails the cast, and a null selection makes getFirstElement
        // throw. Either way the method returns with the enabled state and cached fields unchanged.
        try {
            selectedNode = IStructuredSelection.class.cast(selection).getFirstElement();
        }
        catch (Exception e) {
            selectedNode = null;
            // Not a structured selection
            return;
        }

        // Multi-element selections, other node types and new nodes fall through to the disable
        // branch.
        if (IStructuredSelection.class.cast(selection).size() == 1
            && selectedNode instanceof JumpletNode
            && !JumpletNode.class.cast(selectedNode).isNew()) {
            
            JumpletNode jumpletNode = JumpletNode.class.cast(selectedNode);
            
            // An invalid node also falls through, so the model is only queried for valid nodes.
            if (jumpletNode.isValid()) {
                newJumplet = jumpletNode.getJumpletModel().isNew();
                
                id = jumpletNode.getId();
                revision = jumpletNode.getRevision();

                voteNode = (Node) selectedNode;
                action.setEnabled(true);
                return;
            }
        }
        action.setEnabled(false);
        voteNode = null;
	}
}
