package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Input dialog shared by adding and renaming a category. Only the context-help key differs.
 */
public class AddCategoryDialog extends InputDialog {
	/**
	 * Uses the runtime class's simple name, so subclasses get their own help key.
	 */
	String contextHelpKey = this.getClass().getSimpleName();


	/**
	 * Creates an input dialog with OK and Cancel buttons. Note that the dialog will have no visual representation (no widgets) until it is told to open.
	 * <p>
	 * Note that the <code>open</code> method blocks for input dialogs.
	 * </p>
	 * 
	 * @param parentShell
	 *            the parent shell, or <code>null</code> to create a top-level shell
	 * @param dialogTitle
	 *            the dialog title, or <code>null</code> if none
	 * @param dialogMessage
	 *            the dialog message, or <code>null</code> if none
	 * @param initialValue
	 *            the initial input value, or <code>null</code> if none (equivalent to the empty string)
	 * @param validator
	 *            an input validator, or <code>null</code> if none
	 */
	public AddCategoryDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue, IInputValidator validator) {
		super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
		// The key ends in ".add" only for an AddCategoryAction validator. Any other validator,
		// including null, gives ".rename".
		if (validator instanceof AddCategoryAction)
			contextHelpKey += ".add";
		else
			//rename
			contextHelpKey += ".rename";
	}

	@Override
	protected Control createContents(Composite parent) {
		Control c = super.createContents(parent);
		// Must follow super.createContents, because the buttons do not exist before it.
		getButton(IDialogConstants.OK_ID).setText(JumpDesktopUIPlugin.getResourceString(this, "finish.button.label"));
		ContextHelpManager.setContextHelp(c, contextHelpKey);
		return c;
	}
	
}
