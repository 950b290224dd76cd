/*
 * Shows a modal commit dialog that collects a commit message, a branch-or-regular choice and a
 * public/private choice, then exposes them through getters once OK is pressed.
 * super.createContents calls createDialogArea to build the fields; the button bar is created after
 * that, so the OK button can be relabelled and checked only then. Every edit to the message
 * re-runs updateOkButton, which disables OK while the trimmed text contains '*'. okPressed
 * URL-encodes the message as UTF-8, caps it at 255 characters, turns the branch box into a type
 * byte and inverts the public box into isPrivate. Before OK, getComment returns the latest trimmed
 * raw text, getType returns 0 and isPrivate returns the constructor value.
 */
package com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages;

import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.eclipse.ui.UIUtils;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.user.core.security.JumpUserPermissionsManager.JumpUserPermission;
import com.bralatro.jump.user.ui.JumpUserUIPermissionsManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class JumpletCommitDialog extends TitleAreaDialog {
    private Text messageField;
    private Button branchCheckbox;
    private Button privateJumplet;
    
    /**
     * Holds the trimmed raw text while the user types, and the URL-encoded, length-capped form
     * after okPressed.
     */
    private String comment;
    private byte type;
    private boolean isPrivate;
    /**
     * When false the branch checkbox is hidden and left unselected, so okPressed always yields
     * type 2.
     */
    private boolean allowBranch;
    /**
     * When true the public checkbox is hidden, but okPressed still reads its preset state into
     * isPrivate.
     */
    private boolean _mixedPublicPrivate;


    /**
     * isPrivate seeds the public checkbox inverted; RESIZE is added to the inherited shell style
     * so the message box can grow with the window.
     */
    public JumpletCommitDialog(Shell parentShell, boolean mixedPublicPrivate, boolean isPrivate, boolean allowBranch) {
        super(parentShell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.comment = "";
        this.isPrivate = isPrivate;
        this._mixedPublicPrivate = mixedPublicPrivate;
        this.allowBranch = allowBranch;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite mainDialogComposite = (Composite) super.createDialogArea(parent);
        Font font = parent.getFont();
        mainDialogComposite.setFont(font);

        Composite composite = new Composite(mainDialogComposite, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.marginWidth = 10;
        gl.verticalSpacing = 10;
        composite.setLayout(gl);

        Composite messageGroup = UIUtils.createGroup(JumpDesktopUIPlugin.getResourceString(JumpletCommitDialog.class, "message"), composite, 1);
        messageField = new Text(messageGroup, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        // The raw input is capped at 255 characters, but URL encoding can lengthen it, so
        // okPressed still has to shorten the encoded result.
        messageField.setTextLimit(255);

        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = 64;
        gd.widthHint = 500;
        messageField.setLayoutData(gd);

        messageField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateOkButton();
            }
        });

        branchCheckbox = new Button(composite, SWT.CHECK);
        branchCheckbox.setText(JumpDesktopUIPlugin.getResourceString(JumpletCommitDialog.class, "branch"));
        branchCheckbox.setSelection(false);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        branchCheckbox.setLayoutData(gd);
        // moveBelow(null) moves the hidden box to the end of the composite's child order, so in
        // the grid it sits after the visible controls.
        if (!allowBranch) {
            branchCheckbox.setSelection(false);
            branchCheckbox.setVisible(false);
            branchCheckbox.moveBelow(null);
        }

        privateJumplet = new Button(composite, SWT.CHECK);
        privateJumplet.setText(JumpDesktopUIPlugin.getResourceString(JumpletCommitDialog.class, "public") + 
                    " (visible outside of " + 
                    ServicePreferencePlugin.getServicePreference().getOrganization() + ")");
        // The box means "public", so a private jumplet starts unchecked and a public one starts
        // checked.
        privateJumplet.setSelection(!isPrivate);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        privateJumplet.setLayoutData(gd);
        if (_mixedPublicPrivate) {
            privateJumplet.setVisible(false);
            privateJumplet.moveBelow(null);        	
        }
        
        // Without the commit-public permission the box is greyed out but keeps its initial state,
        // and okPressed still reads that state.
        boolean canCommitPublicJumplets = JumpUserUIPermissionsManager.userHasPermission(JumpUserPermission.USER_PERMISSION_PERFORM_COMMIT_PUBLIC_JUMPLETS);
        this.privateJumplet.setEnabled(canCommitPublicJumplets);
        
        ContextHelpManager.setContextHelp(composite, this);

        setMessage(JumpDesktopUIPlugin.getResourceString(JumpletCommitDialog.class, "jumpletCommit.message"));

        return composite;
    }

    @Override
    protected Control createContents(Composite parent) {
        Control c = super.createContents(parent);
        // getButton(Window.OK) returns null until super.createContents has built the button bar,
        // so the relabel and the first validation must come after it.
        getButton(Window.OK).setText(JumpDesktopUIPlugin.getResourceString(JumpletCommitDialog.class, "commit"));
        
        updateOkButton();
        
        return c;
    }

    /**
     * Also refreshes comment with the trimmed text; for example "fix * bug" disables OK and shows
     * the error, while "fix bug" enables OK and clears it.
     */
    private void updateOkButton() {
        this.comment = messageField.getText().trim();
        
        boolean expressionValid = expressionValid(this.comment);
        Button okButton = getButton(Window.OK);

        okButton.setEnabled(expressionValid);
        if (expressionValid) {
            setErrorMessage(null);
        }
        else {
            setErrorMessage("Expression contains '*' character.");
        }
    }

    @Override
    protected void okPressed() {
        try {
            // Shortens the plain text one code point at a time and re-encodes it after each cut,
            // so no %XX escape is split. offsetByCodePoints keeps a surrogate pair together. For
            // example, 100 characters that each encode to three UTF-8 bytes give 900 encoded
            // characters (9 per character); the loop stops at 28 characters, which encode to 252.
            String text = this.messageField.getText().trim();
            this.comment = URLEncoder.encode(text, "UTF-8");
            while (this.comment.length() > 255) {
                text = text.substring(0, text.offsetByCodePoints(text.length(), -1));
                this.comment = URLEncoder.encode(text, "UTF-8");
            }
        }
        catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this fallback keeps the
            // unencoded text, and the cap below then applies to it.
            this.comment = this.messageField.getText().trim();
        }
        
        if (this.comment.length() > 255) {
            this.comment = this.comment.substring(0, 255);
        }
        
        // 3 = branch, 2 = regular commit
        if (this.branchCheckbox.getSelection()) {
            this.type = 3;
        }
        else {
            this.type = 2;
        }
        
        // Unchecked "public" means private; if the box was hidden or disabled, this returns its
        // initial state.
        this.isPrivate = !this.privateJumplet.getSelection();
        
        // super.okPressed sets the OK return code and closes the dialog, so the getters already
        // hold their final values when open() returns.
        super.okPressed();
    }

    public String getComment() {
        return comment;
    }
    
    public byte getType() {
        return type;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    /**
     * Returns true exactly when the text has no '*' character; an empty message counts as valid.
     */
    private static boolean expressionValid(String expression) {
        if (expression.indexOf('*') < 0) {
            return true;
        }
        else {
            return false;
        }
    }
    
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(JumpDesktopUIPlugin.getResourceString(JumpletCommitDialog.class, "jumpletCommit.title"));
    }
}
