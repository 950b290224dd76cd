/* Stand-in for the maker's user UI plug-in (com.bralatro.jump.user.ui): shows the HTML notice for the signed-in user. */
package com.bralatro.jump.user.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class JumpUserNotificationDialog extends Dialog {

	private final String html;

	public JumpUserNotificationDialog(Shell shell, String html) {
		super(shell);
		this.html = html;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Notice");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite c = (Composite) super.createDialogArea(parent);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 480;
		gd.heightHint = 320;
		try {
			Browser browser = new Browser(c, SWT.BORDER);
			browser.setText(html);
			browser.setLayoutData(gd);
		} catch (SWTError e) {
			// No browser on this system: show the text as it is.
			Text text = new Text(c, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
			text.setText(html);
			text.setLayoutData(gd);
		}
		return c;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
