/*
 * Asks whether to emulate the opened target, offering an Emulate button and Cancel, plus a
 * checkbox that writes its state straight into the plugin preference store. Callers branch on the
 * return code: EMULATE, which equals the JFace OK id of 0, or the cancel code.
 */
package com.bralatro.jumpdesktop.ui.dialogs;

import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class OpenTargetActionsDialog extends TrayDialog {
	
	public final static int EMULATE = 0;    // action constants
	public final static int OTA = 1025;
	
	public OpenTargetActionsDialog(Shell shell) {
		super(shell);
		this.setHelpAvailable(false);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(JumpDesktopUIPlugin.getResourceString(OpenTargetActionsDialog.class, "dialog.title"));
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Created as the default button, so pressing Enter chooses emulation.
		createButton(parent, EMULATE, JumpDesktopUIPlugin.getResourceString(OpenTargetActionsDialog.class, "button.emulate"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected Composite getParentComposite(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		
		composite.setLayout(new GridLayout(2, false));
		
		return composite;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = getParentComposite(parent);
		
		Label text = new Label(composite, SWT.WRAP);
		text.setText(JumpDesktopUIPlugin.getResourceString(OpenTargetActionsDialog.class, "text"));
		text.setLayoutData(GridDataFactory.swtDefaults().indent(0, 10).span(2, 1).create());
		
		final Button pref = new Button(composite, SWT.CHECK);
		pref.setLayoutData(GridDataFactory.swtDefaults().indent(0, 10).span(2, 1).create());
		pref.setText(JumpDesktopUIPlugin.getResourceString(OpenTargetActionsDialog.class, "ask"));
		// Each toggle stores the checkbox state at once under jump.platform.openJumpDoneDialog, so
		// the choice is kept even if the dialog is then cancelled.
		pref.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				JumpDesktopUIPlugin.getDefault().getPreferenceStore().setValue("jump.platform.openJumpDoneDialog", pref.getSelection());
			}
		});
		
		return composite;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == EMULATE) {
			// Sets the code directly and closes without going through okPressed; because EMULATE
			// is 0, callers see the same value as Window.OK.
			setReturnCode(EMULATE);
			close();
		} else  {
			// Cancel and any other id get the standard JFace handling.
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void okPressed() {
		super.okPressed();
	}
}
