/*
 * Shows a read-only summary of the jumplet selected in a tabbed properties page: an icon and a
 * title, then author, company, description, dependency names and visibility in a three-column
 * grid. createControls builds the labels once. setInput binds the section to a JumpletNode and
 * subscribes to that node's model, and updateJumpletInfo copies the model's values into the
 * labels. The section also listens to the resizing of its parent, so it can recompute how wide the
 * wrapped description may grow, and it refreshes itself when the jumplet is saved. createControls
 * must run before setInput, because setInput writes to the image label.
 */
package com.bralatro.jumpdesktop.ui.views.properties.jumplets;

import com.solviza.jump.doc.jumplet.xml.ControlDocument;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.JumpletExecutionOrderViewerMembers;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.IJumpletModelListener;
import com.bralatro.jumpdesktop.ui.model.JumpletModelAdapter;
import com.bralatro.jumpdesktop.ui.model.JumpletModelEvent;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class JumpletDetailsSection extends AbstractPropertySection implements ControlListener {

	private Label title;
    private Label author;
    private Label company;
    private Label descriptionLabel;
    private Label description;
    private Label dependency;
    private Label visibility;
    private Label img;
    private Image image; 

    /**
     * Node currently shown. It is kept so that the save listener can later be detached from this
     * node's model.
     */
    private JumpletNode jumplet;
	
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// A structured selection whose first element is a JumpletNode is required; anything else
		// fails the assertion rather than being ignored.
		Assert.isTrue(selection instanceof IStructuredSelection);
		Object input = ((IStructuredSelection)selection).getFirstElement();
		Assert.isTrue(input instanceof JumpletNode);

		// Reselecting the same node returns early, which keeps the listener from being added twice
		// to one model.
		if (input == jumplet) {
			return;
		}

		// Detach from the previous model before switching; otherwise saves of a jumplet no longer
		// shown would still refresh this section.
		if (jumplet != null) {
			jumplet.getJumpletModel().removeJumpletModelListener(JUMPLET_MODEL_LISTENER);
		}
		
		jumplet = (JumpletNode)input;
		jumplet.getJumpletModel().addJumpletModelListener(JUMPLET_MODEL_LISTENER);
		// The icon is looked up from the jumplet's icon string each time a new node becomes the
		// input.
		image = JumpCommonUIMainImageUtils.getImage(getClass(),
				JumpletExecutionOrderViewerMembers.getJumpletIconString(jumplet.getJumplet()));
		img.setImage(image);
        
        updateJumpletInfo();
	}

    /**
     * Appends the first name of each dependency reference to the supplied builder, separated by
     * commas, and skips references that have no names. For names a and b the builder holds "a, b,
     * " after the loop and "a, b" once the trailing separator is removed.
     */
    private void buildDependencies(IJumpletModel model, StringBuilder deps) {

        for(ControlDocument.Control.References.Reference dep : model.getDependencies()) {
    		if (dep.getNameList().size() == 0) {
    			continue;
    		}
            String name = dep.getNameList().get(0);
            deps.append(name);
            deps.append(", ");
        }
        // Strips the final ", " left by the loop; an empty builder is left untouched.
        if (deps.length() > 2) {
            deps.deleteCharAt(deps.length()-1);
            deps.deleteCharAt(deps.length()-1);
        }
    }

	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

		Composite client = getWidgetFactory().createComposite(parent);
		// Three columns: the image sits alone in the first, and each caption spans the first two
		// so that its value lands in the third, which grabs the extra horizontal space.
		GridLayout layout = new GridLayout(3, false);
		layout.verticalSpacing = 7;
		client.setLayout(layout);
		
        img = getWidgetFactory().createLabel(client, "", SWT.NONE); //$NON-NLS-1$
        img.setForeground(getWidgetFactory().getColors().getColor(IFormColors.TITLE));
        img.setLayoutData(new GridData());

        title = getWidgetFactory().createLabel(client, "", SWT.WRAP); //$NON-NLS-1$
        title.setForeground(getWidgetFactory().getColors().getColor(IFormColors.TITLE));
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
		title.setLayoutData(gd);
		
        // Separator
        Label separator = getWidgetFactory().createLabel(client, "", SWT.SEPARATOR | SWT.HORIZONTAL); //$NON-NLS-1$
        separator.setForeground(getWidgetFactory().getColors().getColor("black")); //$NON-NLS-1$
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;
        separator.setLayoutData(gd);
		
	      
        String labelText = JumpDesktopUIPlugin.getResourceString(JumpletDetailsSection.class, "author"); //$NON-NLS-1$
        Label authorLabel = getWidgetFactory().createLabel(client, labelText, SWT.NONE);
        authorLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        gd = new GridData();
        gd.horizontalSpan = 2;
        authorLabel.setLayoutData(gd);

        author = getWidgetFactory().createLabel(client, "", SWT.NONE); //$NON-NLS-1$
        author.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        labelText = JumpDesktopUIPlugin.getResourceString(JumpletDetailsSection.class, "company"); //$NON-NLS-1$
        Label companyLabel = getWidgetFactory().createLabel(client, labelText, SWT.NONE);
        companyLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        gd = new GridData();
        gd.horizontalSpan = 2;
        companyLabel.setLayoutData(gd);

        company = getWidgetFactory().createLabel(client, "", SWT.WRAP); //$NON-NLS-1$
        company.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        labelText = JumpDesktopUIPlugin.getResourceString(JumpletDetailsSection.class, "description"); //$NON-NLS-1$
        descriptionLabel = getWidgetFactory().createLabel(client, labelText, SWT.NONE);
        descriptionLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        gd = new GridData(SWT.FILL, SWT.TOP, false, false);
        gd.horizontalSpan = 2;
        descriptionLabel.setLayoutData(gd);
        
        description = getWidgetFactory().createLabel(client, "", SWT.WRAP); //$NON-NLS-1$
        description.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        labelText = JumpDesktopUIPlugin.getResourceString(JumpletDetailsSection.class, "dependencies"); //$NON-NLS-1$
        Label dependencyLabel = getWidgetFactory().createLabel(client, labelText, SWT.NONE);
        dependencyLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        gd = new GridData(SWT.FILL, SWT.TOP, false, false);
        gd.horizontalSpan = 2;
        dependencyLabel.setLayoutData(gd);
        
        dependency = getWidgetFactory().createLabel(client, "", SWT.WRAP); //$NON-NLS-1$
        dependency.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        labelText = JumpDesktopUIPlugin.getResourceString(JumpletDetailsSection.class, "visibility"); //$NON-NLS-1$
        Label visibilityLabel = getWidgetFactory().createLabel(client, labelText, SWT.NONE);
        visibilityLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        gd = new GridData(SWT.FILL, SWT.TOP, false, false);
        gd.horizontalSpan = 2;
        visibilityLabel.setLayoutData(gd);
        
        visibility = getWidgetFactory().createLabel(client, "", SWT.WRAP); //$NON-NLS-1$
        visibility.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        // Listening on the parent lets controlResized recompute the description width whenever the
        // property page changes size.
        parent.addControlListener(this);
		
	}
	
    /**
     * Refreshes every value label from the jumplet model; an invalid model blanks the fields and
     * shows None for dependencies. It is called from setInput and from the save listener, so
     * jumplet must already be set.
     */
    public void updateJumpletInfo() {
        IJumpletModel meta = jumplet.getJumpletModel();
        if (meta.isValid()) {
            // For a model named Backup with type Shell, the title reads "Backup (Shell)".
            title.setText(meta.getName() + getJumpletType(meta));
            author.setText(meta.getAuthor());
            company.setText(meta.getCompany());
            description.setText(meta.getDescription());
            visibility.setText(meta.isPrivate() ? "Yes" : "No");
        } else {
        	title.setText("");
            author.setText(""); //$NON-NLS-1$
            company.setText(""); //$NON-NLS-1$
            description.setText(""); //$NON-NLS-1$
            visibility.setText("");
        }
        
        StringBuilder deps = new StringBuilder();
        if (meta.isValid()) {
            buildDependencies(meta, deps);
        }
        // An empty builder shows None. This happens for an invalid model or for one whose
        // references have no names.
        if (deps.length() > 0) {
            dependency.setText(deps.toString());
        } else {
            dependency.setText("None");
		}
        // The width hint is set first and the composite packed afterwards, so the wrapped
        // description is laid out at the new width.
        fixDescriptionSize();
        description.getParent().pack();
	}
    
    /**
     * Removes the save listener from the model shown last, so that model no longer calls back into
     * this section.
     */
    public void dispose() {
    	if (jumplet != null) {
    		jumplet.getJumpletModel().removeJumpletModelListener(JUMPLET_MODEL_LISTENER);
    	}
    }
    
	/**
	 * Returns the type as a parenthesised suffix with a leading space, or an empty string when the
	 * model has no type.
	 */
	public static String getJumpletType(IJumpletModel meta) {
		String jumpletType = meta.getType();
        if (jumpletType == null) {
        	jumpletType = ""; //$NON-NLS-1$
    	} else {
    		jumpletType = " (" + jumpletType + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    	}
		return jumpletType;
	}

	/**
	 * Returning true tells the tabbed property page to give this section the remaining vertical
	 * space.
	 */
	public boolean shouldUseExtraSpace() {
        return true;
    }

	public void controlMoved(ControlEvent e) {
	}
	
	public void controlResized(ControlEvent e) {
		fixDescriptionSize();
	}
	
	/**
	 * Sets the description's width hint to the page width, less the caption label's width and a
	 * 25-pixel margin; for a 600-pixel page and a 90-pixel caption the hint is 485. The
	 * grandparent is the composite that was passed to createControls.
	 */
	private void fixDescriptionSize() {
        int size = description.getParent().getParent().getSize().x - descriptionLabel.getSize().x - 25;
        GridData descGridData = (GridData)description.getLayoutData();
        descGridData.widthHint = size;
	}
	
	/**
	 * One shared instance, so that the same object is added and removed. Only jumpletSaved is
	 * overridden, so the section refreshes itself only after a save.
	 */
	private final IJumpletModelListener JUMPLET_MODEL_LISTENER = new JumpletModelAdapter() {
		public void jumpletSaved(JumpletModelEvent event) {
			updateJumpletInfo();
		}
	};
	
}
