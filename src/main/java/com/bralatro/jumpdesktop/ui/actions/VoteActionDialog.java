/*
 * Rating dialog that shows the caller's message beside a spinner inside a labelled group, with the
 * OK button relabelled as a submit button. The spinner exists only after createDialogArea has run,
 * and the button text is changed after super.createContents builds the buttons. okPressed copies
 * the spinner's value into vote before the dialog closes, so getVote is read after open returns.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.eclipse.ui.UIUtils;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Dialog that collects a rating from 0 to 10 in a spinner. getVote returns 0 unless OK
 * was pressed.
 */
public class VoteActionDialog extends SelectionDialog {

    /**
     * Created in createDialogArea; okPressed reads it, which requires the dialog contents to
     * exist.
     */
    private Spinner voteSpinner;
    private int vote;
    private String message;
    
    public VoteActionDialog(Shell parentShell, String title, String message) {
        super(parentShell);
        // Adds resizing to the inherited shell style.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        setTitle(title);
        vote = 0;
        this.message = message;
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
             
        Font font = parent.getFont(); 
        composite.setFont(font);

        // create message group 
        Composite messageGroup = UIUtils.createGroup(JumpDesktopUIPlugin.getResourceString(this, "rating.group.label") ,
                                                   composite, 2);

        Label nameLabel = new Label(messageGroup, SWT.NONE);
        nameLabel.setText(message);

        voteSpinner = new Spinner(messageGroup, SWT.BORDER);
        // The arguments are selection 0, minimum 0, maximum 10, no decimal digits, step 1 and page
        // step 10.
        voteSpinner.setValues(0,0,10,0,1,10);
        voteSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        voteSpinner.pack();
        
        // Context help is registered on the dialog area composite with this dialog as its context.
        ContextHelpManager.setContextHelp(composite, this);
        
        return composite;
    }

    protected Control createContents(Composite parent) {
        // The superclass builds the button bar here, so the OK button can only be fetched after
        // this call.
        Control c = super.createContents(parent);
        
        // change the text of the OK button
        getButton(IDialogConstants.OK_ID).setText(JumpDesktopUIPlugin.getResourceString(this, "submit.button.label"));
        updateOkButton();
        return c;
    }

    private void updateOkButton() {
        // OK is always enabled, because any spinner value is an accepted vote.
        getButton(IDialogConstants.OK_ID).setEnabled(true);
    }

    protected void okPressed() {
        int voteSelection = voteSpinner.getSelection();

        // The spinner's 0 to 10 limits keep the selection in range, so it is copied directly; the
        // other branches are clamps.
        if (voteSelection >= 0 && voteSelection<=10)
            vote = voteSelection;
        else if (vote < 0)
            vote = 0;
        else if (voteSelection > 10)
            vote = 10;

        // vote must be set before the superclass sets the OK return code and closes the dialog,
        // since the spinner is gone afterwards.
        super.okPressed();
    }

    public int getVote() {
        return vote;
    }
}
