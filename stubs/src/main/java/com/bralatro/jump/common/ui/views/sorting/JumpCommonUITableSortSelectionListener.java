/* Stand-in for the maker's common UI plug-in (com.bralatro.jump.common.ui.views.sorting): sorts a table
 * viewer by one column. Clicking the sorted column reverses the order; clicking it after another
 * column restores its last direction (keepDirection) or its initial one. */
package com.bralatro.jump.common.ui.views.sorting;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class JumpCommonUITableSortSelectionListener extends SelectionAdapter {
	private final TableViewer _viewer;
	private final TableColumn _column;
	private final AbstractJumpCommonUIInvertableTableSorter _sorter;
	private final int _initialDirection;
	private final boolean _keepDirection;
	private int _direction;

	/** initialDirection: SWT.UP or SWT.DOWN. Listens to the column's header. */
	public JumpCommonUITableSortSelectionListener(TableViewer viewer, TableColumn column,
			AbstractJumpCommonUIInvertableTableSorter sorter, int initialDirection, boolean keepDirection) {
		_viewer = viewer;
		_column = column;
		_sorter = sorter;
		_initialDirection = initialDirection;
		_keepDirection = keepDirection;
		_direction = initialDirection;
		column.addSelectionListener(this);
	}

	/** Sorts the viewer by this column in the current direction. */
	public void chooseColumnForSorting() {
		Table table = _viewer.getTable();
		table.setSortColumn(_column);
		table.setSortDirection(_direction);
		_viewer.setComparator(_direction == SWT.DOWN ? _sorter.getInverseSorter() : _sorter);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (_viewer.getTable().getSortColumn() == _column) {
			_direction = _direction == SWT.DOWN ? SWT.UP : SWT.DOWN;
		}
		else if (!_keepDirection) {
			_direction = _initialDirection;
		}
		chooseColumnForSorting();
	}
}
