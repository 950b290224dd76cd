/*
 * Wraps a one-column JFace table that lists Device objects by friendly name, sorted by name, with
 * a placeholder row while devices load. The constructor stores the options, then builds the table,
 * the viewer, the sorting column and the content and label providers, and attaches the caller's
 * selection listener. setRelatedDevices and setDownloading switch between showing a device set and
 * a single "?" row. The _downloading flag, shared with the label provider, decides how rows are
 * drawn. getSelectedDevice reads the first selected element back.
 */
package com.bralatro.jumpdesktop.ui.utils;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jump.common.ui.views.sorting.AbstractJumpCommonUIInvertableTableSorter;
import com.bralatro.jump.common.ui.views.sorting.JumpCommonUITableSortSelectionListener;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class RelatedDevicesTable implements IJumpCommonUIMainConstants {

	public static final int TABLE_WIDTH = 300;
	public static final int TABLE_HEIGHT = 200;

	public static final int COL_RECORD_TYPE = 0;
	
	
	private TableViewer _viewer;
	private ISelectionChangedListener _selectionListener;
	private Set<Device> _relatedDevices;
	private boolean _showHeader;
	private boolean _showLines;
	/**
	 * Read by the label provider on each render; it is true only between setDownloading and the
	 * next setRelatedDevices.
	 */
	private boolean _downloading;
	
	
	public RelatedDevicesTable(Composite parent,
			ISelectionChangedListener selectionListener,
			boolean showHeader,
			boolean showLines)
	{
		_selectionListener = selectionListener;
		// A null input shows an empty table through ArrayContentProvider until devices are set.
		_relatedDevices = null;
		_showHeader = showHeader;
		_showLines = showLines;
		_downloading = false;
		
		// Widgets are built last because createTable reads _showHeader and _showLines, and the
		// viewer registers _selectionListener.
		addWidgets(parent);
	}
	
	private void addWidgets(Composite client) {
		
		Table t = createTable(client);
		
		_viewer = new TableViewer(t);

		initTableView(_viewer);
		setTableMembers(_viewer);
		
		_viewer.addSelectionChangedListener(_selectionListener);
	}
	
	private void setTableMembers(TableViewer viewer) {
		
    	viewer.getControl().setFont(viewer.getControl().getParent().getFont());
    	
		// JFace requires hash lookup to be turned on before any input is set, hence the null-input
		// check.
		if (viewer.getInput() == null) {
			viewer.setUseHashlookup(true);
		}
    	
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setInput(_relatedDevices);
		
		RelatedDevicesTableLabelProvider labelProvider =
			new RelatedDevicesTableLabelProvider();
		
		viewer.setLabelProvider(labelProvider);
	}
	
	private Table createTable(Composite parent) {
		int style =
			SWT.MULTI |
			SWT.BORDER |
			SWT.V_SCROLL |
			SWT.FULL_SELECTION;
		
	    Table t = new Table(parent, style);

	    // The table fills vertically and asks for 300 by 200 pixels.
	    GridData tableData = new GridData(GridData.FILL_VERTICAL);
	    tableData.widthHint = TABLE_WIDTH;
	    tableData.heightHint = TABLE_HEIGHT;
	    t.setLayoutData(tableData);
	
	    t.setHeaderVisible(_showHeader);
	    
	    t.setLinesVisible(_showLines);
	    
	    return t;
	}
	
	/**
	 * Creates the single 300-pixel device column with a name sorter, starting in the SWT.UP
	 * direction, and selects it as the sort column.
	 */
	private void initTableView(TableViewer viewer) {
		JumpCommonUITableSortSelectionListener sel =
		createTableColumn(
				viewer,
				JumpDesktopUIPlugin.getResourceString(RelatedDevicesTable.class, "device.column.label"),
				JumpDesktopUIPlugin.getResourceString(RelatedDevicesTable.class, "device.column.tooltip"),
				300,
				new DeviceSorter(),
    			SWT.UP,
    			true);
		sel.chooseColumnForSorting();
	}
	
	private JumpCommonUITableSortSelectionListener createTableColumn(
			TableViewer viewer,
			String text,
			String tooltip,
			int width,
			AbstractJumpCommonUIInvertableTableSorter sorter,
			int initialDirection,
			boolean keepDirection) {

		final TableColumn column = new TableColumn(viewer.getTable(), SWT.CENTER);

		column.setText(text);
		column.setToolTipText(tooltip);
		column.setWidth(width);

		return new JumpCommonUITableSortSelectionListener(
				viewer, column, sorter,
				initialDirection, keepDirection);
	}
	
	/**
	 * Compares friendly names with String.compareTo, so the order is case-sensitive: "Zeta" sorts
	 * before "alpha" because 'Z' (90) is less than 'a' (97).
	 */
	private class DeviceSorter
	extends AbstractJumpCommonUIInvertableTableSorter {
		public int compare(Viewer viewer, Object e1, Object e2) {
			
			String n1 = ((Device) e1).getFriendlyName();
			String n2 = ((Device) e2).getFriendlyName();
			return n1.compareTo(n2);
		}
	}
	
	private class RelatedDevicesTableLabelProvider extends LabelProvider
	implements ITableLabelProvider, ITableColorProvider {
		
		/**
		 * No icon while downloading. Otherwise every row gets the same device icon, with its
		 * background set to match getBackground.
		 */
		public Image getColumnImage(Object element, int columnIndex)
		{
			if (_downloading)
				return null;
			
			Image image = JumpCommonUIMainImageUtils.getImage(
					getClass(), "/icons-cache/device.gif");
			
			if (image != null)
				image.setBackground(getBackground(element, columnIndex));
			return image;
		}
	
		/**
		 * The downloading check must come before the cast, because the placeholder element is the
		 * String "?", not a Device.
		 */
		public String getColumnText(Object element, int columnIndex)
		{
			if (element == null)
				return null;
			
			if (_downloading) {
				return JumpDesktopUIPlugin.getResourceString(
						RelatedDevicesTable.class, "downloading.message");
			} else {
				return ((Device) element).getFriendlyName();
			}
		}
	
		/**
		 * Every cell is drawn on white; a null foreground leaves the default text color.
		 */
		public Color getBackground(Object element, int columnIndex)
		{
		    return Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		}
		
		public Color getForeground(Object element, int columnIndex)
		{
			return null;
		}
	}
	
	public void selectionChanged(SelectionChangedEvent event) {
		
	}
	
	public Set<Device> getRelatedDevices()
	{
		return _relatedDevices;
	}
	
	/**
	 * The flag is cleared before the new input is set so that refresh draws device names instead
	 * of the downloading message.
	 */
	public void setRelatedDevices(Set<Device> relatedDevices)
	{
		_downloading = false;
		_relatedDevices = relatedDevices;
		_viewer.setInput(relatedDevices);
		
		_viewer.refresh();
	}	
	
	/**
	 * One "?" element gives exactly one row, which the label provider shows as the downloading
	 * message. getRelatedDevices returns null in the meantime.
	 */
	public void setDownloading()
	{
		_downloading = true;
		_relatedDevices = null;
		_viewer.setInput(new String[] {"?"});
		
		_viewer.refresh();
	}
	
	/**
	 * Returns null for an empty selection or a non-Device element such as the "?" placeholder.
	 * With multi-selection, only the first selected element is returned.
	 */
	public Device getSelectedDevice() {
		IStructuredSelection selection =
			(IStructuredSelection) _viewer.getSelection();
		if ((selection == null) ||
				(selection.isEmpty()))
			return null;

		Object item = selection.getFirstElement();
		if ((item == null) ||
				(!(item instanceof Device)))
		{
			return null;
		}
		return (Device) item;
	}
}
