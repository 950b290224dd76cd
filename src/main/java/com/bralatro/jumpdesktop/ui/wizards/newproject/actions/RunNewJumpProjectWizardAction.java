/*
 * Opens the new Jump project wizard from a view or workbench action, passing along the name of the
 * selected project when that project qualifies. selectionChanged records that name, and
 * init(IViewPart) keeps a Jump Explorer reference for subclasses. init(IAction) disables the
 * action and registers for the device cache's initialization callback. devicesInitialized then
 * enables the action on the UI thread, as far as _shouldBeEnabled allows.
 */
package com.bralatro.jumpdesktop.ui.wizards.newproject.actions;

import com.bralatro.jump.common.core.initialization.IInitializationListener;
import com.bralatro.jump.common.core.initialization.InitializationListenerManager;
import com.bralatro.jump.devices.core.cache.JumpDevicesCacheManager;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.ui.preferences.JumpPreferencesCheck;
import com.bralatro.jumpdesktop.ui.views.JumpProjectResourceNavigator;
import com.bralatro.jumpdesktop.ui.wizards.newproject.NewJumpProjectWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Action delegate that launches the wizard for creating a new Jump project
 * from a selected project in any Eclipse view, including the Jump Explorer 
 * view.
 *
 */
public class RunNewJumpProjectWizardAction implements IViewActionDelegate, IWorkbenchWindowActionDelegate, IActionDelegate2, IInitializationListener {

	/**
	 * Null whenever the first selected element is not a qualifying project; it is passed to the
	 * wizard unchanged.
	 */
	protected String referenceProjectName = null;
	protected JumpProjectResourceNavigator jumpExplorer = null;
	protected IAction _action;
	/**
	 * Starts true, so this class enables the action once devices are ready; a subclass may clear
	 * it to keep the action disabled.
	 */
	protected boolean _shouldBeEnabled = true;
	/**
	 * Set once devices are initialized, and read by subclasses when they re-enable the action on a
	 * new selection.
	 */
	protected boolean _devicesReady;

	public void run (IAction action) {
		// If the preferences are invalid, no wizard opens and the method returns.
		if (!JumpPreferencesCheck.openPreferencePageIfPreferencesInvalid()) {
			return;
		}
		// The second argument is true only when this instance is the
		// AssociateWithJumpApplcationWizardAction subclass.
		NewJumpProjectWizard wizard = new NewJumpProjectWizard(referenceProjectName, this instanceof AssociateWithJumpApplcationWizardAction);
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog dialog = new NewJumpProjectWizardDialog (shell, wizard);
		dialog.create();
		if (dialog.open() != Window.OK) {
			return;
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (! (selection instanceof IStructuredSelection))
			return;
		Object obj = IStructuredSelection.class.cast (selection).getFirstElement();
		IProject project = null;
		if (obj instanceof IProject) {
			project = (IProject) obj;
		} else if (obj instanceof IJavaProject) {
			project = IJavaProject.class.cast (obj).getProject();
		}
		
		// Accepts EclipseME, Jump or plain Java projects; any other selection clears the name so
		// that an earlier project's name is not reused.
		if (project != null
				&& (WorkspaceUtils.isEclipseMEProject (project)
				|| WorkspaceUtils.isJumpProject (project)
				|| WorkspaceUtils.isJavaProject (project))) {
			referenceProjectName = project.getName();
		} else {
			referenceProjectName = null;
		}
	}

	public void init(IViewPart view) {
		if (view instanceof JumpProjectResourceNavigator) {
			jumpExplorer = (JumpProjectResourceNavigator)view;
		}
	}
	
	public void dispose() {}
	public void init(IWorkbenchWindow window) {}
	
	public void init(IAction action) {
		_action = action;
		// The action stays disabled until devicesInitialized runs.
		_action.setEnabled(false);
		InitializationListenerManager.getInstance().addListener(JumpDevicesCacheManager.class, this);
	}
	
	public void runWithEvent(IAction action, Event event) {
		run(action);
	}

	public void devicesInitialized() {
		_devicesReady = true;
		// SWT widgets must be touched on the UI thread, and syncExec blocks the calling thread
		// until the enable step is done.
		Display.getDefault().syncExec (new Runnable() {
			public void run() {
				if (_action != null) {
					_action.setEnabled (_shouldBeEnabled);
				}
			}
		});
	}

	public void userAuthenticated() {
	}

	public void userSignedOut() {
	}
	
}
