/* Stand-in for the maker's Eclipse helper plug-in (com.bralatro.eclipse.ui.form): rejects empty (blank) text
 * when the field is required. */
package com.bralatro.eclipse.ui.form;

public class EmptyFieldValidator implements IFieldValidator {
	private final boolean _required;

	public EmptyFieldValidator(boolean required) {
		_required = required;
	}

	public boolean isValid(String text) {
		return !_required || (text != null && text.trim().length() > 0);
	}
}
