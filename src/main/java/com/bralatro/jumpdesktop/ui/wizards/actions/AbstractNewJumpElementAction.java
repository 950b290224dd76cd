/*
 * Base class for view actions that open a new-project wizard on a selected resource. The workbench
 * calls init(IAction) first, which disables the action and registers it for device-cache
 * initialization. selectionChanged then asks the subclass whether the single selected element
 * qualifies and has the subclass store the matching resource. The action is enabled only when the
 * selection qualifies and devicesInitialized has run, and run builds the wizard for the stored
 * resource's project and opens it in a dialog.
 */
package com.bralatro.jumpdesktop.ui.wizards.actions;

import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.jump.common.core.initialization.BaseInitializationListener;
import com.bralatro.jump.common.core.initialization.IInitializationListener;
import com.bralatro.jump.common.core.initialization.InitializationListenerManager;
import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jump.devices.core.cache.JumpDevicesCacheManager;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.preferences.JumpPreferencesCheck;
import com.bralatro.jumpdesktop.ui.wizards.newproject.NewJumpProjectWizard;
import com.bralatro.jumpdesktop.ui.wizards.newproject.actions.NewJumpProjectWizardDialog;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public abstract class AbstractNewJumpElementAction extends BaseInitializationListener implements IViewActionDelegate, IActionDelegate2, IInitializationListener {
    /**
     * Set in init(IAction); selectionChanged uses it without a null check, so init must come
     * before any selection event.
     */
    protected IAction _action;
    /**
     * Last selection verdict, kept so devicesInitialized can apply it once devices become ready.
     */
    protected boolean _shouldBeEnabled;
    /**
     * Set only by devicesInitialized; until then the action stays disabled whatever the selection.
     */
    protected boolean _devicesReady;

    @Override
	public void run(IAction action) {
        // Returns before any project lookup when the preferences are invalid and the preference
        // page was opened instead.
        if (!JumpPreferencesCheck.openPreferencePageIfPreferencesInvalid()) {
            return;
        }
		IJumpProject jumpProject = null;
		try {
			jumpProject = JumpDesktopUIPlugin.getJumpProject(getSelectedResource().getProject());
		} catch (JddUiException e) {
			// A lookup failure is shown to the user and no wizard opens.
			PluginUtils.showException(JumpDesktopUIPlugin.getDefault(), AbstractJumpCommonUIPlugin.getActiveWorkbenchShell(), 
					JumpDesktopUIPlugin.getResourceString(this, "openFailed.message"), 
					JumpDesktopUIPlugin.getResourceString(this, e.getMessage()), e);
			return;
		}
		NewJumpProjectWizard wizard = getWizard(jumpProject);
		WizardDialog dialog = new NewJumpProjectWizardDialog(AbstractJumpCommonUIPlugin
				.getActiveWorkbenchShell(), wizard);
		// The dialog is created before the wizard-specific settings are applied, so the wizard's
		// page controls already exist when those settings run.
		dialog.create();
		wizard.applyWizardSpecificSettings();
		int status = dialog.open();
		if (status != Dialog.OK) {
			return;
		}
	}

	protected abstract IResource getSelectedResource();

	protected abstract NewJumpProjectWizard getWizard(IJumpProject jumpProject);

    @Override
	public void selectionChanged(IAction action, ISelection selection) {
        boolean enabled = false;
        try {
            StructuredSelection ts = (StructuredSelection) selection;
            // Only a single-element selection can enable the action; an empty or multiple
            // selection leaves it false and clears the stored resource.
            if (ts.size() == 1) {
            	enabled = getActionEnabled(ts);
            }
            if(enabled == true) {
            	setSelectedResource(ts);
            } else {
            	setSelectedResource(null);
            }
        } catch (ClassCastException e) {
        } catch (CoreException e) {

        }
        // A non-structured selection (ClassCastException) or a CoreException from the subclass
        // check leaves enabled false and skips updating the stored resource.
        _shouldBeEnabled = enabled;
        // Example: a qualifying selection before device initialization gives true && false, so the
        // action stays disabled until devicesInitialized re-applies the stored true.
        _action.setEnabled(enabled && _devicesReady);
    }
    
    protected abstract boolean getActionEnabled(IStructuredSelection sel) throws CoreException;

    protected abstract void setSelectedResource(IStructuredSelection sel);

    @Override
    public void init(IViewPart view) {
    }

    @Override
    public void init(IAction action) {
        _action = action;
        _action.setEnabled(false);
        // Registers this action for the device-cache initialization callback that later calls
        // devicesInitialized.
        InitializationListenerManager.getInstance().addListener(JumpDevicesCacheManager.class, this);
    }

    @Override
    public void runWithEvent(IAction action, Event event) {
        run(action);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void devicesInitialized() {
        _devicesReady = true;
        // syncExec runs the enable step on the display thread and blocks the caller until it
        // finishes; the step is skipped when no action has been set.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                if(_action != null) {
                    _action.setEnabled(_shouldBeEnabled);
                }
            }
        });
    }
}
