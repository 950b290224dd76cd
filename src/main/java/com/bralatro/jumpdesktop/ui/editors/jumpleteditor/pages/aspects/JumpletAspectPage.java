/*
 * Shows a jumplet's aspects as a form page inside the jumplet editor, built on a master-details
 * block. createFormContent sets the form title, builds the master block on the managed form and
 * then registers context and dynamic help. doDelete, doSelectAll and getJumpletAspectsMasterBlock
 * rely on _master, which exists only once createFormContent has run and until dispose clears it.
 */
package com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.JumpletEditor;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class JumpletAspectPage extends FormPage implements IJumpCommonUIMainConstants {
	Logger log = Logger.getLogger(JumpletAspectPage.class);

	/**
	 * Passed to FormPage as this page's id.
	 */
	public final static String PAGE_ID = "jumpletaspect";//$NON-NLS-1$

	protected JumpletAspectsMasterBlock _master;

	/**
	 * Creates the page.
	 * 
	 * @param editor
	 *            the parent editor
	 */
	public JumpletAspectPage(FormEditor editor) {
		// The page title comes from the plugin's resource strings, keyed by this class.
		super(editor, PAGE_ID, JumpDesktopUIPlugin.getResourceString(JumpletAspectPage.class,
				"jumpletAspects.page.title"));//$NON-NLS-1$

	}

	

	@Override
	public Image getTitleImage() {
		// Uses the same icon as the aspect tree nodes.
		return JumpCommonUIMainImageUtils.getImage(this.getClass(), "/icons-cache/other/wiz.gif");
	}
	
	/**
	 * Creates the form content for this page.
	 * 
	 * @param managedForm
	 *            the managed form.
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);
		final ScrolledForm form = managedForm.getForm();
		
		form.setText(JumpDesktopUIPlugin.getResourceString(this, "jumpletAspects.form.title"));
		
		// Create the Master Block for this page
		_master = new JumpletAspectsMasterBlock();
		// The master block builds the tree and details parts and the layout toolbar actions on
		// this managed form.
		_master.createContent(managedForm);
		
		// Returns at once when no managed form exists; with a form it does nothing further.
		reset(false);

		ContextHelpManager.setContextHelp(managedForm.getForm(), this);
		ContextHelpManager.addDynamicHelpAction(managedForm, getClass());
				
	}

	/**
	 * Cleanup the page.
	 */
	@Override
	public void dispose() {
		// The null check lets dispose run before createFormContent or twice without failing.
		if (_master != null) {
			_master.dispose();
			_master = null;
		}
		super.dispose();
	}

	public void reset(boolean markDirty) {
		if (getManagedForm() == null)
			return;
	}
	
	/**
	 * Deletes currently selected method(s).
	 * @param ask if the user should be asked for permission
	 */
	public void doDelete(boolean ask) {
		// The ask flag is forwarded unchanged to the tree part.
		_master.deleteSelectedItems(ask);
	}
	
	public void doSelectAll() {
		_master.selectAll();
	}
	
	public JumpletEditor getJumpletEditor() {
		// Assumes the owning editor is a JumpletEditor; any other editor throws
		// ClassCastException.
		return (JumpletEditor) getEditor();
	}
	
	public JumpletAspectsMasterBlock getJumpletAspectsMasterBlock() {
		return _master;
	}
}
