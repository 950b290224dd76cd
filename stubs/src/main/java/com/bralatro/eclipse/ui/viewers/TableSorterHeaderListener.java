/* Stand-in for the maker's Eclipse helper plug-in (com.bralatro.eclipse.ui.viewers): on a column header click,
 * sorts the viewer by that column through its TableSorter and shows the direction. */
package com.bralatro.eclipse.ui.viewers;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableSorterHeaderListener extends SelectionAdapter {
	private final TableViewer _viewer;

	public TableSorterHeaderListener(TableViewer viewer) {
		_viewer = viewer;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (!(_viewer.getSorter() instanceof TableSorter)) {
			return;
		}
		TableSorter sorter = (TableSorter) _viewer.getSorter();
		TableColumn column = (TableColumn) e.widget;
		Table table = _viewer.getTable();
		sorter.setColumn(table.indexOf(column));
		table.setSortColumn(column);
		table.setSortDirection(sorter.isDescending() ? SWT.DOWN : SWT.UP);
		_viewer.refresh();
	}
}
