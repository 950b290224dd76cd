/* Stand-in for the maker's device database plug-in (com.bralatro.jump.devices): a titled group for
 * picking devices: a manufacturer combo, an optional filter text and the list of that manufacturer's
 * devices from the devices cache. */
package com.bralatro.jump.devices.ui.dialogs;

import com.bralatro.jump.devices.core.exceptions.DeviceException;
import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.platform.internal.base.devices.DeviceManufacturer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class JumpDevicesUISelector {

	/** Orders devices by friendly name, then id. */
	/** Devices by friendly name, then id, as the lists show them. */
	public static final Comparator<Device> DEVICE_DISPLAY_COMPARATOR = Comparator.naturalOrder();

	private static final int GROUP_WIDTH = 250;
	private static final int GROUP_HEIGHT = 300;

	private final Group group;
	private final Combo manufacturerCombo;
	private final Text filterText;
	private final org.eclipse.swt.widgets.List deviceList;
	private final List<DeviceManufacturer> manufacturers = new ArrayList<DeviceManufacturer>();
	private final List<Device> allDevices = new ArrayList<Device>();
	private final Set<Device> removed = new HashSet<Device>();
	/** The devices shown, in list order. */
	private final List<Device> shown = new ArrayList<Device>();

	/** Multiple selection, no filter text. */
	public JumpDevicesUISelector(Composite parent) {
		this(parent, true, false);
	}

	public JumpDevicesUISelector(Composite parent, boolean multiSelection, boolean filter) {
		group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout(1, false));
		setGroupSize(group);
		manufacturerCombo = new Combo(group, SWT.READ_ONLY | SWT.DROP_DOWN);
		manufacturerCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		filterText = filter ? new Text(group, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL) : null;
		if (filterText != null) {
			filterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			filterText.addModifyListener(e -> showDevices());
		}
		deviceList = new org.eclipse.swt.widgets.List(group, (multiSelection ? SWT.MULTI : SWT.SINGLE) | SWT.BORDER | SWT.V_SCROLL);
		deviceList.setLayoutData(new GridData(GridData.FILL_BOTH));

		try {
			Set<DeviceManufacturer> makers = new TreeSet<DeviceManufacturer>();
			for (Device device : JumpDevicesUIPlugin.getCacheManager().getDevices()) {
				allDevices.add(device);
				if (device.getDeviceManufacturer() != null) {
					makers.add(device.getDeviceManufacturer());
				}
			}
			Collections.sort(allDevices);
			manufacturers.addAll(makers);
		} catch (DeviceException e) {
			e.printStackTrace();
		}
		for (DeviceManufacturer manufacturer : manufacturers) {
			manufacturerCombo.add(manufacturer.getFriendlyName());
		}
		manufacturerCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> showDevices()));
		if (!manufacturers.isEmpty()) {
			manufacturerCombo.select(0);
		}
		showDevices();
	}

	/** Fills the list with the chosen manufacturer's devices that match the filter, keeping the selection. */
	private void showDevices() {
		Collection<Device> selected = getSelectedDevices();
		DeviceManufacturer manufacturer = getSelectedManufacturer();
		String filter = filterText == null ? "" : filterText.getText().trim().toLowerCase();
		shown.clear();
		deviceList.removeAll();
		for (Device device : allDevices) {
			if (!removed.contains(device) && manufacturer != null && manufacturer.equals(device.getDeviceManufacturer())
					&& device.getFriendlyName().toLowerCase().contains(filter)) {
				shown.add(device);
				deviceList.add(device.getFriendlyName());
				if (selected.contains(device)) {
					deviceList.select(shown.size() - 1);
				}
			}
		}
	}

	/** Gives the group the size the selector uses. */
	public static void setGroupSize(Group group) {
		Object data = group.getLayoutData();
		GridData gd = data instanceof GridData ? (GridData) data : new GridData(GridData.FILL_BOTH);
		gd.widthHint = GROUP_WIDTH;
		gd.heightHint = GROUP_HEIGHT;
		group.setLayoutData(gd);
	}

	public void setTitle(String title) {
		group.setText(title == null ? "" : title);
	}

	public void addManufacturerSelectionListener(SelectionListener listener) {
		manufacturerCombo.addSelectionListener(listener);
	}

	/** Told when the device selection or the manufacturer changes. */
	public void addSelectionListener(SelectionListener listener) {
		deviceList.addSelectionListener(listener);
		manufacturerCombo.addSelectionListener(listener);
	}

	/** Told when the filter text changes (only with a filter text). */
	public void addModificationListener(ModifyListener listener) {
		if (filterText != null) {
			filterText.addModifyListener(listener);
		}
	}

	public void addMouseListener(MouseListener listener) {
		deviceList.addMouseListener(listener);
	}

	public DeviceManufacturer getSelectedManufacturer() {
		int index = manufacturerCombo.getSelectionIndex();
		return index < 0 ? null : manufacturers.get(index);
	}

	public void setSelectedManufacturer(DeviceManufacturer manufacturer) {
		int index = manufacturers.indexOf(manufacturer);
		if (index >= 0 && index != manufacturerCombo.getSelectionIndex()) {
			manufacturerCombo.select(index);
			showDevices();
		}
	}

	/** The first selected device, or null. */
	public Device getSelectedDevice() {
		int index = deviceList.getSelectionIndex();
		return index < 0 ? null : shown.get(index);
	}

	public Collection<Device> getSelectedDevices() {
		List<Device> devices = new ArrayList<Device>();
		for (int index : deviceList.getSelectionIndices()) {
			devices.add(shown.get(index));
		}
		return devices;
	}

	/** Selects the device, switching to its manufacturer and clearing the filter when needed. */
	public void setSelectedDevice(Device device) {
		if (device == null) {
			deviceList.deselectAll();
			return;
		}
		setSelectedManufacturer(device.getDeviceManufacturer());
		if (!shown.contains(device) && filterText != null) {
			filterText.setText("");
		}
		int index = shown.indexOf(device);
		if (index >= 0) {
			deviceList.setSelection(index);
			deviceList.showSelection();
		}
	}

	/** Takes the device out of the list for good (e.g. a target the version already has). */
	public void removeDeviceFromList(Device device) {
		removed.add(device);
		showDevices();
	}
}
