/* Stand-in for the maker's common UI plug-in (com.bralatro.jump.common.ui.views.sorting): a row comparator
 * (subclasses write compare) that also offers its reverse order. */
package com.bralatro.jump.common.ui.views.sorting;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public abstract class AbstractJumpCommonUIInvertableTableSorter extends ViewerComparator {
	private final ViewerComparator _inverse = new ViewerComparator() {
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			return -AbstractJumpCommonUIInvertableTableSorter.this.compare(viewer, e1, e2);
		}
	};

	@Override
	public abstract int compare(Viewer viewer, Object e1, Object e2);

	public ViewerComparator getInverseSorter() {
		return _inverse;
	}
}
