/* Stand-in for the maker's common UI plug-in (com.bralatro.jump.common.ui.preferences.pages): base
 * of preference pages that edit a list of (name, value) entries kept as list preferences
 * "<getListPreferencePrefixKey()><name>" = value of the plug-in (see
 * AbstractJumpCommonUIPlugin.getListPreferences). A table with Add, Edit and Remove; subclasses
 * do the dialogs. Values may carry a type prefix "<type letter>|<value>" (addPrefix). */
package com.bralatro.jump.common.ui.preferences.pages;

import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class AbstractJumpListPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	private static final char PREFIX_SEPARATOR = '|';

	/** The column property names (= getColumnNameKeys()). */
	protected final String[] columnNames;

	private final AbstractJumpCommonUIPlugin _plugin;
	private final boolean _sorted;
	private final boolean _multiSelect;
	private final List<Property> _properties = new ArrayList<Property>();
	private TableViewer _viewer;
	private Button _editButton;
	private Button _removeButton;

	/** sorted: rows by name; multiSelect: several rows selectable. */
	protected AbstractJumpListPreferencePage(AbstractJumpCommonUIPlugin plugin, boolean sorted, boolean multiSelect) {
		_plugin = plugin;
		_sorted = sorted;
		_multiSelect = multiSelect;
		columnNames = getColumnNameKeys();
		setPreferenceStore(plugin.getPreferenceStore());
	}

	protected abstract String[] getColumnNameKeys();

	protected abstract int[] getColumnWidths();

	protected abstract int[] getColumnAlignments();

	protected abstract String getListPreferencePrefixKey();

	protected abstract void add(org.eclipse.swt.widgets.Shell shell);

	protected abstract void edit();

	protected abstract void delete();

	public void init(IWorkbench workbench) {
	}

	// ---------- value type prefix

	/** "<first letter of type>|<value>", e.g. ("Directory", "/x") gives "D|/x". */
	public static String addPrefix(String type, String value) {
		return type == null || type.length() == 0 ? value : type.charAt(0) + String.valueOf(PREFIX_SEPARATOR) + value;
	}

	/** The type letter of a prefixed value, else '\0'. */
	public static char getPrefix(String value) {
		return hasPrefix(value) ? value.charAt(0) : '\0';
	}

	/** The value without its type prefix (unchanged when it has none). */
	public static String removePrefix(String value) {
		return hasPrefix(value) ? value.substring(2) : value;
	}

	private static boolean hasPrefix(String value) {
		return value != null && value.length() >= 2 && value.charAt(1) == PREFIX_SEPARATOR;
	}

	// ---------- rows

	protected void addProperty(String key, String value) {
		_properties.add(new Property(key, value));
		refreshViewer();
	}

	protected void removeProperty(Property property) {
		_properties.remove(property);
		refreshViewer();
	}

	protected boolean isPropertyExistent(String key) {
		for (Property p : _properties) {
			if (p.key != null && p.key.equals(key)) {
				return true;
			}
		}
		return false;
	}

	/** The (first) selected row, or null. */
	protected Property getViewerSelectedElement() {
		return (Property) ((IStructuredSelection) _viewer.getSelection()).getFirstElement();
	}

	protected void refreshViewer() {
		if (_viewer != null && !_viewer.getControl().isDisposed()) {
			_viewer.refresh();
			updateButtons();
		}
	}

	private void load() {
		_properties.clear();
		for (Map.Entry<String, String> e : _plugin.getListPreferences(getListPreferencePrefixKey()).entrySet()) {
			_properties.add(new Property(e.getKey(), e.getValue()));
		}
	}

	@Override
	public boolean performOk() {
		Map<String, String> entries = new LinkedHashMap<String, String>();
		for (Property p : _properties) {
			entries.put(p.key, p.value);
		}
		_plugin.setListPreferences(getListPreferencePrefixKey(), entries);
		return true;
	}

	// ---------- UI

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		_viewer = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL
				| (_multiSelect ? SWT.MULTI : SWT.SINGLE));
		Table table = _viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 250;
		table.setLayoutData(gd);
		int[] widths = getColumnWidths();
		int[] alignments = getColumnAlignments();
		for (int i = 0; i < columnNames.length; i++) {
			TableColumn column = new TableColumn(table, alignments[i]);
			column.setText(_plugin.getResourceBundleString(getClass(), columnNames[i]));
			column.setWidth(widths[i]);
		}
		_viewer.setColumnProperties(columnNames);
		_viewer.setContentProvider(ArrayContentProvider.getInstance());
		_viewer.setLabelProvider(new PropertyLabelProvider());
		if (_sorted) {
			_viewer.setComparator(new ViewerComparator());
		}
		_viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtons();
			}
		});
		_viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				if (getViewerSelectedElement() != null) {
					edit();
				}
			}
		});

		Composite buttons = new Composite(composite, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		GridLayout buttonLayout = new GridLayout(1, true);
		buttonLayout.marginWidth = 0;
		buttonLayout.marginHeight = 0;
		buttons.setLayout(buttonLayout);
		createButton(buttons, "Add...").addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				add(getShell());
			}
		});
		_editButton = createButton(buttons, "Edit...");
		_editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				edit();
			}
		});
		_removeButton = createButton(buttons, "Remove");
		_removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				delete();
			}
		});

		load();
		_viewer.setInput(_properties);
		updateButtons();
		return composite;
	}

	private Button createButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return button;
	}

	/** Edit and Remove need a selected row. */
	private void updateButtons() {
		boolean selected = getViewerSelectedElement() != null;
		_editButton.setEnabled(selected);
		_removeButton.setEnabled(selected);
	}

	private static class PropertyLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			Property p = (Property) element;
			String text = columnIndex == 0 ? p.key : removePrefix(p.value);
			return text == null ? "" : text;
		}

		@Override
		public String getText(Object element) {
			return getColumnText(element, 0);
		}
	}
}
