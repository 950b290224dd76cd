/* Stand-in for the maker's Eclipse helper plug-in (com.bralatro.eclipse.ui.form): check of a text field's content. */
package com.bralatro.eclipse.ui.form;

public interface IFieldValidator {
	boolean isValid(String text);
}
