/*
 * Builds a wizard page that edits an issue's device data. It holds a table of reference/target
 * device pairs with add, edit and remove buttons, and two groups of device property rows, one for
 * the reference side and one for the target side. addWidgets must run before populate, which fills
 * the rows and pairs from an Issue; harvest later writes the edited properties and pairs back into
 * that same Issue. The category and property lists come from the devices cache manager through
 * initDeviceProperties, are loaded once and are shared by every row. Each property group is
 * enabled only while the device list holds a pair whose device id matches GENERIC_DEVICE_ID, and
 * each change to the list re-runs that check.
 */
package com.bralatro.jumpdesktop.ui.wizards.newissue.pages;

import com.solviza.coreserv.repository.model.Issue;
import com.solviza.coreserv.repository.model.JumpDeviceRelationship;
import com.bralatro.jump.common.core.IJumpCommonCoreProgressMonitor;
import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.common.ui.jobs.JumpCommonUIProgressMonitorAdapter;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jump.devices.core.cache.IJumpDevicesCacheManager;
import com.bralatro.jump.devices.core.exceptions.DeviceException;
import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jump.devices.ui.SelectedDeviceProperty;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.platform.internal.base.devices.DeviceProperty;
import com.bralatro.jumpdesktop.platform.internal.base.devices.DevicePropertyCategory;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.AbstractJumpDesktopUIPluginWizardPage;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.utils.UIUtils;
import com.bralatro.jumpdesktop.ui.wizards.newissue.DevicePair;
import com.bralatro.jumpdesktop.ui.wizards.newissue.DevicePairSelectorDialog;
import com.bralatro.jumpdesktop.ui.wizards.newissue.DevicePropertyDialog;
import com.bralatro.jumpdesktop.ui.wizards.newissue.NewIssueWizard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * The page keeps its main widgets in the base class's control registry under the string keys
 * below, so getControl with a key only works after addWidgets has created and registered that
 * widget.
 */
public class PluginIssuePage extends AbstractJumpDesktopUIPluginWizardPage {

	/**
	 * Device id compared with the devices of each pair to enable the property groups, and looked
	 * up by harvest to build a default pair when the device list is empty.
	 */
	private static final String GENERIC_DEVICE_ID = "100"; //$NON-NLS-1$

	private static final String SCROLLBAR = "scrollbar";//$NON-NLS-1$

	/**
	 * Key of the reference property group; also the prefix of its resource keys, such as
	 * referenceSection.editButton, and the value addProperty, removeProperty and isLastProperty
	 * compare against to pick referenceProperties.
	 */
	private static final String REFERENCE_SECTION = "referenceSection";//$NON-NLS-1$

	/**
	 * Key of the target property group; any section value other than REFERENCE_SECTION selects
	 * targetProperties in the list lookups below.
	 */
	private static final String TARGET_SECTION = "targetSection";//$NON-NLS-1$

	private static final String DEVICE_SECTION = "deviceSection";//$NON-NLS-1$

	private static final String REMOVE_DEVICE_BUTTON = "removeDevice";//$NON-NLS-1$

	private static final String EDIT_DEVICE_BUTTON = "editDevice";//$NON-NLS-1$

	private static final String ADD_DEVICE_BUTTON = "addDevice";//$NON-NLS-1$

	/**
	 * Categories from the cache manager; null until initDeviceProperties has run, which is also
	 * how that method knows to skip a second load. Item i of every category combo is the name of
	 * entry i.
	 */
	private DevicePropertyCategory[] categoriesObjets;

	/**
	 * Parallel to categoriesObjets: row i holds the sorted properties of category i, or an empty
	 * array if loading that category failed, so a category combo index can be used here directly.
	 */
	private DeviceProperty[][] propertiesObjects;

	/**
	 * Property rows of the target group in creation order, which need not match their on-screen
	 * order once a row is inserted after another row.
	 */
	private ArrayList<PropertyElement> targetProperties;

	private ArrayList<PropertyElement> referenceProperties;

	private Table deviceTable;

	private TableViewer deviceTableViewer;

	/**
	 * Backing list of the table viewer, created in addDeviceSection; the viewer reads it directly,
	 * so each change is followed by refresh().
	 */
	private ArrayList<DevicePair> deviceList;

	private Group referenceGroup;

	private Group targetGroup;

	/**
	 * Issue given to populate; harvest writes into this same object.
	 */
	private Issue issue = null;

	/**
	 * Set by populate; when true both property groups stay disabled and pageValid returns false.
	 */
	private boolean readOnly = false;

	/**
	 * The page starts complete; adding and removing pairs later replace this with pageValid().
	 */
	public PluginIssuePage(AbstractJumpCommonUIPlugin plugin, String id, IDialogSettings settings, int textFieldLimit) {
		super(plugin, id, settings, textFieldLimit);
		targetProperties = new ArrayList<PropertyElement>();
		referenceProperties = new ArrayList<PropertyElement>();
		setPageComplete(true);
	}

	/**
	 * Loads categories and their properties from the cache manager once; later calls return at
	 * once because categoriesObjets is no longer null. A failed category load gives zero
	 * categories and a failed property load gives an empty array at that index, so both arrays
	 * keep the same length and order. PropertyElement.create calls this with a NullProgressMonitor
	 * when a row has a preset property.
	 */
	public void initDeviceProperties(IProgressMonitor monitor) {
		if(categoriesObjets != null) {
			return;
		}
		// The adapter hands the Eclipse monitor to the cache manager calls, which take the common
		// monitor type.
		JumpCommonUIProgressMonitorAdapter monitorAdapter = new JumpCommonUIProgressMonitorAdapter(monitor);
		Collection<DevicePropertyCategory> deviceCategories = null;
		try {
			monitor.beginTask(JumpDesktopUIPlugin.getResourceString(PluginIssuePage.class, "progress.categories"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
			deviceCategories = JumpDevicesUIPlugin.getCacheManager().
					getDevicePropertyCategories(monitorAdapter);
		} catch(DeviceException e1) {
			deviceCategories = new ArrayList<DevicePropertyCategory>();
		}
		categoriesObjets = deviceCategories
					.toArray(new DevicePropertyCategory[deviceCategories.size()]);
		
		monitor.beginTask(JumpDesktopUIPlugin.getResourceString(PluginIssuePage.class, "progress.properties"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		// i tracks the category's position so propertiesObjects[i] lines up with
		// categoriesObjets[i].
		int i = 0;
		propertiesObjects = new DeviceProperty[categoriesObjets.length][];
		for(DevicePropertyCategory category : categoriesObjets) {
			try {
				monitor.beginTask(JumpDesktopUIPlugin.getResourceString(PluginIssuePage.class, "progress.properties") + " for: " + category.getName() + "\"", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
				Collection<DeviceProperty> deviceProperties = JumpDevicesUIPlugin.getCacheManager().getDeviceProperties(category, monitorAdapter);
				propertiesObjects[i] = deviceProperties.toArray(
						new DeviceProperty[deviceProperties.size()]);
				// Sorted by DeviceProperty's natural order; the property combo lists names in this
				// order and maps a selected index back into this array.
				Arrays.sort(propertiesObjects[i]);
			} catch(DeviceException e1) {
				propertiesObjects[i] = new DeviceProperty[0];
			}
			i++;
		}
		// Deferred to the UI thread with asyncExec so that rows created before the data arrived
		// get their category lists. Only the first row of each section is filled here, and
		// populateCategories adds items only to an empty combo, so a row already filled during
		// create is left as it is. getShell() needs the page's control to exist.
		getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if(targetProperties != null && targetProperties.size() > 0) {
					targetProperties.get(0).populateCategories();
				}
				if(referenceProperties != null && referenceProperties.size() > 0) {
					referenceProperties.get(0).populateCategories();
				}
				setReferenceTargetGroupsEnablement();
			}

		});
	}

	/**
	 * Recomputes both groups' enablement from readOnly and deviceList; called after every change
	 * to the device list.
	 */
	private void setReferenceTargetGroupsEnablement() {
		UIUtils.enableComposite(referenceGroup, referenceGroupEnabled());
		UIUtils.enableComposite(targetGroup, targetGroupEnabled());
	}

	@Override
	protected void addWidgets(Composite control) {
		control.setLayout(new FillLayout(SWT.VERTICAL));
		ScrolledComposite scrolledComposite = new ScrolledComposite(control, SWT.V_SCROLL);
		putControl(SCROLLBAR, scrolledComposite);
		Composite sectionHolder = new Composite(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(sectionHolder);
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		sectionHolder.setLayout(layout);

		control.addControlListener(new ControlAdapter() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.ControlAdapter#controlResized(org.eclipse.swt.events.ControlEvent)
			 */
			@Override
			public void controlResized(ControlEvent e) {
				updateCompositeSize();
			}
		});

		addDeviceSection(sectionHolder);
		referenceGroup = makeGroup(sectionHolder, REFERENCE_SECTION);
		// addDeviceSection has just created deviceList, which referenceGroupEnabled iterates, so
		// this must follow it; the groups start disabled unless a generic pair is already listed.
		UIUtils.enableComposite(referenceGroup, referenceGroupEnabled());
		targetGroup = makeGroup(sectionHolder, TARGET_SECTION);
		UIUtils.enableComposite(targetGroup, targetGroupEnabled());
	}

	/**
	 * True if any pair's reference device has the generic id; pairs without a reference are
	 * skipped. readOnly overrides everything.
	 */
	private boolean referenceGroupEnabled() {
		if(readOnly) {
			return false;
		}
		for(DevicePair dp: deviceList) {
			if(dp.getReference() != null && GENERIC_DEVICE_ID.equals(dp.getReference().getDeviceId())) { //Reference group enabled ONLY when Plugin has Generic Device
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans pairs in order and stops at the first decisive one: a null pair, null target or null
	 * target id returns false even if a later pair has a generic target. Example: [pair with null
	 * target, pair with generic target] gives false, while the reverse order gives true.
	 */
	private boolean targetGroupEnabled() {
		if(readOnly) {
			return false;
		}
		if(deviceList != null) {
			for(DevicePair dp: deviceList) {
				if ((dp == null) || (dp.getTarget() == null) || (dp.getTarget().getDeviceId() == null)) {
					return false;
				}
				if(dp.getTarget().getDeviceId().equals(GENERIC_DEVICE_ID)) { //Target group enabled ONLY when Plugin has Generic Device
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds a two-column group: the multi-select pair table on the left and a column of add, edit
	 * and remove buttons on the right. The initial setEditAndRemoveEnablement call comes only
	 * after all three buttons exist, since it looks them up by key.
	 */
	private void addDeviceSection(Composite control) {
		Group group = addGroup(control, DEVICE_SECTION);
		putControl(DEVICE_SECTION, group);
		GridData groupGridLayoutData = new GridData(GridData.FILL_BOTH);
		groupGridLayoutData.horizontalSpan = 2;
		group.setLayoutData(groupGridLayoutData);
		GridLayout groupGridLayout = new GridLayout(2, false);
		groupGridLayout.numColumns = 2;
		groupGridLayout.marginWidth = 10;
		groupGridLayout.marginHeight = 10;
		groupGridLayout.horizontalSpacing = 10;
		group.setLayout(groupGridLayout);

		deviceTable = new Table(group, SWT.MULTI | SWT.FULL_SELECTION);
		deviceTable.setLinesVisible(true);
		deviceTable.setHeaderVisible(true);
		GridData tableGD = new GridData(GridData.FILL_BOTH);
		deviceTable.setLayoutData(tableGD);
		deviceTable.addControlListener(new ControlAdapter() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.ControlAdapter#controlResized(org.eclipse.swt.events.ControlEvent)
			 */
			@Override
			public void controlResized(ControlEvent e) {
				// Splits the width between the two non-resizable columns; the second takes the
				// remainder so odd widths still add up, e.g. 301 gives 150 and 151.
				Table table = (Table) e.widget;
				int width = table.getSize().x;
				table.getColumn(0).setWidth(width/2);
				table.getColumn(1).setWidth(width-(width/2));
			}
		});

		TableColumn tc = new TableColumn(deviceTable, SWT.LEFT);
		tc.setText(JumpDesktopUIPlugin.getResourceString(PluginIssuePage.class, "reference.column.label")); //$NON-NLS-1$
		tc.setResizable(false);
		tc = new TableColumn(deviceTable, SWT.LEFT);
		tc.setText(JumpDesktopUIPlugin.getResourceString(PluginIssuePage.class, "target.column.label")); //$NON-NLS-1$
		tc.setResizable(false);

		deviceTableViewer = new TableViewer(deviceTable);
		deviceTableViewer.setContentProvider(new ArrayContentProvider());
		deviceTableViewer.setLabelProvider(new DeviceTableLabelProvider());
		deviceList = new ArrayList<DevicePair>();
		deviceTableViewer.setInput(deviceList);
		deviceTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Only structured selections coming from this viewer update the edit and remove
				// buttons.
				if(event.getSource() == deviceTableViewer && event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection sel = (IStructuredSelection)event.getSelection();
					setEditAndRemoveEnablement(sel);
				}
			}
		});

		Composite buttonGroup = new Composite(group, SWT.NONE);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.verticalSpacing = 2;
		buttonLayout.marginWidth = 0;
		buttonGroup.setLayout(buttonLayout);
		GridData buttonGD = new GridData(GridData.FILL_HORIZONTAL);

		SelectionAdapter addAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button b = (Button) e.widget;
				DevicePairSelectorDialog dialog = new DevicePairSelectorDialog(b.getShell());
				// Duplicates, as judged by DevicePair.equals through contains, are not added
				// again, but page completeness and enablement are still recomputed.
				if(dialog.open() == IDialogConstants.OK_ID) {
					DevicePair p = dialog.getDevicePair();
					if(!deviceList.contains(p)) {
						deviceList.add(p);
					}
					setPageComplete(pageValid());
					setReferenceTargetGroupsEnablement();
					setEditAndRemoveEnablement((IStructuredSelection)deviceTableViewer.getSelection());
					deviceTableViewer.refresh();
				}
			}
		};
		Button button = addPushButton(buttonGroup, ADD_DEVICE_BUTTON, addAdapter);
		button.setLayoutData(buttonGD);

		SelectionAdapter editAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Edit works on one row: the selection index picks the pair, and the edited pair
				// replaces it at the same index without the duplicate check that add applies.
				if(deviceTable.getSelectionCount() > 0) {
					Button b = (Button) e.widget;
					DevicePair p = deviceList.get(deviceTable.getSelectionIndex());
					DevicePairSelectorDialog dialog = new DevicePairSelectorDialog(b.getShell());
					// create() builds the dialog before setDevicePair so its widgets exist to
					// receive the pair; open() then shows the already created shell.
					dialog.create();
					dialog.setDevicePair(p);
					if(dialog.open() == IDialogConstants.OK_ID) {
						p = dialog.getDevicePair();
						deviceList.set(deviceTable.getSelectionIndex(), p);
						setReferenceTargetGroupsEnablement();
						setEditAndRemoveEnablement((IStructuredSelection)deviceTableViewer.getSelection());
						deviceTableViewer.refresh();
					}
				}
			}
		};
		button = addPushButton(buttonGroup, EDIT_DEVICE_BUTTON, editAdapter);
		button.setLayoutData(buttonGD);

		SelectionAdapter removeAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				//remove from the highest index down so earlier removals don't shift later ones
				int[] indices = deviceTable.getSelectionIndices();
				// SWT leaves the order of getSelectionIndices unspecified, so the indices are
				// sorted first; e.g. [3, 1] becomes [1, 3] and index 3 is removed before index 1.
				Arrays.sort(indices);
				for(int i = indices.length - 1; i >= 0; i--) {
					deviceList.remove(indices[i]);
				}
				// After removal the page stays complete only while at least one pair is left and
				// the page is not read-only.
				setPageComplete(pageValid());
				setReferenceTargetGroupsEnablement();
				setEditAndRemoveEnablement((IStructuredSelection)deviceTableViewer.getSelection());
				deviceTableViewer.refresh();
			}
		};
		button = addPushButton(buttonGroup, REMOVE_DEVICE_BUTTON, removeAdapter);
		button.setLayoutData(buttonGD);
		//Initial enablement state.
		setEditAndRemoveEnablement((IStructuredSelection)deviceTableViewer.getSelection());
	}

	/**
	 * Resizes the scrolled content to its preferred size, then refits its width to the viewport;
	 * called after property rows are added or disposed.
	 */
	private void updateLayout() {
		ScrolledComposite scroll = (ScrolledComposite)getControl(SCROLLBAR);
		Composite composite = (Composite)scroll.getContent();
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		updateCompositeSize();
	}

	/**
	 * Edit needs exactly one selected pair and remove needs one or more; both also need every
	 * selected element to still be in deviceList, so an empty selection disables both.
	 */
	private void setEditAndRemoveEnablement(IStructuredSelection sel) {
		getControl(EDIT_DEVICE_BUTTON).setEnabled(sel.size() == 1 && selectionContainedInDeviceList(sel));
		getControl(REMOVE_DEVICE_BUTTON).setEnabled(sel.size() >= 1 && selectionContainedInDeviceList(sel));
	}

	private boolean selectionContainedInDeviceList(IStructuredSelection sel) {
		for(Iterator it = sel.iterator(); it.hasNext();) {
			if(!deviceList.contains(it.next())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fits the content to the scroll's parent width, minus the vertical bar when it is shown, and
	 * lets the height follow; e.g. a parent 500 wide with a bar 17 wide gives content 483 wide.
	 */
	private void updateCompositeSize() {
		ScrolledComposite scroll = (ScrolledComposite)getControl(SCROLLBAR);
		Composite composite = (Composite)scroll.getContent();
		Point size = scroll.getParent().getSize();
		if(scroll.getVerticalBar().isVisible()) {
			size.x -= scroll.getVerticalBar().getSize().x;
		}
		composite.setSize(composite.computeSize(size.x, SWT.DEFAULT));	
	}

	/**
	 * Four columns hold one property row each: the row's three-column control group, then its
	 * edit, remove and add buttons.
	 */
	private Group makeGroup(Composite control, String key) {
		Group composite = addGroup(control, key);	
		GridLayout layout = new GridLayout(4, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);
		putControl(key, composite);

		return composite;
	}

	/**
	 * Creates a row at the end of the section group and appends it to that section's list. Given
	 * an anchor row, the new row's controls are moved to sit right after the anchor's add button,
	 * while the list still records the row at its end.
	 */
	private void addProperty(String section, SelectedDeviceProperty property, PropertyElement previous){
		ArrayList<PropertyElement> props = section.equals(REFERENCE_SECTION) ? referenceProperties : targetProperties;
		PropertyElement p = new PropertyElement(section, property);
		p.create();
		if(previous == null) {
			if(props.size() > 0) {
				previous = props.get(props.size()-1);//get last property added
				previous.moveBelow(p);
			}
		} else {
			p.moveBelow(previous);
		}
		updateLayout();
		props.add(p);
	}

	/**
	 * Refuses to remove the only row of a section and returns false, which makes delete clear that
	 * row instead of disposing it.
	 */
	private boolean removeProperty(String section, PropertyElement property) {
		ArrayList<PropertyElement> props = section.equals(REFERENCE_SECTION) ? referenceProperties : targetProperties;
		if(props.size() > 1) {
			props.remove(property);
			return true;
		} 
		return false;
	}

	/**
	 * A section with zero or one rows counts as being on its last row.
	 */
	private boolean isLastProperty(String section) {
		ArrayList<PropertyElement> props = section.equals(REFERENCE_SECTION) ? referenceProperties : targetProperties;
		if(props.size() <= 1) {
			return true;
		}
		return false;
	}

	/**
	 * Creates property rows from the issue, or one empty row per section when it has none, then
	 * looks up each stored device pair by manufacturer and model. A side with a missing
	 * manufacturer or model becomes a null device in the pair, and a DeviceException prints its
	 * trace and skips that pair. Must run after addWidgets; a second call adds further rows and
	 * pairs.
	 */
	public void populate(Issue issue, boolean readOnly) {
		NullProgressMonitor monitor = new NullProgressMonitor();
		IJumpCommonCoreProgressMonitor monitorAdapter = new JumpCommonUIProgressMonitorAdapter(monitor);
		this.issue = issue;
		this.readOnly = readOnly;

		if(issue.getReferenceDeviceProperties() != null && 
				issue.getReferenceDeviceProperties().length > 0) {

			IJumpDevicesCacheManager deviceManager = JumpDevicesUIPlugin.getCacheManager();

			for (com.solviza.coreserv.repository.model.DeviceProperty p : issue.getReferenceDeviceProperties()) {
				addProperty(REFERENCE_SECTION, SelectedDeviceProperty.fromRepositoryObject(p, deviceManager, monitor), null);
			}
		}else {
			addProperty(REFERENCE_SECTION, null, null);
		}

		if(issue.getTargetDeviceProperties() != null && 
				issue.getTargetDeviceProperties().length > 0){

			IJumpDevicesCacheManager deviceManager = JumpDevicesUIPlugin.getCacheManager();
			for (com.solviza.coreserv.repository.model.DeviceProperty p : issue.getTargetDeviceProperties()) {
				addProperty(TARGET_SECTION, SelectedDeviceProperty.fromRepositoryObject(p, deviceManager, monitor), null);
			}
		} else {
			addProperty(TARGET_SECTION, null, null);
		}
		updateLayout();

		JumpDeviceRelationship[] jumpDeviceRelationship = issue.getJumpDevices();
		if(jumpDeviceRelationship != null) {
			IJumpDevicesCacheManager deviceManager = JumpDevicesUIPlugin.getCacheManager();
			for (int i = 0; i < jumpDeviceRelationship.length; i++) {
				String referenceManufacturer = jumpDeviceRelationship[i].getReferenceManufacturer();
				String referenceModel = jumpDeviceRelationship[i].getReferenceModel();
				String targetManufacturer = jumpDeviceRelationship[i].getTargetManufacturer();
				String targetModel = jumpDeviceRelationship[i].getTargetModel();
				try {
					Device referenceDevice = null;
					if(referenceManufacturer != null && referenceModel != null) {
						referenceDevice = deviceManager.getDeviceByManufacturerAndDeviceModel(referenceManufacturer,
								referenceModel, monitorAdapter);
					}
					Device targetDevice = null;
					if(targetManufacturer != null && targetModel != null) {
						targetDevice = deviceManager.getDeviceByManufacturerAndDeviceModel(targetManufacturer, 
								targetModel, monitorAdapter);
					}
					// DevicePair takes the target's manufacturer and device first, then the
					// reference's; each manufacturer is read from the found device, or is null
					// when no device was found.
					DevicePair devicePair = new DevicePair(targetDevice != null ? targetDevice.getDeviceManufacturer() : null,
							targetDevice,
							referenceDevice != null ? referenceDevice.getDeviceManufacturer() : null,
							referenceDevice);
					this.deviceList.add(devicePair);
					setReferenceTargetGroupsEnablement();			
				} catch(DeviceException e) {
					e.printStackTrace();
				}
			}
		}
		deviceTableViewer.refresh();
		// Read-only disables the whole device section and, through readOnly, both property groups;
		// _disabledMessage holds the permission text from the wizard's resources.
		if(readOnly) {
			_disabledMessage = JumpDesktopUIPlugin.getResourceString(NewIssueWizard.class, "error.permission"); //$NON-NLS-1$
			UIUtils.enableComposite((Group)getControl(DEVICE_SECTION), false);
			setReferenceTargetGroupsEnablement();
		}
	}

	@Override
	public boolean canFinish() {
		return pageValid();
	}

	@Override
	public Object harvest() {
		if(referenceGroupEnabled()) {
			List<com.solviza.coreserv.repository.model.DeviceProperty> referenceProps = new ArrayList<com.solviza.coreserv.repository.model.DeviceProperty>();
			for(PropertyElement p : referenceProperties) {
				if(p.property != null) {//maybe still listed if you pressed the trash and left it alone
					referenceProps.add(SelectedDeviceProperty.toRepositoryObject(p.property));
				}
			}
			issue.setReferenceDeviceProperties(referenceProps.toArray(new com.solviza.coreserv.repository.model.DeviceProperty[] {}));
		}
		if(targetGroupEnabled()) {
			List<com.solviza.coreserv.repository.model.DeviceProperty> targetProps = new ArrayList<com.solviza.coreserv.repository.model.DeviceProperty>();
			for(PropertyElement p : targetProperties) {
				if(p.property != null) {//maybe still listed if you pressed the trash and left it alone
					targetProps.add(SelectedDeviceProperty.toRepositoryObject(p.property));
				}
			}
			issue.setTargetDeviceProperties(targetProps.toArray(new com.solviza.coreserv.repository.model.DeviceProperty[] {}));
		}

		// With no pairs, one relationship with the generic device on both sides is stored. If
		// looking it up or reading it throws, the genericDeviceError text is returned and the
		// issue's devices are not set, although the property arrays above may already have been
		// written.
		List<JumpDeviceRelationship> jumpDevices = new ArrayList<JumpDeviceRelationship>();
		if(deviceList != null && deviceList.size() > 0) {
			for(DevicePair devicePair : deviceList) {
				Device refDevice = devicePair.getReference();
				Device targetDevice = devicePair.getTarget();

				JumpDeviceRelationship deviceRelationship = new JumpDeviceRelationship();
				deviceRelationship.setReferenceModel(refDevice != null ? refDevice.getModel() : null);
				// The manufacturer is stored by friendly name and the device by model, the same
				// two values populate passes to getDeviceByManufacturerAndDeviceModel when reading
				// an issue back.
				deviceRelationship.setReferenceManufacturer(refDevice != null ? refDevice.getDeviceManufacturer().getFriendlyName() : null);
				deviceRelationship.setTargetModel(targetDevice != null ? targetDevice.getModel() : null);
				deviceRelationship.setTargetManufacturer(targetDevice != null ? targetDevice.getDeviceManufacturer().getFriendlyName() : null);
				jumpDevices.add(deviceRelationship);
			}
		} else {
			try {
				IJumpDevicesCacheManager manager = JumpDevicesUIPlugin.getCacheManager();
				Device genericDevice = manager.getDeviceByID(GENERIC_DEVICE_ID,
						new JumpCommonUIProgressMonitorAdapter(new NullProgressMonitor()));
				JumpDeviceRelationship deviceRelationship = new JumpDeviceRelationship();
				deviceRelationship.setReferenceModel(genericDevice.getModel());
				deviceRelationship.setReferenceManufacturer(genericDevice.getDeviceManufacturer().getFriendlyName());
				deviceRelationship.setTargetModel(genericDevice.getModel());
				deviceRelationship.setTargetManufacturer(genericDevice.getDeviceManufacturer().getFriendlyName());
				jumpDevices.add(deviceRelationship);
			} catch (Exception e) {
				return getResourceString("genericDeviceError"); //$NON-NLS-1$				
			}
			
		}
		issue.setJumpDevices(jumpDevices.toArray(new JumpDeviceRelationship[] {}));
		return null;
	}

	@Override
	public boolean canFlipToNextPage() {
		return false;
	}

	/**
	 * Valid only when the page is editable and at least one pair is listed.
	 */
	public boolean pageValid() {
		//Check to see if we have any devices in the list.
		if(!readOnly && deviceList.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * One property row: a category combo, a property combo and a read-only summary text in their
	 * own composite, plus edit, remove and add buttons placed directly in the section group so
	 * they fill that group's other three grid columns. property stays null until a property is
	 * chosen or supplied.
	 */
	private class PropertyElement {

		private Composite controlGroup;
		private Combo categoryCombo;
		private Combo propertyCombo;
		private Text propertyText;
		private Button editButton;
		private Button removeButton;
		private Button addButton;
		private SelectedDeviceProperty property;
		private String section;


		public PropertyElement(String section, SelectedDeviceProperty prop) {
			this.section = section;
			this.property = prop;
		}

		public void create() {
			// The section key resolves to the group made by makeGroup, so create works only after
			// addWidgets.
			Composite parent = (Composite)getControl(section);
			//setup source device properties elements.
			controlGroup = new Composite(parent, SWT.NONE);
			GridLayout controlGroupLayout = new GridLayout(3, true);
			controlGroupLayout.marginHeight = 0;
			controlGroupLayout.marginWidth = 0;
			controlGroup.setLayout(controlGroupLayout);
			GridData controlGroupData = new GridData(GridData.FILL_HORIZONTAL);
			controlGroup.setLayoutData(controlGroupData);
			{
				categoryCombo = new Combo(controlGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
				propertyCombo = new Combo(controlGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
				propertyText = new Text(controlGroup, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
			}
			editButton  = new Button(parent, SWT.PUSH);
			removeButton  = new Button(parent, SWT.PUSH);
			addButton  = new Button(parent, SWT.PUSH);
			
			// A row with a preset property needs the lists loaded now so the combos can be
			// selected below; the call returns at once if they are already loaded.
			if(property != null) {
				initDeviceProperties(new NullProgressMonitor());
			}

			populateCategories();

			categoryCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			categoryCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					updateSelectedCategory();
				}
			});
			propertyCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			propertyCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					updateSelectedProperty();
				}
			});
			propertyText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			editButton.setText(getResourceLabelString(section + ".editButton")); //$NON-NLS-1$
			editButton.setEnabled(false);
			editButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					DevicePropertyDialog dialog = new DevicePropertyDialog(e.display.getActiveShell(), property);
					if(dialog.open() == IDialogConstants.OK_ID) {
						updateProperty(property);
					}
				}
			});

			removeButton.setImage(JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/delete.gif")); //$NON-NLS-1$
			removeButton.setToolTipText(getResourceString(section + ".removeButton.toolTip")); //$NON-NLS-1$

			final PropertyElement self = this;//declare self for nested classes
			addButton.setImage(JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/add.png")); //$NON-NLS-1$
			addButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					addProperty(section, null, self);
				}
			});

			addButton.setToolTipText(getResourceString(section + ".addButton.toolTip")); //$NON-NLS-1$

			removeButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					delete();
				}
			});

			//Do initial population of the unit.
			if(property != null) {
				String categoryName = property.getDeviceProperty().getCategory().getName();
				// Arrays.binarySearch gives a defined index only if the items are in ascending
				// order. A negative result means not found, which leaves the category unselected
				// and edit disabled, though updateProperty below still shows the value.
				int catIndex = Arrays.binarySearch(categoryCombo.getItems(), categoryName);
				if(catIndex >= 0) {
					categoryCombo.select(catIndex);
					// Fills the property combo for the chosen category before the property name is
					// looked up in it.
					updateSelectedCategory();
					int propIndex = Arrays.binarySearch(propertyCombo.getItems(), property.getDeviceProperty().getName());
					if(propIndex >= 0) {
						propertyCombo.select(propIndex);
						editButton.setEnabled(true);
					}
				}
				updateProperty(property);
			}


		}

		/**
		 * Nothing happens when the row is the last one and still empty, or when the user answers
		 * no; the question asks to clear for the last row and to remove otherwise. Short-circuit
		 * evaluation means no question is shown for an empty last row.
		 */
		public void delete() {
			boolean empty = categoryCombo.getSelectionIndex() == -1;
			boolean last = isLastProperty(section);
			String message = last ? "confirmClear" : "confirmRemove"; //$NON-NLS-1$ //$NON-NLS-2$
			if(empty && last || !MessageUtils.openQuestion(PluginIssuePage.class, message)) {
				return;
			}
			//this is controlled by our internal list of groups
			if(removeProperty(section, this)) {
				//Dispose.
				this.addButton.dispose();
				this.removeButton.dispose();
				this.editButton.dispose();
				controlGroup.dispose();
				//After controls are gone update the layout of the composite.
				updateLayout();

			} else { //don't dispose, just set blank 
				// The last row stays on screen but is reset: no category, no property choices,
				// empty text and a null property, which harvest skips.
				categoryCombo.deselect(categoryCombo.getSelectionIndex());
				propertyCombo.removeAll();
				propertyText.setText(""); //$NON-NLS-1$
				property = null;
				editButton.setEnabled(false);
			}
		}

		/**
		 * Each control is moved to directly below previous.addButton, so they are moved in
		 * reverse; the final sequence after that button is control group, edit, remove, add, which
		 * fills one grid row.
		 */
		public void moveBelow(PropertyElement previous) {
			this.addButton.moveBelow(previous.addButton);
			this.removeButton.moveBelow(previous.addButton);
			this.editButton.moveBelow(previous.addButton);
			this.controlGroup.moveBelow(previous.addButton);
		}

		public void setRemoveEnabled(boolean value) {
			removeButton.setEnabled(value);
		}

		/**
		 * Items are added only while the combo is empty, so later calls do not add the list again.
		 */
		public void populateCategories() {
			// Does nothing while categoriesObjets is still null; the asyncExec in
			// initDeviceProperties fills the first row once the data is loaded.
			if(categoriesObjets != null && categoryCombo.getItemCount() == 0) {
				for(DevicePropertyCategory categoryName : categoriesObjets) {
					categoryCombo.add(categoryName.getName());
				}
				categoryCombo.getItems();
			}
		}

		/**
		 * Uses the combo index directly as the index into propertiesObjects, and stores that array
		 * on the combo so updateSelectedProperty can map a property index back to its
		 * DeviceProperty. Edit stays disabled until a property is picked, and the row's current
		 * property is kept until then.
		 */
		private void updateSelectedCategory() {
			if(categoryCombo.getSelectionIndex() != -1) {
				DeviceProperty[] deviceProperties = PluginIssuePage.this.propertiesObjects[categoryCombo.getSelectionIndex()];
				propertyCombo.removeAll();
				for(DeviceProperty propertyName : deviceProperties) {
					propertyCombo.add(propertyName.getName());
				}
				propertyCombo.setData(deviceProperties);
				editButton.setEnabled(false);
			}
		}

		/**
		 * Wraps the picked DeviceProperty in a new SelectedDeviceProperty, replacing any earlier
		 * choice together with its selected values.
		 */
		private void updateSelectedProperty() {
			if(propertyCombo.getSelectionIndex() != -1) {
				DeviceProperty[] deviceProperties = (DeviceProperty[])propertyCombo.getData();
				SelectedDeviceProperty p = new SelectedDeviceProperty(deviceProperties[propertyCombo.getSelectionIndex()]);
				updateProperty(p);
				editButton.setEnabled(true);
			}
		}

		/**
		 * Stores the property and refreshes the summary text; property must not be null, since the
		 * summary reads its type.
		 */
		public void updateProperty(SelectedDeviceProperty property) {
			this.property = property;
			propertyText.setText(getHappyPropertyString(property));
		}

		/**
		 * Builds the summary from the property's type number: 0 joins the selected list with '|',
		 * e.g. [a, b] gives a|b, while an empty or null list gives an empty string; 1 gives min,
		 * the range.to text and max separated by spaces; 2 gives true or false; any other type
		 * gives an empty string.
		 */
		private String getHappyPropertyString(SelectedDeviceProperty property) {
			String toReturn;
			switch(property.getDeviceProperty().getType()) {
			case 0: {
				StringBuilder builder = new StringBuilder();
				if(property.getSelectedList() != null) {
					for(String s : property.getSelectedList()) {
						builder.append(s);
						builder.append("|"); //$NON-NLS-1$
					}
				}
				if(builder.length() > 0)
					builder.deleteCharAt(builder.length()-1); //get rid of last '|'
				toReturn = builder.toString();
				break;
			}
			case 1: {
				toReturn = property.getSelectedMinValue() + " " + getResourceString("range.to") + " " + property.getSelectedMaxValue(); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			}
			case 2: {
				toReturn = property.isSelectedBoolValue() + ""; //$NON-NLS-1$
				break;
			}
			default:
				toReturn = ""; //$NON-NLS-1$
				break;
			}
			return toReturn;
		}

	}

	/**
	 * Adds a pair without the duplicate check the add button applies and without recomputing page
	 * completeness; both devices must be non-null, and the table is refreshed only when it has
	 * been created.
	 */
	public void addDevicePair(Device target, Device reference) {
		DevicePair pair = new DevicePair(target.getDeviceManufacturer(), target,
				reference.getDeviceManufacturer(), reference);
		deviceList.add(pair);
		setReferenceTargetGroupsEnablement();
		if(deviceTableViewer != null) {
			deviceTableViewer.refresh();
		}
	}

	//************************************************************************
	//***************************************************************
	//** DEVICE TABLE LABEL PROVIDER
	//***************************************************************
	//************************************************************************
	public static class DeviceTableLabelProvider extends LabelProvider implements ITableLabelProvider {

		/**
		 * Each column shows a fixed icon whatever the element: the reference icon for column 0 and
		 * the target icon for any other column.
		 */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			String fileName = columnIndex == 0 ? 
					"/icons-cache/other/reference_device.gif" : //$NON-NLS-1$
						"/icons-cache/other/target_device.gif";//$NON-NLS-1$
					return JumpCommonUIMainImageUtils.getImage(getClass(), fileName);
		}

		/**
		 * Column 0 shows the reference device's friendly name and any other column the target's; a
		 * missing device shows as empty text.
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			DevicePair pair = (DevicePair)element;
			if(columnIndex == 0) {
				return pair.getReference() != null ? pair.getReference().getFriendlyName() : ""; //$NON-NLS-1$
			} else {
				return pair.getTarget() != null ? pair.getTarget().getFriendlyName() : ""; //$NON-NLS-1$
			}
		}


	}

	/**
	 * Registers this page for context help on its control.
	 */
	@Override
	protected void setContextHelp() {
		ContextHelpManager.setContextHelp(this.getControl(), this);
	}

}
