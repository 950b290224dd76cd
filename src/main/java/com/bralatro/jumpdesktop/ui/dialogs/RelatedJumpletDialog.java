/*
 * Shows the given issue nodes as a checkbox tree, lets the user check issues and their jumplet
 * children, and on OK copies the checked state onto the nodes as selected flags. The constructor
 * sets up the providers, texts, input, pre-checked items and a validator. The tree is fully
 * expanded when it is created, and okPressed reads the dialog result only after the superclass has
 * computed it.
 */
package com.bralatro.jumpdesktop.ui.dialogs;

import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.repo.IssueNode;
import com.bralatro.jumpdesktop.ui.model.repo.JumpletNode;
import com.bralatro.jumpdesktop.ui.model.repo.RelatedJumpletLabelProvider;
import com.bralatro.jumpdesktop.ui.model.repo.RelatedJumpletTreeContentProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Dialog window that allows to choose list of Jumplet nodes that are related to an issue.
 */
public class RelatedJumpletDialog extends CheckedTreeSelectionDialog {

	/**
	 * Creates <code>RelatedJumpletDialog</code> instance. 
	 * 
	 * @param parent a parent shell
	 * @param initialNodes initial set of nodes
	 */	
	public RelatedJumpletDialog(Shell parent, IssueNode[] initialNodes) {
		super(parent, new RelatedJumpletLabelProvider(), new RelatedJumpletTreeContentProvider());
        setTitle(JumpDesktopUIPlugin.getResourceString(RelatedJumpletDialog.class, "title"));
        setMessage(JumpDesktopUIPlugin.getResourceString(RelatedJumpletDialog.class, "message"));						
        setInput(initialNodes);
        // In container mode, checking an issue also checks its child jumplet nodes, so the result
        // can hold both kinds of node.
        setContainerMode(true);
    	setInitialSelections(initialNodes);
        // An ERROR status keeps the OK button disabled, so the dialog can only be confirmed with
        // at least one checked item.
        setValidator(new ISelectionStatusValidator() {

            @Override
            public IStatus validate(Object[] selection) {
                if(selection.length > 0)
                    return new Status(IStatus.OK, "org.eclipse.ui", IStatus.OK, "", null); //$NON-NLS-1$
                else
                    return new Status(IStatus.ERROR, "org.eclipse.ui", IStatus.OK, "", null); //$NON-NLS-1$
            }
        });		
		
        ContextHelpManager.setContextHelp(parent, this);
	}	

    /**
     * Overrides method from <code>CheckedTreeSelectionDialog</code> to expand tree by defaults.
     */
    @Override
    protected CheckboxTreeViewer createTreeViewer(Composite parent) {
        CheckboxTreeViewer view = super.createTreeViewer(parent);
        // Runs after the superclass has created the viewer and set its input, so every issue is
        // shown with its jumplets open.
        view.expandAll();    
        return view;
    }	
    
    /**
     * Overrides method from <code>CheckedTreeSelectionDialog</code> to properly set <code>select</code>
     * property on <code>JumpletNode</code> objects
     */
    @Override
    protected void okPressed() {
    	// The superclass fills the result from the checked elements, so the loop below must come
    	// after this call.
    	super.okPressed();
    	// Flags are only ever set to true here; a node the user left unchecked keeps whatever
    	// selected flag it already had.
    	for(Object obj : getResult()) {
    		if(obj instanceof JumpletNode) {
	    		JumpletNode wrapper = (JumpletNode) obj;
	    		wrapper.setSelected(true);
	    		// A checked jumplet also marks its owning issue, so the issue counts as selected
	    		// even when only some of its jumplets are checked.
	    		wrapper.getParent().setSelected(true);
    		} else if(obj instanceof IssueNode) {
    			IssueNode wrapper = (IssueNode) obj;
    			wrapper.setSelected(true);
    		}
    	}
    }	
}
