/*
 * Workbench and view action that opens the import-adjust wizard for the Java project of the
 * selected resource. selectionChanged stores that project. It enables the action only for an open
 * project whose jumplet model is valid and of source type. run then shows the wizard in a modal
 * dialog.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.utils.AbstractJumpProjectPlugin;
import com.bralatro.jumpdesktop.ui.wizards.importadjust.ImportAdjustWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ImportOldAdjustAction implements IWorkbenchWindowActionDelegate, IViewActionDelegate {

	IJavaProject javaProject;

	@Override
	public void run(IAction action) {
		// No resource has been selected yet, so there is no project to hand to the wizard.
		if (javaProject == null) {
			return;
		}
		ImportAdjustWizard wizard = new ImportAdjustWizard(javaProject);
		WizardDialog wd = new WizardDialog(AbstractJumpProjectPlugin.getActiveWorkbenchShell(), wizard);
		wd.create();
		// The dialog's result changes nothing; the method ends either way.
		if (wd.open() != WizardDialog.OK) {
			return;
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		IResource resource = PluginUtils.getResourceFromSelection(selection);
		if (resource != null) {
			IProject project = resource.getProject();
			// javaProject is kept even when the checks below disable the action.
			javaProject = JavaCore.create(project);
			if (project.isOpen() && javaProject != null) {
				IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(project);
				if (model != null && model.isValid()) {
					String type = model.getType();
					// A model with no type counts as source, and the comparison ignores case, so
					// "Source" also enables the action.
					action.setEnabled(type == null || type.equalsIgnoreCase("source"));
					return;
				}
			}
		}
		action.setEnabled(false);
	}

	@Override
	public void dispose() {

	}

	@Override
	public void init(IWorkbenchWindow window) {

	}

	@Override
	public void init(IViewPart view) {
	}

}
