/*
 * Shows a jumplet's aspects in a form section as a checkbox tree with three levels: aspects, their
 * pointcuts and the pointcuts' modifiers. It keeps that tree in step with the aspect files on
 * disk. createGadgets loads the aspect documents named by the aspects list into model nodes under
 * a root node, which becomes the viewer's input. reset, refreshAspects and the add, delete and
 * shift operations change that tree, and saveAll or saveSelectedItems write it back through each
 * aspect's serializer. Check marks live in the model nodes and are copied to the viewer, with
 * parents grayed when only some children are checked, while dirtyAspects tracks unsaved aspects by
 * id.
 */
package com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects;

import com.solviza.jump.doc.aspect.xml.AspectDocument;
import com.solviza.jump.doc.aspectfiles.xml.AspectFilesDocument;
import com.bralatro.jal.astsrcdom.ProjectHelper;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.JumpletEditor;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.pages.TargetEditorPage;
import com.bralatro.jumpdesktop.ui.model.Aspect;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.model.ModelFactory;
import com.bralatro.jumpdesktop.ui.model.Modifier;
import com.bralatro.jumpdesktop.ui.model.Node;
import com.bralatro.jumpdesktop.ui.model.Pointcut;
import com.bralatro.jumpdesktop.ui.utils.JALUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.DrillDownAdapter;

public class JumpletAspectsTreePart extends SectionPart implements
		ISelectionChangedListener, IPartListener, ISelectionProvider,
		ITreeViewerListener, ICheckStateListener {

	/**
	 * Hover count threshold that updateTooltipText compares, together with the vertical pointer
	 * distance, when deciding whether to clear the tooltip.
	 */
	private static final int MAX_TOOLTIPCYCLES = 20;
	Logger log = Logger.getLogger(JumpletAspectsTreePart.class);

	/**
	 * Root node used as the viewer input; its children are the aspects in display and save order.
	 * createGadgets builds a new one on every call, and reset reuses it unless a refresh is
	 * pending.
	 */
	private Node aspectsContainer = null;
	/**
	 * Aspects built from the loaded documents; kept between resets and rebuilt only when null or
	 * on refresh, so a newly added aspect is appended here as well as to the container.
	 */
	private ArrayList<Node> aspectsList = null;
	/**
	 * Parsed aspect documents in aspects-list order; filled by loadAspectsFromFile and cleared
	 * before a refresh reload so documents are not loaded twice.
	 */
	private ArrayList<AspectDocument.Aspect> aspectControl = null;
	/**
	 * Ids of listed aspects whose documents could not be loaded; they stay in the aspects list.
	 */
	private ArrayList<String> unloadedAspectIds = null;
	private CheckboxTreeViewer _tree;
	private DrillDownAdapter drillDownAdapter;
	private Action deleteAction;
	private Action addAction;
	private Action addAspectAction;
	private Action saveAction;
	private Action doubleClickAction;
	private Action moveUpAction;
	private Action moveDownAction;

	private JumpletAspectsTreeContentProvider cp = null;
	/**
	 * Index into JALUtils.getPointcutTypes of the pointcut type whose modifier types were last
	 * mapped; -1 means none, and selectionChanged resets it when the selection moves to a pointcut
	 * or to another aspect.
	 */
	private int oldPcIdx = -1;
	private JumpletAspectsDetailsPart _detailsPart = null;
	/**
	 * Set by refreshAspects so the next reset and createGadgets reload from disk; reset clears it
	 * after rebuilding.
	 */
	private boolean isRefresh = false;
	private IManagedForm managedForm = null;
	/**
	 * Last selection accepted by selectionChanged or setSelection; it is restored when the details
	 * page holds invalid values.
	 */
	private TreeSelection selection = null;
	/**
	 * Ids of aspects with unsaved changes, without duplicates; saveSelectedItems removes the ones
	 * it writes and notifies the editor only once this is empty.
	 */
	private ArrayList<String> dirtyAspects = null;

	/**
	 * Creates the section with a title bar only; initializeTreeInput then builds the widgets, the
	 * actions and the initial tree contents.
	 */
	public JumpletAspectsTreePart(IManagedForm managedForm, Composite parent) {

		super(parent, managedForm.getToolkit(), ExpandableComposite.TITLE_BAR);
		this.managedForm = managedForm;
		initializeTreeInput(managedForm);

	}

	/**
	 * The lists are created before reset runs, because reset needs them. The toolbar is built
	 * before contributeActions, so the move actions already exist and makeActions reuses them, and
	 * the viewer exists before the context menu is hooked to it. Registering as part listener and
	 * making the viewer the site's selection provider ties the tree to the enclosing editor;
	 * reset(false) loads the aspects last.
	 */
	private void initializeTreeInput(IManagedForm managedForm) {
		oldPcIdx = -1;
		aspectsList = null;
		aspectsContainer = null;
		aspectControl = new ArrayList<AspectDocument.Aspect>();
		unloadedAspectIds = new ArrayList<String>();
		this.dirtyAspects = new ArrayList<String>();
		// initialize and addPart register this part with the managed form so that form-wide
		// commit, refresh and selection calls reach it.
		initialize(managedForm);
		managedForm.addPart(this);

		Section section = getSection();
		section.marginWidth = 5;
		section.marginHeight = 5;
		section.setText("Aspects");
		FormToolkit toolkit = managedForm.getToolkit();

		Composite container = createClientContainer(section, 1, toolkit);

		createToolBar(container);

		createViewer(container, toolkit);

		contributeActions();

		toolkit.paintBordersFor(container);
		section.setClient(container);

		getJumpletEditor().getSite().getPage().addPartListener(this);
		getJumpletEditor().getSite().setSelectionProvider(_tree);
		reset(false);

	}

	/**
	 * Builds a right-aligned toolbar with refresh (which asks before dropping unsaved changes),
	 * collapse all, expand all and the shared move up and down actions; tooltips come from
	 * TargetEditorPage's resource strings.
	 */
	private void createToolBar(Composite container) {

		ToolBar toolBar = new ToolBar(container, SWT.FLAT | SWT.RIGHT);

		final ToolBarManager manager = new ToolBarManager(toolBar);
		Action friendlyAction = new Action() {
			@Override
			public void run() {
				refreshAspects(true);
			}
		};
		friendlyAction.setToolTipText(JumpDesktopUIPlugin.getResourceString(
				TargetEditorPage.class, "refreshTarget.tooltip"));
		friendlyAction.setImageDescriptor(JumpCommonUIMainImageUtils
				.getImageDescriptor(this.getClass(),
						"/icons-cache/refresh.gif"));
		manager.add(friendlyAction);

		Action collapseAction = new Action() {
			@Override
			public void run() {
				collapseAll();
			}
		};
		collapseAction.setToolTipText(JumpDesktopUIPlugin.getResourceString(
				TargetEditorPage.class, "collapseAll.tooltip"));
		collapseAction.setImageDescriptor(JumpCommonUIMainImageUtils
				.getImageDescriptor(this.getClass(),
						"/icons-cache/collapseall.gif"));
		manager.add(collapseAction);

		Action expandAction = new Action() {
			@Override
			public void run() {
				expandAll();
			}
		};
		expandAction.setToolTipText(JumpDesktopUIPlugin.getResourceString(
				TargetEditorPage.class, "expandAll.tooltip"));
		expandAction.setImageDescriptor(JumpCommonUIMainImageUtils
				.getImageDescriptor(this.getClass(),
						"/icons-cache/expandall.gif"));
		manager.add(expandAction);

		enableMoveUpAction();
		manager.add(moveUpAction);

		enableMoveDownAction();
		manager.add(moveDownAction);

		// update(true) creates the tool items before pack sizes the toolbar to fit them.
		manager.update(true);
		toolBar.pack();

		// shift up and down start disabled until a selection allows them
		moveUpAction.setEnabled(false);
		moveDownAction.setEnabled(false);

		// The toolbar fills its row but sits at the right end of it.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalAlignment = GridData.END;
		manager.getControl().setLayoutData(data);
	}

	/**
	 * Creates the move-down action only once. Both createToolBar and makeActions call this, so
	 * they share one instance, whose enabled state is driven by updateMoveUpDownButtonState; the
	 * method itself enables nothing.
	 */
	private void enableMoveDownAction() {
		if (moveDownAction == null) {
			moveDownAction = new Action() {
				@Override
				public void run() {
					shiftDown();
				}
			};
			moveDownAction.setText("Move Down");
			moveDownAction.setToolTipText("Move Down");
			moveDownAction
					.setImageDescriptor(JumpCommonUIMainImageUtils
							.getImageDescriptor(this.getClass(),
									"/icons-cache/arrow_down.png"));
		}

	}

	/**
	 * Creates the move-up action only once, sharing the instance between the toolbar and
	 * makeActions in the same way as the move-down action.
	 */
	private void enableMoveUpAction() {
		if (moveUpAction == null) {
			moveUpAction = new Action() {
				@Override
				public void run() {
					shiftUp();
				}
			};
			moveUpAction.setText("Move Up");
			moveUpAction.setToolTipText("Move Up");
			moveUpAction
					.setImageDescriptor(JumpCommonUIMainImageUtils
							.getImageDescriptor(this.getClass(),
									"/icons-cache/arrow_up.png"));
		}

	}

	/**
	 * Detaches from the editor's site and page after the section is disposed; _tree is set to
	 * null, so no viewer-based method here may run afterwards.
	 */
	@Override
	public void dispose() {

		super.dispose();
		getJumpletEditor().getSite().setSelectionProvider(null);
		getJumpletEditor().getSite().getPage().removePartListener(this);

		_tree = null;

	}

	/**
	 * When the form commits for a save, every aspect is written without asking; other commits only
	 * do the base work.
	 */
	@Override
	public void commit(boolean onSave) {

		super.commit(onSave);
		if (onSave) {
			saveAll(false);
		}

	}

	/**
	 * Sets the viewer input either to the existing container or, when there is none yet or a
	 * refresh is pending, to a newly built one, which is null if the jumplet model is invalid. It
	 * then reapplies check marks, forgets which aspects were dirty and clears the details' dirty
	 * flag. With markDirty set, the part is flagged dirty afterwards.
	 */
	public void reset(boolean markDirty) {

		if (aspectsContainer != null && !isRefresh()) {
			_tree.setInput(aspectsContainer);
		} else {
			_tree.setInput(createGadgets());
			isRefresh = false;
		}
		_tree.refresh();
		// The form part's refresh() resets its stale and dirty flags.
		refresh();
		updateCheckboxes();
		dirtyAspects.clear();
		if (_detailsPart != null && _detailsPart.isDirty()) {
			_detailsPart.setDirty(false);
		}
		if (markDirty) {
			markDirty();
		}

	}

	private boolean isRefresh() {
		return isRefresh;
	}

	/**
	 * The SWT-level select is followed by fireSelection so that the viewer's listeners receive the
	 * new selection.
	 */
	public void selectAll() {

		_tree.getTree().selectAll();
		fireSelection();
	}

	/**
	 * Copies each node's model checked flag onto the viewer for aspects, pointcuts and modifiers;
	 * aspectsContainer must already be built.
	 */
	public void checkAll() {
		for (Node aspect : aspectsContainer.getChildren()) {
			for (Node pointcut : aspect.getChildren()) {
				for (Node modifier : pointcut.getChildren()) {
					_tree.setChecked(modifier, modifier.getCheckedState());
				}
				_tree.setChecked(pointcut, pointcut.getCheckedState());
			}
			_tree.setChecked(aspect, aspect.getCheckedState());
		}
	}

	/**
	 * Selects and reveals the first aspect; does nothing while the input is null or has no
	 * children.
	 */
	public void selectFirstNode() {
		Node root = (Node) _tree.getInput();
		if (root != null) {
			Node[] children = root.getChildren();
			if (children != null && children.length > 0) {
				_tree.setSelection(new StructuredSelection(children[0]), true);
			}
		}

	}

	public void selectNode(Node elem) {
		_tree.setSelection(new StructuredSelection(elem), true);
	}

	/**
	 * Setting the viewer's current selection again makes it notify its selection listeners, this
	 * part and the managed form among them.
	 */
	public void fireSelection() {

		_tree.setSelection(_tree.getSelection());
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {

		_tree.addSelectionChangedListener(listener);
	}

	public ISelection getSelection() {

		return _tree.getSelection();
	}

	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {

		_tree.removeSelectionChangedListener(listener);
	}

	/**
	 * The selection is stored before the viewer is updated. When the viewer then reports the
	 * change, selectionChanged finds it equal to the stored one and skips its validation. Only a
	 * TreeSelection passes the cast.
	 */
	public void setSelection(ISelection selection) {
		this.selection = (TreeSelection) selection;
		_tree.setSelection(selection, true);
	}

	/**
	 * When the selection moves to different nodes, a pending edit (details or part dirty) is noted
	 * so the details part is re-marked dirty at the end. An invalid details page blocks the move:
	 * an error is shown and the previous selection is restored with this listener removed, so the
	 * restore does not re-enter here. Otherwise the selection goes to the form and the Add action
	 * is relabelled for the node type. Exceptions are only logged.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		boolean forceUnsavedChangesDirty = false;
		try {
			TreeSelection ts = (TreeSelection) event.getSelection();
			if (!ts.equals(selection)) {
				// && binds tighter than ||, so a dirty part counts even when no details part is
				// set.
				if (_detailsPart != null && _detailsPart.isDirty() || isDirty()) {
					forceUnsavedChangesDirty = true;
				} else if (_detailsPart != null && !_detailsPart.pageValid()) {
					MessageUtils.openError(JumpletAspectsTreePart.class,
							"invalidValues");
					_tree.removeSelectionChangedListener(this);
					setSelection(selection);
					_tree.addSelectionChangedListener(this);
					return;
				}
			}
			selection = (TreeSelection) event.getSelection();
			getManagedForm().fireSelectionChanged(this, _tree.getSelection());
			IStructuredSelection sel = (IStructuredSelection) _tree.getSelection();

			if (sel.size() > 0) {
				Node element = (Node) sel.getFirstElement();
				String txt = "";
				// A selected aspect makes Add create a pointcut; moving to a different aspect
				// discards the stored pointcut type index.
				if (element instanceof Aspect) {
					txt = JumpDesktopUIPlugin.getResourceString(
							JumpletAspectsTreePart.class, "addPointcut.label");
					addAction.setEnabled(true);
					if (currentAspect != (Aspect) element) {
						oldPcIdx = -1;
					}
					updateMoveUpDownButtonState(element);
					currentAspect = (Aspect) element;

				} else if (element instanceof Pointcut) {
					txt = JumpDesktopUIPlugin.getResourceString(
							JumpletAspectsTreePart.class, "addModifier.label");
					// With oldPcIdx cleared, each modifier's type is looked up under this
					// pointcut's own type.
					oldPcIdx = -1;
					updateMoveUpDownButtonState(element);
					updateModifierTypes(element);
					addAction.setEnabled(true);
					currentAspect = (Aspect) element.getParent();

				} else if (element instanceof Modifier) {
					// A modifier's aspect is its grandparent; the Add action keeps its current
					// enabled state here.
					updateMoveUpDownButtonState(element);
					if (currentAspect != (Aspect) element.getParent()
							.getParent()) {
						oldPcIdx = -1;
					}
					currentAspect = (Aspect) element.getParent().getParent();
					txt = JumpDesktopUIPlugin.getResourceString(
							JumpletAspectsTreePart.class,
							"addAnotherModifier.label");

				} else {
					// Any other node, such as the root, offers nothing to add.
					addAction.setEnabled(false);

					txt = JumpDesktopUIPlugin.getResourceString(
							JumpletAspectsTreePart.class, "add.label");
				}

				addAction.setText(txt);

				if (forceUnsavedChangesDirty) {
					_detailsPart.setDirty(true);
				}
			}

		} catch (Exception e) {
			log.error("Error displaying Aspect details: " + e.toString());
		}
	}

	/**
	 * Enables Move Up unless the node is first among its siblings, and Move Down unless it is
	 * last. A node whose parent has fewer than two children falls to the second branch, which
	 * handles aspects by their position in aspectsContainer. Example: index 1 of three siblings
	 * enables both actions, index 0 enables only Move Down, and a null node leaves both disabled.
	 */
	private void updateMoveUpDownButtonState(Node element) {
		moveUpAction.setEnabled(false);
		moveDownAction.setEnabled(false);
		if (element != null
				&& element.getParent() != null
				&& element.getParent().getChildren() != null
				&& element.getParent().getChildren().length > 1) {
			if (element.getParent().findChild(element) > 0)
				moveUpAction.setEnabled(true);
			if (element.getParent().findChild(element) < element.getParent()
					.getNumberOfChildren() - 1)
				moveDownAction.setEnabled(true);
		} else if (element != null && element instanceof Aspect
				&& aspectsContainer.getNumberOfChildren() > 1) {
			if (aspectsContainer.findChild(element) > 0)
				moveUpAction.setEnabled(true);
			if (aspectsContainer.findChild(element) < aspectsContainer
					.getNumberOfChildren() - 1)
				moveDownAction.setEnabled(true);
		}
	}

	/**
	 * Aspect that owns the latest selection; selectionChanged compares against it to decide when
	 * oldPcIdx must be reset.
	 */
	private Aspect currentAspect = null;

	/**
	 * Forces every modifier of the pointcut onto a type that is valid for the pointcut's name.
	 * Each modifier's current type is looked up by index under the pointcut type at oldPcIdx, or
	 * under this pointcut's type when oldPcIdx is -1. The index is then clamped into the valid
	 * list: with three valid types, 5 becomes 2 and an unknown type (-1) becomes 0. An unknown
	 * pointcut name is looked up as type index 0.
	 */
	private void updateModifierTypes(Node elem) {
		Pointcut pc = (Pointcut) elem;
		String[] modTypes = JALUtils.getModifiers(pc.getName());
		int pcIdx = JALUtils.getPointcutTypes().indexOf(pc.getName());
		if (pcIdx < 0) {
			pcIdx = 0;
		}
		List<Modifier> mods = pc.getModifiers();
		for (Modifier mod : mods) {

			// capture and set current selection, same as what was in the
			// old pointcut type if it exists, otherwise go with the first one.
			String oldType = mod.getModificationType();
			int curIdx = JALUtils.getModifierTypeIdx((String) JALUtils
					.getPointcutTypes().get((oldPcIdx == -1) ? pcIdx : oldPcIdx),
					oldType);

			if (curIdx < 0) {
				curIdx = 0;
			} else if (curIdx >= modTypes.length) {
				curIdx = modTypes.length - 1;
			}
			mod.setModificationType(modTypes[curIdx]);
			// From the second modifier on, lookups use this pointcut's own type.
			oldPcIdx = pcIdx;
		}
	}

	protected void shiftUp() {
		shift(-1);
	}

	protected void shiftDown() {
		shift(1);
	}

	/**
	 * Moves the first selected node one place among its siblings; dir is -1 for up and +1 for
	 * down, and a move past either end does nothing. Pointcuts and modifiers are swapped both in
	 * the node tree and in their parent's model list. Aspects are swapped in aspectsContainer,
	 * whose child order saveAll writes to the aspects list.
	 */
	protected void shift(int dir) {
		IStructuredSelection selection = (IStructuredSelection) _tree
				.getSelection();
		Node element = (Node) selection.getFirstElement();
		Node parent = element.getParent();
		if (parent == null && !(element instanceof Aspect)) {
			parent = null;
			return;
		} else if (parent != null && !(element instanceof Aspect)) {
			int index = parent.findChild(element);
			int newIndex = index + dir;
			if (newIndex < 0 || newIndex >= parent.getNumberOfChildren())
				return;
			Node other = parent.getChild(newIndex);
			parent.swap(element, other);
			if (parent instanceof Aspect) {
				((Aspect) parent).swapPointcuts(element, other);
			} else if (parent instanceof Pointcut) {
				((Pointcut) parent).swapModifiers(element, other);
			}
			markDirty();
			// Only the parent's subtree is refreshed, and the move actions are recomputed for the
			// node's new index.
			_tree.refresh(element.getParent());
			updateMoveUpDownButtonState(element);
		} else if (element instanceof Aspect) {
			int index = aspectsContainer.findChild(element);
			int newIndex = index + dir;
			if (newIndex < 0
					|| newIndex >= aspectsContainer.getNumberOfChildren()) {
				return;
			}
			Node other = aspectsContainer.getChild(newIndex);
			aspectsContainer.swap(element, other);
			markDirty();
			_tree.refresh(aspectsContainer);
			updateMoveUpDownButtonState(element);
		}
	}

	protected Composite createClientContainer(Composite parent, int span,
			FormToolkit toolkit) {
		Composite container = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.numColumns = span;
		container.setLayout(layout);
		return container;
	}

	/**
	 * Reaches the editor through the managed form's container, which must be a JumpletAspectPage
	 * for the cast to succeed.
	 */
	protected JumpletEditor getJumpletEditor() {
		JumpletAspectPage page = (JumpletAspectPage) getManagedForm()
				.getContainer();
		return page.getJumpletEditor();
	}

	/**
	 * The editor re-evaluates all of its actions, whatever the selection passed in.
	 */
	protected void updateAllButtons(ISelection selection) {
		getJumpletEditor().updateActions();
	}

	/**
	 * makeActions must run first, because the menu and double-click hooks use the actions it
	 * creates.
	 */
	protected void contributeActions() {
		makeActions();
		hookContextMenu();
		hookDoubleClickAction();
		contributeToActionBars();
	}

	/**
	 * Creates the multi-select checkbox tree, using the toolkit's border style when a toolkit is
	 * given and a plain SWT border otherwise. Hash lookup is off and nodes start collapsed. Check
	 * marks on items created by later expansion are therefore reapplied by updateCheckboxes.
	 */
	protected void createViewer(Composite parent, FormToolkit toolkit) {
		int style = SWT.MULTI | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL;

		if (toolkit == null)
			style |= SWT.BORDER;
		else
			style |= toolkit.getBorderStyle();
		_tree = new CheckboxTreeViewer(parent, style);
		_tree.addCheckStateListener(this);
		_tree.setUseHashlookup(false);
		_tree.setAutoExpandLevel(0);

		cp = new JumpletAspectsTreeContentProvider(_tree);
		_tree.setContentProvider(cp);
		_tree.setLabelProvider(new JumpletAspectsTreeLabelProvider());
		_tree.getControl().setFont(parent.getFont());
		_tree.addSelectionChangedListener(this);
		_tree.addTreeListener(this);

		drillDownAdapter = new DrillDownAdapter(_tree);

		_tree.getTree().selectAll();
		_tree.getTree().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.F5) {
					refreshAspects(true);
				}
			}
		});

		// Hovering shows a node's id or name with its description as the tree tooltip. Leaving the
		// tree clears the tooltip and the remembered node kept in the tree's data.
		_tree.getTree().addListener(SWT.MouseHover, new Listener() {

			public void handleEvent(Event event) {
				updateTooltipText(event);
			}
		});

		_tree.getTree().addListener(SWT.MouseExit, new Listener() {

			public void handleEvent(Event event) {
				_tree.getTree().setToolTipText("");
				_tree.getTree().setData(null);
			}
		});

		Control control = _tree.getControl();
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 1;
		control.setLayoutData(gd);
	}

	/**
	 * The tree's data holds the node whose tooltip is showing. Moving onto a different node
	 * replaces the text, while hovering over the same node counts events in tooltipcycles.
	 * Hovering over a non-node item or empty space clears the text, the remembered node, oldPt and
	 * the count.
	 */
	private void updateTooltipText(Event event) {
		Tree tree = _tree.getTree();

		Point pt = new Point(event.x, event.y);
		// oldPt is the pointer position where the tooltip was last set; the first hover point
		// starts it.
		if (oldPt == null) {
			oldPt = pt;
		}

		TreeItem item = tree.getItem(pt);
		if (item != null) {
			if (item.getData() instanceof Node
					&& (item.getData() != tree.getData())) {

				Node node = (Node) item.getData();
				tree.setToolTipText(getNodeTooltip(node));
				tree.setData(node);
				oldPt = pt;
				tooltipcycles = 0;
			} else if (item.getData() instanceof Node
					&& (item.getData() == tree.getData())) {

				tooltipcycles++;

				if (tooltipcycles > MAX_TOOLTIPCYCLES
						&& -MAX_TOOLTIPCYCLES > (oldPt.y - event.y) && MAX_TOOLTIPCYCLES < (oldPt.y - event.y)) {
					tree.setToolTipText("");
					tree.setData(null);
					tooltipcycles = 0;
				} else {
					// Otherwise the same tooltip is applied again, and both oldPt and the count
					// restart from this point.
					Node node = (Node) item.getData();
					tree.setToolTipText(getNodeTooltip(node));
					tree.setData(node);
					oldPt = pt;
					tooltipcycles = 0;
				}
			} else {
				oldPt = null;
				tooltipcycles = 0;
				tree.setToolTipText("");
				tree.setData(null);
			}
		} else {
			oldPt = null;
			tooltipcycles = 0;
			tree.setToolTipText("");
			tree.setData(null);
		}
	}

	/**
	 * Hover events seen over the same node since its tooltip was last set; compared against
	 * MAX_TOOLTIPCYCLES.
	 */
	int tooltipcycles = 0;
	Point oldPt;

	/**
	 * Builds the tooltip from the id or name, then a newline and the description when one is
	 * present; null parts become empty text. Example: an aspect with id logAspect and description
	 * Logs calls gives logAspect, a newline, then Logs calls; with an empty description it gives
	 * just logAspect. Other node types use a space instead of the newline.
	 */
	private String getNodeTooltip(Node node) {
		StringBuilder sb = new StringBuilder();

		if (node instanceof Aspect) {
			Aspect a = (Aspect) node;
			sb.append((a.getAspectId() == null) ? "" : a.getAspectId());
			sb.append((a.getDescription() == null || a.getDescription().isEmpty()) ? ""
					: "\n");
			sb.append((a.getDescription() == null) ? "" : a.getDescription());
		} else if (node instanceof Pointcut) {
			Pointcut p = (Pointcut) node;
			sb.append((p.getName() == null) ? "" : p.getName());
			sb.append((p.getDescription() == null || p.getDescription().isEmpty()) ? ""
					: "\n");
			sb.append((p.getDescription() == null) ? "" : p.getDescription());
		} else if (node instanceof Modifier) {
			Modifier m = (Modifier) node;
			sb.append((m.getName() == null) ? "" : m.getName());
			sb.append((m.getDescription() == null || m.getDescription().isEmpty()) ? ""
					: "\n");
			sb.append((m.getDescription() == null) ? "" : m.getDescription());
		} else {
			sb.append(node.getName());
			sb.append((node.getDescription() == null || node.getDescription().isEmpty()) ? ""
					: " ");
			sb.append(node.getDescription());
		}

		return sb.toString();
	}

	/**
	 * Appends the parsed document to aspectControl. On failure the file name without its .axml
	 * ending is kept in unloadedAspectIds, so saveAll still lists that aspect. findAspects only
	 * passes names ending in .axml, which keeps the substring in range. Example: a broken
	 * audit.axml records audit.
	 */
	private void loadAspectsFromFile(String aspectFile) {

		try {
			aspectControl.add(JumpDocumentManager.getInstance()
					.openAspectDocument(new File(aspectFile)));
		} catch (JumpBaseException jbe) {
			log.error("Error loading aspect xml file for: " + aspectFile
					+ " Error source: " + jbe.toString());
			String fileName = new File(aspectFile).getName();
			unloadedAspectIds.add(fileName.substring(0, fileName.length() - ".axml".length()));
		}
	}

	private File getIoFile(IFile file) {

		return file.getRawLocation().toFile();
	}

	/**
	 * Hands the workspace Java project for a project directory to ProjectHelper before aspects are
	 * written or deleted. The .project file is searched among the directory's direct entries, and
	 * its description supplies the project name that is looked up in the workspace root. Errors
	 * are only printed.
	 */
	public void setProject(File projectFile) {
		try {
			File[] contents = projectFile.listFiles();
			for (int i = 0; i < contents.length; i++) {
				if (contents[i].getAbsolutePath().endsWith(".project")) {
					projectFile = contents[i];
					break;
				}
			}

			IPath path = new Path(projectFile.getPath());
			IWorkspace workspace = ResourcesPlugin.getWorkspace();

			IProjectDescription desc = workspace.loadProjectDescription(path);
			IProject project = workspace.getRoot().getProject(desc.getName());
			IJavaProject javaProject = JavaCore.create(project);

			ProjectHelper.getInstance().setProject(javaProject);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the root node for the viewer. Documents are read only when nothing is cached or a
	 * refresh is pending. The jumplet model comes from the directory holding the tacx file, aspect
	 * files from src/<package path>/aspects under it, and ModelFactory turns the loaded documents
	 * into aspects. In both cases a new Root node is created, and the parents of each aspect's
	 * pointcuts and modifiers are set again; later code relies on them to climb from modifier to
	 * pointcut to aspect.
	 */
	private Node createGadgets() {
		if (aspectsList == null || isRefresh()) {

			IFile tacxFile = getJumpletEditor().getTacxFile();
			IPath parentDir = tacxFile.getLocation().removeLastSegments(1);
			IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(parentDir.toFile());

			// An invalid model leaves the viewer with no input; aspectsList and aspectsContainer
			// keep their previous values.
			if (!model.isValid()) {
				MessageUtils.openError(JumpletAspectsTreePart.class,
						"invalidConfigFile");
				return null;
			}

			// Example: for package com.acme.jump, the directory is src/com/acme/jump/aspects under
			// the jumplet directory.
			File codeFileDirectory = new File(parentDir.toFile(), "src"
					+ File.separator
					+ model.getPackageName().replace('.', File.separatorChar)
					+ File.separator + "aspects");

			// A refresh reloads from scratch, so earlier documents and failed ids are dropped
			// first.
			if (isRefresh()) {
				aspectControl.clear();
				unloadedAspectIds.clear();
			}

			String[] aspectFiles = findAspects(codeFileDirectory);

			if (aspectFiles != null) {
				for (String aspectFile : aspectFiles) {
					loadAspectsFromFile(aspectFile);
				}
			}

			aspectsList = ModelFactory.createAspectFromXMLControl(aspectControl);

		}

		aspectsContainer = new Node(null, "Root");

		for (Node aspect : aspectsList) {
			aspectsContainer.addChild(aspect);
			Aspect _aspectCopy = (Aspect) aspect;
			List<Pointcut> pointcuts = _aspectCopy.getPointcuts();
			for (Pointcut pc : pointcuts) {
				pc.setParent(_aspectCopy);
				List<Modifier> mf = pc.getModifiers();
				if (mf != null) {
					for (Modifier mod : mf) {
						mod.setParent(pc);
					}
				}
			}
		}

		return aspectsContainer;

	}

	/**
	 * Returns the paths of the .axml files named by the aspects list, in list order, or null when
	 * the directory is missing or nothing matches. The list is read from the first .lxml name that
	 * File.list returns. Listed aspects without a file, and files not on the list, are left out.
	 * Example: a list naming a, b and c with only a.axml and c.axml present returns the paths of
	 * a.axml and c.axml.
	 */
	private String[] findAspects(File codeFileDirectory) {
		String[] fileList = null;

		if (codeFileDirectory.exists()) {
			fileList = codeFileDirectory.list(new FilenameFilter() {

				public boolean accept(File dir, String name) {
					if (name.endsWith(".lxml")) {
						return true;
					}
					return false;
				}
			});

			AspectFilesDocument.AspectFiles af = null;
			if (fileList != null && fileList.length > 0) {
				af = JALUtils.loadAspectFilesList(new File(codeFileDirectory,
						fileList[0]));
			}

			// Maps each .axml file name to its full path, so list entries can be matched by their
			// id plus .axml.
			HashMap<String, String> currentFiles = toFileHash(
					codeFileDirectory.list(new FilenameFilter() {

						public boolean accept(File dir, String name) {
							if (name.endsWith(".axml"))
								return true;
							return false;
						}
					}), codeFileDirectory);

			ArrayList<String> intersectionOfFiles = new ArrayList<String>();
			if (af != null) {
				for (AspectFilesDocument.AspectFiles.Aspect aspect : af
						.getAspectList()) {
					String id = aspect.getAspectid() + ".axml";
					String fpath = null;
					fpath = currentFiles.get(id);
					if (fpath != null) {
						intersectionOfFiles.add(fpath);
					}
				}
			}

			if (intersectionOfFiles.size() == 0) {
				return null;
			}

			String[] s = new String[intersectionOfFiles.size()];

			return intersectionOfFiles.toArray(s);
		}
		return null;
	}

	/**
	 * The key is the text after the last separator; for names from File.list that is the whole
	 * name.
	 */
	private HashMap<String, String> toFileHash(String[] strings, File rootDir) {
		HashMap<String, String> hm = new HashMap<String, String>();

		for (String file : strings) {
			hm.put(file.substring(file.lastIndexOf(File.separatorChar) + 1),
					new File(rootDir, file).toString());
		}

		return hm;
	}

	/**
	 * When the owning editor becomes active, the current selection is sent again so that listeners
	 * such as the managed form catch up.
	 */
	public void partActivated(IWorkbenchPart part) {

		if (part == getJumpletEditor()) fireSelection();

	}

	public void partBroughtToTop(IWorkbenchPart part) {

	}

	public void partClosed(IWorkbenchPart part) {

	}

	public void partDeactivated(IWorkbenchPart part) {

	}

	public void partOpened(IWorkbenchPart part) {
		log.debug("part opened.");
	}

	/**
	 * The menu is emptied before each showing and rebuilt by fillContextMenu. Registering it with
	 * the editor site lets other plug-ins add entries at the MB_ADDITIONS separator.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu2");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(_tree.getControl());
		_tree.getControl().setMenu(menu);
		getJumpletEditor().getSite().registerContextMenu(menuMgr, _tree);
	}

	private void contributeToActionBars() {
		IActionBars bars = getJumpletEditor().getContributor().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {

	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(addAspectAction);
		manager.add(addAction);
		manager.add(new Separator());
		manager.add(deleteAction);
		manager.add(saveAction);

		manager.add(new Separator());
		drillDownAdapter.addNavigationActions(manager);
		// Other plug-ins can contribute their actions here
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	private void fillLocalToolBar(IToolBarManager manager) {

	}

	/**
	 * Add Aspect always adds a root aspect. Add depends on the selection and starts disabled until
	 * selectionChanged enables it for aspects and pointcuts. Delete and Save ask for confirmation
	 * first.
	 */
	private void makeActions() {
		addAspectAction = new Action() {
			@Override
			public void run() {
				addToSelectedItem(false, true);
			}
		};
		String txt = "Add Aspect";
		addAspectAction.setText(txt);
		addAspectAction.setToolTipText(txt);
		addAspectAction.setImageDescriptor(PlatformUI.getWorkbench()
				.getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJS_TASK_TSK));

		addAction = new Action() {
			@Override
			public void run() {
				addToSelectedItem(false);
			}
		};
		txt = "Add";
		addAction.setText(txt);
		addAction.setToolTipText(txt);
		addAction.setImageDescriptor(PlatformUI.getWorkbench()
				.getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJS_TASK_TSK));
		addAction.setEnabled(false);

		deleteAction = new Action() {
			@Override
			public void run() {
				deleteSelectedItems(true);
			}
		};
		txt = "Delete";
		deleteAction.setText(txt);
		deleteAction.setToolTipText(txt);
		deleteAction.setImageDescriptor(PlatformUI.getWorkbench()
				.getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));

		saveAction = new Action() {
			@Override
			public void run() {
				saveSelectedItems(true);
			}
		};
		txt = "Save";
		saveAction.setText(txt);
		saveAction.setToolTipText(txt);
		saveAction.setImageDescriptor(PlatformUI.getWorkbench()
				.getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJS_TASK_TSK));

		doubleClickAction = new Action() {
			@Override
			public void run() {
			}
		};

		// Reuses the move actions made by createToolBar and keeps them disabled until a selection
		// permits a move.
		enableMoveUpAction();
		enableMoveDownAction();

		moveUpAction.setEnabled(false);
		moveDownAction.setEnabled(false);
	}

	private void hookDoubleClickAction() {
		_tree.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}

	public JumpletAspectsTreeContentProvider getContentProvider() {
		return cp;
	}

	/**
	 * Removes every selected node after an optional confirmation, then saves all remaining aspects
	 * without asking. Pointcuts and modifiers leave both the node tree and their parent's model
	 * list, and the parent's checked flag is cleared when nothing under it remains checked. A node
	 * without a parent is removed from aspectsContainer. If it is an aspect, its aspects-list
	 * entry and its files are also deleted through its serializer, and the workspace project is
	 * refreshed.
	 */
	public void deleteSelectedItems(boolean ask) {
		IStructuredSelection sel = (IStructuredSelection) _tree.getSelection();
		if (sel.size() == 0)
			return;

		if (ask) {
			if (sel.size() == 1) {
				Node element = (Node) sel.getFirstElement();
				if (!MessageDialog.openQuestion(getSection().getShell(),
						"Delete",
						"Are you sure you want to remove " + element.getName()
								+ "?"))
					return;
			} else if (!MessageDialog.openQuestion(
					getSection().getShell(),
					"Delete",
					"Are you sure you want to remove all selected items?"))
				return;
		}
		Iterator i = sel.iterator();
		Node parent = null;
		Node element = null;
		ArrayList<Node> failed = new ArrayList<Node>();

		while (i.hasNext()) {
			element = (Node) i.next();
			parent = element.getParent();
			if (parent != null) {
				if (!parent.removeChild(element))
					failed.add(element);// keep track of nodes that couldn't
										// be
										// removed

				if (parent instanceof Aspect) {
					Aspect par = (Aspect) parent;
					par.deletePointcut((Pointcut) element);
					if (!checkAspectCheckedState(par))
						par.setCheckedState(false);
				} else if (parent instanceof Pointcut) {
					Pointcut par = (Pointcut) parent;
					par.deleteModifier((Modifier) element);
					// When a pointcut loses its last checked child, its aspect's flag is cleared
					// as well.
					if (!checkPointcutCheckedState(par)) {
						par.setCheckedState(false);
						if (par.getParent() != null)
							par.getParent().setCheckedState(false);
					}
				}
			} else {
				if (!aspectsContainer.removeChild(element))
					failed.add(element);// keep track of nodes that couldn't
										// be
										// removed
				IFile tacxFile = getJumpletEditor().getTacxFile();
				IPath parentDir = tacxFile.getLocation().removeLastSegments(1);
				IJumpletModel model =
					JumpletModelManager.getInstance().acquireJumplet(parentDir
							.toFile());

				// ProjectHelper is pointed at the tacx file's project before the serializer
				// deletes the aspect.
				setProject(
						tacxFile.getProject().getLocation().toFile());
				if (element instanceof Aspect) {
					String jumpletDir = parentDir.toString();
					String jumpletPackage = model.getPackageName();
					String aspectsRoot = jumpletDir + File.separator + "src"
							+ File.separator
							+ jumpletPackage.replace('.', File.separatorChar)
							+ File.separator + "aspects";
					JALUtils.removeAspectFromAspectsList(element.getName(),
							aspectsRoot);
					element.getSerializerDelegate().deleteAspect(
							element.getName(),
							jumpletDir + File.separator + "src",
							jumpletPackage + ".aspects", model.getName());
				}
				// The refresh lets the workspace see the deleted files; failures are ignored.
				try {
					tacxFile.getProject().refreshLocal(IResource.DEPTH_INFINITE,
							null);
				} catch (Exception e) {
				}
			}
		}
		// saveAll rewrites the aspects list and files from the remaining tree, so deletions inside
		// aspects reach disk too.
		saveAll(false);
		addAction.setEnabled(false);
		_tree.refresh();
		updateCheckboxes();
		_tree.getTree().setFocus();
	}

	/**
	 * Reloads all aspects from disk while keeping the user's view; with ask set and unsaved edits
	 * pending, the user must confirm first. The selected node and every expanded node are recorded
	 * as TreeSettings, keyed by aspect id and by pointcut and modifier labels. After reset(false)
	 * rebuilds the tree, a walk over the new nodes reselects and re-expands those whose keys
	 * match. Nodes renamed or removed on disk are not restored.
	 */
	public void refreshAspects(boolean ask) {
		isRefresh = true;
		if (ask
				&& (_detailsPart != null && _detailsPart.isDirty() || isDirty())) {
			if (!MessageDialog.openQuestion(
					getSection().getShell(),
					"Refresh",
					JumpDesktopUIPlugin.getResourceString(
							JumpletAspectsTreePart.class,
							"confirmRefresh.message")))
				return;
		}
		treeSettings = new TreeList<TreeSetting>();
		IStructuredSelection sel = (IStructuredSelection) _tree.getSelection();
		boolean isRoot = false;
		TreeSetting selectedNode = null;
		// Without a selection isRoot is true and selectedNode stays null; the !isRoot checks below
		// keep selectedNode from being used.
		if (sel.size() == 0) {
			isRoot = true;
		} else {

			Node element = (Node) sel.getFirstElement();
			if (element instanceof Aspect) {
				selectedNode = new TreeSetting(null, null,
						((Aspect) element).getAspectId(), 0);
			} else if (element instanceof Pointcut) {
				selectedNode = new TreeSetting(((Aspect) element.getParent()).getAspectId(), null,
						((Pointcut) element).getLabel(), 1);
			} else if (element instanceof Modifier) {
				selectedNode = new TreeSetting( ((Aspect) element.getParent()
						.getParent()).getAspectId(), ((Pointcut) element.getParent()).getLabel(),
						((Modifier) element).getLabel(), 2);
			}
		}

		Object[] obs = _tree.getExpandedElements();
		for (Object nd : obs) {

			if (nd instanceof Aspect) {
				Aspect a = (Aspect) nd;
				treeSettings.add(new TreeSetting(null, null, a.getAspectId(), 0));
			} else if (nd instanceof Pointcut) {
				Pointcut a = (Pointcut) nd;
				treeSettings.add(new TreeSetting(((Aspect) a.getParent()).getAspectId(), null,
						a.getLabel(), 1));
			} else if (nd instanceof Modifier) {
				Modifier a = (Modifier) nd;
				treeSettings.add(new TreeSetting(((Aspect) a.getParent()
						.getParent()).getAspectId(), ((Pointcut) a.getParent()).getLabel(),
						a.getLabel(), 2));
			}

		}
		// reset sees isRefresh and reloads through createGadgets, so the tree now holds new node
		// objects. This is why nodes are matched by key rather than by identity.
		reset(false);
		for (Node nd : aspectsContainer.getChildren()) {
			Aspect an = (Aspect) nd;

			// The two-argument constructor leaves both parent ids null, which matches how aspects
			// were recorded above.
			TreeSetting ts = new TreeSetting(an.getAspectId(), 0);
			if (!isRoot && selectedNode.equals(ts)) {

				selectNode(an);
			}
			if (treeSettings.contains(ts)) {
				_tree.expandToLevel(an, 1);
			}

			for (Pointcut pc : an.getPointcuts()) {

				TreeSetting ts1 = new TreeSetting(an.getAspectId(), null, pc.getLabel(), 1);

				if (!isRoot && selectedNode.equals(ts1)) {
					selectNode(pc);
				}

				if (treeSettings.contains(ts1)) {

					_tree.expandToLevel(pc, 1);
				}

				for (Modifier md : pc.getModifiers()) {
					TreeSetting ts2 = new TreeSetting(an.getAspectId(), pc.getLabel(),
							md.getLabel(), 2);
					if (!isRoot && selectedNode.equals(ts2)) {
						selectNode(md);
					}
					if (treeSettings.contains(ts2)) {
						_tree.expandToLevel(md, 1);
					}

				}

			}

		}

		refresh();
		getJumpletEditor().editorDirtyStateChanged();
		updateTreeCheckedState(null);
		addAction.setEnabled(false);
		// An empty old selection gives a null element, which leaves both move actions disabled.
		updateMoveUpDownButtonState((Node) sel.getFirstElement());
	}

	/**
	 * Expanded nodes recorded by the latest refreshAspects call.
	 */
	ArrayList<TreeSetting> treeSettings = null;

	/**
	 * Tests membership by calling TreeSetting.equals on each stored element with the argument;
	 * objects that are not TreeSettings fall back to ArrayList.contains.
	 */
	class TreeList<E> extends ArrayList<E> {
		@Override
		public boolean contains(Object o) {
			if (o instanceof TreeSetting) {
				TreeSetting ts = (TreeSetting) o;
				for (Object elem : this) {
					if (elem instanceof TreeSetting) {
						TreeSetting t = (TreeSetting) elem;
						if (t.equals(ts))
							return true;
					}
				}
				return false;
			}
			return super.contains(o);
		}
	}

	// Remembers a tree node across a refresh; type is 0 for an aspect,
	// 1 for a pointcut and 2 for a modifier
	class TreeSetting {
		/**
		 * Aspect id for type 0; otherwise the node's label.
		 */
		private String id;
		private int type;
		/**
		 * Label of the owning pointcut for a modifier; null otherwise.
		 */
		private String pointcutId;
		/**
		 * Id of the owning aspect for pointcuts and modifiers; null for aspects.
		 */
		private String aspectId;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public TreeSetting(String id, int type) {
			super();
			this.id = id;
			this.type = type;
		}

		/**
		 * Equal when id and type match and pointcutId and aspectId are each either both null or
		 * equal. Example: a setting (aspect a, pointcut p, modifier m, type 2) equals another with
		 * the same four values, but not (a, null, m, 2). Arguments that are not TreeSettings are
		 * compared using their own equals.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof TreeSetting) {
				TreeSetting t = (TreeSetting) o;
				if (t.getId().equals(this.id) && t.getType() == type) {
					// check Pointcut id
					if (( t.getPointcutId() != null && this.pointcutId != null)
							&& !t.getPointcutId().equals(pointcutId)) {
						return false;
					}
					//check one of these is null
					if ((t.getPointcutId() == null && pointcutId != null) || (t.getPointcutId() != null && pointcutId == null)) {
						return false;
					}
					// check Aspect id
					if (( t.getAspectId() != null && this.aspectId != null)
							&& !t.getAspectId().equals(aspectId)) {
						return false;
					}
					//check one of these is null
					if ((t.getAspectId() == null && aspectId != null) || (t.getAspectId() != null && aspectId == null)) {
						return false;
					}
 					return true;
				}
				return false;
			} else {
				return o.equals(this);
			}
		}

		public String getAspectId() {
			return aspectId;
		}

		public void setAspectId(String aspectId) {
			this.aspectId = aspectId;
		}

		public String getPointcutId() {
			return pointcutId;
		}

		public void setPointcutId(String pointcutId) {
			this.pointcutId = pointcutId;
		}

		public TreeSetting(String aspectId, String pointcutId, String id, int type) {
			super();
			this.id = id;
			this.type = type;
			this.pointcutId = pointcutId;
			this.aspectId = aspectId;
		}

	}

	public void addFromModel() {

	}

	public void addToSelectedItem(boolean ask) {
		addToSelectedItem(ask, false);
	}

	/**
	 * With nothing selected, or with isRoot set, adds a new unchecked aspect named newAspect_N
	 * with an AspectFile serializer to both aspectsContainer and aspectsList. Otherwise each
	 * selected aspect gets a new unchecked MethodCallPointcut with a unique label. Each selected
	 * pointcut or modifier leads to a new checked modifier on the pointcut, of the first type
	 * valid for its name, and the pointcut and aspect become checked too. Every touched aspect is
	 * recorded as dirty and the part is marked dirty.
	 */
	public void addToSelectedItem(boolean ask, boolean isRoot) {
		IStructuredSelection sel = (IStructuredSelection) _tree.getSelection();
		if (sel.size() == 0) {// nothing selected: add a new aspect at the root
			isRoot = true;
		}
		String newName = "newAspect";
		if (!isRoot) {
			Iterator i = sel.iterator();
			Node element = null;
			while (i.hasNext()) {
				element = (Node) i.next();
				if (element instanceof Aspect) {
					Aspect aspect = (Aspect) element;
					Pointcut pct = new Pointcut(element, "MethodCallPointcut");
					pct.setPointcutSpecifierData("");

					newName = AspectConstants.generateUniquePointcutLabel(aspect, pct);
					pct.setLabel(newName);
					pct.setCheckedState(false);
					selectNode(pct);
					// Expanding the parent creates its items, so the new child can be checked and
					// revealed.
					if (!_tree.getExpandedState(element)) {
						_tree.expandToLevel(element, 1);// show the children
					}
					_tree.refresh();
					_tree.setChecked(pct, true);
					selectNode(pct);

					// The viewer's marks are then recomputed from the model flags by
					// updateCheckboxes.
					updateTreeCheckedState(element);

					addDirtyAspect(aspect.getAspectId());

				} else if (element instanceof Pointcut
						|| element instanceof Modifier) {
					Pointcut parent = null;
					if (element instanceof Modifier) {
						parent = (Pointcut) element.getParent();
					} else {
						parent = (Pointcut) element;
					}
					String modType = (String) JALUtils
							.getModifiersArrayList(parent.getName()).get(
									0);
					Modifier mod = parent.addModifier(modType);
					newName = AspectConstants.generateUniqueModifierLabel(mod);
					mod.setLabel(newName);
					mod.setCheckedState(true);
					parent.setCheckedState(true);
					parent.getParent().setCheckedState(true);
					// The new modifier starts with one empty argument for its type.
					ArrayList<String> args = new ArrayList<String>();
					args.add("");
					mod.addMod(modType, args);
					if (!_tree.getExpandedState(parent)) {
						_tree.expandToLevel(parent, 1);// show the children
					}
					_tree.refresh();
					_tree.setChecked(mod, true);
					_tree.setChecked(parent, true);
					_tree.setChecked(parent.getParent(), true);
					selectNode(mod);

					updateTreeCheckedState(parent);
					addDirtyAspect(((Aspect) parent.getParent()).getAspectId());
				}
			}
		} else {

			newName = generateUniqueAspectName(newName);
			Aspect aspect = new Aspect(newName);
			aspect.setDescription("");
			aspect.setSerializerDelegate(new AspectFile());
			aspectsContainer.addChild(aspect);
			aspectsList.add(aspect);
			_tree.refresh();
			_tree.setChecked(aspect, false);
			selectNode(aspect);

			updateTreeCheckedState(aspect);
			addDirtyAspect(((Aspect)aspect).getAspectId());
		}
		markDirty();
		_tree.refresh();
		_tree.getTree().setFocus();

	}

	/**
	 * Returns newAspect_N for the smallest N, counting from 1, that no aspect in aspectsList uses
	 * as its name. Example: with newAspect_1 and newAspect_3 present the result is newAspect_2;
	 * with no aspects it is newAspect_1.
	 */
	private String generateUniqueAspectName(String newName) {
		boolean nameExistsAleady = true;
		int inc = 1;

		while (nameExistsAleady) {
			if (aspectsList == null || aspectsList.isEmpty()) {
				nameExistsAleady = false;
			}

			for (Node nd : aspectsList) {
				nameExistsAleady = false;
				if (nd.getName().equals("newAspect_" + inc)) {
					nameExistsAleady = true;
					break;
				}
			}
			if (!nameExistsAleady) {
				newName = "newAspect_" + inc;
				return newName;
			} else {
				inc++;
			}
		}

		return newName;
	}

	public JumpletAspectsDetailsPart getDetailsPart() {

		return _detailsPart;
	}

	/**
	 * Writes every aspect in tree order and rewrites the aspects list with their ids in that
	 * order, followed by the ids of listed aspects that could not be loaded. Returns false when
	 * the details are invalid or the user declines. With no aspects
	 * nothing is written, yet the dirty state is still cleared and true is returned.
	 */
	public boolean saveAll(boolean ask) {
		// An invalid details page stops the save. The last accepted selection is re-applied with
		// this listener detached, so selectionChanged does not validate it again.
		if (_detailsPart != null && !_detailsPart.pageValid()) {
			MessageUtils.openError(JumpletAspectsTreePart.class,
					"invalidValues.save");
			_tree.removeSelectionChangedListener(this);
			setSelection(selection);
			_tree.addSelectionChangedListener(this);
			return false;
		}

		Node root = (Node) _tree.getInput();
		if (root != null) {
			Node[] children = root.getChildren();
			if (children != null && children.length > 0) {

				if (ask) {
					if (!MessageDialog.openQuestion(
							getSection().getShell(),
							"Save",
							"Are you sure you want to save Aspects for this Jumplet?"))
						return false;
					ask = false;
				}
				IFile tacxFile = getJumpletEditor().getTacxFile();
				IPath parentDir = tacxFile.getLocation().removeLastSegments(1);
				IJumpletModel meta = JumpletModelManager.getInstance().acquireJumplet(
						parentDir.toFile());
				
				// ProjectHelper must point at the tacx file's project before the serializers run.
				setProject(
						tacxFile.getProject().getLocation().toFile());

				String aspectsSrcDir = parentDir.append("src").toString();
				// The array is sized for the tree's aspects followed by the unloaded ids, so i
				// ends exactly at its length.
				AspectFilesDocument.AspectFiles.Aspect[] aspectFilesList = new AspectFilesDocument.AspectFiles.Aspect[children.length + unloadedAspectIds.size()];
				int i = 0;
				for (Node element : children) {
					Aspect aspect = (Aspect) element;
					AspectFilesDocument.AspectFiles.Aspect xmlAspect = AspectFilesDocument.AspectFiles.Aspect.Factory
							.newInstance();
					aspectFilesList[i] = xmlAspect;
					i++;
					xmlAspect.setAspectid(aspect.getAspectId());
					element.getSerializerDelegate().serializeNode(element,
							aspectsSrcDir,
							meta.getPackageName() + ".aspects", meta.getName(), meta.getProperties());
				}
				for (String unloadedId : unloadedAspectIds) {
					AspectFilesDocument.AspectFiles.Aspect xmlAspect = AspectFilesDocument.AspectFiles.Aspect.Factory
							.newInstance();
					xmlAspect.setAspectid(unloadedId);
					aspectFilesList[i] = xmlAspect;
					i++;
				}
				JALUtils.rewriteAspectsList(aspectFilesList, aspectsSrcDir
						+ File.separator
						+ meta.getPackageName()
								.replace('.', File.separatorChar)
						+ File.separator + "aspects");
				try {
					tacxFile.getProject()
							.refreshLocal(IResource.DEPTH_INFINITE, null);
				} catch (CoreException e) {
				}

			}
		}

		if (_detailsPart != null && _detailsPart.isDirty()) {
			_detailsPart.setDirty(false);
		}
		_tree.refresh();
		// Cleared again after the viewer refresh, so the details part ends clean even if the
		// refresh marked it dirty.
		if (_detailsPart != null && _detailsPart.isDirty()) {
			_detailsPart.setDirty(false);
		}
		// The editor is then told to re-read its dirty state.
		refresh();
		dirtyAspects.clear();
		getJumpletEditor().editorDirtyStateChanged();
		return true;
	}

	/**
	 * Writes only the aspects that own the selected nodes, each once even when several of its
	 * nodes are selected. Only the first aspect is confirmed, and declining stops before anything
	 * is written. Each aspect's id is inserted into the aspects list at its index in
	 * aspectsContainer, its files are written, and it leaves dirtyAspects. Part and editor are
	 * refreshed only when no dirty aspects remain, so saving one of two edited aspects keeps the
	 * editor dirty.
	 */
	public void saveSelectedItems(boolean ask) {

		if (_detailsPart != null && !_detailsPart.pageValid()) {
			MessageUtils.openError(JumpletAspectsTreePart.class,
					"invalidValues.save");
			_tree.removeSelectionChangedListener(this);
			setSelection(selection);
			_tree.addSelectionChangedListener(this);
			return;
		}

		IStructuredSelection sel = (IStructuredSelection) _tree.getSelection();

		if (sel.size() == 0) {
			MessageUtils.openError(JumpletAspectsTreePart.class, "saveFailed");
			return;
		}

		Iterator i = sel.iterator();
		Node element = null;

		ArrayList<Node> doneAspects = new ArrayList<Node>();
		while (i.hasNext()) {
			// Parents are climbed to reach the owning aspect; a node with no aspect above it
			// yields null.
			element = (Node) i.next();

			// get aspect
			while (element != null && !(element instanceof Aspect)) {
				element = element.getParent();
			}

			// check valid aspect
			if (element == null) {
				MessageUtils.openError(JumpletAspectsTreePart.class,
						"saveFailed");
				log.error("Invalid selection.");
				continue;
			}

			if (!doneAspects.contains(element)) {

				doneAspects.add(element);

				if (ask) {
					ask = false;
					if (sel.size() == 1) {
						if (!MessageUtils.openQuestion(
								JumpletAspectsTreePart.class, "saveConfirm",
								element.getName())) {
							doneAspects.remove(element);
							return;
						}
					} else if (!MessageUtils.openQuestion(
							JumpletAspectsTreePart.class, "multiSaveConfirm",
							element.getName())) {
						doneAspects.remove(element);
						return;
					}
				}

				// add to aspect file
				IFile tacxFile = getJumpletEditor().getTacxFile();
				IPath parentDir = tacxFile.getLocation().removeLastSegments(1);
				IJumpletModel meta = JumpletModelManager.getInstance().acquireJumplet(
						parentDir.toFile());
				
				setProject(
						tacxFile.getProject().getLocation().toFile());

				String aspectsSrcDir = parentDir.append("src").toString();
				Aspect aspect = (Aspect) element;
				AspectFilesDocument.AspectFiles.Aspect xmlAspect = AspectFilesDocument.AspectFiles.Aspect.Factory
						.newInstance();
				xmlAspect.setAspectid(aspect.getAspectId());
				JALUtils.insertAspectIntoAspectFiles(xmlAspect, aspectsSrcDir
						+ File.separator
						+ meta.getPackageName()
								.replace('.', File.separatorChar)
						+ File.separator + "aspects",
						aspectsContainer.findChild(element));
				element.getSerializerDelegate().serializeNode(element,
						aspectsSrcDir,
						meta.getPackageName() + ".aspects", meta.getName(), meta.getProperties());

				removeDirtyAspect(((Aspect) element).getAspectId());
				try {
					tacxFile.getProject()
							.refreshLocal(IResource.DEPTH_INFINITE, null);
				} catch (Exception e) {
				}
			}
		}
		if (_detailsPart != null && _detailsPart.isDirty()) {
			_detailsPart.setDirty(false);
		}
		if (dirtyAspects.isEmpty()) {
			refresh();
			_tree.refresh();
			getJumpletEditor().editorDirtyStateChanged();
		}

	}

	public void collapseAll() {
		_tree.collapseAll();
	}

	/**
	 * Expanding creates items for every node, so check marks are reapplied afterwards.
	 */
	public void expandAll() {
		_tree.expandAll();
		updateTreeCheckedState(aspectsContainer);

	}

	public void treeCollapsed(TreeExpansionEvent event) {

	}

	/**
	 * Newly created child items need their check marks set from the model.
	 */
	public void treeExpanded(TreeExpansionEvent event) {
		Node elem = (Node) event.getElement();
		updateTreeCheckedState(elem);

	}

	/**
	 * Recomputes the marks for the whole tree, whichever node is passed.
	 */
	private void updateTreeCheckedState(Node elem) {

		updateCheckboxes();
	}

	/**
	 * A user click is pushed down to the descendants, stored on the node and then propagated up as
	 * checked or grayed ancestors; the owning aspect is recorded as dirty and the part marked
	 * dirty. Parents come last because they are computed from their children's current viewer
	 * marks.
	 */
	public void checkStateChanged(CheckStateChangedEvent event) {

		Node node = (Node) event.getElement();
		setChildrenCheckedState(node, event.getChecked());
		node.setCheckedState(event.getChecked());
		setParentsCheckedGreyedState(node);

		markAspectAsDirty((Node) event.getElement());
		markDirty();
	}

	/**
	 * Checking a node, or clicking a grayed one, checks every descendant in both viewer and model
	 * and leaves the node checked and not grayed, so a partly checked node becomes fully checked.
	 * Unchecking a node unchecks all its descendants. A leaf has no descendants, so only the
	 * caller's own update applies.
	 */
	private void setChildrenCheckedState(Node node, boolean checked) {

		if (node.getChildren().length > 0
				&& (_tree.getGrayed(node) || checked)) {
			for (Node descnode : getAllDescendents(null, node)) {
				_tree.setChecked(descnode, true);
				
				descnode.setCheckedState(true);
				_tree.setGrayed(descnode, false);
			}
			_tree.setGrayed(node, false);
			_tree.setChecked(node, true);
		} else {

			if (!checked) {
				for (Node descnode : getAllDescendents(null, node)) {
					_tree.setGrayChecked(descnode, false);
					descnode.setCheckedState(false);
				}
			}
		}
	}

	/**
	 * Collects every descendant depth-first, each child before its own children, into allDescs, or
	 * into a new list when allDescs is null.
	 */
	private Collection<Node> getAllDescendents(
			Collection<Node> allDescs, Node node) {
		Collection<Node> descendents = (allDescs == null) ? new ArrayList<Node>()
				: allDescs;
		for (Node childNode : node.getChildren()) {
			descendents.add(childNode);
			getAllDescendents(descendents, childNode);
		}
		return descendents;
	}

	/**
	 * Recomputes each ancestor from its children's viewer marks: checked when any child is
	 * checked, grayed when any child is grayed or the children are mixed. Example: a pointcut with
	 * one checked and one unchecked modifier becomes checked and grayed, and its aspect is then
	 * grayed because that child is grayed. The walk stops once it reaches an aspect.
	 */
	private void setParentsCheckedGreyedState(Node node) {
		if (!(node instanceof Aspect)) {
			Node parentNode = node.getParent();
			boolean allChecked = true;
			boolean anyChecked = false;
			boolean anyGrayed = false;
			for (Node childNode : parentNode.getChildren()) {
				boolean checked = _tree.getChecked(childNode);
				if (checked) {
					anyChecked = true;
				} else
					allChecked = false;
				if (_tree.getGrayed(childNode)) {
					anyGrayed = true;
				}
			}
			boolean parentGrayedState = anyGrayed
					|| (anyChecked && !allChecked);
			_tree.setChecked(parentNode, anyChecked);
			_tree.setGrayed(parentNode, parentGrayedState);
			parentNode.setCheckedState(anyChecked);
			if (parentNode.getParent() != null) {
				setParentsCheckedGreyedState(parentNode); // recursive call to
															// handle setting
															// grandparents etc.
			}
		}
	}

	/**
	 * Reapplies check and gray marks from the model flags to existing tree items, which are
	 * created unchecked. Modifier items copy their node's flag. A pointcut item is checked when
	 * the pointcut or any modifier is checked, and grayed per checkPointcutGrayState or when its
	 * modifiers are mixed. An aspect item is checked likewise and grayed per checkAspectGrayState,
	 * a grayed pointcut or mixed pointcuts. Pointcut items without data take their pointcut from
	 * the aspect's list by position, and modifier items without data are skipped.
	 */
	private void updateCheckboxes() {
		// Aspect nodes cached settings
		for (TreeItem aspectItem : _tree.getTree().getItems()) {
			Aspect aspect = null;
			boolean isAspectGray = checkAspectGrayState(aspectItem);
			boolean isAspectChecked = false;
			if (aspectItem != null) {
				aspect = Aspect.class.cast(aspectItem.getData());
				isAspectChecked = checkAspectCheckedState(aspect);
			}
			// pointcut nodes cached settings
			// need to set these values since the tree node reverts to
			// false checks on expand
			boolean anyPointcutsSelected = false;
			boolean allPointcutsSelected = true;
			boolean anyPointcutsGrayed = false;
			List<Pointcut> pcts = aspect.getPointcuts();
			int pcIdx = 0;
			for (TreeItem pointcutItem : aspectItem.getItems()) {
				Pointcut pc = null;
				boolean anyModifiersSelected = false;
				boolean allModifiersSelected = true;
				boolean isPointcutGray = false;
				boolean isPointcutChecked = false;
				if (pointcutItem != null
						&& pointcutItem.getData() != null) {
					pc = Pointcut.class.cast(pointcutItem
							.getData());
					isPointcutGray = checkPointcutGrayState(pc);
					isPointcutChecked = checkPointcutCheckedState(pc);
				} else {
					pc = pcts.get(pcIdx);
					isPointcutGray = checkPointcutGrayState(pc);
					isPointcutChecked = checkPointcutCheckedState(pc);
				}
				pcIdx++;

				for (TreeItem modifierItem : pointcutItem.getItems()) {
					if (modifierItem != null
							&& modifierItem.getData() == null) {
						continue;
					}
					boolean checked = Node.class.cast(modifierItem
							.getData()).getCheckedState();
					modifierItem.setChecked(checked);

					anyModifiersSelected = (checked) ? true
							: anyModifiersSelected;

					allModifiersSelected = (!checked) ? false
							: allModifiersSelected;
				}
				// Example: one checked and one unchecked modifier give anyModifiersSelected true
				// and allModifiersSelected false, so the pointcut item is both grayed and checked.
				boolean pointcutGrayed = isPointcutGray
						|| (anyModifiersSelected && !allModifiersSelected);

				anyPointcutsSelected = (anyModifiersSelected) ? true
						: anyPointcutsSelected;

				pointcutItem.setGrayed(pointcutGrayed);
				pointcutItem.setChecked(isPointcutChecked
						|| anyModifiersSelected);

				// A pointcut counts as unselected for its aspect only when neither the pointcut
				// nor any of its modifiers is checked.
				allPointcutsSelected = ((anyModifiersSelected == false)
						&& !isPointcutChecked) ? false : allPointcutsSelected;

				anyPointcutsGrayed = (pointcutGrayed) ? true : anyPointcutsGrayed;

			}

			aspectItem.setChecked(isAspectChecked
					|| anyPointcutsSelected);

			aspectItem.setGrayed(isAspectGray
					|| anyPointcutsGrayed
					|| (anyPointcutsSelected && !allPointcutsSelected));

		}
	}

	/**
	 * True for a partly checked aspect: at least one pointcut is checked, and some pointcut, or
	 * some modifier of a checked pointcut, is unchecked. Modifiers of unchecked pointcuts are not
	 * examined. Example: one checked pointcut with all modifiers checked plus one unchecked
	 * pointcut gives true; all pointcuts unchecked gives false.
	 */
	private boolean checkAspectGrayState(TreeItem aspectItem) {
		boolean isGray = false;
		boolean hasCheckedChild = false;
		if (aspectItem != null) {
			Aspect aspect = Aspect.class.cast(aspectItem.getData());
			if (aspect != null) {
				for (Pointcut pc : aspect.getPointcuts()) {
					if (pc.getCheckedState() == false) {
						isGray = true;
					} else {
						hasCheckedChild = true;
						for (Modifier mod : pc.getModifiers()) {
							if (mod.getCheckedState() == false) {
								isGray = true;
								break;
							} else {
								hasCheckedChild = true;
							}
						}
						if (isGray && hasCheckedChild) {
							break;
						}
					}
				}
			}
		}
		if (isGray && hasCheckedChild) {
			return true;
		} else
			return false;

	}

	/**
	 * True when any pointcut or any modifier is checked; false for null or for an aspect with no
	 * pointcuts.
	 */
	private boolean checkAspectCheckedState(Aspect aspect) {
		boolean isChecked = false;
		if (aspect != null) {
			for (Pointcut pc : aspect.getPointcuts()) {
				if (pc.getCheckedState() == true) {
					isChecked = true;
					break;
				} else {
					for (Modifier mod : pc.getModifiers()) {
						if (mod.getCheckedState() == true) {
							isChecked = true;
							break;
						}
					}
					if (isChecked) {
						break;
					}
				}
			}
		}

		return isChecked;
	}

	/**
	 * True when at least one modifier is checked while the pointcut itself or another modifier is
	 * unchecked. Example: an unchecked pointcut with one checked modifier gives true; a checked
	 * pointcut whose modifiers are all checked, or all unchecked, gives false.
	 */
	private boolean checkPointcutGrayState(Pointcut pc) {
		boolean isGray = false;
		boolean someModifierChecked = false;
		if (pc != null) {
			if (pc.getCheckedState() == false) {
				isGray = true;
			}
			for (Modifier mod : pc.getModifiers()) {
				if (mod.getCheckedState() == false) {
					isGray = true;
					continue;
				}
				someModifierChecked = true;
			}
		}
		if (isGray && someModifierChecked) {
			return true;
		} else
			return false;

	}

	/**
	 * True when the pointcut or any of its modifiers is checked; false for null.
	 */
	private boolean checkPointcutCheckedState(Pointcut pc) {
		boolean isChecked = false;
		if (pc != null) {
			if (pc.getCheckedState() == true) {
				return true;
			}
			for (Modifier mod : pc.getModifiers()) {
				if (mod.getCheckedState() == true) {
					return true;
				}
			}
		}
		return isChecked;
	}

	/**
	 * Until this is called the details part is null, and the validation and dirty checks that use
	 * it are skipped.
	 */
	public void setDetails(JumpletAspectsDetailsPart part) {

		this._detailsPart = part;
	}

	public void addDirtyAspect(String aspectId) {
		if (!dirtyAspects.contains(aspectId)) {
			dirtyAspects.add(aspectId);
		}
	}

	public void removeDirtyAspect(String aspectId) {
		if (dirtyAspects.contains(aspectId)) {
			dirtyAspects.remove(aspectId);
		}

	}

	public void markCurrentAspectAsDirty() {
		markAspectAsDirty(null);
	}

	/**
	 * Records the aspect that owns the node, or the first selected node when node is null,
	 * climbing up from a pointcut or modifier; other nodes and an empty selection change nothing.
	 */
	public void markAspectAsDirty(Node node) {
		Node element = null;
		Iterator selectedNode = null;
		if (node == null) {
			IStructuredSelection sel = (IStructuredSelection) _tree
					.getSelection();

			selectedNode = sel.iterator();

			if (selectedNode.hasNext()) {
				element = (Node) selectedNode.next();
			}
		} else {
			element = node;
		}

		if (element != null) {
			if (element instanceof Aspect) {
				addDirtyAspect(((Aspect) element).getAspectId());
			} else if (element instanceof Pointcut) {
				addDirtyAspect(((Aspect) element.getParent()).getAspectId());
			} else if (element instanceof Modifier) {
				addDirtyAspect(((Aspect) element.getParent().getParent())
						.getAspectId());
			}
		}
	}
}
