/* Stand-in for the maker's Eclipse helper plug-in (com.bralatro.eclipse.ui.form): single-line text field with
 * an optional validator. getValue() is the text. */
package com.bralatro.eclipse.ui.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TextField extends EditableField {
	private final IFieldValidator _validator;
	private Text _text;

	public TextField(Composite parent, String label, int span) {
		this(parent, label, span, null);
	}

	public TextField(Composite parent, String label, int span, IFieldValidator validator) {
		_validator = validator;
		create(parent, label, span);
	}

	@Override
	protected Control createControl(Composite parent) {
		_text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		_text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fireChanged();
			}
		});
		return _text;
	}

	public String getText() {
		return _text.getText();
	}

	public void setLimit(int limit) {
		_text.setTextLimit(limit);
	}

	@Override
	public Object getValue() {
		return getText();
	}

	@Override
	public void setValue(Object value) {
		_text.setText(value == null ? "" : value.toString());
	}

	public void setValue(String value) {
		setValue((Object) value);
	}

	@Override
	public boolean isValid() {
		return _validator == null || _validator.isValid(getText());
	}
}
