/*
 * Preference page that puts one boolean editor, bound to the "avs.prompt" key, inside a single
 * group built with the base page's helpers.
 */
package com.bralatro.jumpdesktop.ui.preferences.pages;

import com.bralatro.jump.common.ui.preferences.pages.AbstractJumpPreferencePage;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import org.eclipse.swt.widgets.Group;

public class AVSPreferencePage extends AbstractJumpPreferencePage {

	public AVSPreferencePage() {
		super(JumpDesktopUIPlugin.getDefault());
	}

	private Group _avsGroup;
	
	@Override
	public void createFieldEditors() {
		_avsGroup = createGroup("settings.label");
		createBooleanFieldEditor("avs.prompt", "prompt.label", _avsGroup);
		// Runs after the editor has been added, so the group already holds its only child.
		resetGroupLayout(_avsGroup);
	}

}
