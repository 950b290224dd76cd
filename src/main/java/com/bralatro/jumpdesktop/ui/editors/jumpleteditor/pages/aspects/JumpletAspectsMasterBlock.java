package com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.Node;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Acts as its own details page provider. The selected object is its own page key, and only one
 * page is kept.
 */
public class JumpletAspectsMasterBlock extends MasterDetailsBlock implements IDetailsPageProvider,
		IJumpCommonUIMainConstants {
	private JumpletAspectsTreePart _treePart = null;
	private JumpletAspectsDetailsPart _detailsPart = null;
	private boolean _toolBarActionsCreated = false;

	/**
	 * Cleanup.
	 */
	public void dispose() {
		// Only drops references and disposes no widgets. refreshAspects disposes the tree part and
		// removes both parts from the form before calling this.
		_treePart = null;
		_detailsPart = null;
	}

	Composite parent = null;
	private IManagedForm managedForm;

	/**
	 * Creates the master view.
	 */
	@Override
	protected void createMasterPart(IManagedForm managedForm, Composite parent) {
		// Keep references to these for reconstruct
		// on demand at refreshAspects()
		this.parent = parent;
		// Kept so refreshAspects can rebuild the whole block with createContent later.
		this.managedForm = managedForm;
		
		// Create the tree view part
		_treePart = new JumpletAspectsTreePart(managedForm, parent);
	}

	/**
	 * Returns the selection provider.
	 * 
	 * @return the classes tree
	 */
	public ISelectionProvider getSelectionProvider() {
		return _treePart;
	}

	/**
	 * Returns the tree section
	 * 
	 * @return the classes tree part
	 */
	public JumpletAspectsTreePart getTreePart() {
		return _treePart;
	}

	/**
	 * Selects all elements
	 */
	public void selectAll() {
		_treePart.selectAll();
	}

	/**
	 * Forces selection event. Used when drag & drop was executed.
	 */
	public void fireSelection() {
		_treePart.fireSelection();
	}

	/**
	 * Deletes selected methods from the tree
	 * 
	 * @param ask
	 */
	public void deleteSelectedItems(boolean ask) {
		_treePart.deleteSelectedItems(ask);
	}

	/**
	 * Provides the relevant page key for selection.
	 * 
	 * @param object
	 *            the master section selected object
	 * @return
	 */
	@Override
	public Object getPageKey(Object object) {
		// Each selected node is its own key, so the details part asks getPage again whenever the
		// selection changes to a different node.
		return object;
	}

	/**
	 * Returns the relevant page for the given selection.
	 * 
	 * @param object
	 *            the master section selected object
	 * @return
	 */
	@Override
	public IDetailsPage getPage(Object object) {
		// Display the appropriate page for the selectedMethod item
		_detailsPart = new JumpletAspectsDetailsPart((Node) object, _treePart);

		// add a hook that will enable getting the right details page to
		// display in the Aspects master block
		// at the right time and fashion
		_treePart.setDetails(_detailsPart);
		// The tree part gets the new details part before the item is set, so it always holds the
		// page being shown. Every selection must be a Node, or the casts above throw.
		_detailsPart.setItem((Node) object);
		return _detailsPart;
	}

	/**
	 * Register the right page for the given selection.
	 * 
	 * @param detailsPart
	 *            the details part that will manage the page.
	 */
	@Override
	protected void registerPages(DetailsPart detailsPart) {
		// A limit of 1 means the details part caches only the latest page. A new
		// JumpletAspectsDetailsPart is built for each new selection.
		detailsPart.setPageLimit(1);
		detailsPart.setPageProvider(this);
	}

	/**
	 * Creates the horizontal and vertical layout toolBar actions.
	 * 
	 * @param managedForm
	 *            the managed form
	 */
	@Override
	protected void createToolBarActions(IManagedForm managedForm) {
		if (_toolBarActionsCreated) {
			return;
		}
		_toolBarActionsCreated = true;

		final ScrolledForm form = managedForm.getForm();
		Action haction = new Action("horizontal layout", Action.AS_RADIO_BUTTON) { //$NON-NLS-1$
			@Override
			public void run() {
				// sashForm comes from MasterDetailsBlock. reflow(true) lays the form out again
				// after the orientation changes.
				sashForm.setOrientation(SWT.HORIZONTAL);
				form.reflow(true);
			}
		};
		// Horizontal starts checked and vertical unchecked. The two are radio actions, so only one
		// stays checked.
		haction.setChecked(true);
		haction.setToolTipText(JumpDesktopUIPlugin.getResourceString(JumpletAspectsMasterBlock.class,
				"horizontalLayout.tooltip"));
		haction.setImageDescriptor(JumpCommonUIMainImageUtils.getImageDescriptor(getClass(), "/icons-cache/layout_co.gif"));
		form.getToolBarManager().add(haction);

		Action vaction = new Action("vertical layout", Action.AS_RADIO_BUTTON) { //$NON-NLS-1$
			@Override
			public void run() {
				sashForm.setOrientation(SWT.VERTICAL);
				form.reflow(true);
			}
		};
		vaction.setChecked(false);
		vaction.setToolTipText(JumpDesktopUIPlugin.getResourceString(JumpletAspectsMasterBlock.class,
				"verticalLayout.tooltip"));
		vaction.setImageDescriptor(JumpCommonUIMainImageUtils.getImageDescriptor(getClass(), "/icons-cache/details_view.gif"));
		form.getToolBarManager().add(vaction);

		
	}

	public void refreshAspects(boolean ask) {
		if(ask){
			// A declined question returns here, so nothing is removed or rebuilt.
			boolean ok = MessageUtils.openQuestion(JumpletAspectsMasterBlock.class, "refreshAspects");
			if(!ok){
				return;
			}		
		}
		
		// Parts are removed from the managed form before disposal so the form no longer calls
		// them. _detailsPart is only set once getPage has run at least once.
		managedForm.removePart(_treePart);
		_treePart.dispose();
		
		// The details part is already disposed, so it is not disposed again here
		if (_detailsPart != null) {
			_detailsPart.setDirty(false);
			// Cleared to not dirty before removal, so the removed part leaves no dirty state behind.
			managedForm.removePart(_detailsPart);
		}
		managedForm.removePart(detailsPart);
		detailsPart.dispose();
		int orientation = sashForm.getOrientation();
		sashForm.dispose();
		dispose();

		// Rebuilds both parts from the parent and form kept in createMasterPart.
		createContent(managedForm);		
		sashForm.setOrientation(orientation);
		
	}

}
