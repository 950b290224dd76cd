/*
 * Shows the comments attached to the selected jumplet node in a tabbed property section.
 * createControls only stores the parent composite. setInput then disposes whatever that parent
 * already holds and builds a fresh one-column composite: a hyperlink whose text comes from a
 * resource key, a separator and a blank row. displayComment then appends one block of rows for
 * each comment. refresh adds nothing beyond the superclass, so the view changes only when setInput
 * runs again.
 */
package com.bralatro.jumpdesktop.ui.views.properties.jumplets;

import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.Comment;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;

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

public class CommentsSection extends AbstractPropertySection {

	/**
	 * Set in createControls and read by setInput, so createControls must run first; otherwise
	 * parent.getChildren() throws a NullPointerException.
	 */
	private Composite parent;

	public CommentsSection() {
		super();
	}

	/**
	 * Set the input for the properties sheet, and keep the input for retrieval
	 */
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// Assert.isTrue throws an AssertionFailedException on a false condition. An empty
		// selection yields a null first element, which also fails the instanceof check below.
		Assert.isTrue(selection instanceof IStructuredSelection);
		Object input = ((IStructuredSelection) selection).getFirstElement();
		Assert.isTrue(input instanceof JumpletNode);

		JumpletNode originalNode = (JumpletNode) input;
		Comment[] comments = originalNode.getComments();

		//Dispose of all children in parent
		Control[] children = parent.getChildren();
		// The whole view is rebuilt on every setInput. Without this disposal, each new selection
		// would stack another client composite under the previous one.
		if (children != null && children.length > 0) {
			for (int i = 0; i < children.length; i++) {
				children[i].dispose();
			}
			parent.layout(true, true);
		}

		// The client is a child of the stored parent, and every header row and comment row is
		// added to it.
		Composite client = getWidgetFactory().createFlatFormComposite(parent);
		TableWrapLayout layout = new TableWrapLayout();
		// A single column with 7 pixels between rows puts every widget on its own line.
		layout.verticalSpacing = 7;
		layout.numColumns = 1;
		client.setLayout(layout);
		getWidgetFactory().paintBordersFor(client);

		Hyperlink link = getWidgetFactory().createHyperlink(client, JumpDesktopUIPlugin.getResourceString(CommentsSection.class, "addNewComment.hyperlink"), SWT.WRAP); //$NON-NLS-1$
		link.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
			}
		});
		link.setLayoutData(new TableWrapData());

		//Add a separator
		Label label = getWidgetFactory().createSeparator(client, SWT.HORIZONTAL | SWT.SMOOTH);
		label.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

		//Add line break
		label = getWidgetFactory().createLabel(client, "", SWT.WRAP);
		label.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

		//Add comments
		if (comments != null) {
			for (int i = 0; i < comments.length; i++) {
				displayComment(comments[i], client);
			}
		}

		// The widgets were added after the parent's last layout. Passing true twice flushes cached
		// sizes and lays out all descendants, so the new rows get sizes.
		parent.layout(true, true);

	}

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		this.parent = parent;
	}

	/**
	 * Adds five rows for one comment to the given composite: author link, date, separator, text
	 * and a blank line. The parameter hides the parent field.
	 */
	private void displayComment(Comment comment, Composite parent) {

		//Get Date into String format
		String date = new SimpleDateFormat().format(comment.getDate()).toString();
		String description = comment.getText();
		// getAuthor() is dereferenced twice without a check, so a comment must carry an author.
		String author = comment.getAuthor().getName();
		String company = comment.getAuthor().getCompany();

		//Create author
		Hyperlink link = getWidgetFactory().createHyperlink(parent, author + " (" + company + ")", SWT.WRAP); //$NON-NLS-1$
		link.setLayoutData(new TableWrapData());

		// Add date
		Label label = getWidgetFactory().createLabel(parent, JumpDesktopUIPlugin.getResourceString(CommentsSection.class, "postedOn.label.prefix") + date, SWT.WRAP); //$NON-NLS-1$
		label.setLayoutData(new TableWrapData());
		label.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
		label.setForeground(getWidgetFactory().getColors().getColor(IFormColors.TITLE));

		//Add a separator
		label = getWidgetFactory().createSeparator(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		label.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

		// Add description
		label = getWidgetFactory().createLabel(parent, description, SWT.WRAP);
		// createColor registers the color in the widget factory's color table under the key
		// "black".
		label.setForeground(getWidgetFactory().getColors().createColor("black", new RGB(0, 0, 0))); //$NON-NLS-1$
		label.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

		//Add a blank line
		label = getWidgetFactory().createLabel(parent, "", SWT.WRAP); //$NON-NLS-1$
		label.setForeground(getWidgetFactory().getColors().createColor("black", new RGB(0, 0, 0))); //$NON-NLS-1$
		label.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

	}

	@Override
	public void refresh() {
		super.refresh();
	}

}
