/*
 * Saves the file of the current TargetEditor as a JumpPlugin through AddOrEditJumpPluginWizard,
 * then registers the plugin in the plugin list preferences. setActiveEditor keeps the editor only
 * when it is a TargetEditor, and run depends on it: with no editor nothing happens. A dirty editor
 * needs the user's confirmation first. Checked exceptions from the wizard flow are only printed.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.wizards.newplugin.AddOrEditJumpPluginWizard;
import com.bralatro.jumpdesktop.ui.wizards.newplugin.JumpPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;

/**
 * The action to save the target file of the current Target Editor as a
 * JumpPlugin and to register it in the plugin list preferences.
 */
public class SaveTargetAsPlugin
	implements IEditorActionDelegate, IJumpCommonUIMainConstants,
               IInputValidator
{
	/**
	 * Set only by setActiveEditor; it stays null until a TargetEditor is activated, and until then
	 * run does nothing.
	 */
	private TargetEditor targetEditor;

	public void run(IAction action)
	{
		try {
			executeSavePluginWizard();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (JumpBaseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String isValid(String newText)
	{
		// Any non-empty text is valid. An empty string gets the localized error message, which is
		// how an IInputValidator rejects input.
		if (newText.length() > 0)
			return null;

		return JumpDesktopUIPlugin.getResourceString(this, "category.EmptyStringError");
	}

	private void executeSavePluginWizard() throws FileNotFoundException,
		CoreException, JumpBaseException
	{
		if (targetEditor == null)
			return;

		// When the editor has unsaved changes and the user cancels the confirmation, the wizard is
		// not opened.
		if (targetEditor.isDirty()
				&& (!confirmSave()))
			return;

		// get the selected target file
		IFileEditorInput fileInput =
			(IFileEditorInput) targetEditor.getEditorInput();
		IFile file = fileInput.getFile();
		// The workspace file is turned into a java.io.File for the wizard.
		File targetEditorFile = WorkspaceUtils.getIoFile(file);
		
		AddOrEditJumpPluginWizard wizard =
				new AddOrEditJumpPluginWizard(targetEditorFile);
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		// Cancelling the wizard leaves the preferences untouched.
		if (dialog.open() != Window.OK)
			return;

		// register the new JumpPlugin in the plugin list preferences
		JumpPlugin plugin = wizard.getJumpPlugin();
		// The plugin list is read as a map from friendly name to absolute target file path,
		// updated, and written back under the same prefix. An existing entry with the same
		// friendly name is replaced.
		Map<String, String> listPreferences =
			JumpDesktopUIPlugin.getDefault().getListPreferences(
					"_preference.prefix._plugins.");
		listPreferences.put(plugin.getFriendlyName(), plugin.getTargetFile().getAbsolutePath());
		JumpDesktopUIPlugin.getDefault().setListPreferences(
				"_preference.prefix._plugins.", listPreferences);
	}

    /**
     * should we save current target as plugin?
     * @return true if the user confirmed
     */
    private boolean confirmSave() {
    	// openConfirm returns true only when the user presses OK.
    	return MessageDialog.openConfirm(JumpDesktopUIPlugin
    			.getActiveWorkbenchShell(),
    			JumpDesktopUIPlugin
    			.getDefault().getResourceBundleString(
    					SaveTargetAsPlugin.class,
    					"warningDialog.title"),
    			JumpDesktopUIPlugin
        			.getDefault().getResourceBundleString(
        					SaveTargetAsPlugin.class, "warningDialog.message"));
    }

	public void selectionChanged(IAction action, ISelection selection) {
		if (targetEditor == null)
			return;

		try {
			setActiveEditor(action, null);
		} catch (Exception e) {
			targetEditor = null;
			return;
		}
	}

	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// Parts of any other type, including null, are ignored, so the previous TargetEditor
		// remains.
		if (targetEditor instanceof TargetEditor)
			this.targetEditor = (TargetEditor) targetEditor;
	}

}
