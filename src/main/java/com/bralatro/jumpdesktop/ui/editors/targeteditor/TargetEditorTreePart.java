/*
 * Shows a target's categories, issues and jumplets as a checkbox tree inside a form section, and
 * keeps the target's jumplet execution order in step with what is checked. The constructor builds
 * a search and toolbar row and the tree viewer, registers as part listener and selection provider,
 * then calls reset. reset rebuilds a fresh root node from the Target, reattaches model listeners,
 * restores the collapsed state and recomputes the execution order and dependency graph. A check
 * change runs through checkStateChanged, which spreads the state down to descendants and up to
 * ancestors and sets each jumplet's doIt flag. fireExecutionOrderChange then inserts or removes
 * jumplets in currentExecutionOrder and graph, reports antirequisites, cycles and missing
 * prerequisites, and refreshes the details part.
 */
package com.bralatro.jumpdesktop.ui.editors.targeteditor;

import com.solviza.jump.doc.config.xml.JumpTargetConfig;
import com.solviza.jump.doc.config.xml.Jumplet;
import com.solviza.jump.doc.jumplet.xml.ControlDocument;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.actions.EditIssueAction;
import com.bralatro.jumpdesktop.ui.dnd.CopyNodeAction;
import com.bralatro.jumpdesktop.ui.dnd.CutNodeAction;
import com.bralatro.jumpdesktop.ui.dnd.NodeDragListener;
import com.bralatro.jumpdesktop.ui.dnd.NodeTransfer;
import com.bralatro.jumpdesktop.ui.dnd.NodeTreeDropAdapter;
import com.bralatro.jumpdesktop.ui.dnd.PasteNodeAction;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.pages.TargetEditorPage;
import com.bralatro.jumpdesktop.ui.model.CategoryNode;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.IJumpletModelListener;
import com.bralatro.jumpdesktop.ui.model.IssueNode;
import com.bralatro.jumpdesktop.ui.model.JumpletModelEvent;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.model.JumpletNodeGraph;
import com.bralatro.jumpdesktop.ui.model.Node;
import com.bralatro.jumpdesktop.ui.model.Target;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.part.PluginTransfer;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.views.navigator.LocalSelectionTransfer;

/**
 * The part is its own selection, check-state, tree-expansion, workbench-part and jumplet-model
 * listener, so all of those callbacks land in methods of this class. It also exposes the tree
 * viewer's selection as an ISelectionProvider so other parts can follow it.
 */
public class TargetEditorTreePart extends SectionPart implements ISelectionChangedListener, IPartListener, ISelectionProvider, ICheckStateListener, IJumpletModelListener, ITreeViewerListener {

	/**
	 * Proxy class to add/remove selection change listeners as needed.
	 *
	 */
	private class CheckboxTreeViewerProxy extends CheckboxTreeViewer {

		/**
		 * Mirrors every listener registered through this proxy. The mirror lets reset detach all
		 * selection listeners while setInput swaps the tree content, and then reattach the same
		 * listeners.
		 */
		private ListenerList selectionChangedListeners = new ListenerList();

		public CheckboxTreeViewerProxy(Composite parent, int style) {
			super(parent, style);
		}

		/**
		 * Detaches the mirrored listeners from the viewer and then forgets them, so a later
		 * addSelectionChangedListeners has nothing to restore; dispose uses this.
		 */
		public void clearSelectionChangedListeners() {
			removeSelectionChangedListeners();
			selectionChangedListeners.clear();
		}

		/**
		 * Removes each mirrored listener from the underlying viewer but keeps the mirror intact,
		 * so addSelectionChangedListeners can restore exactly the same set afterwards.
		 */
		public void removeSelectionChangedListeners() {
			Object[] listeners = selectionChangedListeners.getListeners();
			int count = selectionChangedListeners.size();
			for (int i = count - 1; i >= 0; --i) {
				super.removeSelectionChangedListener((ISelectionChangedListener)listeners[i]);
			}
		}

		/**
		 * Registers every mirrored listener with the viewer again, in the order they were first
		 * added; reset pairs it with a preceding removeSelectionChangedListeners.
		 */
		public void addSelectionChangedListeners() {
			Object[] listeners = selectionChangedListeners.getListeners();
			int count = selectionChangedListeners.size();
			for (int i = 0; i < count; ++i) {
				super.addSelectionChangedListener((ISelectionChangedListener)listeners[i]);
			}
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.Viewer#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
		 */
		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			// Recorded in the mirror first, so the listener takes part in later bulk removal and
			// restore.
			selectionChangedListeners.add(listener);
			super.addSelectionChangedListener(listener);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.Viewer#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
		 */
		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			// Removed from both the viewer and the mirror, so a later bulk restore will not bring
			// it back.
			super.removeSelectionChangedListener(listener);
			selectionChangedListeners.remove(listener);
		}

	}

	/**
	 * Node comparer.
	 *
	 */
	private class NodeComparer implements IElementComparer {

		/**
		 * Two elements are the same tree element when both are Node instances with equal type and
		 * equal name. This lets the viewer match nodes of a freshly built root against existing
		 * items, for example when reset selects a node taken from the previous tree. Anything that
		 * is not a Node never equals anything, not even itself.
		 */
		public boolean equals(Object a, Object b) {
			if (a instanceof Node && b instanceof Node) {
				Node na = (Node)a;
				Node nb = (Node)b;

				if (na.getType() != nb.getType()) {
					return false;
				}
				if (!na.getName().equals(nb.getName())) {
					return false;
				}

				return true;
			}

			return false;
		}

		/**
		 * Delegates to the element's own hashCode; with hash lookup enabled, lookups pair nodes
		 * only when Node.hashCode agrees with the type-and-name rule in equals.
		 */
		public int hashCode(Object element) {
			return element.hashCode();
		}

	}

	public static final String   CONTEXTUAL_RUN_MENU_ID             = "org.eclipse.debug.ui.contextualLaunch.run.submenu"; //$NON-NLS-1$
	public static final String   CONTEXTUAL_DEBUG_MENU_ID           = "org.eclipse.debug.ui.contextualLaunch.debug.submenu"; //$NON-NLS-1$
	public static final String   CONTEXTUAL_REPLACE_WITH_MENU       = "replaceWithMenu"; //$NON-NLS-1$
	public static final String   CONTEXTUAL_COMPARE_WITH_MENU       = "compareWithMenu"; //$NON-NLS-1$
	public static final String   CONTEXTUAL_TEAM_MENU               = "team.main"; //$NON-NLS-1$
	/**
	 * Context-menu contribution ids that menuAboutToShow hides every time the tree's popup opens;
	 * the static block below fills the list once.
	 */
	public static final List<String> OUT_OF_CONTEXT_MENU_ITEMS = new ArrayList<String>();

	static {
		OUT_OF_CONTEXT_MENU_ITEMS.addAll(Arrays.asList(
				CONTEXTUAL_DEBUG_MENU_ID,
				CONTEXTUAL_RUN_MENU_ID,
				CONTEXTUAL_REPLACE_WITH_MENU,
				CONTEXTUAL_COMPARE_WITH_MENU,
				CONTEXTUAL_TEAM_MENU));
	}

	//	Orders delete list in specific order
	private static Comparator<Node> DELETION_COMPARATOR = new Comparator<Node>() {
		// Categories rank 1 and issues rank 2. Any node that is neither ranks -1000 and therefore
		// sorts ahead of both.
		private int getDeleteOrder(Node node) {
			if (node.isCategory()) {
				return 1;
			}
			else if (node.isIssue()) {
				return 2;
			}
			else if (node.isCategory()) {
				return 3;
			}

			return -1000;
		}

		@Override
		public int compare(Node o1, Node o2) {
			// The ranks are small constants, so the difference cannot overflow. Example: an issue
			// (2) compared with a category (1) gives 1, so the category sorts first.
			return getDeleteOrder(o1) - getDeleteOrder(o2);
		}
	};

	/**
	 * Root of the node tree used as viewer input; every reset replaces it and dispose clears it.
	 */
	private Node treeRootNode;

	/**
	 * Checkbox tree viewer showing categories, issues and jumplets.
	 */
	private CheckboxTreeViewerProxy treeViewer;

	/**
	 *  Drop adapter of the tree.
	 */
	private NodeTreeDropAdapter dropAdapter;

	/**
	 * The JumpTarget.
	 */
	private Target target;
	/**
	 * Flag indicating whether this tree part shows the runtime view.
	 */
	private boolean     runtimeView;

	/**
	 * Execution order of jumplet nodes.
	 */
	private List<JumpletNode> currentExecutionOrder;

	/**
	 * Action called when double-clicking on a tree part node.
	 */
	private Action      doubleClickAction;
	/**
	 * Job to get revision information about jumplets.
	 */
	private Job revisionCheckJob;
	/**
	 * Set of collapsed node names.
	 */
	private Collection<String> collapsedNodes = new HashSet<String>();

	/**
	 * Dependency graph over the jumplets in the execution order. initCurrentExecutionOrder builds
	 * it, and fireExecutionOrderChange removes nodes from it when they are unchecked.
	 */
	private JumpletNodeGraph graph;

	/**
	 * Indicates that the collapsed nodes have to be restored after the tree was reset.
	 */
	private boolean treeReset = false;

	/**
	 * Constructor
	 *
	 * @param managedForm
	 * @param parent
	 * @param target
	 */
	public TargetEditorTreePart(IManagedForm managedForm, Composite parent,
			Target target) {
		// The section has only a title bar; the toolkit comes from the managed form.
		super(parent, managedForm.getToolkit(), Section.TITLE_BAR);

		// Must be set before the reset at the end of the constructor, which builds the root node
		// from this target.
		this.target = target;

		//	Initialize section
		initialize(managedForm);
		// initialize must run before createTreeViewer: that method calls getTargetEditor, which
		// reaches the editor through getManagedForm().
		managedForm.addPart(this);

		final Section section = getSection();
		section.marginWidth = 5;
		section.marginHeight = 5;
		section.setText(JumpDesktopUIPlugin.getResourceString(this, "portingTasks.label")); //$NON-NLS-1$

		FormToolkit toolkit = managedForm.getToolkit();

		Composite container = createClientContainer(section, 1, toolkit);

		// The container has one grid column, so the search row stacks above the tree.
		// contributeActions must follow createTreeViewer because it hooks menus and listeners onto
		// treeViewer.
		createSearchSection(container, toolkit);
		createTreeViewer(container, toolkit);
		contributeActions();
		toolkit.paintBordersFor(container);
		section.setClient(container);
		// Part events drive partActivated, and the tree viewer becomes the site's selection
		// provider; dispose undoes both.
		getTargetEditor().getSite().getPage().addPartListener(this);
		getTargetEditor().getSite().setSelectionProvider(treeViewer);

		// runtimeView is passed to TargetEditor.createRootNode on every reset. reset(true) marks
		// the part dirty as soon as it is built.
		runtimeView = false;
		reset(true);
	}

	/**
	 * Adds two rows to the parent: an empty composite with a 250-pixel width hint, then a
	 * three-column row with the search icon, a link that opens the repository search view, and the
	 * toolbar.
	 */
	protected void createSearchSection(Composite parent, FormToolkit toolkit) {

		Composite client = toolkit.createComposite(parent);
		TableWrapLayout clientLayout = new TableWrapLayout();
		clientLayout.topMargin = 0;
		clientLayout.leftMargin = 0;
		clientLayout.rightMargin = 0;
		clientLayout.bottomMargin = 0;
		clientLayout.verticalSpacing = 0;
		clientLayout.numColumns = 2;
		client.setLayout(clientLayout);

		client.getLayout();
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 250;
		client.setLayoutData(gd);

		Composite options = toolkit.createComposite(parent);
		TableWrapLayout optionsLayout = new TableWrapLayout();
		optionsLayout.topMargin = 0;
		optionsLayout.leftMargin = 0;
		optionsLayout.rightMargin = 0;
		optionsLayout.bottomMargin = 0;
		optionsLayout.verticalSpacing = 0;
		optionsLayout.numColumns = 3;
		options.setLayout(optionsLayout);
		options.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label searchLabel = toolkit.createLabel(options, "");
		searchLabel.setImage(JumpCommonUIMainImageUtils.getImage(this.getClass(), "/icons-cache/search-icon.png")); //$NON-NLS-1$

		Hyperlink link = toolkit.createHyperlink(options, JumpDesktopUIPlugin.getResourceString(this, "search.label"), SWT.WRAP);
		link.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				try {
					// Opens the search view by its id in the active page; a PartInitException is
					// only printed, and the link then does nothing.
					TargetEditorTreePart.this.getTargetEditor().getSite().getWorkbenchWindow().getActivePage().showView("com.bralatro.jump.repository.ui.views.search.JumpRepositorySearchView"); //$NON-NLS-1$
				} catch (PartInitException e1) {
					e1.printStackTrace();
				}
			}
		});

		createToolBar(options);
	}

	private void createToolBar(Composite options) {
		// Each of the four actions only delegates to a method of this part: doSynch, refreshAll,
		// collapseAll and expandAll. Their tooltips come from TargetEditorPage's resources, not
		// from this class's.
		final ToolBar toolBar = new ToolBar(options, SWT.FLAT | SWT.RIGHT);
		final ToolBarManager manager = new ToolBarManager(toolBar);

		Action updateAction = new Action() {
			@Override
			public void run() {
				doSynch();
			}
		};
		updateAction.setToolTipText(JumpDesktopUIPlugin.getResourceString(TargetEditorPage.class, "checkForUpdates.tooltip")); //$NON-NLS-1$
		updateAction.setImageDescriptor(JumpCommonUIMainImageUtils.getImageDescriptor(this.getClass(), "/icons-cache/checkForUpdates.gif"));
		manager.add(updateAction);

		Action refreshAction = new Action() {
			@Override
			public void run() {
				refreshAll();
			}
		};
		refreshAction.setToolTipText(JumpDesktopUIPlugin.getResourceString(TargetEditorPage.class, "refreshTarget.tooltip")); //$NON-NLS-1$
		refreshAction.setImageDescriptor(JumpCommonUIMainImageUtils.getImageDescriptor(this.getClass(), "/icons-cache/refresh.gif"));
		manager.add(refreshAction);

		Action collapseAction = new Action() {
			@Override
			public void run() {
				collapseAll();
			}
		};
		collapseAction.setToolTipText(JumpDesktopUIPlugin.getResourceString(TargetEditorPage.class, "collapseAll.tooltip")); //$NON-NLS-1$
		collapseAction.setImageDescriptor(JumpCommonUIMainImageUtils.getImageDescriptor(this.getClass(), "/icons-cache/collapseall.gif"));
		manager.add(collapseAction);

		Action expandAction = new Action() {
			@Override
			public void run() {
				expandAll();
			}
		};
		expandAction.setToolTipText(JumpDesktopUIPlugin.getResourceString(TargetEditorPage.class, "expandAll.tooltip")); //$NON-NLS-1$
		expandAction.setImageDescriptor(JumpCommonUIMainImageUtils.getImageDescriptor(this.getClass(), "/icons-cache/expandall.gif"));
		manager.add(expandAction);

		// update(true) creates the tool items on the widget before pack computes the toolbar's
		// size from them.
		manager.update(true);
		toolBar.pack();

		//	Set layout data.
		TableWrapData data = new TableWrapData();
		// Grabs the spare width of the three-column row and aligns the toolbar to its right edge.
		data.grabHorizontal = true;
		data.align = TableWrapData.RIGHT;
		manager.getControl().setLayoutData(data);
	}

	/**
	 * Creates the issues section.
	 *
	 * @param toolkit
	 * @param parent
	 */
	protected void createIssuesSection(FormToolkit toolkit, Composite parent) {

		// A collapsed section holding a table that uses the same content and label providers as
		// the tree and reports its selection changes to this part.
		Section section = toolkit.createSection(parent, 324);
		section.clientVerticalSpacing = 4;
		section.marginHeight = 5;
		section.marginWidth = 5;
		section.setText(JumpDesktopUIPlugin.getResourceString(this, "mostRelevantIssues.label")); //$NON-NLS-1$

		section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		//	Start iwth section collapsed
		section.setExpanded(false);

		Composite client = toolkit.createComposite(section);
		GridLayout glayout = new GridLayout(2, false);
		glayout.marginWidth = 2;
		glayout.marginHeight = 2;
		// Extra vertical spacing is used only when the toolkit does not draw native borders.
		if (toolkit.getBorderStyle() != SWT.BORDER) {
			glayout.verticalSpacing = 7;
		}
		client.setLayout(glayout);

		Table t = toolkit.createTable(client, SWT.FULL_SELECTION);
		t.setLayoutData(new GridData());
		TableViewer table = new TableViewer(t);

		table.setUseHashlookup(true);
		table.setContentProvider(new TargetEditorTreeContentProvider());
		table.setLabelProvider(new TargetEditorLabelProvider());

		Font font = parent.getFont();
		table.getControl().setFont(font);
		table.addSelectionChangedListener(this);

		Control control = table.getControl();
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 1;
		gd.widthHint = 128;
		gd.heightHint = 128;
		gd.grabExcessHorizontalSpace = true;

		control.setLayoutData(gd);
		toolkit.paintBordersFor(client);
		section.setClient(client);

	}

	@SuppressWarnings("restriction")
	public void dispose() {

		// After super.dispose, the site's selection provider and the part listener are released.
		// clearSelectionChangedListeners detaches every selection listener, this part included.
		// removeJumpletListeners must run while treeRootNode is still set, because it walks that
		// tree.
		super.dispose();
		getTargetEditor().getSite().setSelectionProvider(null);
		getTargetEditor().getSite().getPage().removePartListener(this);

		treeViewer.clearSelectionChangedListeners();
		removeJumpletListeners();

		//	Lose references
		treeRootNode = null;
		// Once these fields are null, only code that checks for null, such as the runnable in
		// asynchRefresh, may run.
		treeViewer = null;
	}

	/**
	 * Commits only when saving.
	 */
	public void commit(boolean onSave) {

		// Commits that are not part of a save are ignored, so the section commits only when the
		// editor saves.
		if (onSave) {
			super.commit(true);
		}
	}

	/**
	 * Refresh tree items.
	 */
	public void refreshTree() {

		// Rebuilds the tree without marking the part dirty.
		reset(false);
	}

	public void reset(boolean markDirty) {

		reset(null, null, null, markDirty, null);
	}

	public void reset(boolean markDirty, Node selectNode) {

		reset(null, null, null, markDirty, selectNode);
	}

	/**
	 * Reset method.
	 *
	 * @param oldId old Jumplet ID in case of change.
	 * @param newId new Jumplet ID if it exists.
	 * @param newRevision new Jumplet revision if it is specified.
	 * @param markDirty if we need to mark tree as "dirty"
	 */
	@SuppressWarnings("restriction")
	public void reset(String oldId, String newId, String newRevision, boolean markDirty, Node selectNode) {

		//	Remove listeners
		removeJumpletListeners();

		//	Turn of selection listeners on tree.
		treeViewer.removeSelectionChangedListeners();

		//	Create new root node (fresh copy) for this editor.
		treeRootNode = TargetEditor.createRootNode(oldId, newId, newRevision, target, runtimeView);
		// Listeners are taken off the old root's jumplet models before the new root replaces it,
		// so old nodes stop receiving model events. Selection listeners are detached so the form
		// and actions never see the transient selections setInput produces.
		treeViewer.setInput(treeRootNode);

		//	Re-add selection listeners.
		treeViewer.addSelectionChangedListeners();

		//	Re-add JumpletModelListeners
		addJumpletListeners();
		// Marking dirty is optional so plain refreshes, such as refreshTree, leave the save state
		// alone.
		if (markDirty) {
			markDirty();
		}

		//	Mark for auto-expansion.
		treeViewer.expandAll();

		//	Auto-update state/label of checkboxes based on underlying jumplet checked state.
		updateCheckboxes();
		// The order matters. Expanding creates all items, updateCheckboxes sets their checks from
		// each jumplet's doIt flag, and updateExpandedNodes collapses what collapsedNodes records.
		// initCurrentExecutionOrder then reads those checked items.
		updateExpandedNodes();

		//	Initialize execution order for GUI table.
		initCurrentExecutionOrder();

		//	Redraw the tree.
		treeViewer.refresh();

		// treeReset makes the next treeExpanded callback apply the recorded collapsed state again,
		// after the tree settles.
		if (!collapsedNodes.isEmpty()) {
			treeReset = true;
		}

		// A given node is selected and revealed; NodeComparer lets a node from an older tree match
		// its rebuilt item. Without one, the first node is selected only if the viewer is left
		// with no selection.
		if (selectNode != null) {
			treeViewer.setSelection(new StructuredSelection(selectNode), true);
		}
		else if (treeViewer.getSelection() == null || treeViewer.getSelection().isEmpty()) {
			selectFirstNode();
		}

	}

	private void addJumpletListeners(JumpletNode node) {

		// The node itself is registered on its model with the true flag, and this part is
		// registered as well, so jumpletChanged, jumpletInvalidated and jumpletSaved reach the
		// part.
		node.getJumpletModel().addJumpletModelListener(node, true);
		node.getJumpletModel().addJumpletModelListener(this);
	}

	private void addJumpletListeners() {

		// Walks every jumplet node below the current root; nothing happens before the first tree
		// exists.
		if (treeRootNode != null) {
			for (JumpletNode node : getAllJumpletDescendents(treeRootNode)) {
				addJumpletListeners(node);
			}
		}
	}

	private void removeJumpletListeners(JumpletNode node) {

		node.getJumpletModel().removeJumpletModelListener(node);
		node.getJumpletModel().removeJumpletModelListener(this);
	}

	private void removeJumpletListeners() {

		// On the first reset from the constructor the root is still null and nothing is removed.
		if (treeRootNode != null) {
			for (JumpletNode node : getAllJumpletDescendents(treeRootNode)) {
				// Before removal, each node is rebound to the model acquireJumplet returns for its
				// id and revision, and listeners are then removed from that model.
				IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(
						node.getJumpletModel().getId(), node.getJumpletModel().getRevision());
				node.setJumpletModel(model);
				removeJumpletListeners(node);
			}
		}
	}

	public void collapseAll() {

		// Collapses the widget, then records every category and every issue so updateExpandedNodes
		// keeps them collapsed after later resets. Example: category "Default" with one issue adds
		// the name "Default" and that issue's id.
		treeViewer.collapseAll();

		// Only two levels are walked, because jumplets are leaves and have nothing to collapse.
		for (TreeItem categoryItem : treeViewer.getTree().getItems()) {
			collapsedNodes.add(getCollapsedNodeName(categoryItem.getData()));
			for (TreeItem issueItem : categoryItem.getItems()) {
				collapsedNodes.add(getCollapsedNodeName(issueItem.getData()));
			}
		}
	}

	public void expandAll() {

		treeViewer.expandAll();
		// Clearing the set means later resets expand everything; updateCheckboxes then sets the
		// checks of items that expansion may have just created.
		collapsedNodes.clear();

		updateCheckboxes();
	}

	public void selectAll() {

		// The widget-level selectAll bypasses the viewer, so fireSelection pushes the resulting
		// selection back through the viewer to notify its listeners.
		treeViewer.getTree().selectAll();
		fireSelection();
	}

	/**
	 * Selects first tree node.
	 */
	public void selectFirstNode() {

		// Selects the root's first child, normally a category; an empty tree or a missing input
		// leaves the selection unchanged.
		Node root = (Node) treeViewer.getInput();
		if (root != null) {
			Node[] children = root.getChildren();
			if (children != null && children.length > 0) {
				treeViewer.setSelection(new StructuredSelection(children[0]));
			}
		}
	}

	public boolean deleteSelectedItems(boolean ask) {

		// Returns false when nothing is selected or the user declines; otherwise true, even when
		// some deletions failed. The Default category can be deleted only through a single
		// selection whose special warning is confirmed. In multi-selection, or when ask is false,
		// it is silently skipped.
		boolean allowDeleteDefault = false;
		IStructuredSelection sel = (IStructuredSelection) treeViewer.getSelection();
		if (sel.size() == 0) {
			return false;
		}
		if (ask) {
			String title = JumpDesktopUIPlugin.getResourceString(this, "askRemove.title"); //$NON-NLS-1$
			// Single-node prompts name the node and its kind, and the title gets the kind
			// appended, such as the base title followed by "issue".
			if (sel.size() == 1) {
				String name = JumpDesktopUIPlugin.getResourceString(TargetEditorTreePart.class, "selectedNode.name"); //$NON-NLS-1$
				String type = "";
				Node element = (Node) sel.getFirstElement();
				if (element instanceof CategoryNode) {
					name = CategoryNode.class.cast(element).getName();
					type = "category"; //$NON-NLS-1$
					if (name.equals("Default")) { //$NON-NLS-1$
						//	Can remove but we send a special warning.
						String message = JumpDesktopUIPlugin.getResourceString(this, "cannotRemoveDefault.message"); //$NON-NLS-1$
						if (!MessageDialog.openQuestion(getSection().getShell(), title + type, message)) {
							return false;
						}
						else {
							// Confirming the Default warning also turns off the generic prompt
							// below, so the user is asked once.
							allowDeleteDefault = true;
							ask = false;
						}
					}
				}
				else if (element instanceof IssueNode) {
					name = IssueNode.class.cast(element).getName();
					type = "issue"; //$NON-NLS-1$
				}
				else if (element instanceof JumpletNode) {
					name = JumpletNode.class.cast(element).getName();
					type = "jumplet"; //$NON-NLS-1$
				}
				if (ask) {
					String message = JumpDesktopUIPlugin.getResourceString(this, "askRemove.message"); //$NON-NLS-1$
					if (!MessageDialog.openQuestion(getSection().getShell(), title + type, message + type + " \"" + name + "\"?")) { //$NON-NLS-1$ //$NON-NLS-2$
						return false;
					}
				}
			}
			else {
				String message = JumpDesktopUIPlugin.getResourceString(this, "askRemoveAll.message"); //$NON-NLS-1$
				if (!MessageDialog.openQuestion(getSection().getShell(), title, message)) {
					return false;
				}
			}
		}

		//	Remove selected items.
		List<Node> nodesToDelete = new ArrayList<Node>();
		// The selection is copied into a separate list because it is sorted next, and the
		// selection's own list must stay as it is.
		nodesToDelete.addAll(sel.toList());

		//	Sort by node kind before deleting.
		Collections.sort(nodesToDelete, DELETION_COMPARATOR);

		// Collects the nodes whose parent refused deleteChild.
		ArrayList<Node> failed = new ArrayList<Node>();
		for (Iterator<Node> i = nodesToDelete.iterator(); i.hasNext(); ) {
			Node element = i.next();
			//	The default category is only removed if the user confirmed its deletion.
			if (!allowDeleteDefault) {
				// Without confirmation a category named "Default" is kept, and it is not counted
				// as failed.
				if (element instanceof CategoryNode && element.getName().equals("Default")) { //$NON-NLS-1$
					continue;
				}
			}
			// Jumplet nodes are detached from their model before removal so the removed nodes stop
			// receiving model events.
			if (element instanceof JumpletNode) {
				JumpletNode node = (JumpletNode) element;
				node.getJumpletModel().removeJumpletModelListener(this);
				node.getJumpletModel().removeJumpletModelListener(node);
			}
			// A node without a parent is left in place and not counted as failed.
			Node parent = element.getParent();
			if (parent != null) {
				//	Make sure we remove the child from the parent node.
				if (!parent.deleteChild(element)) {
					failed.add(element);
				}
			}
		}
		// The tree is rebuilt from the target and marked dirty, and focus goes back to the tree so
		// keyboard shortcuts keep working.
		reset(true);

		treeViewer.getTree().setFocus();
		// Example: three nodes selected and one refused means something was removed, so the part
		// is marked dirty.
		if (failed.size() != sel.size()) {
			//	Something was removed, mark dirty.
			markDirty();
		}
		if (failed.size() == 1) {
		}
		else if (failed.size() > 1) {
		}
		return true;
	}

	public void fireSelection() {

		// Setting the viewer's own selection onto itself makes the viewer notify its listeners
		// again with the unchanged selection.
		treeViewer.setSelection(treeViewer.getSelection());
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {

		// Goes through the proxy, so external listeners are also suspended and restored during
		// reset.
		treeViewer.addSelectionChangedListener(listener);
	}

	public ISelection getSelection() {

		return treeViewer.getSelection();
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {

		treeViewer.removeSelectionChangedListener(listener);
	}

	public void setSelection(ISelection selection) {

		treeViewer.setSelection(selection, true);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {

		// Forwards the selection to the managed form so the details part follows it, then asks the
		// editor to update its actions. Any exception is swallowed, so a failing page or action
		// does not reach the viewer.
		try {
			//	Forward the selection to the form and update the actions.
			ISelection selection = event.getSelection();
			getManagedForm().fireSelectionChanged(this, selection);
			updateAllButtons(selection);
		}
		catch (Exception e) {

		}
	}

	protected void shiftUp() {

		shift(-1);
	}

	protected void shiftDown() {

		shift(1);
	}

	/**
	 * Perform shift either up or down tree depending on
	 * provided direction.
	 *
	 * @param dir -1 (UP) or +1 (DOWN)
	 */
	protected void shift(int dir) {

		// Moves the first selected node one place among its siblings. Example: a node at index 2
		// with dir -1 swaps with the sibling at index 1. A node already at the first or last
		// position stays put. The method needs a non-empty selection whose first node has a
		// parent.
		IStructuredSelection selection = (IStructuredSelection)treeViewer.getSelection();
		Node element = (Node)selection.getFirstElement();
		Node parent = element.getParent();
		int index = parent.findChild(element);
		int newIndex = index + dir;
		if (newIndex < 0 || newIndex >= parent.getNumberOfChildren()) {
			return;
		}
		Node other = parent.getChild(newIndex);
		parent.swap(element, other);

		//	Resette viewer with updated state.
		treeViewer.refresh(element.getParent());
	}

	protected Composite createClientContainer(Composite parent, int span, FormToolkit toolkit) {

		// The grid has span columns and 2-pixel margins; the constructor uses one column.
		Composite container = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.numColumns = span;
		container.setLayout(layout);
		return container;
	}

	protected TargetEditor getTargetEditor() {

		// The managed form's container must be a TargetEditorPage, so this works only after
		// initialize; many methods here reach the editor this way.
		TargetEditorPage page = (TargetEditorPage) getManagedForm().getContainer();
		return page.getTargetEditor();
	}

	protected void updateStatusMessage(ISelection selection) {

		// An empty or single selection clears the status line; a multiple selection sets a fixed
		// text.
		String message = "";
		IStructuredSelection ss = null;

		if (selection instanceof IStructuredSelection == false) {
			ss = null;
		} else {
			ss = (IStructuredSelection) selection;
		}
		if (ss == null || ss.size() == 0) {
			message = "";
		} else if (ss.size() > 1) {
			message = "ROY";
		}

		getTargetEditor().getEditorSite().getActionBars().getStatusLineManager().setMessage(message);
	}

	protected void updateAllButtons(ISelection selection) {

		// The editor recomputes all its actions itself; the selection is not passed on.
		getTargetEditor().updateActions();
	}

	protected void contributeActions() {

		// makeActions creates doubleClickAction, which the double-click listener hooked next runs
		// on every double click.
		makeActions();
		hookContextMenu();
		hookDoubleClickAction();
		contributeToActionBars();
	}

	/**
	 * Refresh all and reset the Jump target.
	 */
	public void refreshAll() {

		//	Prompt for refresh
		if (isDirty()) {
			// The user is asked only when there are unsaved changes; declining keeps the current
			// tree untouched.
			String title = JumpDesktopUIPlugin.getResourceString(this, "askRefresh.title"); //$NON-NLS-1$
			String message = JumpDesktopUIPlugin.getResourceString(this, "askRefresh.message"); //$NON-NLS-1$
			if (!MessageDialog.openQuestion(getSection().getShell(), title, message)) {
				return;
			}
		}

		// Rebuilds from the target without marking dirty, dropping any tree edits not yet written
		// to the target.
		this.reset(null, null, null, false, null);
	}

	/**
	 * Synchronization with the source repository.
	 */
	public void doSynch() {

		// A job already scheduled is asked to cancel before the new one replaces the field.
		if (revisionCheckJob != null) {
			revisionCheckJob.cancel();
		}
		// The job runs off the UI thread. Its 100 work units are split into 50 for fetching
		// missing jumplets and 50 for checking new revisions.
		revisionCheckJob = new Job("") {
			public IStatus run(IProgressMonitor monitor) {
				setName("Synchronize With Repository");
				monitor.beginTask("Downloading Unresolved Jumplets", 100);
				JumpletNode[] nodes = getAllJumpletDescendentsArray((Node)treeViewer.getInput());
				ArrayList<Jumplet> jumplets = new ArrayList<Jumplet>(nodes.length);
				for (JumpletNode node : nodes) {
					jumplets.add(node.getJumplet());
				}
				boolean updated = JumpUtils.checkoutMissingJumplets(jumplets, new SubProgressMonitor(monitor, 50));
				monitor.setTaskName("Looking for New Jumplet Revisions");
				// The status update comes before "|| updated", so it always runs, even when the
				// checkout already reported a change. Example: checkout false and status true
				// gives true, and the views refresh.
				updated = JumpUtils.updateJumpletStatuses(nodes, new SubProgressMonitor(monitor, 50)) || updated;
				if (updated) {
					// asynchRefresh updates this tree on the UI thread, and the UIJob resets the
					// jumplet explorer's tree there as well.
					asynchRefresh();
					new UIJob("") {
						public IStatus runInUIThread(IProgressMonitor monitor2) {
							JumpDesktopUIPlugin.getJumpletExplorer().resetTree();
							return Status.OK_STATUS;
						}
					}.schedule();
				}
				monitor.done();

				return Status.OK_STATUS;
			}
		};
		revisionCheckJob.schedule();
	}

	/**
	 * Refreshes the tree and the jumplet explorer asynchronously
	 * on the UI thread.
	 */
	public void asynchRefresh() {

		// The runnable runs later on the UI thread, so it checks first whether the part was
		// disposed in between. It rebinds the models and listeners, then refreshes all labels, and
		// also refreshes the jumplet explorer when one exists.
		JumpDesktopUIPlugin.getActiveWorkbenchShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (treeViewer != null && !treeViewer.getTree().isDisposed()) {
					resetJumpletsListeners();
					treeViewer.refresh(true);
					if (JumpDesktopUIPlugin.getJumpletExplorer() != null) {
						JumpDesktopUIPlugin.getJumpletExplorer().refreshTree();
					}
				}
			}
		});
	}

	/**
	 * Creates the main tree viewer.
	 *
	 * @param parent
	 */
	protected void createTreeViewer(Composite parent, FormToolkit toolkit) {
		// Multi-selection tree with scrollbars and checkboxes; the border comes from the toolkit,
		// or is a plain SWT border when there is none.
		int style = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.CHECK;
		if (toolkit == null) {
			style |= SWT.BORDER;
		} else {
			style |= toolkit.getBorderStyle();
		}
		treeViewer = new CheckboxTreeViewerProxy(parent, style);
		// Hash lookup works together with the NodeComparer set below.
		treeViewer.setUseHashlookup(true);
		// Expanding all levels creates every item on setInput; updateCheckboxes,
		// updateExpandedNodes and initCurrentExecutionOrder read those items.
		treeViewer.setAutoExpandLevel(CheckboxTreeViewer.ALL_LEVELS);
		treeViewer.setContentProvider(new TargetEditorTreeContentProvider());
		treeViewer.setLabelProvider(new TargetEditorLabelProvider());

		Font font = parent.getFont();
		treeViewer.getControl().setFont(font);
		treeViewer.addSelectionChangedListener(this);
		treeViewer.addCheckStateListener(this);
		treeViewer.setComparer(new NodeComparer());

		// F5 runs refreshAll. Delete runs the delete operation's execute directly, with a null
		// info, and prints any ExecutionException.
		treeViewer.getTree().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.F5) {
					refreshAll();
				} else if (e.keyCode == SWT.DEL) {
					try {
						new DeleteJumpTargetConfigNode().execute(new NullProgressMonitor(), null);
					} catch (ExecutionException exp) {
						exp.printStackTrace();
					}
				}
			}
		});
		// Hover sets a jumplet tooltip. Exit clears both the text and the tree data that
		// updateTooltipText uses to remember which node the tooltip describes.
		treeViewer.getTree().addListener(SWT.MouseHover, new Listener() {
			public void handleEvent(Event event) {
				updateTooltipText(event);
			}

		});
		treeViewer.getTree().addListener(SWT.MouseExit, new Listener() {
			public void handleEvent(Event event) {
				treeViewer.getTree().setToolTipText("");
				treeViewer.getTree().setData(null);
			}
		});

		//	Add tree listener to keep track of user's expansion/collapse behavior.
		treeViewer.addTreeListener(EXPANSION_LISTENER);

		Tree tree = treeViewer.getTree();
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 1;
		gd.heightHint = 300;
		gd.widthHint = 250;
		tree.setLayoutData(gd);

		//	Support dragging and dropping.
		int ops = DND.DROP_MOVE | DND.DROP_COPY;
		// Drags offer NodeTransfer and PluginTransfer. Drops accept NodeTransfer and
		// LocalSelectionTransfer. Both moving and copying are allowed.
		Transfer[] transfers = new Transfer[] { NodeTransfer.getInstance(), PluginTransfer.getInstance() };
		treeViewer.addDragSupport(ops, transfers, new NodeDragListener(treeViewer));
		transfers = new Transfer[] {NodeTransfer.getInstance(), LocalSelectionTransfer.getInstance()};
		// The drop adapter needs the editor, which is why initialize must run before this method.
		dropAdapter = new NodeTreeDropAdapter(getTargetEditor(), treeViewer);
		treeViewer.addDropSupport(ops, transfers, dropAdapter);

		//	Context help (F1).
		ContextHelpManager.setContextHelp(treeViewer.getTree(), this);

		//	Add listner to update checkbox on tree part.
		treeViewer.addTreeListener(this);
	}

	/**
	 * Make a container for the buttons
	 *
	 * @param parent
	 * @return Composite
	 */
	protected Composite createButtonContainer(Composite parent, FormToolkit toolkit) {

		// Fills vertically with no margins; buttons from createButton stack in its single column.
		Composite buttonContainer = toolkit.createComposite(parent);
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		buttonContainer.setLayoutData(gd);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		buttonContainer.setLayout(buttonLayout);
		return buttonContainer;
	}

	protected Button createButton(Composite parent, String label, String tip, int style, FormToolkit toolkit) {

		Button button = null;
		if (toolkit != null) {
			// Without a toolkit a plain push button is made and the style argument is ignored.
			button = toolkit.createButton(parent, label, style);
		} else {
			button = new Button(parent, SWT.PUSH);
			button.setText(label);
		}
		button.setToolTipText(tip);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		button.setLayoutData(gd);
		return button;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partActivated(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partActivated(IWorkbenchPart part) {

		// When this editor becomes active, the current selection is sent again so dependent views
		// and actions reflect this tree.
		if (part == getTargetEditor()) {
			fireSelection();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partBroughtToTop(IWorkbenchPart part) {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partClosed(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partClosed(IWorkbenchPart part) {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partDeactivated(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partDeactivated(IWorkbenchPart part) {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partOpened(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partOpened(IWorkbenchPart part) {

	}

	/**
	 * Hooks context menu.
	 */
	@SuppressWarnings("restriction")
	private void hookContextMenu() {

		// The menu is filled before the SWT menu is created. Registering it with the site lets
		// other plugins contribute into the named separators.
		MenuManager menuMgr = new MenuManager("#targetEditorNodePopupMenu"); //$NON-NLS-1$
		fillContextMenu(menuMgr);
		Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
		treeViewer.getControl().setMenu(menu);
		getTargetEditor().getSite().registerContextMenu(menuMgr, treeViewer);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// Each time the menu opens, contributions whose ids are in
				// OUT_OF_CONTEXT_MENU_ITEMS are hidden; update(true) rebuilds the menu so they
				// disappear.
				for (IContributionItem item : manager.getItems()) {
					// In 4.x a contributed menu is added as it is, not wrapped in a SubContributionItem.
					if (item.getId() != null && OUT_OF_CONTEXT_MENU_ITEMS.contains(item.getId())) {
						item.setVisible(false);
					}
				}
				manager.update(true);
			}
		});
	}

	/**
	 * Contribute to the action bars.
	 */
	private void contributeToActionBars() {

		// Contributes into the editor contributor's action bars, which the contributor shares.
		IActionBars bars = getTargetEditor().getContributor().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {

	}

	/**
	 * Fills context menu.
	 * @param manager
	 */
	@SuppressWarnings("restriction")
	private void fillContextMenu(IMenuManager manager) {

		// Named group separators act as anchor points for the editor's and other plugins'
		// contributions.
		manager.add(new Separator("targetNodeActions"));

		//	Add cut, copy, paste.
		makeCutCopyPasteActions(manager);

		manager.add(new Separator("repoTargetNodeActions"));
		manager.add(new Separator("otherTargetNodeActions"));
		manager.add(new Separator("additions"));
	}

	private void makeCutCopyPasteActions(IMenuManager manager) {

		IActionBars actionBars = getTargetEditor().getEditorSite().getActionBars();
		// One clipboard is shared by the three node actions. Paste is installed first because cut
		// and copy are built around the paste handler, which must be a PasteNodeAction. Handlers
		// already present on the action bars are kept.
		Clipboard clipboard = new Clipboard(getTreeViewer().getControl().getDisplay());

		if (actionBars.getGlobalActionHandler(ActionFactory.PASTE.getId()) == null) {
			actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), new PasteNodeAction(clipboard));
		}
		if (actionBars.getGlobalActionHandler(ActionFactory.CUT.getId()) == null) {
			actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), new CutNodeAction((PasteNodeAction) actionBars.getGlobalActionHandler(ActionFactory.PASTE.getId()), clipboard));
		}
		if (actionBars.getGlobalActionHandler(ActionFactory.COPY.getId()) == null) {
			actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), new CopyNodeAction((PasteNodeAction) actionBars.getGlobalActionHandler(ActionFactory.PASTE.getId()), clipboard));
		}

		// The menu holds the workbench's retargetable cut, copy and paste items, which dispatch to
		// the global handlers set above.
		manager.add(ActionFactory.CUT.create(getTargetEditor().getSite().getWorkbenchWindow()));
		manager.add(ActionFactory.COPY.create(getTargetEditor().getSite().getWorkbenchWindow()));
		manager.add(ActionFactory.PASTE.create(getTargetEditor().getSite().getWorkbenchWindow()));

		actionBars.updateActionBars();
	}

	/**
	 * Reset a single jumplet.
	 * @param jumpletNode
	 */
	private void resetJumpletsListeners(JumpletNode jumpletNode) {

		// Rebinds the node to the model acquired for its id and revision, then removes and re-adds
		// the listeners. Removing first keeps repeated resets from stacking registrations.
		IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(
				jumpletNode.getJumpletModel().getId(), jumpletNode.getJumpletModel().getRevision());
		jumpletNode.setJumpletModel(model);
		removeJumpletListeners(jumpletNode);
		addJumpletListeners(jumpletNode);
	}

	/**
	 * Reset the jumplet models.
	 */
	public void resetJumpletsListeners() {

		// Applies this to every jumplet below the current root; asynchRefresh and
		// doubleClickAction rely on it.
		if (treeRootNode != null) {
			for (JumpletNode node : getAllJumpletDescendents(treeRootNode)) {
				resetJumpletsListeners(node);
			}
		}
	}

	/**
	 * Defines the actions.  We are only concerned with the
	 * double-click action really...
	 */
	private void makeActions() {

		doubleClickAction = new Action() {
			public void run() {

				// The current selection is kept and the viewer's selection is cleared before
				// anything is opened.
				ISelection selection = treeViewer.getSelection();
				treeViewer.setSelection(null);

				Object obj = ((IStructuredSelection) selection).getFirstElement();
				if (obj instanceof JumpletNode) {
					JumpletNode jumpletNode = JumpletNode.class.cast(obj);
					if (jumpletNode == null) {
						return;
					}

					//	Refresh jumpletNode with most recent version.
					resetJumpletsListeners(jumpletNode);

					//	Import selected jumplet node into workspace.
					JumpletUtils.importJumpletProjectIntoWorkspace(jumpletNode);
					// A jumplet is first rebound to its current model, then its project is
					// imported into the workspace and its editor opened.
					JumpletUtils.openJumpletEditor(jumpletNode);
				}
				else if (obj instanceof IssueNode) {
					EditIssueAction editIssue = new EditIssueAction();
					// Here this is the anonymous Action, not the tree part; EditIssueAction gets
					// the saved selection and runs.
					editIssue.setActiveEditor(this, null);
					editIssue.selectionChanged(this, selection);
					editIssue.run(this);
				}
			}
		};
	}

	private void hookDoubleClickAction() {

		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}

	/**
	 * Updates checkboxes of the tree viewer.
	 */
	private void updateCheckboxes() {

		// Walks the three levels of items. A jumplet is checked from its doIt flag. An issue is
		// checked when any of its jumplets is checked and grayed when only some are. A category is
		// checked when any issue is checked, and grayed when an issue is grayed or only some
		// issues are checked. Example: jumplets [true, false] make their issue checked and grayed,
		// and so the category grayed.
		for (TreeItem categoryItem : treeViewer.getTree().getItems()) {
			boolean anyIssuesSelected = false;
			boolean allIssuesSelected = true;
			boolean anyIssuesGrayed = false;

			for (TreeItem issueItem : categoryItem.getItems()) {
				boolean anyJumpletsSelected = false;
				boolean allJumpletsSelected = true;

				for (TreeItem jumpletItem : issueItem.getItems()) {
					Object jumpletNode = jumpletItem.getData();
					// Items not yet bound to a node are skipped.
					if (jumpletNode == null) {
						continue;
					}
					boolean checked = JumpletNode.class.cast(jumpletItem.getData()).getJumplet().getDoIt();
					jumpletItem.setChecked(checked);

					anyJumpletsSelected = (checked) ? true : anyJumpletsSelected;
					allJumpletsSelected = (!checked) ? false : allJumpletsSelected;
				}

				// An issue without jumplets ends up unchecked and not grayed, because
				// anyJumpletsSelected stays false.
				boolean issueGrayed = anyJumpletsSelected && !allJumpletsSelected;
				anyIssuesSelected = (anyJumpletsSelected) ? true : anyIssuesSelected;
				issueItem.setGrayed(issueGrayed);
				issueItem.setChecked(anyJumpletsSelected);

				//	Track if we have to set the category as grayed.
				allIssuesSelected = (anyJumpletsSelected) ? allIssuesSelected : false;
				anyIssuesGrayed = (issueGrayed) ? true : anyIssuesGrayed;
			}

			categoryItem.setChecked(anyIssuesSelected);
			categoryItem.setGrayed(anyIssuesGrayed || (anyIssuesSelected && !allIssuesSelected));
		}
	}

	public void updateExpandedNodes() {

		// Categories are keyed by name and issues by issue id, the same keys getCollapsedNodeName
		// produces. Every item not recorded is expanded. Second-level items must be IssueNodes, or
		// the cast fails.
		for (TreeItem categoryItem : treeViewer.getTree().getItems()) {
			Node cat = (Node) categoryItem.getData();
			categoryItem.setExpanded(!collapsedNodes.contains(cat.getName()));
			for (TreeItem issueItem : categoryItem.getItems()) {
				IssueNode issue = (IssueNode) issueItem.getData();
				issueItem.setExpanded(!collapsedNodes.contains(issue.getIssue().getId()));
			}
		}
	}

	public TreeItem[] getTreeItems() {

		return treeViewer.getTree().getItems();
	}

	/**
	 * @return List of the jumplet nodes shown in the tree part.
	 */
	public List<JumpletNode> getJumpletNodes() {

		// Reads the widget items, so only jumplet nodes that currently have an item are returned.
		List<JumpletNode> result = new ArrayList<JumpletNode>();
		for (TreeItem categoryItem : getTreeItems()) {
			for (TreeItem issueItem : categoryItem.getItems()) {
				for (TreeItem jumpletItem : issueItem.getItems()) {
					Object data = jumpletItem.getData();
					if (data instanceof JumpletNode) {
						result.add((JumpletNode)data);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Updates the target with the parameters provided by the user.
	 */
	public void updateTarget() {

		// Copies each jumplet item's check into the jumplet's doIt flag and its bound model's id
		// into the jumplet's id, then lets the target update itself from the input root.
		for (TreeItem categoryItem : treeViewer.getTree().getItems()) {
			for (TreeItem issueItem : categoryItem.getItems()) {
				for (TreeItem jumpletItem : issueItem.getItems()) {
					// Class.cast passes null through, so items without data are skipped by the
					// check below.
					JumpletNode jn = JumpletNode.class.cast(jumpletItem.getData());
					if (jn != null) {
						jn.getJumplet().setDoIt(jumpletItem.getChecked());
						IJumpletModel model = jn.getJumpletModel();
						if (model != null) {
							jn.getJumplet().setId(model.getId());
						}
					}
				}
			}
		}
		target.update((Node) treeViewer.getInput());
	}

	public void updateTarget(Node node) {

		target.update(node);
	}

	/**
	 * Propagates the checked state through the tree and updates the execution order.
	 */
	public void checkStateChanged(final CheckStateChangedEvent event) {

		//	Match checked state of children and parent of selected node,
		//which could be category, issue, or jumplet.
		Node node = (Node) event.getElement();
		// Children come first, then ancestors, which read the children's new states. The execution
		// order is then told the viewer's checked state after this propagation, which can differ
		// from the event. Example: unchecking a grayed issue checks all its descendants and the
		// issue itself, so getChecked returns true.
		setChildrenCheckedState(node, event.getChecked());
		setParentsCheckedGreyedState(node);

		//	Resette jumplet checked state to match?
		if (node instanceof JumpletNode) {
			// For categories and issues, setChildrenCheckedState has already set doIt on each
			// jumplet descendant.
			JumpletNode.class.cast(node).getJumplet().setDoIt(event.getChecked());
		}

		//	Manage execution order as well as antirequisites here.
		fireExecutionOrderChange(node, treeViewer.getChecked(node));

		//	Mark editor dirty.
		markDirty();
	}

	/**
	 * Returns the jumplet nodes of the current execution order that are
	 * antirequisites of the given node or to which the given node is an
	 * antirequisite.
	 *
	 * @param node
	 * @return the conflicting nodes, empty if there are none
	 */
	private Collection<JumpletNode> isAntirequisiteOfCurrentExecutionOrder(JumpletNode node) {

		// Collects the include ids of the node's references marked as antirequisite. It then
		// returns the execution-order members whose jumplet id is among them, or which declare the
		// node as an antirequisite, so conflicts are found both ways. Example: A lists B as
		// antirequisite and B is in the order, so the result is [B]. No dependencies gives an
		// empty list.
		Collection<String> antiReqs = new HashSet<String>();
		if (node.getDependencies() == null) {
			return new ArrayList<JumpletNode>();
		}
		for (ControlDocument.Control.References.Reference ref : node.getDependencies()) {
			if (ref.getAntirequisite()) {
				antiReqs.add(ref.getInclude());
			}
		}
		Collection<JumpletNode> conflicts = new ArrayList<JumpletNode>();
		for (JumpletNode jn : currentExecutionOrder) {
			if (antiReqs.contains(jn.getJumplet().getId()) || jn.isAntirequisiteTo(node)) {
				conflicts.add(jn);
			}
		}
		return conflicts;
	}

	/**
	 * Changes the jumplet order.  Included jumplets of the specified nodes
	 * is deduced from the tree traversal.
	 */
	private void fireExecutionOrderChange(Node node, boolean checked) {

		//	Remember the selection so it can be restored.
		ISelection selection = treeViewer.getSelection();

		//	Collect all of associated jumplets with this operation (either add or
		//remove operation).
		Collection<Antirequisite> antirequisites = new ArrayList<Antirequisite>();
		// A category or issue yields all its jumplet descendants; a jumplet yields only itself.
		Collection<JumpletNode> jumpletsToAdd = getAllJumpletDescendents(node);
		// The batch's ids, so a prerequisite met by another jumplet in the same batch is not
		// reported missing.
		Collection<String> jumpletIds = new ArrayList<String>();
		for (JumpletNode jn : jumpletsToAdd) {
			jumpletIds.add(jn.getJumplet().getId());
		}

		//	For all nodes check if they're antirequisite of already selected jumplets..
		for (JumpletNode jn : jumpletsToAdd) {
			if (checked) {
				//	Add nodes in execution order, if no cycle.
				if (currentExecutionOrder.contains(jn)) {
					// Jumplets already in the order are skipped, so checking them again adds no
					// duplicate.
					continue;
				}
				Collection<JumpletNode> conflicts = isAntirequisiteOfCurrentExecutionOrder(jn);
				// Conflicting jumplets are not inserted. They are collected, then unchecked after
				// the loop with one combined error message.
				if (conflicts != null && !conflicts.isEmpty()) {
					antirequisites.add(new Antirequisite(jn, conflicts));
					continue;
				}
				try {
					// addToExecutionOrder returns the list to use from now on. Its JddUiException
					// may carry the cycle that blocked the insertion.
					currentExecutionOrder = JumpUtils.addToExecutionOrder(currentExecutionOrder, jn, graph);

					// After a successful insertion no order member is flagged as being in a cycle.
					for (JumpletNode eoNode : currentExecutionOrder) {
						eoNode.setInCycle(false);
					}


					//	Check if prereqs of added nodes satisfied.
					Set<ControlDocument.Control.References.Reference> prereqs = jn.getPrerequisites();
					if (prereqs != null && !prereqs.isEmpty()) {
						StringBuilder sb = new StringBuilder();
						for (ControlDocument.Control.References.Reference prereq : prereqs) {
							Collection<JumpletNode> prereqNodes = graph.getJumpletNodesByJumpletId(prereq.getInclude());
							// A prerequisite counts as missing only when the graph has no node for
							// its include id and the batch does not contain it. The message names
							// each one by its first name.
							if ((prereqNodes == null || prereqNodes.isEmpty()) && !jumpletIds.contains(prereq.getInclude())) {
								sb.append(prereq.getNameArray(0)).append(", ");
							}
						}
						if (sb.length() > 0) {
							//	Missing prereqs!
							int lastComma = sb.lastIndexOf(",");
							// The last comma becomes a period. Example: "A, B, " becomes "A, B. ".
							sb.replace(lastComma, lastComma + 1, ".");
							MessageUtils.openInformation(this.getClass(), "missingPrerequisites",
									jn.getName() + ": " + sb.toString());
						}
					}
				}
				catch (JddUiException e) {
					// A cycle is reported if the exception carries one, otherwise a generic
					// insertion error is shown. Either way the jumplet's doIt is cleared and
					// checkboxes are resynced, which unchecks it in the tree.
					if (e.getData() != null) {
						reportCycle((List<JumpletNode>)e.getData());
					}
					else {
						MessageUtils.openError(this.getClass(), "insertionError");
					}
					jn.getJumplet().setDoIt(false);
					updateCheckboxes();
				}
			}
			else {
				// Unchecking removes the jumplet from graph and order and clears its dependency
				// indicators; the graph is then searched for a remaining cycle.
				graph.removeNode(jn);
				boolean wasInCycle = jn.isInCycle();
				jn.clearDependencyIndicators();
				currentExecutionOrder.remove(jn);
				List<JumpletNode> cycle = graph.findCycle();
				if (cycle == null || cycle.isEmpty()) {
					for (JumpletNode eoNode : currentExecutionOrder) {
						eoNode.setInCycle(false);
					}
					//	The node was part of a cycle, recompute the execution order.
					if (wasInCycle) {
						// When no cycle remains and the removed jumplet was in one, the order is
						// replaced by the graph's allowed order.
						currentExecutionOrder = graph.getAllowedOrder();
					}
				}
			}
		}

		//	Renumber orderId values to match the execution order.
		int i = 1;
		// Order ids follow list positions: [X, Y, Z] get 1, 2 and 3.
		for (JumpletNode jn : currentExecutionOrder) {
			jn.setOrderId(i++);
		}

		//	Refresh the execution order view.
		TargetEditorDetailsPart detailsPart = (TargetEditorDetailsPart)
				TargetEditorPage.class.cast(getManagedForm().getContainer()).getDetailsPart();
		// The details part comes from the page; its execution view is refreshed with the new
		// numbering.
		detailsPart.refreshExecutionView();

		//	Reset the flags and look for missing prerequisites again.
		for (JumpletNode jn : currentExecutionOrder) {
			// Both flags are cleared on every member, and the missing-prerequisite flag is
			// recomputed over the whole order. The antirequisite flag is not set again here.
			jn.setAntirequisitesExist(false);
			jn.setPrerequisitesMissing(false);
		}
		Map<JumpletNode, Collection<ControlDocument.Control.References.Reference>> jumpletNodes = JumpUtils.getUnfulfilledPrerequisites(currentExecutionOrder);
		if (jumpletNodes != null) {
			for (JumpletNode missingPrereqJumplet : jumpletNodes.keySet()) {
				missingPrereqJumplet.setPrerequisitesMissing(true);
			}
		}

		//	Uncheck the nodes that caused antirequisite errors.
		if (!antirequisites.isEmpty()) {
			// Rejected jumplets get doIt false. The message lists each as "node:conflicts", and
			// the trailing comma is removed, e.g. "A:B, D:E, " becomes "A:B, D:E ". Checkboxes are
			// then resynced.
			StringBuilder sb = new StringBuilder();
			for (Antirequisite an : antirequisites) {
				an.node.getJumplet().setDoIt(false);
				sb.append(an).append(", ");
			}
			sb.deleteCharAt(sb.lastIndexOf(","));
			MessageUtils.openError(this.getClass(), "antirequisitesExist", sb.toString());
			updateCheckboxes();
			// Returning here skips the table refresh and the selection restore that follow.
			return;
		}

		//	Refresh table.
		detailsPart.refreshTable();

		//	Restore the previous selection.
		treeViewer.setSelection(selection);
	}

	/**
	 * Return all of the jumplet descendendent for the
	 * point supplied.  Makes the logic easier.
	 *
	 * @param node
	 * @return array
	 */
	private JumpletNode[] getAllJumpletDescendentsArray(Node node) {

		// Array form of getAllJumpletDescendents, used by the sync job.
		Collection<JumpletNode> jumpletDescs = getAllJumpletDescendents(node);
		return jumpletDescs.toArray(new JumpletNode[jumpletDescs.size()]);
	}

	/**
	 * Returns a collection of all JumpletNode descendents of the specified node.
	 * Will be the node itself if it is a JumpletNode.
	 *
	 * @param node
	 * @return collection of jumplet nodes
	 */
	private Collection<JumpletNode> getAllJumpletDescendents(Node node) {

		// A jumplet returns a one-element list. Any other node returns its jumplet descendants in
		// depth-first pre-order, without itself.
		if (node instanceof JumpletNode) {
			Collection<JumpletNode> jumpletNodes = new ArrayList<JumpletNode>();
			jumpletNodes.add((JumpletNode)node);
			return jumpletNodes;
		}
		else {
			Collection<Node> allDescs = getAllDescendents(null, node);
			Collection<JumpletNode> jumpletDescs = new ArrayList<JumpletNode>();
			for (Node descNode : allDescs) {
				if (descNode instanceof JumpletNode) {
					jumpletDescs.add((JumpletNode)descNode);
				}
			}
			return jumpletDescs;
		}
	}

	Collection<JumpletNode> getAllJumpletDescendents() {

		// Covers the whole tree of the current viewer input.
		return getAllJumpletDescendents((Node)treeViewer.getInput());
	}

	@SuppressWarnings("restriction")
	private void setChildrenCheckedState(Node node, boolean checked) {

		// A node with children that is grayed or being checked gets all its descendants checked
		// and ungrayed with doIt true, and is itself checked and ungrayed; clicking a grayed node
		// therefore checks everything. Otherwise an uncheck clears all descendants and their doIt.
		// A checked leaf jumplet matches neither branch and is left alone.
		if (node.getChildren().length > 0 && (treeViewer.getGrayed(node) || checked)) {
			// Get all descendents and set them to checked
			for (Node descnode : getAllDescendents(null, node)) {
				treeViewer.setChecked(descnode, true);
				if (descnode.isJumplet()) {
					JumpletNode.class.cast(descnode).getJumplet().setDoIt(true);
				}
				treeViewer.setGrayed(descnode, false);
			}
			treeViewer.setGrayed(node, false);
			treeViewer.setChecked(node, true);
		} else if (!checked) {
			for (Node descnode : getAllDescendents(null, node)) {
				treeViewer.setGrayChecked(descnode, false);
				if (descnode.isJumplet()) {
					JumpletNode.class.cast(descnode).getJumplet().setDoIt(false);
				}
			}
		}
	}

	/**
	 * Gather all node descendents.
	 *
	 * @param allDescs collection to add to, or null for a new one
	 * @param node
	 * @return collection
	 */
	@SuppressWarnings("restriction")
	private Collection<Node> getAllDescendents(Collection<Node> allDescs, Node node) {

		// Depth-first pre-order; a collection passed in is appended to and returned, and null
		// starts a new one.
		Collection<Node> descendents = allDescs == null ? new ArrayList<Node>() : allDescs;
		for (Node n : node.getChildren()) {
			descendents.add(n);
			getAllDescendents(descendents, n);
		}
		return descendents;
	}

	/**
	 * Maintain graying of ancestors.  Recursively goes up the tree.
	 * @param node
	 */
	@SuppressWarnings("restriction")
	private void setParentsCheckedGreyedState(Node node) {

		// go up the tree recursively setting the checked...
		if ((node instanceof CategoryNode) == false) {
			// Get parent
			Node parentNode = node.getParent();
			// Determine state using the childs...
			boolean allChecked = true;
			// A parent is checked when any child is checked, and grayed when any child is grayed
			// or only some are checked. Recursion climbs until a category, and does nothing when
			// started on one. Example: jumplets [checked, unchecked] make their issue checked and
			// grayed, which then grays the category.
			boolean anyChecked = false;
			boolean anyGrayed = false;
			for (Node childNode : parentNode.getChildren()) {
				boolean checked = treeViewer.getChecked(childNode);
				if (checked) {
					anyChecked = true;
				} else {
					allChecked = false;
				}
				if (treeViewer.getGrayed(childNode)) {
					anyGrayed = true;
				}
			}
			boolean parentGrayedState = anyGrayed || (anyChecked && !allChecked);
			treeViewer.setChecked(parentNode, anyChecked);
			treeViewer.setGrayed(parentNode, parentGrayedState);
			if (parentNode.getParent() != null) {
				treeViewer.setChecked(parentNode, anyChecked);
				setParentsCheckedGreyedState(parentNode);
			}
		}
	}

	public List<JumpletNode> getCurrentExecutionOrder() {

		// Returns the live list. fireExecutionOrderChange and initCurrentExecutionOrder may
		// replace it, and a caller holding an older reference will not see the replacement.
		return currentExecutionOrder;
	}

	public List<JumpletNode> initCurrentExecutionOrder() {

		// The details part can still be null while the constructor's first reset runs, so its
		// refresh is skipped then.
		List<JumpletNode> nodes = initCurrentExecutionOrder(false);
		TargetEditorDetailsPart detailsPart = getTargetEditor().getDetailsPart();
		if (detailsPart != null) {
			detailsPart.refreshExecutionView();
		}
		return nodes;
	}

	/**
	 * Init execution order.
	 *
	 * @param isInsertion not used
	 */
	private List<JumpletNode> initCurrentExecutionOrder(boolean isInsertion) {

		// The target's required jumplets come first. Compile and packaging ones take their order
		// ids from the target configuration. Then every checked jumplet item is appended.
		this.currentExecutionOrder = new Vector<JumpletNode>();
		currentExecutionOrder.addAll(target.getRequiredJumplets());
		for (JumpletNode jn : currentExecutionOrder) {
			if (JumpUtils.isCompileRequiredJumplet(jn.getJumplet())) {
				jn.setOrderId(target.getJumpTargetConfig().getCompilerJumpletOrderId().intValue());
			}
			else if (JumpUtils.isPackagingRequiredJumplet(jn.getJumplet())) {
				jn.setOrderId(target.getJumpTargetConfig().getPackagingJumpletOrderId().intValue());
			}
		}
		TreeItem[] treeItems = getTreeItems();
		for (TreeItem categoryItem : treeItems) {
			for (TreeItem issueItem : categoryItem.getItems()) {
				for (TreeItem jumpletItem : issueItem.getItems()) {
					// Reads the item check, which updateCheckboxes set from doIt earlier in reset.
					if (jumpletItem.getChecked()) {
						currentExecutionOrder.add((JumpletNode) jumpletItem.getData());
					}
				}
			}
		}

		//	Find antirequisites and flag them.
		Collection<JumpletNode> antireqs = JumpUtils.getAntirequisiteSet(currentExecutionOrder);
		// Every jumplet in the antirequisite set is flagged, so it can be marked in the views.
		if (antireqs != null) {
			StringBuilder sb = new StringBuilder();
			for (JumpletNode antireq : antireqs) {
				antireq.setAntirequisitesExist(true);
				sb.append(antireq).append(", ");
			}
			sb.deleteCharAt(sb.lastIndexOf(","));
		}
		//	Alert for prereqs...
		Map<JumpletNode, Collection<ControlDocument.Control.References.Reference>> unfulfilledPrerequisites = JumpUtils.getUnfulfilledPrerequisites(currentExecutionOrder);
		// Each jumplet with unmet prerequisites is flagged. One error lists a line per jumplet,
		// e.g. refs P and Q for A give a tab, "A:P, Q " and a newline.
		if (unfulfilledPrerequisites != null) {
			StringBuilder sb = new StringBuilder();
			for (JumpletNode withPrereq : unfulfilledPrerequisites.keySet()) {
				withPrereq.setPrerequisitesMissing(true);
				sb.append("\t").append(withPrereq).append(":");
				for (ControlDocument.Control.References.Reference ref : unfulfilledPrerequisites.get(withPrereq)) {
					sb.append(ref.getNameArray(0)).append(", ");
				}
				sb.deleteCharAt(sb.lastIndexOf(","));
				sb.append("\n");
			}
			MessageUtils.openError(this.getClass(), "missingPrerequisites", sb.toString());
		}

		//	Sort with the comparator of the execution order viewer.
		Collections.sort(currentExecutionOrder, JumpletExecutionOrderViewerMembers.JUMPLET_VIEW_COMPARATOR);

		//	Initialize new node graph.
		this.graph = new JumpletNodeGraph(currentExecutionOrder);

		//	Look for cycles and report them to the user.  Just initialize order ids
		//and return if we found some problems.
		List<JumpletNode> cycle = graph.findCycle();
		// The graph is built from the sorted order. When it has a cycle, its members are flagged
		// and reported, and the order is numbered 1..n as sorted, skipping the ordering steps
		// below.
		if (cycle != null && !cycle.isEmpty()) {
			for (JumpletNode node : cycle) {
				node.setInCycle(true);
			}
			reportCycle(cycle);
			int i = 1;
			for (JumpletNode node : currentExecutionOrder) {
				node.setOrderId(i++);
			}
			return currentExecutionOrder;
		}

		//	Process all internal nodes to determine if they are explicitly set and order them.
		boolean allOrderId0 = true;
		// True when no jumplet other than the compile and packaging ones has a stored order id.
		// Example: [compile with id 5, A with 0, B with 0] gives true, and the graph check alone
		// decides the order.
		for (JumpletNode node : currentExecutionOrder) {
			if (!JumpUtils.isCompileRequiredJumplet(node.getJumplet()) && !JumpUtils.isPackagingRequiredJumplet(node.getJumplet()) && node.getOrderId() != 0) {
				allOrderId0 = false;
				break;
			}
		}

		//	If all orderIds == 0, order according to graph.  Otherwise, insert the nodes that
		//have no order id.
		if (!allOrderId0) {
			// Otherwise jumplets without an order id are taken out and inserted again through the
			// graph. A failed insertion unchecks the node and leaves it out of the order.
			List<JumpletNode> unordered = new ArrayList<JumpletNode>();
			for (Iterator<JumpletNode> i = currentExecutionOrder.iterator(); i.hasNext(); ) {
				JumpletNode node = i.next();
				if (node.getOrderId() == 0) {
					i.remove();
					unordered.add(node);
				}
			}
			for (JumpletNode node : unordered) {
				try {
					currentExecutionOrder = JumpUtils.addToExecutionOrder(currentExecutionOrder, node, graph);
				}
				catch (JddUiException e) {
					node.setCheckedState(false);
					e.printStackTrace();
				}
			}
		}

		//	If the order is not allowed, use an allowed one from the graph.
		if (graph.isAllowedOrder(currentExecutionOrder) == false) {
			// An order that breaks the graph's constraints is replaced by an allowed one taken
			// from the graph.
			currentExecutionOrder = graph.getAllowedOrder();
		}

		//	Renumber orderId values to match the execution order.
		int i = 1;
		// Final numbering follows list positions, starting at 1.
		for (JumpletNode node : currentExecutionOrder) {
			node.setOrderId(i++);
		}

		return currentExecutionOrder;
	}

	@SuppressWarnings("restriction")
	private void reportCycle(List<JumpletNode> cycle) {

		//	Show the cycle to the user.
		StringBuilder sb = new StringBuilder();
		// Joins the nodes with arrows and trims the last one, e.g. "A -> B -> C". The cycle must
		// hold at least one node, or lastIndexOf returns -1.
		for(JumpletNode node : cycle) {
			sb.append(node).append(" -> ");
		}
		sb.delete(sb.lastIndexOf(" -> "), sb.length());
		MessageUtils.openError(this.getClass(), "cycleDetected", sb.toString());
	}

	public CheckboxTreeViewer getTreeViewer() {

		return treeViewer;
	}

	/**
	 * To get most recent target being used by the Editor page.
	 *
	 * @return target
	 */
	public Target getTarget() {

		return target;
	}

	private void updateTooltipText(Event event) {

		// The tree's data holds the node whose tooltip is showing, so hovering the same node does
		// not reset the text. Another item clears it. Empty space under the pointer changes
		// nothing.
		Tree tree = treeViewer.getTree();
		Point pt = new Point(event.x, event.y);
		TreeItem item = tree.getItem(pt);
		if (item != null)
			if (item.getData() instanceof JumpletNode && item.getData() != tree.getData()) {
				JumpletNode node = (JumpletNode) item.getData();
				tree.setToolTipText(getJumpletTooltip(node));
				tree.setData(node);
			} else {
				tree.setToolTipText("");
				tree.setData(null);
			}
	}

	/**
	 * Tooltip/hover text for jumplets.
	 * @param jumpletNode
	 * @return string
	 */
	private String getJumpletTooltip(JumpletNode jumpletNode) {

		// Shows the model's author and, in parentheses, its company when the model is valid;
		// otherwise the tooltip is empty.
		StringBuilder sb = new StringBuilder();

		IJumpletModel model = jumpletNode.getJumpletModel();
		if (model.isValid()) {
			sb.append(model.getAuthor());
			sb.append(" (");
			sb.append(model.getCompany());
			sb.append(" )");
		}

		return sb.toString();
	}

	/**
	 * Pairs a rejected jumplet with the order members it conflicts with. toString gives e.g.
	 * "A:B,C" and needs at least one conflict for the comma removal.
	 */
	private class Antirequisite {
		JumpletNode node;
		Collection<JumpletNode> conflicts;
		Antirequisite(JumpletNode node, Collection<JumpletNode> conflicts) {
			this.node = node;
			this.conflicts = conflicts;
		}

		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(node).append(":");
			for (JumpletNode jn : conflicts) {
				sb.append(jn).append(",");
			}
			sb.deleteCharAt(sb.lastIndexOf(","));
			return sb.toString();
		}
	}

	/* (non-Javadoc)
	 * @see com.bralatro.jumpdesktop.ui.model.IJumpletModelListener#jumpletChanged(com.bralatro.jumpdesktop.ui.model.JumpletModelEvent)
	 */
	public void jumpletChanged(JumpletModelEvent jumpletEvent) {

		// Other event types are ignored.
		if (jumpletEvent.type == 5) {
			asynchRefresh();
		}
	}

	/* (non-Javadoc)
	 * @see com.bralatro.jumpdesktop.ui.model.IJumpletModelListener#jumpletInvalidated(com.bralatro.jumpdesktop.ui.model.JumpletModelEvent)
	 */
	public void jumpletInvalidated(JumpletModelEvent jumpletEvent) {

		// Posts an asynchronous rebind and label refresh through asynchRefresh.
		asynchRefresh();
	}

	/* (non-Javadoc)
	 * @see com.bralatro.jumpdesktop.ui.model.IJumpletModelListener#jumpletDisposed(com.bralatro.jumpdesktop.ui.model.JumpletModelEvent)
	 */
	public boolean jumpletDisposed(JumpletModelEvent jumpletEvent) {

		return false;
	}

	/* (non-Javadoc)
	 * @see com.bralatro.jumpdesktop.ui.model.IJumpletModelListener#jumpletSaved(com.bralatro.jumpdesktop.ui.model.JumpletModelEvent)
	 */
	public void jumpletSaved(JumpletModelEvent jumpletEvent) {

		asynchRefresh();
	}

	/**
	 * Records collapses and expansions made in the tree into collapsedNodes. Jumplet nodes have no
	 * key and are ignored.
	 */
	private final ITreeViewerListener EXPANSION_LISTENER = new ITreeViewerListener() {
		public void treeCollapsed(TreeExpansionEvent event) {
			String name = getCollapsedNodeName(event.getElement());
			if (name != null) {
				collapsedNodes.add(name);
			}
		}
		public void treeExpanded(TreeExpansionEvent event) {
			String name = getCollapsedNodeName(event.getElement());
			if (name != null) {
				collapsedNodes.remove(name);
			}
		}
	};

	/**
	 * Issues are keyed by issue id and categories by name. Two categories with the same name share
	 * a key, and so share their collapsed state.
	 */
	public String getCollapsedNodeName(Object element) {
		if (element instanceof IssueNode) {
			IssueNode node = (IssueNode) element;
			return node.getIssue().getId();
		}
		else if (element instanceof CategoryNode) {
			CategoryNode node = (CategoryNode) element;
			return node.getName();
		}
		return null;
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent event) {}

	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		//	After a reset, re-apply the stored collapsed state of categories and issues.
		if (treeReset) {
			// While treeReset holds, every expansion expands all, resyncs the checkboxes and
			// collapses the recorded nodes again. The flag stays set as long as something is
			// recorded.
			treeViewer.expandAll();
			updateCheckboxes();
			updateExpandedNodes();
			treeReset = !collapsedNodes.isEmpty();
		}
	}

	/**
	 * Operation deleting the selected nodes of the target configuration.
	 */
	public class DeleteJumpTargetConfigNode extends AbstractOperation {

		/**
		 * before is taken in execute and after in undo. redo runs only after an undo, deletes
		 * whatever is selected at that moment after asking again, and does not restore after.
		 */
		JumpTargetConfig before;
		JumpTargetConfig after;

		public DeleteJumpTargetConfigNode() {
			super(JumpDesktopUIPlugin.getResourceString(TargetEditorTreePart.class, "deleteNodeInJumpTargetConfig.label")); //$NON-NLS-1$
		}

		/* (non-Javadoc)
		 * @see org.eclipse.core.commands.operations.AbstractOperation#execute(org.eclipse.core.runtime.IProgressMonitor, org.eclipse.core.runtime.IAdaptable)
		 */
		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {

			//	Record a copy of the current jumptargetconfig.
			before = (JumpTargetConfig) target.getJumpTargetConfig().copy();
			// The snapshot is taken even if the user cancels the deletion.
			if (deleteSelectedItems(true)) {
				getTargetEditor().getDetailsPart().refreshExecutionView();
			}
			return Status.OK_STATUS;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.core.commands.operations.AbstractOperation#redo(org.eclipse.core.runtime.IProgressMonitor, org.eclipse.core.runtime.IAdaptable)
		 */
		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {

			if (after == null) {
				return Status.OK_STATUS;
			}
			deleteSelectedItems(true);
			reset(true);
			getTargetEditor().getDetailsPart().refreshExecutionView();
			after = null;
			return Status.OK_STATUS;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.core.commands.operations.AbstractOperation#undo(org.eclipse.core.runtime.IProgressMonitor, org.eclipse.core.runtime.IAdaptable)
		 */
		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {

			//	Make a copy of current.
			after = (JumpTargetConfig) target.getJumpTargetConfig().copy();

			// Copies the saved configuration back into the live one, then rebuilds the tree, marks
			// it dirty and refreshes the execution view.
			target.getJumpTargetConfig().set(before);

			reset(true);

			getTargetEditor().getDetailsPart().refreshExecutionView();
			return Status.OK_STATUS;
		}
	}

	public JumpletNodeGraph getGraph() {

		// Replaced on every initCurrentExecutionOrder, so callers should not keep it across
		// resets.
		return graph;
	}

	static void openPropertiesViewer(TargetEditor targetEditor) {

		try {
			// Does nothing while the page is zoomed. If the properties view is not open, it is
			// shown, and the search view is shown again if it was visible, so it stays visible. An
			// open but hidden properties view is shown only when the search view is not visible.
			// Any exception is swallowed.
			IWorkbenchPage page = targetEditor.getSite().getWorkbenchWindow().getActivePage();
			if (page.isPageZoomed()) {
				return;
			}
			IViewPart propertiesView = page.findView("org.eclipse.ui.views.PropertySheet"); //$NON-NLS-1$
			IViewPart searchView = page.findView("com.bralatro.jump.repository.ui.views.search.JumpRepositorySearchView"); //$NON-NLS-1$
			boolean searchShowing = searchView != null ? page.isPartVisible(searchView) : false;
			if (propertiesView == null) {
				page.showView("org.eclipse.ui.views.PropertySheet"); //$NON-NLS-1$
				if (searchShowing) {
					//	Bring back after showing properties view.
					page.showView("com.bralatro.jump.repository.ui.views.search.JumpRepositorySearchView"); //$NON-NLS-1$
				}
			} else if (!searchShowing && !page.isPartVisible(propertiesView)){
				page.showView("org.eclipse.ui.views.PropertySheet"); //$NON-NLS-1$
			}

		} catch (Exception e) {
			//	Unable to bring up property sheet.
			return;
		}
	}
}
