/* Stand-in for the maker's device database plug-in (com.bralatro.jump.devices): a dialog for picking one
 * device with a JumpDevicesUISelector; OK is enabled while a device is selected. */
package com.bralatro.jump.devices.ui.dialogs;

import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class JumpDevicesUISelectorDialog extends Dialog {

	private JumpDevicesUISelector selector;
	private Device device;

	public JumpDevicesUISelectorDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Select Device");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		selector = new JumpDevicesUISelector(area, false, true);
		selector.setTitle("Devices");
		selector.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> updateOkButton()));
		selector.addModificationListener(e -> updateOkButton());
		selector.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (selector.getSelectedDevice() != null) {
					okPressed();
				}
			}
		});
		selector.setSelectedDevice(device);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		updateOkButton();
	}

	private void updateOkButton() {
		if (getButton(IDialogConstants.OK_ID) != null) {
			getButton(IDialogConstants.OK_ID).setEnabled(selector.getSelectedDevice() != null);
		}
	}

	/** Selects the device (once the dialog is created) and makes it the answer until OK. */
	public void setDevice(Device device) {
		this.device = device;
		if (selector != null) {
			selector.setSelectedDevice(device);
			updateOkButton();
		}
	}

	/** The device chosen with OK, or the one set. */
	public Device getDevice() {
		return device;
	}

	@Override
	protected void okPressed() {
		device = selector.getSelectedDevice();
		super.okPressed();
	}
}
