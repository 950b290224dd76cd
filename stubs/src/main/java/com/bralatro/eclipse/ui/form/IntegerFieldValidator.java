/* Stand-in for the maker's Eclipse helper plug-in (com.bralatro.eclipse.ui.form): accepts a whole number; empty
 * text only when the field is not required. */
package com.bralatro.eclipse.ui.form;

public class IntegerFieldValidator implements IFieldValidator {
	private final boolean _required;

	public IntegerFieldValidator(boolean required) {
		_required = required;
	}

	public boolean isValid(String text) {
		if (text == null || text.trim().length() == 0) {
			return !_required;
		}
		try {
			Integer.parseInt(text.trim());
			return true;
		}
		catch (NumberFormatException e) {
			return false;
		}
	}
}
