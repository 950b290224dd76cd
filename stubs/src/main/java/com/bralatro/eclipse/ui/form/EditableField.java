/* Stand-in for the maker's Eclipse helper plug-in (com.bralatro.eclipse.ui.form): a labelled input field
 * for a parent with a GridLayout: the label takes one column, the control the rest of span columns
 * (its layout data is a GridData). Listeners get propertyChanged(field, 0) on every edit. */
package com.bralatro.eclipse.ui.form;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IPropertyListener;

public abstract class EditableField {
	private final List<IPropertyListener> _listeners = new ArrayList<IPropertyListener>();
	private Control _control;

	/** Adds the label (when label is not null) and the control made by createControl. */
	protected void create(Composite parent, String label, int span) {
		int controlSpan = span;
		if (label != null) {
			Label l = new Label(parent, SWT.NONE);
			l.setText(label);
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			controlSpan = Math.max(1, span - 1);
		}
		_control = createControl(parent);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = controlSpan;
		_control.setLayoutData(gd);
	}

	protected abstract Control createControl(Composite parent);

	public Control getControl() {
		return _control;
	}

	public abstract Object getValue();

	public abstract void setValue(Object value);

	/** True when the current value passes the field's check (fields without a check: always). */
	public boolean isValid() {
		return true;
	}

	public void setFocus() {
		_control.setFocus();
	}

	public void addPropertyListener(IPropertyListener listener) {
		if (!_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}

	protected void fireChanged() {
		for (IPropertyListener l : new ArrayList<IPropertyListener>(_listeners)) {
			l.propertyChanged(this, 0);
		}
	}
}
