/*
 * Lists an issue's top-level jumplets in a one-column table that other views can drag from.
 * createControls builds a table viewer using the target editor's content and label providers and
 * registers drag support for node and plugin transfers; setInput wraps the selected issue's
 * jumplets under a new CategoryNode root and hands that root to the viewer. setInput uses the
 * viewer that createControls creates, so that call must come first, and refresh does nothing, so
 * rows change only on new input.
 */
package com.bralatro.jumpdesktop.ui.views.properties.issues;

import com.bralatro.jumpdesktop.ui.dnd.NodeDragListener;
import com.bralatro.jumpdesktop.ui.dnd.NodeTransfer;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditorLabelProvider;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditorTreeContentProvider;
import com.bralatro.jumpdesktop.ui.model.CategoryNode;
import com.bralatro.jumpdesktop.ui.model.IssueNode;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.model.Node;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.part.PluginTransfer;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Implementation of the Issue jumplets properties section
 */
public class IssueJumpletsSection extends AbstractPropertySection {

	/**
	 * Created in createControls and given a new input on every setInput call.
	 */
	private TableViewer _table;

	private ModifyListener listener = new ModifyListener() {

		public void modifyText(ModifyEvent event) {
		}
	};

	/**
	 * 
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#setInput(org.eclipse.ui.IWorkbenchPart,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		Assert.isTrue(selection instanceof IStructuredSelection);
		Object input = ((IStructuredSelection) selection).getFirstElement();
		// Any selection whose first element is not an IssueNode makes the assertion throw before
		// the table is touched.
		Assert.isTrue(input instanceof IssueNode);
		IssueNode issue = (IssueNode) input;
		// A new root object is built on each call, so the viewer always treats the selection as a
		// fresh input and rebuilds its rows.
		_table.setInput(createGadgets(issue));
	}

	/**
	 * 
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#createControls(org.eclipse.swt.widgets.Composite,
	 *      org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
	 */
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		Composite client = getWidgetFactory().createComposite(parent);
		TableWrapLayout layout = new TableWrapLayout();
		layout.verticalSpacing = 7;
		layout.numColumns = 1;
		client.setLayout(layout);
		Table t = getWidgetFactory().createTable(client, SWT.BORDER | SWT.FULL_SELECTION);
		t.setLayoutData(new TableWrapData());
		_table = new TableViewer(t);
		// Hash lookup makes the viewer map elements to table items through a hash table, so the
		// nodes' equals and hashCode must stay consistent while shown.
		_table.setUseHashlookup(true);
		// The root node itself is the viewer input; which of its descendants become rows is
		// decided by the tree content provider.
		_table.setContentProvider(new TargetEditorTreeContentProvider());
		_table.setLabelProvider(new TargetEditorLabelProvider());
		_table.getControl().setFont(parent.getFont());
		Control control = _table.getControl();
		// FILL_GRAB lets the table take the spare width of the single column.
		control.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

		int ops = DND.DROP_COPY | DND.DROP_MOVE;
		Transfer[] transfers = new Transfer[] { NodeTransfer.getInstance(),
				PluginTransfer.getInstance() };
		// Dragging rows allows copy or move and offers both node and plugin transfer data, with
		// NodeDragListener bound to this viewer.
		_table.addDragSupport(ops, transfers, new NodeDragListener(_table));

		 transfers = new Transfer[]
			{ NodeTransfer.getInstance()};

	}

	private Node createGadgets(IssueNode issue) {

		// New root on each call. It lists the top jumplets, which keep the issue as their parent,
		// and a null array yields an empty root.
		CategoryNode root = new CategoryNode();
		// The jumplets are added to the new root without being removed from the issue, so the
		// issue stays their parent.
		JumpletNode[] jumplets = issue.getTopJumplets();
		if (jumplets != null) {
			for (int i = 0; i < jumplets.length; i++) {
				root.addChild(jumplets[i]);
			}
		} else {
			return root;
		}
		return root;
	}

	public void refresh() {
		/**
		 * No Action
		 */
	}

	
}
