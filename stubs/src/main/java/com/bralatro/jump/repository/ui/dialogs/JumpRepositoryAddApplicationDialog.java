/* Stand-in for the maker's repository UI plug-in (com.bralatro.jump.repository.ui): asks for a new application's name (checked by the validator) and publisher. */
package com.bralatro.jump.repository.ui.dialogs;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class JumpRepositoryAddApplicationDialog extends InputDialog {

	private Text publisherText;
	private String publisher = "";

	public JumpRepositoryAddApplicationDialog(Plugin plugin, Shell shell, String title, String message,
			String initialValue, IInputValidator validator) {
		super(shell, title, message, initialValue, validator);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Label label = new Label(composite, SWT.WRAP);
		label.setText("Publisher (optional):");
		publisherText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		publisherText.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));
		return composite;
	}

	@Override
	protected void okPressed() {
		publisher = publisherText.getText().trim();
		super.okPressed();
	}

	/** The application name, trimmed. */
	@Override
	public String getValue() {
		String value = super.getValue();
		return value == null ? null : value.trim();
	}

	/** The publisher. */
	public String getSecondValue() {
		return publisher;
	}
}
