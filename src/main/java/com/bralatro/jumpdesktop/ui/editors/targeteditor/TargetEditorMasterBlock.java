/*
 * Builds the master-details layout for one target, with a TargetEditorTreePart over that target as
 * the master side. Most public methods forward to that tree part: selection, deletion, execution
 * order, tree items and target update. Every selected object is its own page key and maps to the
 * page held in the detailsPart field. The toolbar gets collapse-all and expand-all actions and a
 * pair of radio actions that switch the inherited sash orientation and reflow the form. The
 * forwarding methods need createMasterPart to have run and dispose not to have cleared the tree
 * part.
 */
package com.bralatro.jumpdesktop.ui.editors.targeteditor;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.model.Target;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Master-detail block implementation.
 */

public class TargetEditorMasterBlock extends MasterDetailsBlock implements
		IDetailsPageProvider, IJumpCommonUIMainConstants {
	
	/**
	 * Set in createMasterPart and set back to null in dispose; each forwarding method dereferences
	 * it.
	 */
	private TargetEditorTreePart treePart;
	private TargetEditorDetailsPart detailsPart;

	private Target target;

	public TargetEditorMasterBlock(Target target) {
		this.target = target;
	}

	public void dispose() {
		treePart = null;
	}
	
	protected void createMasterPart(IManagedForm managedForm, Composite parent) {
		this.treePart = new TargetEditorTreePart(managedForm, parent, target);
	}

	/**
	 * The tree part itself acts as the selection provider, so this returns null until
	 * createMasterPart has run.
	 */
	public ISelectionProvider getSelectionProvider() {
		return treePart;
	}
	
	public TargetEditorTreePart getTreePart() {
		return treePart;
	}
	
	public void selectAll() {
		treePart.selectAll();
	}
	
	public void fireSelection() {
		treePart.fireSelection();
	}
	
	public void deleteSelectedItems(boolean ask) {
		treePart.deleteSelectedItems(ask);
	}

	/**
	 * Returns the node itself as the page key.
	 */

	public Object getPageKey(Object object) {
			// Identity keys give each distinct node its own key, though getPage returns the same
			// page for all of them.
			return object;
	}

	/**
	 * Returns the shared details part for any selected node.
	 */

	public IDetailsPage getPage(Object object) {
		return detailsPart;
	}

	protected void registerPages(DetailsPart detailsPart) {
	}

	protected void createToolBarActions(IManagedForm managedForm) {
		final ScrolledForm form = managedForm.getForm();
		
		Action collapseAction = new Action("collapse all") {
			  @Override
		    public void run() {
		    	// Runs on a toolbar click and relies on treePart having been created.
		    	treePart.collapseAll();
		    }
		};
		collapseAction.setToolTipText(JumpDesktopUIPlugin.getResourceString(this, "collapseAll.tooltip"));
		collapseAction.setImageDescriptor(getImageDescriptor("/icons-cache/collapseall.gif"));
		form.getToolBarManager().add(collapseAction);

		Action expandAction = new Action("expand all") {
			  @Override
			public void run() {
				treePart.expandAll();
		    }
		};
		expandAction.setToolTipText(JumpDesktopUIPlugin.getResourceString(this, "expandAll.tooltip"));
		expandAction.setImageDescriptor(getImageDescriptor("/icons-cache/expandall.gif"));
		form.getToolBarManager().add(expandAction);
		

		// sashForm is the field inherited from MasterDetailsBlock. reflow(true) recomputes the
		// form after the orientation changes. Horizontal starts checked, which matches SashForm's
		// default orientation.
		Action haction = new Action("horizontal layout", Action.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				sashForm.setOrientation(SWT.HORIZONTAL);
				form.reflow(true);
			}
		};
		haction.setChecked(true);
		haction.setToolTipText(JumpDesktopUIPlugin.getResourceString(this, "setHorizontalLayout.tooltip"));
		haction.setImageDescriptor(getImageDescriptor("/icons-cache/layout_co.gif"));
		form.getToolBarManager().add(haction);
		Action vaction = new Action("vertical layout", Action.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				sashForm.setOrientation(SWT.VERTICAL);
				form.reflow(true);
			}
		};
		vaction.setChecked(false);
		vaction.setToolTipText(JumpDesktopUIPlugin.getResourceString(this, "setVerticalLayout.tooltip"));
		vaction.setImageDescriptor(getImageDescriptor("/icons-cache/details_view.gif"));
		form.getToolBarManager().add(vaction);
		
	}
	
	private static ImageDescriptor getImageDescriptor(final String filename) {
		return JumpCommonUIMainImageUtils.getImageDescriptor(TargetEditorMasterBlock.class, filename);
	}

	/**
	 * The order is whatever arrangement the tree part currently holds.
	 */
	public List<JumpletNode> getJumpletExecutionOrder() {
		return treePart.getCurrentExecutionOrder();
	}

	public TreeItem[] getTreeItems() {
		return treePart.getTreeItems();
	}

	public void updateTarget() {
		treePart.updateTarget();
	}
	
	public TargetEditorDetailsPart getDetailsPart() {
		return detailsPart;
	}
}
