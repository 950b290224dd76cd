/* Stand-in for the maker's Eclipse helper plug-in (com.bralatro.eclipse.ui.viewers): sorts a table viewer's
 * rows by the label text of one column (ITableLabelProvider), up or down. */
package com.bralatro.eclipse.ui.viewers;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

@SuppressWarnings("deprecation")
public class TableSorter extends ViewerSorter {
	private int _column;
	private boolean _descending;

	/** Clicking the sort column again reverses the order; another column sorts up. */
	public void setColumn(int column) {
		if (column == _column) {
			_descending = !_descending;
		}
		else {
			_column = column;
			_descending = false;
		}
	}

	public boolean isDescending() {
		return _descending;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		int result = getComparator().compare(text(viewer, e1), text(viewer, e2));
		return _descending ? -result : result;
	}

	private String text(Viewer viewer, Object element) {
		Object provider = viewer instanceof StructuredViewer ? ((StructuredViewer) viewer).getLabelProvider() : null;
		String text = null;
		if (provider instanceof ITableLabelProvider) {
			text = ((ITableLabelProvider) provider).getColumnText(element, _column);
		}
		else if (provider instanceof ILabelProvider) {
			text = ((ILabelProvider) provider).getText(element);
		}
		return text == null ? "" : text;
	}
}
