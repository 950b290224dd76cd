/* Stand-in for the maker's device database plug-in (com.bralatro.jump.devices): a device property with
 * the values an issue selects for it (list items, a min/max range or a boolean, by property type). */
package com.bralatro.jump.devices.ui;

import com.bralatro.jump.devices.core.cache.IJumpDevicesCacheManager;
import com.bralatro.jump.devices.core.exceptions.DeviceException;
import com.bralatro.jumpdesktop.platform.internal.base.devices.DeviceProperty;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class SelectedDeviceProperty {

	/** Separates the items of the stored value: list items, or min and max of a range. */
	private static final String SEPARATOR = "|";

	private final DeviceProperty deviceProperty;
	private String[] selectedList;
	private int selectedMinValue;
	private int selectedMaxValue;
	private boolean selectedBoolValue;

	public SelectedDeviceProperty(DeviceProperty deviceProperty) {
		this.deviceProperty = deviceProperty;
	}

	public DeviceProperty getDeviceProperty() {
		return deviceProperty;
	}

	/** The selected list items, or null before any selection. */
	public String[] getSelectedList() {
		return selectedList;
	}

	public int[] getSelectedListAsIndex() {
		List<String> values = Arrays.asList(deviceProperty.getValues());
		int count = 0;
		int[] indexes = new int[selectedList == null ? 0 : selectedList.length];
		for (int i = 0; i < indexes.length; i++) {
			int index = values.indexOf(selectedList[i]);
			if (index >= 0) {
				indexes[count++] = index;
			}
		}
		return Arrays.copyOf(indexes, count);
	}

	public void setSelectedValuesAsIndex(int[] indexes) {
		selectedList = new String[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			selectedList[i] = deviceProperty.getValues()[indexes[i]];
		}
	}

	public int getSelectedMinValue() {
		return selectedMinValue;
	}

	public void setSelectedMinValue(int value) {
		selectedMinValue = value;
	}

	public int getSelectedMaxValue() {
		return selectedMaxValue;
	}

	public void setSelectedMaxValue(int value) {
		selectedMaxValue = value;
	}

	public boolean isSelectedBoolValue() {
		return selectedBoolValue;
	}

	public void setSelectedBoolValue(boolean value) {
		selectedBoolValue = value;
	}

	/**
	 * The repository form: the category and property names and one value string, "a|b" for list
	 * items, "min|max" for a range, "true"/"false" for a boolean. Returns null for a property the
	 * device database does not know.
	 */
	public static SelectedDeviceProperty fromRepositoryObject(com.solviza.coreserv.repository.model.DeviceProperty stored,
			IJumpDevicesCacheManager manager, IProgressMonitor monitor) {
		try {
			for (DeviceProperty property : manager.getAllDeviceProperties(null, null)) {
				if (property.getName().equals(stored.getName()) && property.getCategory().getName().equals(stored.getCategory())) {
					SelectedDeviceProperty selected = new SelectedDeviceProperty(property);
					String value = stored.getValue() == null ? "" : stored.getValue();
					String[] items = value.length() == 0 ? new String[0] : value.split("\\" + SEPARATOR);
					if (property.getType() == DeviceProperty.TYPE_LIST) {
						selected.selectedList = items;
					} else if (property.getType() == DeviceProperty.TYPE_RANGE && items.length == 2) {
						selected.selectedMinValue = Integer.parseInt(items[0].trim());
						selected.selectedMaxValue = Integer.parseInt(items[1].trim());
					} else {
						selected.selectedBoolValue = Boolean.parseBoolean(value);
					}
					return selected;
				}
			}
		} catch (DeviceException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static com.solviza.coreserv.repository.model.DeviceProperty toRepositoryObject(SelectedDeviceProperty selected) {
		com.solviza.coreserv.repository.model.DeviceProperty stored = new com.solviza.coreserv.repository.model.DeviceProperty();
		stored.setCategory(selected.deviceProperty.getCategory().getName());
		stored.setName(selected.deviceProperty.getName());
		switch (selected.deviceProperty.getType()) {
		case DeviceProperty.TYPE_LIST:
			StringBuilder value = new StringBuilder();
			for (String item : selected.selectedList == null ? new String[0] : selected.selectedList) {
				value.append(value.length() == 0 ? "" : SEPARATOR).append(item);
			}
			stored.setValue(value.toString());
			break;
		case DeviceProperty.TYPE_RANGE:
			stored.setValue(selected.selectedMinValue + SEPARATOR + selected.selectedMaxValue);
			break;
		default:
			stored.setValue(String.valueOf(selected.selectedBoolValue));
		}
		return stored;
	}
}
