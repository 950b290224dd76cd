/*
 * A master/details block for a jumplet model whose details pages come from this class, acting as
 * its own page provider. Each object selected in the master becomes its own page key, and getPage
 * builds a fresh details part for it and keeps a reference to the latest one. The details area
 * caches at most ten pages. The form toolbar gets four actions: collapse all, expand all, and a
 * pair of radio actions that switch the sash between side-by-side and stacked layouts, with
 * horizontal selected at start.
 */
package com.bralatro.jumpdesktop.ui.editors.jumpleteditor;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.Node;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class JumpletEditorMasterBlock extends MasterDetailsBlock implements IDetailsPageProvider, IJumpCommonUIMainConstants {

	private JumpletEditorDetailsPart _detailsPart;
	/**
	 * Model handed in by the editor and kept for the block's lifetime.
	 */
	private IJumpletModel jumplet;
	
	public JumpletEditorMasterBlock(IJumpletModel jumplet) {
		this.jumplet = jumplet;
	}	

	public void dispose() {

	}
	
	
	@Override
	protected void createMasterPart(IManagedForm managedForm,
			Composite parent) {
	}
	
	@Override
	public Object getPageKey(Object object) {
		// The object itself is the key, so each distinct object gets its own cached page and equal
		// objects share one.
		return object;
	}
	
	public IDetailsPage getPage(Object object) {
		// The object must be a Node, or the cast throws ClassCastException; only the most recently
		// created part is kept in the field.
		_detailsPart = new JumpletEditorDetailsPart((Node)object);
		return _detailsPart;
	}

	@Override
	protected void registerPages(DetailsPart detailsPart) {
		// Up to ten pages stay cached before older ones are disposed.
		detailsPart.setPageLimit(10);
		detailsPart.setPageProvider(this);
	}

	@Override
	protected void createToolBarActions(IManagedForm managedForm) {
		final ScrolledForm form = managedForm.getForm();

		Action action = new Action("collapse all") { //$NON-NLS-1$
			public void run() {
			}
		};
		
		action.setToolTipText(JumpDesktopUIPlugin.getResourceString(this, "collapseAll.tooltip"));
		action.setImageDescriptor(JumpCommonUIMainImageUtils.getImageDescriptor(this.getClass(), "/icons-cache/collapseall.gif"));
		form.getToolBarManager().add(action);
		
		action = new Action("expand all") { //$NON-NLS-1$
			public void run() {
			}
		};
		
		action.setToolTipText(JumpDesktopUIPlugin.getResourceString(this, "expandAll.tooltip"));
		action.setImageDescriptor(JumpCommonUIMainImageUtils.getImageDescriptor(this.getClass(), "/icons-cache/expandall.gif"));
		form.getToolBarManager().add(action);

		// The isChecked guard lets only the action that has just become checked change the
		// orientation.
		Action haction = new Action("horizontal layout", Action.AS_RADIO_BUTTON) { //$NON-NLS-1$
			public void run() {
				if (isChecked()) {
					sashForm.setOrientation(SWT.HORIZONTAL);
					// A deep relayout resizes both panes to fit the new sash orientation.
					form.layout(true, true);
				}
			}
		};
		// Horizontal starts checked and vertical unchecked, so the toolbar matches the sash's
		// starting layout.
		haction.setChecked(true);
		haction.setToolTipText(JumpDesktopUIPlugin.getResourceString(this, "setHorizontalLayout.tooltip"));
		haction.setImageDescriptor(JumpCommonUIMainImageUtils.getImageDescriptor(this.getClass(), "/icons-cache/layout_co.gif"));
		form.getToolBarManager().add(haction);
		Action vaction = new Action("vertical layout", Action.AS_RADIO_BUTTON) { //$NON-NLS-1$
			public void run() {
				if (isChecked()) {
					sashForm.setOrientation(SWT.VERTICAL);
					form.layout(true, true);
				}
			}
		};
		vaction.setChecked(false);
		vaction.setToolTipText(JumpDesktopUIPlugin.getResourceString(this, "setVerticalLayout.tooltip"));
		vaction.setImageDescriptor(JumpCommonUIMainImageUtils.getImageDescriptor(this.getClass(), "/icons-cache/details_view.gif"));
		form.getToolBarManager().add(vaction);
	}	


}
