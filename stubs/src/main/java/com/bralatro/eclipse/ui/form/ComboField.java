/* Stand-in for the maker's Eclipse helper plug-in (com.bralatro.eclipse.ui.form): read-only combo over a set of
 * objects shown by toString(); getValue() is the selected object (null for the empty entry). setValue tells the
 * listeners, as a text field's setValue does. */
package com.bralatro.eclipse.ui.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ComboField extends EditableField {
	private Combo _combo;
	private Object[] _values = new Object[0];
	private boolean _withEmpty;

	public ComboField(Composite parent, String label, int span) {
		create(parent, label, span);
	}

	@Override
	protected Control createControl(Composite parent) {
		_combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		_combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fireChanged();
			}
		});
		return _combo;
	}

	/** withEmpty adds a first, empty entry meaning "none". The first entry is selected. */
	public void setAcceptableValues(Object[] values, boolean withEmpty) {
		_values = values == null ? new Object[0] : values;
		_withEmpty = withEmpty;
		_combo.removeAll();
		if (withEmpty) {
			_combo.add("");
		}
		for (Object v : _values) {
			_combo.add(String.valueOf(v));
		}
		if (_combo.getItemCount() > 0) {
			_combo.select(0);
		}
	}

	public Object[] getAcceptableValues() {
		return _values;
	}

	@Override
	public Object getValue() {
		int i = _combo.getSelectionIndex() - (_withEmpty ? 1 : 0);
		return i >= 0 && i < _values.length ? _values[i] : null;
	}

	@Override
	public void setValue(Object value) {
		for (int i = 0; i < _values.length; i++) {
			if (_values[i] == null ? value == null : _values[i].equals(value)) {
				_combo.select(i + (_withEmpty ? 1 : 0));
				fireChanged();
				return;
			}
		}
		if (_withEmpty) {
			_combo.select(0);
		}
		fireChanged();
	}
}
