/*
 * Displays a fixed "Usage Examples" block in a tabbed property section. createControls stores the
 * page's current tab in a static field. It then builds a one-column composite holding a title, a
 * separator and a wrapping label of hard-coded text. setInput only asserts that the selection's
 * first element is a JumpletNode and keeps nothing from it. refresh is empty, so the text stays
 * the same whatever is selected.
 */
package com.bralatro.jumpdesktop.ui.views.properties.jumplets;

import com.bralatro.jumpdesktop.ui.model.JumpletNode;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabContents;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class ExamplesSection extends AbstractPropertySection {

	/**
	 * Static, so it is shared by every instance; each createControls call overwrites it with the
	 * tab that is current at that moment.
	 */
	public static TabContents tab;

	private ModifyListener listener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
		}
	};

	public ExamplesSection() {
		super();
	}

	/**
	 * Set the input for the properties sheet, and keep the input for retrieval
	 */
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		Assert.isTrue(selection instanceof IStructuredSelection);
		Object input = ((IStructuredSelection) selection).getFirstElement();
		// The node is checked but never stored, since nothing in this section depends on it.
		Assert.isTrue(input instanceof JumpletNode);
	}

	/**
	 * Create the controls inside the details section
	 * 
	 * @param parent
	 * @param aTabbedPropertySheetPage
	 */
	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

		tab = aTabbedPropertySheetPage.getCurrentTab();
		Composite client = getWidgetFactory().createComposite(parent);
		TableWrapLayout layout = new TableWrapLayout();
		// One column with 7 pixels spacing stacks the title, separator and text vertically.
		layout.verticalSpacing = 7;
		layout.numColumns = 1;
		client.setLayout(layout);

		//Add title label
		Label title = getWidgetFactory().createLabel(client, "Usage Examples", SWT.WRAP); //$NON-NLS-1$
		title.setForeground(getWidgetFactory().getColors().getColor(IFormColors.TITLE));
		title.setLayoutData(new TableWrapData());

		//Add a black separator
		Label label = getWidgetFactory().createLabel(client, "", SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setForeground(getWidgetFactory().getColors().getColor("black")); //$NON-NLS-1$
		label.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

		// The text is a constant and does not depend on the selected jumplet.
		String examples = "All system events are serial, and thus queued in a system event serial queue."
				+ "These events include paint(),keyPressed() and keyReleased() among others (ie. hideNotify, etc.) "
				+ "When an application thread, such as the main rendering thread is synchronized, it will be serialized " + "with all other ";

		label = getWidgetFactory().createLabel(client, examples, SWT.WRAP);
		label.setForeground(getWidgetFactory().getColors().createColor("black", new RGB(0, 0, 0))); //$NON-NLS-1$
		// FILL_GRAB makes the label take the section's full width, so SWT.WRAP breaks the long
		// text at that width.
		label.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

	}

	/**
	 * Left empty because the section has no input-dependent content to update.
	 */
	@Override
	public void refresh() {
	}

}
