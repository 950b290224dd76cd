/*
 * Lets the user rename the application shown by an ApplicationGroup node in the Jump explorer.
 * init keeps the explorer view and selectionChanged keeps the selected group. run asks for a new
 * name in an input dialog, stores the trimmed name as the project's application friendly name,
 * saves the project and redraws the explorer tree.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.utils.ValidationUtils;
import com.bralatro.jumpdesktop.ui.views.JumpExplorerNodes;
import com.bralatro.jumpdesktop.ui.views.JumpProjectResourceNavigator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class FixApplicationNameAction implements IViewActionDelegate {
	JumpExplorerNodes.ApplicationGroup applicationGroup;
	JumpProjectResourceNavigator jumpExplorer;

	public FixApplicationNameAction() {
	}

	public void init(IViewPart view) {
		try {
			// If the view is not a JumpProjectResourceNavigator, the failed cast is ignored and
			// jumpExplorer keeps its previous value.
			jumpExplorer = (JumpProjectResourceNavigator) view;
		} catch (Exception e) {}
	}
	
	/**
	 * Accepts text only when its trimmed form is non-empty and it passes the project-name check.
	 * Otherwise it returns the invalid-name message, which the input dialog shows while refusing
	 * OK.
	 */
	private static final IInputValidator inputValidator = new IInputValidator() {
		public String isValid(String newText) {
			if (!(ValidationUtils.isEmpty(newText.trim()) ||
					!ValidationUtils.isValidProjectNameString(newText))) return null;
			return JumpDesktopUIPlugin.getResourceString(FixApplicationNameAction.class,
					"invalidApplicationName.error");
		}
	};

	public void run(IAction action) {
		InputDialog dlg = new InputDialog(JumpDesktopUIPlugin.getActiveWorkbenchShell(),
				JumpDesktopUIPlugin.getResourceString(this.getClass(), "dialog.title"), 
				JumpDesktopUIPlugin.getResourceString(this.getClass(), "dialog.message"), 
				applicationGroup.getLabel(), inputValidator) {
			// Subclassed only to attach context help to the dialog area.
			@Override
			protected Control createDialogArea(Composite parent) {
				Control control = super.createDialogArea(parent);
				ContextHelpManager.setContextHelp(control, "FixApplicationNameAction.dialog");
				return control;
			}
		};
		// Cancelling leaves the project untouched; the dialog starts from the group's current
		// label.
		if (dlg.open() != Window.OK) return;
		applicationGroup.getJumpProject().setApplicationFriendlyName(dlg.getValue().trim());
		try {
			JumpDesktopUIPlugin.saveJumpProject(applicationGroup.getJumpProjectEclipseResource(), applicationGroup.getJumpProject());
			jumpExplorer.resetTree();
		} catch (JumpBaseException e) {
			MessageUtils.openError(this.getClass(), "applicationGroupNotReset", e);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object element = IStructuredSelection.class.cast(selection).getFirstElement();
			if (element!= null && element instanceof JumpExplorerNodes.ApplicationGroup) { 
				applicationGroup = (JumpExplorerNodes.ApplicationGroup) element;
				return;
			}
		}
		applicationGroup = null;
	}
}
