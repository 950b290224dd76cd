/*
 * Shows an issue's icon, synopsis and description in a tabbed properties page, using a
 * three-column grid that createControls builds and setInput fills from the selected issue's XML
 * object. The section also listens to resizes of its parent and recomputes the description label's
 * width hint, so the wrapping text follows the available width. setInput writes to labels that
 * only createControls creates, so that call must come first.
 */
package com.bralatro.jumpdesktop.ui.views.properties.issues;

import com.solviza.jump.doc.config.xml.Issue;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.IssueNode;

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

/**
 * Implementation of the Issue details properties section
 */
public class IssueDetailsSection extends AbstractPropertySection implements ControlListener {

	/**
	 * descriptionLabel is kept as a field because its width enters the description width hint.
	 */
	private Label title, descriptionLabel, description, img;
	private Image image;

	/**
	 * 
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#setInput(org.eclipse.ui.IWorkbenchPart,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		Assert.isTrue(selection instanceof IStructuredSelection);
		Object input = ((IStructuredSelection) selection).getFirstElement();
		Assert.isTrue(input instanceof IssueNode);
		IssueNode issue = (IssueNode) input;
		// When the XML object is null only the icon is set, and the title and description keep
		// whatever text they had before.
		Issue is = (Issue) issue.getXmlObject();
		image = JumpCommonUIMainImageUtils
				.getImage(getClass(),
				"/icons-cache/other/issue.gif");	
		img.setImage(image);
		if (is != null) {
			// A non-null issue is assumed to carry a non-null description element for both the
			// synopsis and the text.
			title.setText(is.getDescription().getSynopsis());
			description.setText(is.getDescription().getStringValue());
			// The width hint is set before pack, so pack wraps the description to that width
			// instead of laying it out as one long line.
			fixDescriptionSize();
			description.getParent().pack();
		}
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
		// Row plan: icon (1) plus title (span 2), then the separator spanning all 3 columns, then
		// the bold caption (span 2) with the description in the third cell, which grabs spare
		// horizontal space.
		GridLayout layout = new GridLayout(3, false);
		layout.verticalSpacing = 7;
		client.setLayout(layout);
		
		img = getWidgetFactory().createLabel(client, "", SWT.NONE);
		img.setForeground(getWidgetFactory().getColors().getColor(IFormColors.TITLE));
		img.setLayoutData(new GridData());

		title = getWidgetFactory().createLabel(client, "", SWT.WRAP);
		title.setForeground(getWidgetFactory().getColors().getColor(IFormColors.TITLE));
		GridData td = new GridData(GridData.FILL_HORIZONTAL);
		td.horizontalSpan = 2;
		title.setLayoutData(td);

		Label separator = getWidgetFactory().createLabel(client, "",
				SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setForeground(getWidgetFactory().getColors().getColor("black"));
		td = new GridData(GridData.FILL_HORIZONTAL);
		td.horizontalSpan = 3;
		separator.setLayoutData(td);

		String desc = JumpDesktopUIPlugin.getResourceString(IssueDetailsSection.class, "description");
		descriptionLabel = getWidgetFactory().createLabel(client, desc, SWT.NONE);
		descriptionLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		td = new GridData(SWT.FILL, SWT.FILL, false, false);
		td.horizontalSpan = 2;
		descriptionLabel.setLayoutData(td);

		description = getWidgetFactory().createLabel(client, "", SWT.WRAP);
		GridData d1 = new GridData(SWT.FILL,SWT.TOP,true,false);
		description.setLayoutData(d1);
		// The listener sits on the page-supplied parent, so every resize of the section area
		// triggers controlResized.
		parent.addControlListener(this);
	}

	public void refresh() {
	}
	
	/**
	 * Returning true asks the tabbed page to give this section any leftover vertical space.
	 */
	public boolean shouldUseExtraSpace(){
		return true;
	}

	public void controlMoved(ControlEvent e) {
		
	}

	public void controlResized(ControlEvent e) {
		// Only the hint is recomputed here; the new width takes effect at the next layout of the
		// description's parent.
		fixDescriptionSize();
	}
	
	private void fixDescriptionSize() {
		GridData d = (GridData) description.getLayoutData();
		// Hint = width of the description's grandparent minus the caption width minus a 25-pixel
		// margin; e.g. a 600-pixel grandparent and an 80-pixel caption give a hint of 495.
		d.widthHint = description.getParent().getParent().getSize().x - descriptionLabel.getSize().x - 25;
	}
}
