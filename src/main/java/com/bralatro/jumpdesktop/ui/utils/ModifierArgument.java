/* Missing own class of the plug-in: one input field of a JAL modifier type (see JALUtils.getModifierArgument). */
package com.bralatro.jumpdesktop.ui.utils;

public class ModifierArgument {
	/**
	 * Held exactly as given; nothing here checks or converts the type text.
	 */
	private String _type;
	private String _argumentLabel;
	/**
	 * A new instance holds 0 here, and every text field holds null, until the setters are called.
	 */
	private int _controlType;
	private String _toolTip;

	/**
	 * No argument is required, so an instance is built empty and filled field by field through the
	 * setters.
	 */
	public ModifierArgument() {
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public String getArgumentLabel() {
		return _argumentLabel;
	}

	public void setArgumentLabel(String argumentLabel) {
		_argumentLabel = argumentLabel;
	}

	/** One of JALUtils.TEXT_AREA_CONTROL, TEXT_FIELD_CONTROL, COMBO_CONTROL. */
	public int getControlType() {
		return _controlType;
	}

	public void setControlType(int controlType) {
		_controlType = controlType;
	}

	/** Null: the editors show their default tool tip. */
	public String getToolTip() {
		return _toolTip;
	}
}
