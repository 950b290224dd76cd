/*
 * Preference page for a list of jumplet properties kept as key-value pairs and edited through
 * PropertyAddEditDialog. The edit field records whether the open dialog is an edit, and
 * keyValidator reads it to decide whether to reject a key that already exists. Add and delete
 * clear the flag, and edit sets it before the dialog opens. Add fills a fresh Property and stores
 * it only on OK.
 */
package com.bralatro.jumpdesktop.ui.preferences.pages;

import com.bralatro.jump.common.ui.preferences.pages.AbstractJumpListPreferencePage;
import com.bralatro.jump.common.ui.preferences.pages.Property;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.wizards.newplugin.pages.PropertyAddEditDialog;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class JumpletPropertiesPreferencePage extends AbstractJumpListPreferencePage {

	public JumpletPropertiesPreferencePage() {
		super(JumpDesktopUIPlugin.getDefault(), false, false);
	}

	@Override
	protected String[] getColumnNameKeys() {
		return new String[]{"propertyName", "propertyValue"}; //$NON-NLS-1$ //$NON-NLS-2$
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
	 * Shared with keyValidator. It must be set before each dialog opens, because the validator
	 * reads it while that dialog is in use.
	 */
	private boolean edit = false;

	private final IInputValidator keyValidator = new IInputValidator() {
        @Override
        public String isValid(String newText) {
            // A null or empty key is refused first. Otherwise, when not editing, a key already in
            // the list is refused, and a null return means the key is valid.
            if(newText == null || newText.length() == 0)
            	return JumpDesktopUIPlugin.getResourceString(JumpletPropertiesPreferencePage.class, "nullProperty.error.message");  //$NON-NLS-1$
            else if (!edit && isPropertyExistent(newText))
            	return JumpDesktopUIPlugin.getResourceString(JumpletPropertiesPreferencePage.class, "existentProperty.error.message");  //$NON-NLS-1$
            else
            	return null;
        }
    };

	private final IInputValidator propertyValidator = new IInputValidator() {

		@Override
		public String isValid(String newText) {
            // Values get the same emptiness check, but with a fixed message instead of a resource
            // string.
            if(newText == null || newText.length() == 0)
            	return "Property value cannot be null";
            else
            	return null;
		}
	};
	
	@Override
	protected void add(Shell shell) {
		edit = false;
		// Both fields start null. The dialog fills them, and they are read only when it ends with
		// OK.
		Property newProperty = new Property(null, null);
		PropertyAddEditDialog paed = new PropertyAddEditDialog(JumpDesktopUIPlugin.getActiveWorkbenchShell(), newProperty, keyValidator, propertyValidator,
				JumpDesktopUIPlugin.getResourceString(this, "addProperty.title"),   //$NON-NLS-1$
				JumpDesktopUIPlugin.getResourceString(this, "propertyKey.label"),    //$NON-NLS-1$
				JumpDesktopUIPlugin.getResourceString(this, "propertyValue.label"), PropertyAddEditDialog.ValueTypes.ALL);  //$NON-NLS-1$
		if (paed.open() == Window.OK) {
			addProperty(newProperty.key, newProperty.value);
		}
	}

	@Override
	protected void delete() {
		edit = false;
		final Property property = getViewerSelectedElement();
		if (MessageDialog.openQuestion(JumpDesktopUIPlugin.getActiveWorkbenchShell(), JumpDesktopUIPlugin.getResourceString(JumpletPropertiesPreferencePage.class, "removeProperty.title") + property.key + "\"", JumpDesktopUIPlugin.getResourceString(JumpletPropertiesPreferencePage.class, "removeProperty.message") + property.key + "\"?")) //$NON-NLS-1$ //$NON-NLS-2$
			removeProperty(property);
	}

	@Override
	protected void edit() {
		edit = true;
		final Property property = getViewerSelectedElement();
		final String previousPropertyKey = property.key;
		final String previousPropertyValue = property.value;
		PropertyAddEditDialog paed = new PropertyAddEditDialog(JumpDesktopUIPlugin.getActiveWorkbenchShell(), property, keyValidator, propertyValidator,
				JumpDesktopUIPlugin.getResourceString(this, "editProperty.title"),   //$NON-NLS-1$
				JumpDesktopUIPlugin.getResourceString(this, "propertyKey.label"),    //$NON-NLS-1$
				JumpDesktopUIPlugin.getResourceString(this, "propertyValue.label"), PropertyAddEditDialog.ValueTypes.ALL);  //$NON-NLS-1$
		// The dialog edits the selected Property in place, so cancelling must restore both fields.
		// The viewer is refreshed either way.
		if (paed.open() == Window.CANCEL) {
			property.key = previousPropertyKey;
			property.value = previousPropertyValue;
		}
		refreshViewer();
	}

	@Override
	protected String getListPreferencePrefixKey() {
		// Differs from the plugin page's prefix, so the two lists use separate prefixes.
		return "_preference.prefix._jumpletProperties."; //$NON-NLS-1$
	}
}
