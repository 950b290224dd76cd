/*
 * Lists an issue's comments in a tabbed properties page. createControls only stores the parent
 * composite; each setInput disposes whatever that parent holds, builds a fresh one-column client
 * with an add-comment link, a separator and a spacer, then appends one block per comment through
 * displayComment and lays the parent out again. Because setInput uses the stored parent,
 * createControls must run before it. refresh only defers to the superclass, so the shown comments
 * change only when new input arrives.
 */
package com.bralatro.jumpdesktop.ui.views.properties.issues;

import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.Comment;
import com.bralatro.jumpdesktop.ui.model.IssueNode;

import java.text.SimpleDateFormat;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Implementation of the Comments properties section
 */
public class IssueCommentsSection extends AbstractPropertySection {

	/**
	 * Set once in createControls; every setInput replaces all of its children.
	 */
	private Composite parent;
	/**
	 * Holds the issue from the latest setInput call.
	 */
	private IssueNode issue;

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
		issue = (IssueNode) input;
		// A null comments array leaves only the header rows (link, separator, spacer) in the new
		// client.
		Comment[] comments = ((IssueNode) input).getComments();

		// dispose of previous content to clean up the parent
		Control[] children = parent.getChildren();
		// Disposing the previous client first keeps comment blocks from earlier selections from
		// piling up; the extra layout runs only when something was actually disposed.
		if (children != null && children.length > 0) {
			for (int i = 0; i < children.length; ++i) {
				children[i].dispose();
			}
			parent.layout(true, true);
		}
		Composite client = getWidgetFactory().createFlatFormComposite(parent);
		TableWrapLayout layout = new TableWrapLayout();
		layout.verticalSpacing = 7;
		layout.numColumns = 1;
		client.setLayout(layout);
		getWidgetFactory().paintBordersFor(client);
		// The link text comes from the plug-in resources under "addNewComment.hyperlink" for this
		// class.
		Hyperlink link = getWidgetFactory().createHyperlink(client,
				JumpDesktopUIPlugin.getResourceString(
						IssueCommentsSection.class,
						"addNewComment.hyperlink"), SWT.WRAP);

		link
				.addHyperlinkListener(new HyperlinkAdapter() {
					public void linkActivated(HyperlinkEvent e) {
					}
				});
		link.setLayoutData(new TableWrapData());
		Label label = getWidgetFactory().createSeparator(client,
				SWT.HORIZONTAL | SWT.SMOOTH);
		label.setLayoutData(new TableWrapData(TableWrapData.FILL));
		// This empty wrapping label serves as a spacer row between the header and the first
		// comment.
		label = getWidgetFactory().createLabel(client, "", SWT.WRAP); //$NON-NLS-1$
		label.setLayoutData(new TableWrapData(TableWrapData.FILL));

		if (comments != null) {
			for (int i = 0; i < comments.length; i++) {
				displayComment(comments[i], client);
			}
		}
		// Laying out with changed set to true for all descendants makes the freshly created
		// controls get measured and sized.
		parent.layout(true, true);
	}

	/**
	 * 
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#createControls(org.eclipse.swt.widgets.Composite,
	 *      org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
	 */
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		this.parent = parent;
	}

	/**
	 * Each comment appends five rows to the one-column client: author link, italic posted-on
	 * label, separator, comment text and an empty spacer label.
	 */
	private void displayComment(Comment comment, Composite parent) {
		// The no-argument SimpleDateFormat formats with the default locale's short date and time
		// pattern.
		String date = new SimpleDateFormat().format(comment.getDate()).toString();
		String description = comment.getText();
		String author = comment.getAuthor().getName();
		String company = comment.getAuthor().getCompany();

		// The link reads "name (company)"; String.valueOf and append both render null as "null",
		// so a missing company shows as "name (null)".
		Hyperlink link = getWidgetFactory().createHyperlink(parent,
				new StringBuilder(String.valueOf(author)).append(" (").append(company).append(
						")").toString(), SWT.WRAP);

		link.setLayoutData(new TableWrapData());
		// The posted-on label is the resource prefix followed directly by the formatted date, so
		// any separating space must be part of the prefix text.
		Label label = getWidgetFactory()
				.createLabel(
						parent,
						new StringBuilder(String.valueOf(
								JumpDesktopUIPlugin
										.getResourceString(IssueCommentsSection.class,
												"postedOn.label.prefix")))
								.append(date).toString(), SWT.WRAP);
		label.setLayoutData(new TableWrapData());
		label.setFont(JFaceResources.getFontRegistry().getItalic(
				JFaceResources.DEFAULT_FONT));
		label.setForeground(getWidgetFactory().getColors().getColor(
				IFormColors.TITLE));
		label = getWidgetFactory().createSeparator(parent,
				SWT.HORIZONTAL | SWT.SMOOTH);
		label.setLayoutData(new TableWrapData(TableWrapData.FILL));

		label = getWidgetFactory().createLabel(parent, description, SWT.WRAP);
		// The black color is registered in the form colors under the key "black" and applied to
		// the comment text.
		label.setForeground(getWidgetFactory().getColors().createColor("black",
				new RGB(0, 0, 0)));
		label.setLayoutData(new TableWrapData(TableWrapData.FILL));
		label = getWidgetFactory().createLabel(parent, "", SWT.WRAP); //$NON-NLS-1$
		label.setForeground(getWidgetFactory().getColors().createColor("black",
				new RGB(0, 0, 0)));
		label.setLayoutData(new TableWrapData(TableWrapData.FILL));
	}

	/**
	 * Only the superclass refresh runs; the comment list is rebuilt solely in setInput.
	 */
	public void refresh() {
		super.refresh();
	}
	
}
