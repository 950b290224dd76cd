/*
 * Shows a category in a tabbed properties page: createControls builds a three-column wrap layout
 * holding an icon, a title, a separator, a bold caption and a value label, and setInput then fills
 * these from the selected category's XML object. setInput writes to labels that only
 * createControls creates, so the framework must call createControls first. refresh does nothing,
 * so the labels change only when setInput runs again with a new selection.
 */
package com.bralatro.jumpdesktop.ui.views.properties.categories;

import com.solviza.jump.doc.config.xml.Category;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.CategoryNode;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Implementation of the Category details properties section
 */

public class CategoryDetailsSection extends AbstractPropertySection {

	/**
	 * All three labels are created in createControls and written in setInput; time receives the
	 * category description.
	 */
	private Label title, time, img;

	public CategoryDetailsSection() {
	}

	/**
	 * 
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#setInput(org.eclipse.ui.IWorkbenchPart,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// The assertions require the first selected element to be a CategoryNode; any other
		// selection makes Assert throw an AssertionFailedException before any label is touched.
		Assert.isTrue(selection instanceof IStructuredSelection);
		Object input = ((IStructuredSelection) selection).getFirstElement();
		Assert.isTrue(input instanceof CategoryNode);
		CategoryNode categoryNode = (CategoryNode) input;
		// The cast assumes the node's XML object is a Category; a different type throws
		// ClassCastException here.
		Category cat = (Category) categoryNode.getXmlObject();
		// The icon is the same fixed image for every category, loaded relative to this class.
		img.setImage(JumpCommonUIMainImageUtils
				.getImage(getClass(),
				"/icons-cache/other/brand.png"));
		title.setText(cat.getName());
		time.setText(cat.getDescription());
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
		// Three columns give this row plan: icon (1) plus title (colspan 2) fill row one, the
		// separator (colspan 3) fills row two, and the caption (colspan 2) plus the time label (1)
		// fill row three.
		layout.numColumns = 3;
		client.setLayout(layout);
		
		img = getWidgetFactory().createLabel(client, "",
				SWT.NONE);
		img.setForeground(getWidgetFactory().getColors().getColor(
				IFormColors.TITLE));
		img.setLayoutData(new TableWrapData(TableWrapData.FILL));

		title = getWidgetFactory().createLabel(client, "",
				SWT.WRAP);
		title.setForeground(getWidgetFactory().getColors().getColor(
				IFormColors.TITLE));
		TableWrapData td = new TableWrapData(TableWrapData.FILL);
		td.colspan = 2;
		title.setLayoutData(td);

		Label separator = getWidgetFactory().createLabel(client, "",
				SWT.SEPARATOR | SWT.HORIZONTAL);
		separator
				.setForeground(getWidgetFactory().getColors().getColor("black"));
		td = new TableWrapData(TableWrapData.FILL_GRAB);
		td.colspan = 3;
		separator.setLayoutData(td);

		// The caption text is looked up under the key "time" for this class in the plug-in's
		// resources.
		String desc = JumpDesktopUIPlugin.getResourceString(
				CategoryDetailsSection.class, "time");

		Label descriptionLabel = getWidgetFactory().createLabel(client,
				desc, SWT.NONE);
		descriptionLabel.setFont(JFaceResources.getFontRegistry().getBold(
				JFaceResources.DEFAULT_FONT));
		td = new TableWrapData();
		td.colspan = 2;
		descriptionLabel.setLayoutData(td);

		time = getWidgetFactory().createLabel(client, "",
				SWT.WRAP);
		// FILL_GRAB lets the value label take the spare width of its column so wrapped text has
		// room.
		time.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

	}

	public void refresh() {

	}

}
