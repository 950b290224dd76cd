package com.bralatro.jumpdesktop.ui.views.properties.transforms;

import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.eclipse.core.util.StringUtils;
import com.bralatro.eclipse.ui.UIUtils;
import com.bralatro.eclipse.ui.viewers.TableSorter;
import com.bralatro.eclipse.ui.viewers.TableSorterHeaderListener;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.common.ui.jobs.JumpCommonUIProgressMonitorAdapter;
import com.bralatro.jump.devices.core.cache.IJumpDevicesCacheManager;
import com.bralatro.jump.devices.core.exceptions.DeviceException;
import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.dialogs.AddTransformPropertyDialog;
import com.bralatro.jumpdesktop.ui.dialogs.EditTransformPropertyDialog;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.pages.TargetEditorCategoryPage;
import com.bralatro.jumpdesktop.ui.views.properties.transforms.model.TransformProperty;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import noNamespace.PropertiesDocument;
import noNamespace.PropertiesType;
import noNamespace.PropertyType;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.part.ViewPart;

public class TransformPropertiesView extends ViewPart implements IPartListener,
        ISelectionChangedListener {
    public static final String ID = "com.bralatro.jumpdesktop.ui.views.transformProperties"; //$NON-NLS-1$

    private static final String REF_COL_NAME = JumpDesktopUIPlugin.getResourceString(TransformPropertiesView.class, "view.transformProperties.column.referenceValue");
    private static final String TARG_COL_NAME = JumpDesktopUIPlugin.getResourceString(TransformPropertiesView.class, "view.transformProperties.column.targetValue");
    /**
     * These indexes must match the order of the createColumn calls in createPartControl and the
     * switch in PropertyLabelProvider.
     */
    private static final int COLUMN_NAME = 0;
    private static final int COLUMN_REF_VALUE = 1;
    private static final int COLUMN_TAR_VALUE = 2;
    private static final int COLUMN_TYPE = 3;
    private static final int COLUMN_DESCRIPTION = 4;
    
    private Clipboard _clipboard;
    
    private TableViewer _table;
    private TableColumn _refColumn;
    private TableColumn _targColumn;

    private DeleteAction _deleteAction;
    private EditAction _editAction;
    
    private boolean _disposed;
    
    private File _lastReferenceFile;
    private File _lastTargetFile;

    /**
     * Refreshes the TransformPropertiesView if it is open in the active page.
     */
    public static void refreshIfActive() {
        IWorkbenchPage page = JumpDesktopUIPlugin.getActiveWorkbenchPage();
        // findView gives null when the view isn't open in the page.
        TransformPropertiesView view = 
            page==null ? null: (TransformPropertiesView) page.findView(TransformPropertiesView.ID);
        if (view != null) {
            view.refresh();
        }
    }

    /**
     * This is a callback that will allow us to create the TransformPropertiesView and initialize
     * it.
     * 
     * @see org.eclipse.ui.IWorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite parent) {
        
        _clipboard = new Clipboard(parent.getDisplay());
        
        _table = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.MULTI);
        _table.setLabelProvider(new PropertyLabelProvider());
        _table.setContentProvider(new PropertyContentProvider());
        _table.setSorter(new TableSorter());
        _table.addSelectionChangedListener(this);
        
        Table table = _table.getTable();
        TableLayout tableLayout = new TableLayout();
        table.setLayout(tableLayout);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setFont(parent.getFont());
        
        // Double-click support
        _table.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // Double-click only edits; editSelectedProperty also ignores a selection of
                // several rows.
                if (!_table.getSelection().isEmpty())
                    editSelectedProperty();
            }
        });
        
        TableSorterHeaderListener headerListener = new TableSorterHeaderListener(_table);

        // The column weights add up to 100: 20, 25, 25, 10 and 20.
        int weight = 20;
        UIUtils.createColumn(table, JumpDesktopUIPlugin.getResourceString(this.getClass(), "view.transformProperties.column.name"), COLUMN_NAME, weight, true, headerListener); //$NON-NLS-1$
        
        weight = 25;
        _refColumn = UIUtils.createColumn(table, REF_COL_NAME, COLUMN_REF_VALUE, weight, true, headerListener);
        _targColumn = UIUtils.createColumn(table, TARG_COL_NAME, COLUMN_TAR_VALUE, weight, true, headerListener);

        weight = 10;
        UIUtils.createColumn(table, JumpDesktopUIPlugin.getResourceString(this.getClass(), "view.transformProperties.column.type"), COLUMN_TYPE, weight, true, headerListener); //$NON-NLS-1$

        weight = 20;
        UIUtils.createColumn(table, JumpDesktopUIPlugin.getResourceString(this.getClass(), "view.transformProperties.column.description"), COLUMN_DESCRIPTION, weight, true, headerListener); //$NON-NLS-1$

        // Contribute actions to the UI
        contributeActions();

        setContentDescription(JumpDesktopUIPlugin.getResourceString(this.getClass(), "view.transformProperties.message.activate")); //$NON-NLS-1$
        
        // Register some listeners
        getSite().getPage().addPartListener(this);
        
        // Add the help context ID
        ContextHelpManager.setContextHelp(parent, this);
        
        // Loading waits on the display queue so it runs after the part is fully created. It is
        // forced so it loads even if the view is not yet visible.
        refreshLater(true);
    }

    public void dispose() {
        // Set first so setContent ignores refreshes still queued on the display.
        _disposed = true;
        getSite().getPage().removePartListener(this);
        _table.removeSelectionChangedListener(this);
        _clipboard.dispose();
        super.dispose();
    }

    /**
     * Passing the focus request to the table.
     * 
     * @see org.eclipse.ui.IWorkbenchPart#setFocus()
     */
    public void setFocus() {
        _table.getTable().setFocus();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partActivated(org.eclipse.ui.IWorkbenchPart)
     */
    public void partActivated(IWorkbenchPart part) {
        // Activating a non-editor part keeps the last editor's properties shown, unless no editor
        // is active at all.
        if (!(part instanceof IEditorPart)) {
            if (getSite().getPage().getActiveEditor() == null)
                reset();
        } else
            refresh((IEditorPart) part, false, null);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
     */
    public void partBroughtToTop(IWorkbenchPart part) {
        // Handled like activation so that bringing another editor to the top updates the view too.
        partActivated(part);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partDeactivated(org.eclipse.ui.IWorkbenchPart)
     */
    public void partDeactivated(IWorkbenchPart part) {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partClosed(org.eclipse.ui.IWorkbenchPart)
     */
    public void partClosed(IWorkbenchPart part) {
        // Do nothing
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partOpened(org.eclipse.ui.IWorkbenchPart)
     */
    public void partOpened(IWorkbenchPart part) {
        // Do nothing
    }
    
    /**
     * This will override any previously defined content or properties to show only what this
     * method passes in, and update the actions and status message accordingly.
     * 
     * @param map the properties to show, or null to show none
     * @param level unused
     * @param name unused
     * @param propSelect the property to select, or null to select none
     */
    public void setContent(final Map<String, TransformProperty> map, final String level, final String name,
            final TransformProperty propSelect) {
        // Refreshes are queued with asyncExec and may arrive after dispose; this flag makes them
        // return here without touching the table.
        if (_disposed)
            return;
        if (map == null) {
            _table.setInput(null);
            setContentDescription(JumpDesktopUIPlugin.getResourceString(TransformPropertiesView.class, "view.transformProperties.desc.formatNoDetails")); //$NON-NLS-1$
        } else {
            _table.setInput(map);
            // With content present the activation hint is cleared.
            setContentDescription(""); //$NON-NLS-1$
            // Select a particular property
            if (propSelect != null) {
                // Selected by name because the table's elements are the map keys, not
                // TransformProperty objects.
                _table.setSelection(new StructuredSelection(propSelect.getName()), true);
            }
        }
        // Relies on contributeActions having created the edit and delete actions.
        updateActions();
        updateStatusMessage(_table.getSelection());
    }

    protected TransformProperty getSelectedProperty() {
        IStructuredSelection selection = (IStructuredSelection) _table.getSelection();
        // Edit and the single-row status need exactly one row; zero or several give null.
        if (selection==null || selection.size() != 1)
            return null;
        String key = (String) selection.getFirstElement();
        Map<String, TransformProperty> map = (Map<String, TransformProperty>) _table.getInput();
        return map.get(key);
    }
    
    
    protected void deleteSelectedProperties() {
        IStructuredSelection selection = (IStructuredSelection) _table.getSelection();
        if (selection == null || selection.isEmpty())
            return;

        // Null here means several rows are selected, which picks the multi-row message.
        TransformProperty prop = getSelectedProperty();

        // Ask user for confirmation
        String confirmMessage = null;
        if (prop == null) {
            confirmMessage = JumpDesktopUIPlugin.getResourceString(TransformPropertiesView.class, "dialog.ConfirmDelete.messageMulti");
        } else {
            confirmMessage = JumpDesktopUIPlugin.getDefault().getResourceString(TransformPropertiesView.class,
                    "dialog.ConfirmDelete.messageSingle",
                    new Object[] { prop.getName() });
        }
            
        if (!MessageDialog.openQuestion(getSite().getShell(), JumpDesktopUIPlugin.getResourceString(TransformPropertiesView.class, "dialog.ConfirmDelete.title"), confirmMessage)) {
            return;
        }

        try {
            // On a partial delete or an exception, the view is reloaded from disk before the error
            // shows, so the table matches what was saved.
            if (!deleteTransformProperties(selection.toList())) {
                // Not all of the selected properties were found and deleted.
                refresh(true);
                PluginUtils.showError(JumpDesktopUIPlugin.getDefault(),
                        getSite().getShell(),
                        JumpDesktopUIPlugin.getResourceString(TransformPropertiesView.class,
                                "view.transformProperties.error.deleteAll"),
                        "?");
            } else {
                refresh(true);
            }
        } catch (Throwable t) {
            refresh(true);
            PluginUtils.showException(JumpDesktopUIPlugin.getDefault(),
                    getSite().getShell(),
                    prop == null
                            ? JumpDesktopUIPlugin.getResourceString(TransformPropertiesView.class, "view.transformProperties.error.deleteAll")
                            : JumpDesktopUIPlugin.getDefault().getResourceString(TransformPropertiesView.class, "view.transformProperties.error.delete", new Object[] { prop.getName() }),
                    "?",
                    t);
        }
    }

    protected void editSelectedProperty() {
        TransformProperty prop = getSelectedProperty();
        if (prop == null)
            return;

        EditTransformPropertyDialog dlg = new EditTransformPropertyDialog(getSite().getShell());
        dlg.setName(prop.getName());
        dlg.setType(prop.getType());
        dlg.setDescription(prop.getDescription());
        dlg.setReferenceValue(prop.getReferenceValue());
        dlg.setTargetValue(prop.getTargetValue());

        if (dlg.open() != Window.OK) {
            return;
        }

        try {
            // The type is not taken from the edit dialog; it stays as the copy holds it.
            TransformProperty updatedProp = new TransformProperty(prop);
            updatedProp.setName(dlg.getName());
            updatedProp.setDescription(dlg.getDescription());
            updatedProp.setReferenceValue(String.valueOf(dlg.getReferenceValue()));
            updatedProp.setTargetValue(String.valueOf(dlg.getTargetValue()));

            if (!updateTransformProperty(prop, updatedProp)) {
                // Update failed - there was no change to the transformation
                // property file
                // There was a problem updating the property. Alert the
                // user.
                PluginUtils.showError(
                        JumpDesktopUIPlugin.getDefault(),
                        getSite().getShell(),
                        JumpDesktopUIPlugin.getDefault().getResourceString(TransformPropertiesView.class,
                                "view.transformProperties.error.edit",
                                new Object[] { prop.getName() }),
                        JumpDesktopUIPlugin.getDefault().getResourceString(TransformPropertiesView.class,
                                "view.transformProperties.reason.exists",
                                new Object[] { updatedProp.getName() }));
            } else {
                // Reloads from disk and reselects the edited property under its possibly new name.
                refresh(true, updatedProp);
            }
        } catch (Throwable t) {
            // After a failure the table is reloaded, so any in-memory change that wasn't saved is
            // dropped from view.
            refresh(true);
            PluginUtils.showException(
                    JumpDesktopUIPlugin.getDefault(),
                    getSite().getShell(),
                    JumpDesktopUIPlugin.getDefault().getResourceString(TransformPropertiesView.class,
                            "view.transformProperties.error.edit",
                            new Object[] { prop.getName() }),
                    "?",
                    t);
        }
    }

    protected void addNewProperty() {
        AddTransformPropertyDialog dlg = new AddTransformPropertyDialog(getSite().getShell());

        if (dlg.open() != Window.OK) {
            return;
        }

        TransformProperty prop = new TransformProperty();
        prop.setName(dlg.getName());
        prop.setType(dlg.getType());
        prop.setDescription(dlg.getDescription());
        // A new property starts with empty reference and target values; they are filled in later
        // through edit.
        prop.setReferenceValue("");
        prop.setTargetValue("");

        try {
            if (!addTransformProperty(prop)) {
                // Add failed - there was no change to the transformation
                // property file
                // There was a problem adding the property. Alert the user.
                PluginUtils.showError(
                        JumpDesktopUIPlugin.getDefault(),
                        getSite().getShell(),
                        JumpDesktopUIPlugin.getDefault().getResourceString(TransformPropertiesView.class,
                                "view.transformProperties.error.add",
                                new Object[] { prop.getName() }),
                        JumpDesktopUIPlugin.getDefault().getResourceString(TransformPropertiesView.class,
                                "view.transformProperties.reason.exists",
                                new Object[] { prop.getName() }));
            } else {
                refresh(true, prop);
            }

        } catch (Throwable t) {
            refresh(true);
            PluginUtils.showException(
                    JumpDesktopUIPlugin.getDefault(),
                    getSite().getShell(),
                    JumpDesktopUIPlugin.getDefault().getResourceString(TransformPropertiesView.class,
                            "view.transformProperties.error.add",
                            new Object[] { prop.getName() }),
                    "?",
                    t);
        }

    }

    /**
     * @param newProp
     * @return Returns true if added, or false if the property already existed
     *         and wasn't added again
     * @throws IOException if there was a problem writing to the property file
     */
    protected boolean addTransformProperty(TransformProperty newProp)
            throws IOException {
        Map<String, TransformProperty> map =
            (Map<String, TransformProperty>) _table.getInput();
        // Duplicate names are refused before the map is touched, so nothing is written.
        if (map.containsKey(newProp.getName()))
            return false;

        // The map is the table's own input, so this changes the shown model before the view is
        // reloaded from disk.
        map.put(newProp.getName(), newProp);
        writeTransformationPropertiesToXML(map, _lastReferenceFile, true);
        writeTransformationPropertiesToXML(map, _lastTargetFile, false);
        
        return true;
    }
    
    /**
     * @param properties
     * @return Return true if all the properties were found and deleted, false
     *         if at least one of the properties was not found.
     */
    protected boolean deleteTransformProperties(List<String> properties)
            throws IOException {
        // Nothing to delete counts as success and writes nothing.
        if (properties == null || properties.isEmpty())
            return true;

        Map<String, TransformProperty> map = 
            (Map<String, TransformProperty>) _table.getInput();

        int delCount = 0;
        for (String property: properties) {
            // Names not in the map count as misses but don't stop the others being removed.
            if (map.containsKey(property)) {
                map.remove(property);
                ++delCount;
            }
        }

        // Write updated transform properties to property file
        writeTransformationPropertiesToXML(map, _lastReferenceFile, true);
        writeTransformationPropertiesToXML(map, _lastTargetFile, false);

        // Return true if all the properties were found and deleted, false if
        // at least one of the properties was not found.
        if (delCount == properties.size())
            return true;
        else
            return false;
    }

    /**
     * @param oldProp
     * @param updatedProp
     * @return Returns true if updated, or false if a property with the same
     *         'updatedProp' name already exists that's not the same property
     * @throws IOException
     */
    protected boolean updateTransformProperty(TransformProperty oldProp,
            TransformProperty updatedProp) throws IOException {
        Map<String, TransformProperty> map =
            (Map<String, TransformProperty>) _table.getInput();
        TransformProperty existingProp = map.get(updatedProp.getName());
        // Goes ahead when the property equals its updated copy or when no property holds the new
        // name. Otherwise the name belongs to another entry, and nothing is changed or written.
        if (oldProp.equals(updatedProp) || existingProp == null) {
            // Either we didn't change the name in the property dialog (so
            // no duplicate), or we changed the name and it doesn't
            // conflict with an existing property.
            map.remove(oldProp.getName());
            map.put(updatedProp.getName(), updatedProp);

            // Set the reference device property file to have the updated
            // value for this transform property. Also, set the
            // target device property file.
            writeTransformationPropertiesToXML(map, _lastReferenceFile, true);
            writeTransformationPropertiesToXML(map, _lastTargetFile, false);
            return true;
        } else {
            // There is already another property using the same name
            return false;
        }
    }
    
    /**
     * Write out to XML format the set of transform properties contained in the
     * given Map object and write out to the given file.
     * 
     * @param map
     * @param file
     * @param refValues
     * @throws IOException
     */
    protected void writeTransformationPropertiesToXML(Map<String, TransformProperty> map, File file, boolean refValues)
    throws IOException {
    	// No file is known before the first successful refresh or after reset, and the write is
    	// then skipped without notice.
    	if (file == null)
    		return;
        
        String xml = TransformProperty.convertToXML(map, refValues);
        // Encodes with the platform default charset.
        byte[] content = xml.getBytes();
        FileUtils.writeByteArrayToFile(file, content);
    }

    /**
     * Updates the actions and the status message for the new table selection.
     * 
     * @param event the selection change event
     */
    public void selectionChanged(SelectionChangedEvent event) {
        updateActions();
        updateStatusMessage(event.getSelection());
    }
    
    private void updateActions() {
        IStructuredSelection sel = (IStructuredSelection) _table.getSelection();

        _deleteAction.setEnabled(sel != null && !sel.isEmpty());
        // Edit needs exactly one row, while delete takes one or more.
        _editAction.setEnabled(sel != null && sel.size()==1);
    }

    private void updateStatusMessage(ISelection selection) {
        String message = "";
        IStructuredSelection ss = null;
        if (selection instanceof IStructuredSelection) {
            ss = (IStructuredSelection) selection;
        }
        // An empty selection clears the status line.
        if (ss == null || ss.size() == 0)
            message = "";
        else if (ss.size() == 1) {
            String key = (String) ss.getFirstElement();
            Map<String, TransformProperty> map = (Map<String, TransformProperty>) _table.getInput();
            TransformProperty prop = map.get(key);
            // The status shows the description with the name only when the description is not
            // empty.
            if (!StringUtils.isEmpty(prop.getDescription())) {
                message = JumpDesktopUIPlugin.getDefault().getResourceString(
                        TransformPropertiesView.class,
                        "view.transformProperties.status.formatSingle",
                        new Object[] {
                                prop.getName(), prop.getDescription() });
            } else
                message = prop.getName();
        } else if (ss.size() > 1) {
            // The count is passed as text; for example, three selected rows give "3".
            message = JumpDesktopUIPlugin.getDefault().getResourceString(TransformPropertiesView.class,
                    "view.transformProperties.status.formatPlural",
                    new Object[] { String.valueOf(ss.size()) });
        }
        getViewSite().getActionBars().getStatusLineManager().setMessage(message);
    }
    
    protected void contributeActions() {
        // Create views actions
        IWorkbenchAction copyWorkbenchAction = ActionFactory.COPY.create(getViewSite().getWorkbenchWindow());
        IWorkbenchAction selectAllWorkbenchAction = ActionFactory.SELECT_ALL.create(getViewSite().getWorkbenchWindow());
        IWorkbenchAction refreshWorkbenchAction = ActionFactory.REFRESH.create(getViewSite().getWorkbenchWindow());
        refreshWorkbenchAction.setImageDescriptor(JumpDesktopUIPlugin.getDefault().getImageDescriptor("/icons-cache/refresh.gif"));
        AddAction addAction = new AddAction(getViewSite().getWorkbenchWindow());
        _editAction = new EditAction(getViewSite().getWorkbenchWindow());
        _deleteAction = new DeleteAction(getViewSite().getWorkbenchWindow());
        
        // Add actions to the local toolbar
        IToolBarManager toolbarMan = getViewSite().getActionBars().getToolBarManager();
        toolbarMan.add(refreshWorkbenchAction);
        toolbarMan.add(new Separator());
        toolbarMan.add(addAction);
        toolbarMan.add(_editAction);
        toolbarMan.add(_deleteAction);
        toolbarMan.update(false);
        
        // Add actions to the context menu available when clicking on the table
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuMgr.add(addAction);
        menuMgr.add(_editAction);
        menuMgr.add(new Separator());
        menuMgr.add(copyWorkbenchAction);
        menuMgr.add(_deleteAction);
        menuMgr.add(selectAllWorkbenchAction);
        menuMgr.add(new Separator());
        menuMgr.add(refreshWorkbenchAction);
        // The "additions" group is where other contributions can join the menu registered below.
        menuMgr.add(new Separator("additions")); //$NON-NLS-1$
        Menu menu = menuMgr.createContextMenu(_table.getControl());
        _table.getControl().setMenu(menu);
        getSite().registerContextMenu(menuMgr, _table);
        
        // Add actions to the local action bar
        IActionBars actionBars = getViewSite().getActionBars();
        // These handlers let the workbench copy, delete, select-all and refresh commands reach
        // this view's actions while it is active. The workbench actions added to the toolbar and
        // menu above also dispatch to them.
        actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), new CopyAction());
        actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), _deleteAction);
        actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), new SelectAllAction());
        actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), new RefreshViewAction());
        actionBars.updateActionBars();
    }
    
    /**
     * Clear all values in the page.
     */
    private void reset() {
        // Clearing the files makes later writes do nothing until the next successful refresh.
        _lastReferenceFile = null;
        _lastTargetFile = null;
        setContent(null, null, null, null);
    }
    
    /**
     * Schedules a forced refresh from the backing store on the UI thread.
     */
    public void refresh() {
        // Always forced, so it reloads even when the files are unchanged or the view is hidden.
        refreshLater(true);
    }


    private void refreshLater(final boolean force) {
        getSite().getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                refresh(force);
            }
        });
    }
    
    /**
     * Refresh from the backing store if a refresh is needed.
     * @param force Refresh even if the last reference and target properties remain the same.
     * @return true if the content was reloaded, false otherwise
     */
    public boolean refresh(boolean force) {
    	return refresh(force, null);
    }

    /**
     * @param force
     * @param propSelect the property to select (optional), or null to select none
     * @return true if the content was reloaded, false otherwise
     */
    private boolean refresh(boolean force, TransformProperty propSelect) {
        IEditorPart part = getSite().getPage().getActiveEditor();
        return refresh(part, force, propSelect);
    }

    /**
     * @param editorPart the editor to take the property files from
     * @param force
     * @param propSelect the property to select (optional), or null to select none
     * @return true if the content was reloaded, false otherwise
     */
    private boolean refresh(IEditorPart editorPart, boolean force,
            TransformProperty propSelect) {
        // A non-forced refresh is dropped while the view is hidden. Any refresh is dropped unless
        // the editor is a TargetEditor, and then the current content and files stay as they were.
        if ((!force && !checkIfPageIsVisible())
                || !(editorPart instanceof TargetEditor)) {
            return false;
        }

        TargetEditor targetEditor = (TargetEditor) editorPart;

        File referenceFile = null;
        File targetFile = targetEditor.getTargetBuild().getTargetDevicePropertyFile();

        // Get the reference device property file.
        referenceFile = targetEditor.getTargetBuild().getReferenceVersion().getReferenceDevicePropertyFile();
        
        // The reference column header shows the reference device in brackets. For example, a
        // device named A gives the column title followed by " (A)".
        String referenceDeviceFriendlyName = " ("
                + targetEditor.getTargetBuild()
                        .getReferenceVersion()
                        .getReferenceBuild()
                        .getReferenceDevice().getDevice().getFriendlyName()
                + ")";
        _refColumn.setText(REF_COL_NAME + referenceDeviceFriendlyName);

        String targetDeviceFriendlyName = null;

        Device relatedDevice = null;
        if (targetEditor.getSelectedPage() instanceof TargetEditorCategoryPage)
            relatedDevice = ((TargetEditorCategoryPage) targetEditor.getSelectedPage()).getSelectedDevice();
        if (relatedDevice != null) {
            // Show the device selected on the category page instead of the
            // target device, creating its property file if needed
            final File newFile = new File(targetFile.getParentFile(), relatedDevice.getFriendlyName() + ".device.property");
            final Device relDevice = relatedDevice;
            // refresh runs on the UI thread (listener callbacks and refreshLater), so syncExec
            // runs this at once. If the save works, the file exists before it is read below.
            getSite().getShell().getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    IJumpDevicesCacheManager jumpDeviceManager = JumpDevicesUIPlugin.getCacheManager();
                    try {
                        if (!newFile.exists()) {
                            jumpDeviceManager.saveTransformationPropertiesToFile(relDevice, newFile, new JumpCommonUIProgressMonitorAdapter(new NullProgressMonitor()));
                        }
                    } catch (DeviceException e) {
                        // A failed save is only printed; the new file is still used below, and
                        // populateTransformProperties then passes a null list on.
                        e.printStackTrace();
                    }
                }
            });

            // From here on, the reload and later add, edit and delete writes use the selected
            // device's file, not the target device's own file.
            targetFile = newFile;
            targetDeviceFriendlyName = " (" + relatedDevice.getFriendlyName() + ")";
        } else {
            targetDeviceFriendlyName = " ("
                    + targetEditor.getTargetBuild()
                            .getTargetDevice()
                            .getDevice()
                            .getFriendlyName() + ")";
        }
        _targColumn.setText(TARG_COL_NAME + targetDeviceFriendlyName);
        
        // A non-forced refresh, such as editor activation, skips the reload when both files match
        // the ones last loaded. The column headers above are updated either way.
        if (!force) {
            // Check if the target file and reference file is the same, in
            // which case we have no need to refresh
            if (_lastTargetFile != null && targetFile != null
                    && _lastTargetFile.equals(targetFile)
                    && _lastReferenceFile != null && referenceFile != null
                    && _lastReferenceFile.equals(referenceFile)) {
                // Same files - no need to do anything
                return false;
            }
        }
        

        // These files become the destinations for later add, edit and delete writes.
        _lastReferenceFile = referenceFile;
        _lastTargetFile = targetFile;
        setContent(getTransformProperties(referenceFile, targetFile), null, null, propSelect);
        return true;
    }
    
    /**
     * @return Returns true if the page is visible, or false otherwise
     */
    private boolean checkIfPageIsVisible() {
        return getViewSite().getPage().isPartVisible(this);
    }

    private static Map<String, TransformProperty> getTransformProperties(File referenceFile, File targetFile) {
        Map<String, TransformProperty> returnMap = new HashMap<String, TransformProperty>();
        populateTransformProperties(referenceFile, returnMap, true);
        populateTransformProperties(targetFile, returnMap, false);
        // The reference file fills the map first and the target file then adds its values into the
        // same map, as chosen by the setRefValue flag; keep this order.
        return returnMap;
    }

    /**
     * Lookup transformation properties from property file and add to property map.
     * @param propertiesFile XML Properties file
     * @param returnMap property map to add to
     * @param setRefValue set true to set property reference values, or false for target
     */
    private static void populateTransformProperties(File propertiesFile, Map<String, TransformProperty> returnMap, boolean setRefValue) {
        List<PropertyType> targetPropertyList = null;

        try {
            PropertiesType transformationPropertiesType = null;
            PropertiesDocument transformationPropertiesDocument = PropertiesDocument.Factory.parse(propertiesFile);
            transformationPropertiesType = transformationPropertiesDocument.getProperties();
            targetPropertyList = transformationPropertiesType.getPropertyList();
        } catch (Throwable t) {
            // Do nothing
        }

        // A missing or unparsable file leaves the list null. The error is dropped and the null
        // list is passed on as it is.
        TransformProperty.convertFromXML(targetPropertyList, returnMap, setRefValue);
    }

    /**
     * This segment of code is responsible for taking the property and
     * displaying it accordingly within each row of the property viewer table.
     */
    private class PropertyLabelProvider extends LabelProvider implements ITableLabelProvider {
        private static final String NULL = "null";

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }
        public String getColumnText(Object element, int columnIndex) {
            // Rows are the String keys of the input map, not TransformProperty objects, so each
            // column looks the property up again by key.
            String key = (String) element;
            Map<String, TransformProperty> map = (Map<String, TransformProperty>) _table.getInput();
            TransformProperty prop = map.get(key);

            String text = null;

            switch (columnIndex) {
            case COLUMN_NAME:
                text = prop.getName();
                break;
            case COLUMN_REF_VALUE:
                text = StringUtils.isEmpty(prop.getReferenceValue()) ? null : prop.getReferenceValue();
                break;
            case COLUMN_TAR_VALUE:
                text = StringUtils.isEmpty(prop.getTargetValue()) ? null : prop.getTargetValue();
                break;
            case COLUMN_TYPE:
                // The type text comes from the resource key "view.type." plus the type. For
                // example, type x looks up "view.type.x".
                text = StringUtils.isEmpty(prop.getType()) ? null : JumpDesktopUIPlugin.getResourceString(TransformPropertiesView.class, "view.type." + prop.getType());
                break;
            case COLUMN_DESCRIPTION:
                text = StringUtils.isEmpty(prop.getDescription()) ? null : prop.getDescription();
                if (text != null && text.equals(NULL)) {
                    // Treat a literal "null" description as no description.
                    text = null;
                }
                break;
            }
            return StringUtils.nonNull(text);
        }
    }

    /**
     * This segment of code is responsible for providing the keys of the
     * property map as the rows of the property viewer table.
     */
    private class PropertyContentProvider implements IStructuredContentProvider {
        public Object[] getElements(Object inputElement) {
            if (inputElement != null) {
                // Rows are the map keys; the selection, select-all, copy and setContent all rely
                // on elements being these name Strings.
                return ((Map<String, TransformProperty>) inputElement).keySet().toArray();
            }
            // Null when there is no input.
            return null;
        }

        public void dispose() {
            // Do nothing
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // Do nothing
        }

    }

    /**
     * This segment of code is responsible for triggering a forced refresh of
     * the view when the refresh action is run.
     */
    private class RefreshViewAction extends Action {
        public RefreshViewAction() {
            super(JumpDesktopUIPlugin.getResourceString(TransformPropertiesView.class, "view.transformProperties.refresh.label"),
                    JumpDesktopUIPlugin.getDefault().getImageDescriptor("refresh"));
            setToolTipText(JumpDesktopUIPlugin.getResourceString(this.getClass(), "view.transformProperties.refresh.tooltip"));
            setEnabled(true);
        }

        public void run() {
            refresh(true);
        }
    }

    /**
     * This segment of code is responsible for selecting every element within
     * the property viewer table when triggered by the user.
     */
    private class SelectAllAction extends SelectionProviderAction {
        public SelectAllAction() {
            super(_table, null);
        }

        public void run() {
            Object[] elements = ((IStructuredContentProvider) _table.getContentProvider())
                    .getElements(_table.getInput());
            // The content provider gives null when there is no input, and select-all then does
            // nothing.
            if (elements != null) {
                StructuredSelection newSelection = new StructuredSelection(elements);
                getSelectionProvider().setSelection(newSelection);
            }
        }
    }

    /**
     * This segment of code is responsible for copying the selected rows of
     * the property viewer table to the clipboard.
     */
    private class CopyAction extends SelectionProviderAction {
        public CopyAction() {
            super(_table, null);
            // Starts disabled; selectionChanged enables it once rows are selected.
            setEnabled(false);
        }
        
        public void run() {
            IStructuredSelection selection = getStructuredSelection();
            if (selection == null || selection.isEmpty() || _clipboard == null)
                return;
            List list = selection.toList();
            int i;
            int count = list == null ? 0 : list.size();
            StringBuffer buf = new StringBuffer();
            String key;
            TransformProperty prop;
            for (i=0; i<count; ++i) {
                key = (String) list.get(i);
                Map<String, TransformProperty> map = (Map<String, TransformProperty>) _table.getInput();
                prop = map.get(key);
                buf.append(prop.toString());
                buf.append("\r\n");
            }
            // Each property's text ends in CRLF and trim drops the last one, so two rows give
            // "a\r\nb". Trim also strips whitespace at the start of the first entry and the end of
            // the last.
            Object[] data = new Object[] {buf.toString().trim()};
            Transfer[] types = new Transfer[] {TextTransfer.getInstance()};
            _clipboard.setContents(data, types);
        }
        
        public void selectionChanged(IStructuredSelection selection) {
            setEnabled(selection != null && !selection.isEmpty());
        }
    }

    private class EditAction extends Action {
        public EditAction(IWorkbenchWindow window) {
            setText(JumpDesktopUIPlugin.getResourceString(TransformPropertiesView.class, "view.transformProperties.action.edit.name")); //$NON-NLS-1$
            setToolTipText(JumpDesktopUIPlugin.getResourceString(TransformPropertiesView.class, "view.transformProperties.action.edit.tip")); //$NON-NLS-1$
            setImageDescriptor(JumpDesktopUIPlugin.getDefault().getImageDescriptor("/icons-cache/edit.png"));
        }
        
        public void run() {
            editSelectedProperty();
        }
    }

    private class DeleteAction extends Action {
        public DeleteAction(IWorkbenchWindow window) {
            setText(JumpDesktopUIPlugin.getResourceString(TransformPropertiesView.class, "view.transformProperties.action.delete.name")); //$NON-NLS-1$
            setToolTipText(JumpDesktopUIPlugin.getResourceString(TransformPropertiesView.class, "view.transformProperties.action.delete.tip")); //$NON-NLS-1$
            ISharedImages sharedImages = window.getWorkbench().getSharedImages();
            setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
            setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
            // Starts disabled until updateActions sees a selection.
            setEnabled(false);
        }

        public void run() {
            deleteSelectedProperties();
        }
    }

    private class AddAction extends Action {
        public AddAction(IWorkbenchWindow window) {
            setText(JumpDesktopUIPlugin.getResourceString(TransformPropertiesView.class, "view.transformProperties.action.add.name")); //$NON-NLS-1$
            setToolTipText(JumpDesktopUIPlugin.getResourceString(TransformPropertiesView.class, "view.transformProperties.action.add.tip")); //$NON-NLS-1$
            setImageDescriptor(JumpDesktopUIPlugin.getDefault().getImageDescriptor("/icons-cache/add.png"));
        }
        
        public void run() {
            addNewProperty();
        }
    }
}
