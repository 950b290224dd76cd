/*
 * Preference page with two groups, each holding one confirmation checkbox for the inline and the
 * quick option, followed by a note placed in the quick group whose title and text come from the
 * page's resource strings.
 */
package com.bralatro.jumpdesktop.ui.preferences.pages;

import com.bralatro.jump.common.ui.preferences.pages.AbstractJumpPreferencePage;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class JALPreferencePage extends AbstractJumpPreferencePage {
	public JALPreferencePage() {
		super(JumpDesktopUIPlugin.getDefault());
	}

	@Override
	public void createFieldEditors() {
		Group inlineGroup = createGroup("inlineGroup.label");
		createBooleanFieldEditor("jump.jal.inline.confirm", "inlineConfirmation.label", inlineGroup);
		resetGroupLayout(inlineGroup);
		
		Group quickGroup = createGroup("quickGroup.label");
		createBooleanFieldEditor("jump.jal.quick.confirm", "quickConfirmation.label", quickGroup);
		resetGroupLayout(quickGroup);
		
		// The note is created inside quickGroup after that group's layout was reset, and it uses
		// the group's font.
		Composite noteComposite = createNoteComposite(quickGroup.getFont(), quickGroup, JumpDesktopUIPlugin.getResourceString(this, "note.label"), JumpDesktopUIPlugin.getResourceString(this, "quickConfirmation.note"));
        // The note spans two columns of the group's grid instead of sitting in a single cell.
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        noteComposite.setLayoutData(gd);
	}

}
