/*
 * Preference page with one group holding a single boolean editor for the "avs.prompt" key, the
 * same content as AVSPreferencePage, plus an init override.
 */
package com.bralatro.jumpdesktop.ui.preferences.pages;

import com.bralatro.jump.common.ui.preferences.pages.AbstractJumpPreferencePage;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;

public class JUMPAVSPreferencePage extends AbstractJumpPreferencePage {

	public JUMPAVSPreferencePage() {
		super(JumpDesktopUIPlugin.getDefault());
	}

	private Group _avsGroup;
	
	@Override
	public void createFieldEditors() {
		_avsGroup = createGroup("settings.label");
		createBooleanFieldEditor("avs.prompt", "prompt.label", _avsGroup);
		resetGroupLayout(_avsGroup);
	}

	/**
	 * The body is empty, so the page does nothing with the workbench it is given.
	 */
	@Override
	public void init(IWorkbench workbench) {
	}

}
