/* Stand-in for the maker's Eclipse helper plug-in (com.bralatro.eclipse.ui.form): check box; getValue() is a
 * Boolean. With useLabel the label stands in its own column, else it is the box's text. */
package com.bralatro.eclipse.ui.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CheckboxField extends EditableField {
	private Button _button;
	private String _boxText;

	public CheckboxField(Composite parent, String label, int span, boolean useLabel) {
		_boxText = useLabel ? null : label;
		create(parent, useLabel ? label : null, span);
	}

	@Override
	protected Control createControl(Composite parent) {
		_button = new Button(parent, SWT.CHECK);
		if (_boxText != null) {
			_button.setText(_boxText);
		}
		_button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fireChanged();
			}
		});
		return _button;
	}

	@Override
	public Object getValue() {
		return Boolean.valueOf(_button.getSelection());
	}

	/** Takes a Boolean or its text ("true"/"false"). */
	@Override
	public void setValue(Object value) {
		_button.setSelection(value instanceof Boolean ? ((Boolean) value).booleanValue()
				: Boolean.parseBoolean(String.valueOf(value)));
	}
}
