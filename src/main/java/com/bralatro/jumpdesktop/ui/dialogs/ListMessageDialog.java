/*
 * Extends the JFace message dialog with a bordered table under the message, filled from a content
 * provider, a label provider and an input given through the setters.
 */
package com.bralatro.jumpdesktop.ui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class ListMessageDialog extends MessageDialog {
	private IStructuredContentProvider fContentProvider;
	private ILabelProvider fLabelProvider;
	
	private Object fInput;
	
	private TableViewer fTableViewer;
	
	public ListMessageDialog(Shell shell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(shell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
	}
	
	@Override
	protected Control createCustomArea(Composite parent) {
		// The three fields are read only once, here, while the dialog is built, so the setters
		// must be called before open; later calls do not change the table on screen.
		fTableViewer = new TableViewer(parent, SWT.BORDER);
		fTableViewer.setContentProvider(fContentProvider);
		fTableViewer.setLabelProvider(fLabelProvider);
		fTableViewer.setInput(fInput);

		Table table = fTableViewer.getTable();
		GridData gd = new GridData(GridData.FILL_BOTH);
		// The table fills the free space but asks for a height of about five text rows.
		gd.heightHint = convertHeightInCharsToPixels(5);
		table.setLayoutData(gd);	
	
		return table;
	}
	
	public void setInput(Object input) {
		fInput = input;
	}

	public void setContentProvider(IStructuredContentProvider sp) {
		fContentProvider = sp;
	}

	public void setLabelProvider(ILabelProvider lp) {
		fLabelProvider = lp;
	}
}
