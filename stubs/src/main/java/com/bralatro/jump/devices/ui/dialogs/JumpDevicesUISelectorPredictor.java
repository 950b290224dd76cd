/* Stand-in for the maker's device database plug-in (com.bralatro.jump.devices): lets an editable combo
 * offer the devices whose friendly name contains the typed text, and keeps the device whose name the
 * text matches in the combo's data (null when none). */
package com.bralatro.jump.devices.ui.dialogs;

import com.bralatro.jump.devices.core.exceptions.DeviceException;
import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public final class JumpDevicesUISelectorPredictor {

	private JumpDevicesUISelectorPredictor() {
	}

	public static void addDeviceSelectorPredictor(final Combo combo) {
		final List<Device> devices = new ArrayList<Device>();
		try {
			devices.addAll(JumpDevicesUIPlugin.getCacheManager().getDevices());
			Collections.sort(devices);
		} catch (DeviceException e) {
			e.printStackTrace();
		}
		Listener listener = new Listener() {
			private boolean busy;

			public void handleEvent(Event event) {
				if (busy) {
					return;
				}
				busy = true;
				try {
					String text = combo.getText();
					Point selection = combo.getSelection();
					Device match = null;
					List<String> names = new ArrayList<String>();
					for (Device device : devices) {
						if (device.getFriendlyName().equalsIgnoreCase(text.trim())) {
							match = device;
						}
						if (device.getFriendlyName().toLowerCase().contains(text.trim().toLowerCase())) {
							names.add(device.getFriendlyName());
						}
					}
					if (!names.equals(java.util.Arrays.asList(combo.getItems()))) {
						combo.setItems(names.toArray(new String[names.size()]));
						combo.setText(text);
						combo.setSelection(selection);
					}
					if (!Objects.equals(match, combo.getData())) {
						combo.setData(match);
						// Listeners registered before this one saw the old data: tell them again.
						combo.notifyListeners(SWT.Modify, new Event());
					}
				} finally {
					busy = false;
				}
			}
		};
		combo.addListener(SWT.Modify, listener);
		listener.handleEvent(null);
	}
}
