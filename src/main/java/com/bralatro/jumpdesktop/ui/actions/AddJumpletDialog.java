/*
 * A checkbox list dialog of workspace projects, sorted by their displayed label, whose OK button
 * is relabelled and enabled only while at least one item is checked. The constructor sorts the
 * input through a TreeSet ordered by a comparator that compares labels from the same label
 * provider the list uses. createContents routes the check-state events and the select-all and
 * deselect-all button events to updateOkButton.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class AddJumpletDialog extends ListSelectionDialog implements ICheckStateListener, 
	SelectionListener {

	/**
	 * Assigned in createContents, so updateOkButton can only run after the dialog contents exist.
	 */
	private Button _okButton;
	
	public AddJumpletDialog(Shell parentShell, Collection<IProject> jumplets, String message) {
		super(parentShell, sortJumplets(jumplets), new ArrayContentProvider(), new JumpletLabelProvider(), message);
	}
	
	private static Collection<IProject> sortJumplets(Collection<IProject> jumplets) {
		// The set orders projects by label and treats labels that are equal ignoring case as
		// duplicates. For example, projects labelled "Alpha" and "alpha" leave only one entry.
		// Null or empty input gives an empty list.
		Set<IProject> sorted = new TreeSet<IProject>(new JumpletComparator());
		if(jumplets != null && !jumplets.isEmpty())
			sorted.addAll(jumplets);
		return sorted;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.ListSelectionDialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		Control c = super.createContents(parent);
		_okButton = getButton(IDialogConstants.OK_ID);
		_okButton.setText(
				JumpDesktopUIPlugin.getResourceString(AddJumpletDialog.class, "finish.button.label"));
		// No initial selections are passed to the superclass, so nothing starts checked and OK
		// starts disabled.
		_okButton.setEnabled(false);
		
		// Select all and deselect all change check states programmatically, which does not fire
		// check-state events, so the buttons are listened to directly.
		getButton(IDialogConstants.SELECT_ALL_ID).addSelectionListener(this);
		getButton(IDialogConstants.DESELECT_ALL_ID).addSelectionListener(this);
		getViewer().addCheckStateListener(this);
	
		ContextHelpManager.setContextHelp(parent, this);
		return c;
	}
	
	public void widgetSelected(SelectionEvent e) {
		updateOkButton();
	}
	
	/**
	 * A default selection on the buttons needs no update.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	
	public void checkStateChanged(CheckStateChangedEvent event) {
		updateOkButton();
	}
	
	public void updateOkButton() {
		// For example, two checked projects enable OK and zero disable it.
		_okButton.setEnabled(getViewer().getCheckedElements().length > 0);
	}
	
	private static class JumpletLabelProvider extends LabelProvider {
		private WorkbenchLabelProvider labelProvider;
		
		private JumpletLabelProvider() {
			labelProvider = new WorkbenchLabelProvider();
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
		 */
		public Image getImage(Object element) {
			return labelProvider.getImage(element);
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
		 */
		public String getText(Object element) {
			if (element instanceof IProject) {
				IProject project = (IProject) element;
				// A model is acquired on every call, and the comparator calls this method for each
				// comparison during sorting.
				IJumpletModel model = JumpletModelManager.getInstance().
						acquireJumplet(project);
				// An invalid or missing model falls back to the workbench label.
				if (model != null && model.isValid()) {
					return model.toString();
				}				
			}
			return labelProvider.getText(element);
		}
	}
	
	/**
	 * Each comparator owns a separate label provider instance.
	 */
	private static class JumpletComparator implements Comparator<Object> {
		private JumpletLabelProvider _labelProvider = new JumpletLabelProvider();
		
		/*
		 * (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Object o1, Object o2) {
			return _labelProvider.getText(o1).compareToIgnoreCase(_labelProvider.getText(o2));
		}
	}

	
}
