/*
 * Builds the details side of a target editor: an execution order section with a jumplet table, up
 * and down buttons and drag and drop, followed by a shortcuts section of hyperlinks. The table's
 * rows come from the tree part's current execution order, and the tree part also supplies the
 * dependency graph, its tree viewer and the editor's dirty state. Two listeners keep tree and
 * table selection in step, each telling the other to skip the echoed event once. Each table
 * selection updates the move buttons, recomputes highlight flags on the nodes and resets the
 * input, and a paint listener then draws flag icons into the first column. Moves go through
 * trySwapNodeOrder, which only applies an order the utilities allow, renumbers order ids and marks
 * the tree part dirty.
 */
package com.bralatro.jumpdesktop.ui.editors.targeteditor;

import com.solviza.jump.doc.jumplet.xml.ControlDocument.Control.References.Reference;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.dnd.ExecutionOrderTableDropAdapter;
import com.bralatro.jumpdesktop.ui.dnd.NodeDragListener;
import com.bralatro.jumpdesktop.ui.dnd.NodeTransfer;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Details part of the target editor showing the jumplet execution order.
 */
public class TargetEditorDetailsPart extends AbstractFormPart implements IDetailsPage, IPropertyListener, IJumpCommonUIMainConstants {
    /**
     * Column widths in pixels: the name width is the minimum of a weighted column, while the type
     * and order widths are fixed pixel columns.
     */
    public static final int DEFAULT_NAME_COLUMN_WIDTH = 200;
    public static final int DEFAULT_TYPE_COLUMN_WIDTH = 75;
    public static final int DEFAULT_ORDERID_COLUMN_WIDTH = 50;
    public static final int DEFAULT_UPDOWN_COLUMN_WIDTH = 18;

    private List fields = new ArrayList();
    Section relatedCriticalIssuesSection;
    Section executionOrderSection;
    Section refSection;
    Section topSection;
    Section commentsSection;
    /**
     * Set to null by the section's dispose listener; refreshExecutionView checks for that before
     * touching it.
     */
    TableViewer executionOrderViewer;
    private Table executionOrderTable;
    /**
     * Source of the table input, the dependency graph, the tree viewer and the dirty marking.
     */
    private TargetEditorTreePart treePart;
    private IManagedForm managedForm;
    /**
     * Enabled or disabled by enableUpDownButtons after each table selection change and after each
     * move.
     */
    private Button earlierButton;
    private Button laterButton;

    /**
     * Both fields are assigned before createContents because building the sections reads the
     * managed form's toolkit and the tree part.
     */
    public TargetEditorDetailsPart(final IManagedForm managedForm, final Composite parent,
            final TargetEditorTreePart treePart) {
        this.treePart = treePart;
        this.managedForm = managedForm;
        createContents(parent);
    }

    /**
     * Zero margins and spacing make the sections sit flush against the parent; reset then builds
     * the actual content.
     */
    public void createContents(final Composite parent) {
        final FormToolkit toolkit = managedForm.getToolkit();
        final GridLayout layout = new GridLayout();
        layout.verticalSpacing = 0;
        layout.marginBottom = 0;
        layout.marginRight = 0;
        layout.marginLeft = 0;
        layout.marginTop = 0;
        parent.setLayout(layout);
        reset(toolkit, parent);
    }

    /**
     * Disposes any existing children first, so calling it again rebuilds the part instead of
     * stacking a second copy of the sections below the first.
     */
    private void reset(final FormToolkit toolkit, final Composite parent) {
        final Control[] children = parent.getChildren();
        if ((children != null) && (children.length > 0)) {
            for (int i = 0; i < children.length; i++) {
                children[i].dispose();
            }
            parent.layout(true, true);
        }
        // The execution order section is created first so it appears above the shortcuts section
        // in the single-column parent layout.
        createExecutionOrderSection(toolkit, parent);
        createMenuSection(toolkit, parent);
        parent.layout(true, true);
    }

    @Override
    public void dispose() {
	super.dispose();
	fields.clear();
    }

    /**
     * Checks membership in the tree part's current execution order list, using the nodes' equals;
     * returns false while no order exists yet.
     */
    public boolean nodeExists(final JumpletNode node) {
	if ((getTableInput() != null) && (getTableInput().contains(node))) {
	    return true;
	}
	return false;
    }

    /**
     * Unchecked cast: relies on the tree part handing back a List of JumpletNode.
     */
    @SuppressWarnings("unchecked")
    private List<JumpletNode> getTableInput() {
	return (List<JumpletNode>) treePart.getCurrentExecutionOrder();
    }

    /**
     * Left empty; tree and table selection are synchronised by the two selection listeners
     * instead.
     */
    @Override
    public void selectionChanged(final IFormPart part, final ISelection selection) {

    }

    /**
     * Swaps two rows of the execution order if the resulting order is allowed.
     */
    private void trySwapNodeOrder(final int row, final int targetRow) {
	// Row and targetRow must both be valid indexes into the viewer's input list, since get and set
	// throw IndexOutOfBoundsException otherwise.
	final List<JumpletNode> currentExecutionOrder = (List<JumpletNode>) executionOrderViewer.getInput();
	// Builds a candidate order first so the check can reject it without touching the live list.
	final List<JumpletNode> testOrder = JumpUtils.swapNodeOrder(currentExecutionOrder, row, targetRow);
	// When allowed, order ids are renumbered from one along the candidate order; for example a
	// candidate of B, A, C gives B id 1, A id 2 and C id 3.
	if (JumpUtils.isAllowedExecutionOrder(testOrder)) {
	    // change order
	    for (int i = 0; i < testOrder.size(); i++) {
		(testOrder.get(i)).setOrderId(i + 1);
	    }
	} else {
	    return;
	}
	// Swaps the same two entries in the viewer's own input list so its order matches the new ids,
	// then refreshes so the rows render again through the viewer's sorter.
	final JumpletNode temp = currentExecutionOrder.get(row);
	currentExecutionOrder.set(row, currentExecutionOrder.get(targetRow));
	currentExecutionOrder.set(targetRow, temp);
	executionOrderViewer.refresh();

	// An exception from dirty marking is printed and not rethrown, so the swap already applied
	// stays in place.
	try {
	    treePart.markDirty();
	} catch (final Exception ex) {
	    ex.printStackTrace();
	}
    }

    protected void createExecutionOrderSection(final FormToolkit toolkit, final Composite parent) {
	executionOrderSection = createSectionTitleBar(toolkit, parent, "executionOrder.label");

	final Composite client = createSectionContainer(toolkit, executionOrderSection);
	final GridLayout twl = (GridLayout) client.getLayout();
	// Two columns: the table on the left and the narrow column of move buttons on the right.
	twl.numColumns = 2;
	twl.makeColumnsEqualWidth = false;
	// FULL_SELECTION highlights the whole row rather than only the first cell.
	executionOrderTable = toolkit.createTable(client, SWT.FULL_SELECTION);
	executionOrderTable.setLayoutData(new GridData(GridData.FILL_BOTH));
	// Columns and their layout are set on the raw table before the viewer wraps it.
	setExecutionTableView(executionOrderTable);
	executionOrderViewer = new TableViewer(executionOrderTable);
	executionOrderViewer.getControl().setFont(executionOrderViewer.getControl().getParent().getFont());
	final GridData twd = new GridData(GridData.FILL_BOTH);
	executionOrderViewer.getControl().setLayoutData(twd);
	// ArrayContentProvider turns the collection given by initViewerInput into rows; a null input
	// leaves the table empty.
	executionOrderViewer.setContentProvider(new ArrayContentProvider());
	executionOrderViewer.setLabelProvider(new JumpletExecutionOrderViewerMembers.JumpletTableLabelProvider(executionOrderViewer));
	executionOrderViewer.setSorter(new JumpletExecutionOrderViewerMembers.JumpletExecutionViewerSorter());
	// Hash lookup maps elements to table items by hashCode and equals, so nodes must keep both
	// stable while shown.
	executionOrderViewer.setUseHashlookup(true);
	// Passing false means the tree part is not asked to initialise an execution order here; if
	// none exists yet the table starts empty.
	initViewerInput(executionOrderViewer, false);
	toolkit.paintBordersFor(client);
	executionOrderSection.setClient(client);

	// drop the viewer reference once the section is disposed
	executionOrderSection.addDisposeListener(new DisposeListener() {
	    public void widgetDisposed(final DisposeEvent e) {
		executionOrderViewer = null;
	    }
	});
	// paintListener is a field initialiser, so it is already set when the constructor calls
	// createContents.
	executionOrderViewer.getTable().addListener(SWT.PaintItem, paintListener);

	final Composite buttonsComposite = new Composite(client, SWT.NONE);
	final GridData buttonsGd = new GridData();
	buttonsGd.verticalAlignment = GridData.CENTER;
	buttonsGd.horizontalAlignment = GridData.CENTER;
	buttonsComposite.setLayoutData(buttonsGd);
	final GridLayout buttonsGl = new GridLayout(1, true);
	buttonsComposite.setLayout(buttonsGl);
	// Both buttons start disabled and are only enabled once a table selection exists and
	// enableUpDownButtons allows the move.
	final Button earlierButton = new Button(buttonsComposite, SWT.NONE);
	earlierButton.setImage(JumpCommonUIMainImageUtils.getImage(this.getClass(), "/icons-cache/arrow_up.png"));
	// true moves the selected row one place earlier and false one place later.
	earlierButton.addSelectionListener(new SwapNodeOrderSelectionAdapter(true));
	earlierButton.setEnabled(false);
	this.earlierButton = earlierButton;
	final Button laterButton = new Button(buttonsComposite, SWT.NONE);
	laterButton.setImage(JumpCommonUIMainImageUtils.getImage(this.getClass(), "/icons-cache/arrow_down.png"));
	laterButton.addSelectionListener(new SwapNodeOrderSelectionAdapter(false));
	laterButton.setEnabled(false);
	this.laterButton = laterButton;

	executionOrderViewer.addDoubleClickListener(new ExecutionOrderTableDoubleClickListener());

	// Support dragging and dropping within the table; the tree part takes the editor's dirty state.
	final Transfer[] transfers = new Transfer[] { NodeTransfer.getInstance() };
	// Only move operations are offered; the drop adapter gets the tree part so it can take over
	// the editor's dirty state.
	executionOrderViewer.addDragSupport(DND.DROP_MOVE, transfers, new NodeDragListener(executionOrderViewer));
	executionOrderViewer.addDropSupport(DND.DROP_MOVE, transfers, new ExecutionOrderTableDropAdapter(executionOrderViewer, treePart));

	// SELECTION LISTENERS
	final JumpletTreeSelectionListener treeListener = new JumpletTreeSelectionListener();
	final ExecutionOrderTableSelectionListener tableListener = new ExecutionOrderTableSelectionListener();

	treeListener.setTableListener(tableListener);
	tableListener.setTreeListener(treeListener);
	treePart.addSelectionChangedListener(treeListener);
	executionOrderViewer.addSelectionChangedListener(tableListener);

	// add context help to table
	ContextHelpManager.setContextHelp(executionOrderViewer.getTable(), this);
    }

    /**
     * Clears the pre-execute, post-execute and prerequisite-exists flags on every node in the
     * current order before setting them again for the new selection, so marks from an earlier
     * selection do not linger.
     */
    private void highlightPreexecutionsAndPrereqs() {
	for (final JumpletNode jn : treePart.getCurrentExecutionOrder()) {
	    jn.setPostexecute(false);
	    jn.setPreexecute(false);
	    jn.setPrerequisitesExist(false);
	}
	final JumpletNode jumpletNode = (JumpletNode) IStructuredSelection.class
	        .cast(executionOrderViewer.getSelection()).getFirstElement();
	// For example, selecting C whose post-execution set is D and E gives C the pre-execute icon
	// and D and E the post-execute icon.
	if (jumpletNode != null) {
	    final Collection<JumpletNode> postExecutions = treePart.getGraph()
		    .getPostExecutionJumplets(jumpletNode);
	    if (postExecutions != null) {
		jumpletNode.setPreexecute(true);
		for (final JumpletNode node : postExecutions) {
		    node.setPostexecute(true);
		}
	    }
	    final Collection<Reference> dependencies = jumpletNode.getDependencies();
	    if (dependencies != null) {
		for (final Reference ref : jumpletNode.getDependencies()) {
		    // Only references marked as prerequisites count; every node the graph finds for the
		    // referenced id gets the prerequisite-exists flag.
		    if (!ref.getPrerequisite()) {
			continue;
		    }
		    final Collection<JumpletNode> prereqNodes = treePart.getGraph()
			    .getJumpletNodesByJumpletId(ref.getInclude());
		    if (prereqNodes == null) {
			continue;
		    }
		    for (final JumpletNode prereqNode : prereqNodes) {
			prereqNode.setPrerequisitesExist(true);
		    }
		}
	    }
	}
	// Resets the viewer input, which repaints the rows so the paint listener draws the new flags.
	refreshExecutionView();
    }

    private void enableUpDownButtons() {
	// The index is -1 when no row is selected and is passed as-is, together with the viewer's
	// input and the graph, to canGoUp and canGoDown.
	final int selection = executionOrderTable.getSelectionIndex();
	@SuppressWarnings("unchecked")
	final List<JumpletNode> jumpletNodes = (List<JumpletNode>) executionOrderViewer.getInput();
	earlierButton.setEnabled(JumpUtils.canGoUp(jumpletNodes, selection, treePart.getGraph()));
	laterButton.setEnabled(JumpUtils.canGoDown(jumpletNodes, selection, treePart.getGraph()));
    }

    /**
     * Handles both move buttons; the up flag decides whether the target row is above or below the
     * selection.
     */
    private class SwapNodeOrderSelectionAdapter extends SelectionAdapter {
	boolean up;

	SwapNodeOrderSelectionAdapter(final boolean up) {
	    this.up = up;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
	    final JumpletNode jumpletNode = (JumpletNode) IStructuredSelection.class
		    .cast(executionOrderViewer.getSelection()).getFirstElement();
	    final int selection = executionOrderTable.getSelectionIndex();
	    // Required jumplets are never moved by the buttons.
	    if (JumpUtils.isRequiredJumplet(jumpletNode.getJumplet())) {
		return;
	    }
	    // For example, a selection at row 3 targets row 2 when moving up and row 4 when moving
	    // down.
	    final int targetRow = up ? (selection - 1) : (selection + 1);
	    trySwapNodeOrder(selection, targetRow);
	    // Re-evaluated because the selected node now has different neighbours.
	    enableUpDownButtons();
	}
    }

    /**
     * Does nothing once the section has been disposed; otherwise it resets the input with refresh
     * set to true, so the tree part may initialise a missing order.
     */
    public void refreshExecutionView() {
	if ((executionOrderTable == null) || (executionOrderViewer == null)) {
	    return;
	}
	initViewerInput(executionOrderViewer, true);
    }

    /**
     * Uses the viewer directly, so callers must only call this while the execution order section
     * still exists.
     */
    public void refreshTable() {
	executionOrderViewer.refresh();
    }

    /**
     * Three-column grid so each shortcut row holds an icon label, a hyperlink and a description
     * label; there are two rows.
     */
    protected void createMenuSection(final FormToolkit toolkit, final Composite parent) {
	final Section mainSection = createSectionTitleBar(toolkit, parent, "shortcuts.label");
	mainSection.setLayoutData(new GridData(GridData.FILL_BOTH));

	final Composite client = createSectionContainer(toolkit, mainSection);
	final GridLayout layout = new GridLayout();
	layout.numColumns = 3;
	client.setLayout(layout);
	String labelText;

	labelText = "viewProperties.label";
	Label label = toolkit.createLabel(client, "");
	label.setImage(JumpCommonUIMainImageUtils.getImage(this.getClass(), "/icons-cache/details.gif"));
	label.setLayoutData(new GridData());
	Hyperlink link = toolkit.createHyperlink(client,
		JumpDesktopUIPlugin.getResourceString(this, labelText) + ": ", SWT.WRAP);

	link.addHyperlinkListener(new HyperlinkAdapter() {
	    @Override
	    public void linkActivated(final HyperlinkEvent e) {
		try {
		    // Opens the standard Properties view in the editor window's active page; any exception
		    // is swallowed, so a failure leaves the page unchanged.
		    TargetEditor._window.getActivePage().showView("org.eclipse.ui.views.PropertySheet");
		} catch (final Exception e1) {
		}
	    }
	});
	link.setLayoutData(new GridData());
	labelText = "viewPropertiesDetails.label";
	label = toolkit.createLabel(client, JumpDesktopUIPlugin.getResourceString(this, labelText));
	label.setLayoutData(new GridData());

	labelText = "refreshTarget.label";

	label = toolkit.createLabel(client, "");
	label.setImage(JumpCommonUIMainImageUtils.getImage(this.getClass(), "/icons-cache/refresh.gif"));
	label.setLayoutData(new GridData());
	link = toolkit.createHyperlink(client,
		JumpDesktopUIPlugin.getResourceString(this, labelText) + ": ", SWT.WRAP);
	link.addHyperlinkListener(new HyperlinkAdapter() {
	    @Override
	    public void linkActivated(final HyperlinkEvent e) {
		try {
		    // Asks the tree part to refresh everything; exceptions are swallowed here as well.
		    treePart.refreshAll();
		} catch (final Exception e1) {
		}
	    }
	});
	link.setLayoutData(new GridData());
	labelText = "refreshTargetDetails.label";
	label = toolkit.createLabel(client, JumpDesktopUIPlugin.getResourceString(this, labelText));
	label.setLayoutData(new GridData());

	// Replaces the FILL_BOTH layout data set earlier, so the shortcuts section fills horizontally
	// only with a height hint of 100 pixels.
	final GridData clientGd = new GridData(GridData.FILL_HORIZONTAL);
	clientGd.heightHint = 100;
	mainSection.setLayoutData(clientGd);
	toolkit.paintBordersFor(client);
	mainSection.setClient(client);
    }

    /**
     * Returns a FILL_BOTH composite with a two-column grid and one-pixel margins; callers may
     * adjust the column count or replace the layout, as the shortcuts section does.
     */
    private Composite createSectionContainer(final FormToolkit toolkit, final Section section) {
	final Composite client = toolkit.createComposite(section);
	final GridLayout layout = new GridLayout(2, false);
	layout.verticalSpacing = 0;
	layout.marginWidth = 1;
	layout.marginTop = 1;
	layout.marginRight = 1;
	layout.marginLeft = 1;
	layout.marginHeight = 1;
	layout.marginBottom = 1;
	client.setLayout(layout);
	client.setLayoutData(new GridData(GridData.FILL_BOTH));
	return client;
    }

    /**
     * The label key is looked up through the plugin's resources and shown as the section's title
     * text.
     */
    private Section createSectionTitleBar(final FormToolkit toolkit, final Composite parent,
	    final String labelKey) {
	final Section mainSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.COMPACT
	        | Section.EXPANDED);
	mainSection.clientVerticalSpacing = 4;
	mainSection.marginHeight = 0;
	mainSection.marginWidth = 0;

	final String txt = JumpDesktopUIPlugin.getResourceString(this, labelKey);
	mainSection.setText(txt);
	final GridData td = new GridData(GridData.FILL_BOTH);
	mainSection.setLayoutData(td);
	return mainSection;
    }

    /**
     * Only saving has an effect: when onSave is true super.commit(true) runs, otherwise nothing
     * changes.
     */
    @Override
    public void commit(final boolean onSave) {
	final int count = fields.size();
	for (int i = 0; i < count; i++) {
	}
	if (onSave) {
	    super.commit(true);
	}
    }

    /**
     * Any property change from any source marks this part dirty in its managed form.
     */
    public void propertyChanged(final Object source, final int propId) {
	markDirty();
    }

    /**
     * Forwards tree selections to the table unless told to skip one; the flag is cleared on every
     * call, so it only swallows a single event.
     */
    private class JumpletTreeSelectionListener implements ISelectionChangedListener {
	private boolean _ignoreOnce;
	private ExecutionOrderTableSelectionListener _tableListener;

	public void setTableListener(
	        final ExecutionOrderTableSelectionListener executionOrderTableSelectionListener) {
	    _tableListener = executionOrderTableSelectionListener;
	}

	public void setIgnoreOnce(final boolean ignoreOnce) {
	    _ignoreOnce = ignoreOnce;
	}

	public void selectionChanged(final SelectionChangedEvent event) {
	    if (!_ignoreOnce) {
		_tableListener.setIgnoreOnce(true);

		// The table listener is flagged first, so the selection event this call raises does not
		// travel back to the tree.
		executionOrderViewer.setSelection(event.getSelection());
	    }
	    _ignoreOnce = false;
	}
    }

    private class ExecutionOrderTableSelectionListener implements ISelectionChangedListener {
	private boolean _ignoreOnce;
	private JumpletTreeSelectionListener _treeListener;

	public void setTreeListener(final JumpletTreeSelectionListener jumpletTreeSelectionListener) {
	    _treeListener = jumpletTreeSelectionListener;
	}

	public void setIgnoreOnce(final boolean ignoreOnce) {
	    _ignoreOnce = ignoreOnce;
	}

	/**
	 * Buttons and highlights are updated even for an echoed selection, because the table's
	 * selection changed either way; only forwarding to the tree is skipped.
	 */
	public void selectionChanged(final SelectionChangedEvent event) {
	    enableUpDownButtons();
	    highlightPreexecutionsAndPrereqs();
	    if (!_ignoreOnce) {
		_treeListener.setIgnoreOnce(true);
		treePart.getTreeViewer().setSelection(event.getSelection());
	    }
	    _ignoreOnce = false;
	}
    }

    private class ExecutionOrderTableDoubleClickListener implements IDoubleClickListener {
	public void doubleClick(final DoubleClickEvent event) {
	    // Takes the first selected element as the node to import into the workspace and open in
	    // the jumplet editor.
	    final StructuredSelection selection = (StructuredSelection) event.getSelection();
	    final JumpletNode node = (JumpletNode) selection.getFirstElement();
	    // required jumplets are not imported and opened on double click
	    if (!JumpUtils.isRequiredJumplet(node.getId())) {
		JumpletUtils.importJumpletProjectIntoWorkspace(node);
		JumpletUtils.openJumpletEditor(node);
	    }
	}
    }

    /**
     * Three columns, for jumplet name, category and order, matching the three column data entries;
     * the name column has weight 3 with a 200-pixel minimum and takes the spare width.
     */
    private void setExecutionTableView(final Table table) {
	table.setHeaderVisible(true);
	table.setLinesVisible(true);

	TableLayout tableLayout = new TableLayout();
	tableLayout.addColumnData(new ColumnWeightData(3, DEFAULT_NAME_COLUMN_WIDTH, true));
	tableLayout.addColumnData(new ColumnPixelData(DEFAULT_TYPE_COLUMN_WIDTH, true));
	tableLayout.addColumnData(new ColumnPixelData(DEFAULT_ORDERID_COLUMN_WIDTH, true));
	table.setLayout(tableLayout);

	TableColumn tableCol = new TableColumn(table, SWT.LEFT);
	String txt = JumpDesktopUIPlugin.getResourceString(this, "jumplet.label");
	tableCol.setText(txt);
	tableCol = new TableColumn(table, SWT.CENTER);
	txt = JumpDesktopUIPlugin.getResourceString(this, "category.label");
	tableCol.setText(txt);
	tableCol = new TableColumn(table, SWT.CENTER);
	txt = JumpDesktopUIPlugin.getResourceString(this, "order.label");
	tableCol.setText(txt);
    }

    private void initViewerInput(final TableViewer viewer, final boolean refresh) {
	viewer.setInput(getInputFromTreePart(refresh));
    }

    /**
     * Returns an existing order unchanged; otherwise, only when refresh is true, it asks the tree
     * part to initialise one, and returns null if none results.
     */
    private Collection<JumpletNode> getInputFromTreePart(final boolean refresh) {
	if (treePart == null) {
	    return null;
	}
	Collection<JumpletNode> currJumpExecOrder = treePart.getCurrentExecutionOrder();
	if (currJumpExecOrder != null) {
	    return currJumpExecOrder;
	}
	if (refresh) {
	    currJumpExecOrder = treePart.initCurrentExecutionOrder();
	}
	if (currJumpExecOrder == null) {
	    return null;
	}
	// Walks three tree levels, category then issue then jumplet, and collects the checked jumplet
	// items; for example, checked J1 under one issue plus checked J2 and unchecked J3 under
	// another gives J1 and J2.
	final List<JumpletNode> jumpletsToExecute = new ArrayList<JumpletNode>();
	final TreeItem[] treeItems = treePart.getTreeItems();
	for (final TreeItem categoryItem : treeItems) {
	    for (final TreeItem issueItem : categoryItem.getItems()) {
		for (final TreeItem jumpletItem : issueItem.getItems()) {
		    if (jumpletItem.getChecked()) {
			final JumpletNode jumpletNode = JumpletNode.class.cast(jumpletItem.getData());
			jumpletsToExecute.add(jumpletNode);
		    }
		}
	    }
	}
	// The collected nodes are sorted and appended to the newly initialised order, which becomes
	// the viewer input.
	currJumpExecOrder.addAll(JumpletExecutionOrderViewerMembers.sort(jumpletsToExecute));
	return currJumpExecOrder;
    }

    /**
     * Draws flag icons only for nodes whose info is available and only when the painted point lies
     * in the first column.
     */
    private Listener paintListener = new Listener() {
	public void handleEvent(final Event event) {
	    switch (event.type) {
	    case SWT.PaintItem: 
		final TableItem item = (TableItem) event.item;
		final JumpletNode jumpletNode = (JumpletNode) item.getData();
		if (!jumpletNode.getInfoAvailable()) {
		    return;
		}
		Rectangle rect = null;
		if (item != null) {
		    final Point point = new Point(event.x, event.y);
		    rect = item.getBounds(0);
		    if (!rect.contains(point)) {
			return;
		    }
		}
		// Icons are 16 pixels wide and drawn from the cell's right edge leftwards, vertically
		// centred; for a cell at x 0, y 0, 200 wide and 20 high, the first icon goes at 184, 2 and
		// the next at 168, 2.
		int x = rect.x + rect.width - 16;
		final int y = rect.y + ((rect.height / 2) - 8);
		final Class clazz = TargetEditorDetailsPart.class;
		// DRAW
		if (jumpletNode.isAntirequisitesExist()) {
		    event.gc.drawImage(JumpCommonUIMainImageUtils.getImage(clazz,
			    "/icons-cache/jumplets/antirequisite.png"), x, y);
		    x -= 16;
		}
		if (jumpletNode.isPrerequisitesMissing()) {
		    Image image = JumpCommonUIMainImageUtils.getImage(clazz,
			    "/icons-cache/jumplets/prerequisite.png");
		    image = JumpCommonUIMainImageUtils.addBottomLeftOverlay(image, "/icons-cache/warning_co.gif",
			    clazz);
		    event.gc.drawImage(image, x, y);
		    x -= 16;
		}
		if (jumpletNode.isInCycle()) {
		    event.gc
			    .drawImage(JumpCommonUIMainImageUtils.getImage(clazz, "/icons-cache/jumplets/cycle.png"),
				    x, y);
		    x -= 16;
		}
		if (jumpletNode.isPreexecute()) {
		    event.gc.drawImage(JumpCommonUIMainImageUtils.getImage(clazz,
			    "/icons-cache/jumplets/pre-execute.png"), x, y);
		    x -= 16;
		}
		if (jumpletNode.isPostexecute()) {
		    event.gc.drawImage(JumpCommonUIMainImageUtils.getImage(clazz,
			    "/icons-cache/jumplets/post-execute.png"), x, y);
		    x -= 16;
		}
		if (jumpletNode.isPrerequisitesExist()) {
		    event.gc.drawImage(JumpCommonUIMainImageUtils.getImage(clazz,
			    "/icons-cache/jumplets/prerequisite.png"), x, y);
		    x -= 16;
		}
		// END DRAW
		break;
	    }
	}
    };
}
