/*
 * Preference page that keeps a list of JUMP plugins as key-value entries, where the key is the
 * plugin's friendly name and the value is the absolute path of its target file. Adding and editing
 * both run AddOrEditJumpPluginWizard in a WizardDialog, and an entry is written only when that
 * dialog ends with OK. Deleting asks the user first. The base list page receives the prefix from
 * getListPreferencePrefixKey.
 */
package com.bralatro.jumpdesktop.ui.preferences.pages;

import com.bralatro.jump.common.ui.preferences.pages.AbstractJumpListPreferencePage;
import com.bralatro.jump.common.ui.preferences.pages.Property;
import com.bralatro.jumpdesktop.ui.JddRuntimeException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.wizards.newplugin.AddOrEditJumpPluginWizard;
import com.bralatro.jumpdesktop.ui.wizards.newplugin.JumpPlugin;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class JumpPluginsPreferencePage extends AbstractJumpListPreferencePage { 

	public JumpPluginsPreferencePage() {
		super(JumpDesktopUIPlugin.getDefault(), false, false);
	}
	
	@Override
	protected String[] getColumnNameKeys() {
		return new String[]{"friendlyName", "location"};
	}

	@Override
	protected int[] getColumnWidths() {
		return new int[] {200, 400};
	}
	
	@Override
	protected int[] getColumnAlignments() {
		return new int[] {SWT.CENTER, SWT.LEFT};
	}

	/**
	 * Searches the inherited columnNames in order and returns the first match. An unknown property
	 * throws JddRuntimeException, whose message is the localized text followed by the property.
	 */
	protected final int getColumnIndex(String property) {
		for(int i = 0; i < columnNames.length; i++) {
			if(property.equals(columnNames[i]))
				return i;
		}
		throw new JddRuntimeException(JumpDesktopUIPlugin.getResourceString(JumpPluginsPreferencePage.class, "propertyNotFound.error") + property); //$NON-NLS-1$
	}	

	@Override
	protected void delete() {
		// The title and the message both end with the entry's friendly name in quotes, and the
		// entry is removed only on a yes answer.
		final Property plugin = getViewerSelectedElement();
		if (MessageDialog.openQuestion(JumpDesktopUIPlugin.getActiveWorkbenchShell(), JumpDesktopUIPlugin.getResourceString(JumpPluginsPreferencePage.class, "removeConfirm.title") + plugin.key + "\"", JumpDesktopUIPlugin.getResourceString(JumpPluginsPreferencePage.class, "removeConfirm.message") + plugin.key + "\"?"))  //$NON-NLS-1$//$NON-NLS-2$
			removeProperty(plugin);
	}

	@Override
	protected void edit() {
		Property jumpPlugin = getViewerSelectedElement();
		JumpPlugin origPlugin;
		AddOrEditJumpPluginWizard wizard;
		// Rebuilding the plugin from the stored path can fail. An IOException is only printed and
		// the edit is dropped, while a JddRuntimeException offers to remove the entry instead.
		try {
			origPlugin = new JumpPlugin(jumpPlugin.key, new File(jumpPlugin.value));
			wizard = new AddOrEditJumpPluginWizard(origPlugin);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch(JddRuntimeException e) {
			boolean delete = MessageUtils.openConfirm(this.getClass(), "invalidFileLocation");
			if(delete)
				removeProperty(jumpPlugin);
			return;
		}
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		// Values are read back from origPlugin, the object the wizard was given, so an accepted
		// edit shows only what the wizard wrote into that object.
		if (dialog.open() == Window.OK) {
			jumpPlugin.key = origPlugin.getFriendlyName();
			jumpPlugin.value = origPlugin.getTargetFile().getAbsolutePath();
		}
		// Also runs on cancel, redrawing the unchanged entry.
		refreshViewer();
	}

	@Override
	protected void add(Shell shell) {
		AddOrEditJumpPluginWizard wizard = new AddOrEditJumpPluginWizard();
		// A null shell falls back to the shell of the active workbench window.
		if(shell == null)
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		if (dialog.open() == Window.OK) {
			JumpPlugin plugin = wizard.getJumpPlugin();
			addProperty(plugin.getFriendlyName(), plugin.getTargetFile().getAbsolutePath());
		}
	}
	
	@Override
	protected String getListPreferencePrefixKey() {
		// Differs from the prefix used by the jumplet properties page.
		return "_preference.prefix._plugins.";
	}

}
