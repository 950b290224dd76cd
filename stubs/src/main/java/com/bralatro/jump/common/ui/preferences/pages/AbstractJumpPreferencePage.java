/* Stand-in for the maker's common UI plug-in (com.bralatro.jump.common.ui.preferences.pages): base
 * of the field-editor preference pages on the plug-in's preference store. Labels are resource keys
 * of the page's class ("<page simple name>.<labelKey>"). */
package com.bralatro.jump.common.ui.preferences.pages;

import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class AbstractJumpPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	private final AbstractJumpCommonUIPlugin _plugin;

	protected AbstractJumpPreferencePage(AbstractJumpCommonUIPlugin plugin) {
		super(GRID);
		_plugin = plugin;
		setPreferenceStore(plugin.getPreferenceStore());
	}

	public void init(IWorkbench workbench) {
	}

	protected String getLabel(String labelKey) {
		return _plugin.getResourceBundleString(getClass(), labelKey);
	}

	/** A titled group across the page. */
	protected Group createGroup(String labelKey) {
		Group group = new Group(getFieldEditorParent(), SWT.NONE);
		group.setText(getLabel(labelKey));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		group.setLayoutData(gd);
		group.setLayout(new GridLayout(3, false));
		return group;
	}

	protected BooleanFieldEditor createBooleanFieldEditor(String preferenceKey, String labelKey, Composite parent) {
		BooleanFieldEditor editor = new BooleanFieldEditor(preferenceKey, getLabel(labelKey), parent);
		addField(editor);
		return editor;
	}

	/** A directory chooser when directory is true, else a text field. */
	protected void createFieldEditor(String preferenceKey, String labelKey, Group group, boolean directory) {
		addField(directory ? new DirectoryFieldEditor(preferenceKey, getLabel(labelKey), group)
				: new StringFieldEditor(preferenceKey, getLabel(labelKey), group));
	}

	/** A text field that accepts whole numbers only. */
	protected void createIntegerFieldEditor(String preferenceKey, String labelKey, Group group) {
		addField(new IntegerFieldEditor(preferenceKey, getLabel(labelKey), group));
	}

	/** Each field editor re-lays its parent for its own column count; this restores three
	 * columns (label, field, button) with margins after a group's editors are added. */
	protected void resetGroupLayout(Group group) {
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		group.setLayout(layout);
	}

	/** Lets the group's text fields take the free width (a field without a button spans two columns). */
	protected void resetStringFieldGroup(Group group) {
		for (Control child : group.getChildren()) {
			if (child instanceof Text) {
				GridData gd = child.getLayoutData() instanceof GridData ? (GridData) child.getLayoutData() : new GridData();
				gd.horizontalAlignment = GridData.FILL;
				gd.grabExcessHorizontalSpace = true;
				child.setLayoutData(gd);
			}
		}
		group.layout();
	}
}
