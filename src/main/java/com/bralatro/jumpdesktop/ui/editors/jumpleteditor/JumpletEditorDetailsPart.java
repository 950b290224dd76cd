/*
 * A details page for a master/details form that holds one Node. createContents gives the parent a
 * zero-margin TableWrapLayout and then clears it through reset, so the page starts with no child
 * controls. Any property-change notification marks the part dirty, and commit hands off to the
 * base form part only when the commit is part of a save. Selection changes from other parts are
 * ignored, so the node changes only through the constructor or setItem.
 */
package com.bralatro.jumpdesktop.ui.editors.jumpleteditor;

import com.bralatro.jumpdesktop.ui.model.Node;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class JumpletEditorDetailsPart extends AbstractFormPart implements IDetailsPage, IPropertyListener {
	
	/**
	 * Node whose details this page shows; it is replaced by setItem, not by selection events.
	 */
	private Node item;
	private TreeViewer _viewer;

	public JumpletEditorDetailsPart(Node node) {
		item = node;
	}
	
	public void setItem(Node node) {
		item = node;
	}
	
	@Override
	public void createContents(Composite parent) {
		// The toolkit comes from the managed form, so this part must already be initialized with a
		// form before contents are created.
		FormToolkit toolkit = getManagedForm().getToolkit();
		TableWrapLayout layout = new TableWrapLayout();
		layout.topMargin = 0;
		layout.leftMargin = 0;
		layout.rightMargin = 0;
		layout.bottomMargin = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);
		reset(toolkit, parent);
	}
	
	/**
	 * Disposes every existing child of the parent and then relayouts, so calling it again leaves
	 * the parent empty rather than stacking duplicate controls.
	 */
	private void reset(FormToolkit toolkit, Composite parent) {
		Control[] children = parent.getChildren();
		if (children != null && children.length > 0) {
			for (int i = 0; i < children.length; i++)
				children[i].dispose();
			parent.layout(true, true);
		}
		parent.layout(true, true);
	}
	
	@Override
	public void dispose() {

		super.dispose();
	}
	
	
	
	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
	}	
	
	/**
	 * Builds a titled, collapsible section that starts collapsed, with a two-column grid client
	 * that has no rows yet.
	 */
	protected void createIssuesSection(FormToolkit toolkit, Composite parent) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR
				| Section.TREE_NODE |Section.EXPANDED);
		section.clientVerticalSpacing = 4;
		section.marginHeight = 5;
		section.marginWidth = 5;
		section.setText("Most relevant issues");
		section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		section.setExpanded(false);
		Composite client = toolkit.createComposite(section);		
		GridLayout glayout = new GridLayout(2, false);
		glayout.marginWidth = 2;
		glayout.marginHeight = 2;
		// When the toolkit does not draw native borders, it paints its own around the client, so
		// rows get 7 pixels of vertical spacing to leave room for them.
		if (toolkit.getBorderStyle() != SWT.BORDER)
			glayout.verticalSpacing = 7;
		client.setLayout(glayout);
		toolkit.paintBordersFor(client);
		section.setClient(client);
	}	
	
	@Override
	public void commit(boolean onSave) {

		// A non-save commit leaves the part untouched; only a save reaches the base commit.
		if (onSave) {
			super.commit(true);
		}
	}
	
	/**
	 * Any property id from any source counts as a change, so the part goes dirty even if the value
	 * is unchanged.
	 */
	public void propertyChanged(Object source, int propId) {
		markDirty();
	}	
	
}
