/* Stand-in for the maker's Eclipse helper plug-in (com.bralatro.eclipse.ui): SWT layout helpers. */
package com.bralatro.eclipse.ui;

import com.bralatro.eclipse.ui.viewers.TableSorterHeaderListener;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class UIUtils {
	protected UIUtils() {
	}

	/** A titled group filling the row, laid out in the given number of columns. */
	public static Composite createGroup(String title, Composite parent, int columns) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(title == null ? "" : title);
		group.setLayout(new GridLayout(columns, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return group;
	}

	/** A column at position index (appended if beyond the end), weighted in a TableLayout;
	 * header clicks go to the sort listener when given. */
	public static TableColumn createColumn(Table table, String text, int index, int weight, boolean resizable,
			TableSorterHeaderListener sortListener) {
		TableColumn column = index >= 0 && index <= table.getColumnCount()
				? new TableColumn(table, SWT.LEFT, index) : new TableColumn(table, SWT.LEFT);
		column.setText(text == null ? "" : text);
		column.setResizable(resizable);
		if (table.getLayout() instanceof TableLayout) {
			((TableLayout) table.getLayout()).addColumnData(new ColumnWeightData(weight, resizable));
		}
		else {
			column.pack();
		}
		if (sortListener != null) {
			column.addSelectionListener(sortListener);
		}
		return column;
	}
}
