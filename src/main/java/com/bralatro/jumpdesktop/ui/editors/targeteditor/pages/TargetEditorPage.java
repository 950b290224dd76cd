/*
 * Form page that puts the target tree part and a details part side by side in a sash form.
 * createFormContent builds the sash, then creates the tree part first because the details part's
 * constructor takes it, then adds toolbar actions and sets the title. The two layout radio actions
 * change the sash orientation. doDelete and doSelectAll forward to the tree part, and doDelete
 * also refreshes the details part's execution view. The parts and the sash exist only once
 * createFormContent has run.
 */
package com.bralatro.jumpdesktop.ui.editors.targeteditor.pages;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.utils.JumpCommonUIImageUtils;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditorDetailsPart;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditorTreePart;
import com.bralatro.jumpdesktop.ui.model.Target;
import com.bralatro.jumpdesktop.ui.views.properties.transforms.TransformPropertiesView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * A page of the target form editor, showing the target tree next to
 * its details part.
 */
public class TargetEditorPage
extends FormPage implements IJumpCommonUIMainConstants {
    public static final String PAGE_ID = "jumpeditor";

	private Target target;
    private TargetEditorTreePart treePart;
    private TargetEditorDetailsPart detailsPart;
    /**
     * Created in createFormContent; the layout actions read it only when run, by which time it
     * exists.
     */
    private SashForm sashForm;
    
    private String editorName;
    
    /**
     * Shared with TargetEditorCategoryPage, which truncates its title the same way.
     */
    public static final int TITLE_MAX_LENGTH = 60;
	
    /**
     * Constructor.
     * @param targetEditor the owning form editor
     * @param editorPageName the name shown in the form title
     * @param target the target to edit
     */
    public TargetEditorPage(
            FormEditor targetEditor, String editorPageName, Target target) {
        super(targetEditor, PAGE_ID, JumpDesktopUIPlugin.getResourceString(TargetEditorPage.class, "title"));
        this.target = target;
        this.setTitleImage(getTitleImage());
        // Truncate too long editor title.
        this.editorName = editorPageName.length() > TITLE_MAX_LENGTH ? new StringBuilder()
				.append(editorPageName.substring(0, TITLE_MAX_LENGTH))
				.append("...").toString() : editorPageName;
    }
    
    public Image getTitleImage() {
    	return JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/device.gif");
    }
    
    public void setActive(boolean active) {
    	super.setActive(active);
		if (active) {
			TransformPropertiesView.refreshIfActive();
		}
	}
	
	protected void createToolBarActions(IManagedForm managedForm) {
		final ScrolledForm form = managedForm.getForm();
		
		Action haction = new Action("horizontal layout", Action.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				// The isChecked guard means only an action that is checked applies its
				// orientation. layout(true, true) then lays out the form again along with all its
				// descendants.
				if (isChecked()) {
					sashForm.setOrientation(SWT.HORIZONTAL);
					form.layout(true, true);
				}
				
			}
		};
		haction.setChecked(true);
		haction.setToolTipText(JumpDesktopUIPlugin.getResourceString(this,
				"setHorizontalLayout.tooltip"));
		haction.setImageDescriptor(getImageDescriptor("/icons-cache/layout_co.gif"));
		form.getToolBarManager().add(haction);
		
		Action vaction = new Action("vertical layout", Action.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				if (isChecked()) {
					sashForm.setOrientation(SWT.VERTICAL);
					form.layout(true, true);
				}
				
			}
		};
		vaction.setChecked(false);
		vaction.setToolTipText(JumpDesktopUIPlugin.getResourceString(this,
				"setVerticalLayout.tooltip"));
		vaction.setImageDescriptor(getImageDescriptor("/icons-cache/details_view.gif"));
		form.getToolBarManager().add(vaction);
		
		// Built from the editor site's workbench window, so it needs the page to be attached to an
		// editor site.
		IWorkbenchAction helpAction = ActionFactory.DYNAMIC_HELP.create(getEditorSite().getWorkbenchWindow());
		helpAction.setImageDescriptor(JumpCommonUIImageUtils.getImageDescriptor(JumpCommonUIImageUtils.class, "/icons-cache/help.png"));
		form.getToolBarManager().add(helpAction);
	}

    /**
     * Create the form body with the tree part and the details part.
     * @param managedForm
     */
    protected void createFormContent(IManagedForm managedForm) {
    	// The parent's content is created first, and the layout below then replaces the body's
    	// layout.
    	super.createFormContent(managedForm);
        ScrolledForm    form    = managedForm.getForm();
        FormToolkit     toolKit = managedForm.getToolkit();
        GridLayout layout = new GridLayout();
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        form.getBody().setLayout(layout);
        
        sashForm = new SashForm(form.getBody(), SWT.NONE);
        toolKit.adapt(sashForm, false, false);
        // Shares the body's context menu, so right-clicking the sash gives the same menu.
        sashForm.setMenu(form.getBody().getMenu());
        sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The tree part must come first, because the details part is constructed with it.
		treePart    = new TargetEditorTreePart(managedForm, sashForm, target);
		Composite details = toolKit.createComposite(sashForm);
		detailsPart = new TargetEditorDetailsPart(managedForm, details, treePart);
        // The actions are added after the sash exists, and updateToolBar makes them visible.
        createToolBarActions(managedForm);
        form.updateToolBar();
        
        form.setText(editorName);
        reset(false);
    }
    
    @Override
	public void dispose() {
		super.dispose();
	}

	public void reset(boolean markDirty) {
    	if (getManagedForm() == null) {
    		return;
    	}
    }
    
    /**
     * The details execution view is refreshed after deletion so that it no longer lists the
     * removed items.
     */
    public void doDelete(boolean ask) {
    	treePart.deleteSelectedItems(ask);
    	detailsPart.refreshExecutionView();
    }
    
    public void doSelectAll() {
    	treePart.selectAll();
    }

	public TargetEditor getTargetEditor() {
		// The cast assumes the owning editor is a TargetEditor.
		return (TargetEditor) getEditor();
	}
	
	public TargetEditorTreePart getTreePart() {
		return treePart;
	}

	public TargetEditorDetailsPart getDetailsPart() {
		return detailsPart;
	}
	
	private ImageDescriptor getImageDescriptor(final String filename) {
		return JumpCommonUIMainImageUtils.getImageDescriptor(getClass(), filename);
	}

}
