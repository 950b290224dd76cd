/*
 * Modal dialog that collects a user name, a company and a comment, with the comment box labelled
 * by the dialog type passed in. OK stays disabled until all three fields hold text, rechecked on
 * every edit. When OK is pressed the field texts are copied into fields that the getters return
 * after the dialog closes.
 */
package com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages;

import com.bralatro.eclipse.core.util.StringUtils;
import com.bralatro.eclipse.ui.UIUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

public class NewJumpletCommentDialog extends SelectionDialog {
	
	private Label userLabel;
	private Text userField;
	private Label companyLabel;
	private Text companyField;
	private Text commentField;
	/**
	 * comment, user and company are set only in okPressed, so they stay null when the dialog is
	 * cancelled or closed another way.
	 */
	private String comment;
	private String user;
	private String company;
	private String dialogType;

	public NewJumpletCommentDialog(Shell parentShell, String dialogType) {
		
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// The dialog type is appended to the localized title and reused as the comment group's
		// label.
		setTitle(JumpDesktopUIPlugin.getResourceString(NewJumpletCommentDialog.class,"newJumplet.title")+dialogType);
		
		this.dialogType = dialogType;
	}
	
	public String getComment(){
		return comment;
	}
	
	public String getCompany(){
		return company;
	}
	
	public String getUser(){
		return user;
	}

	@Override
    protected Control createContents(final Composite parent) {

        // The OK button exists only after super.createContents has built the button bar, so the
        // first enable check has to come after it.
        final Control c = super.createContents(parent);
        updateOkButton();
        return c;
    }
	
    @Override
	protected Control createDialogArea(final Composite parent) {

		final Composite composite = (Composite) super.createDialogArea(parent);

		final Font font = parent.getFont();

		composite.setFont(font);
		
		final Composite userGroup = UIUtils.createGroup( JumpDesktopUIPlugin
            .getResourceString( NewJumpletCommentDialog.class, "userInformation.group.label" ), //$NON-NLS-1$
            composite, 2 );

        userLabel = new Label( userGroup, SWT.NONE );
        userLabel.setText( JumpDesktopUIPlugin.getResourceString(
            NewJumpletCommentDialog.class, "user.label" ) ); //$NON-NLS-1$
 
        
        userField = new Text( userGroup, SWT.BORDER );
        userField.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        // Each text change re-checks whether OK may be enabled.
        userField.addListener( SWT.Modify, new Listener() {

            @Override
			public void handleEvent( final Event e ) {

                updateOkButton();
            }
        } );
        
        companyLabel = new Label( userGroup, SWT.NONE );
        companyLabel.setText( JumpDesktopUIPlugin.getResourceString(
        		NewJumpletCommentDialog.class, "company.label" ) ); //$NON-NLS-1$

        companyField = new Text( userGroup, SWT.BORDER );
        companyField.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        companyField.addListener( SWT.Modify, new Listener() {

            @Override
			public void handleEvent( final Event e ) {

                updateOkButton();
            }
        } );
        
        final Composite commentGroup = UIUtils.createGroup( dialogType, composite, 1);
        commentField = new Text( commentGroup, SWT.WRAP | SWT.MULTI | SWT.BORDER |
        		SWT.V_SCROLL );

        final GridData gd = new GridData( GridData.FILL_BOTH );
        gd.heightHint = 64;
        commentField.setLayoutData( gd );
        // The text is set before its Modify listener is added. That keeps the initial setText from
        // calling updateOkButton, because the dialog area is built before the button bar and
        // getButton would still return null.
        commentField.setText(StringUtils.empty(comment));
        commentField.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				updateOkButton();
			} 
		});

        return composite;
	 }
    
    @Override
    protected void okPressed(){
    	// The texts are copied before super.okPressed closes the dialog, because the widgets are
    	// disposed afterwards and can no longer be read.
    	comment =  commentField.getText();
        user=userField.getText();
        company = companyField.getText();
            
    	super.okPressed();
    }
    
    private void updateOkButton() {
      
        // Each field only needs a length above zero, so text made only of spaces, such as " ", is
        // enough to enable OK.
        getButton(IDialogConstants.OK_ID).setEnabled(commentField.getText().length()>0 && 
        		userField.getText().length()>0 && companyField.getText().length()>0);
    }
    
}
