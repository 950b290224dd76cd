/*
 * Lets the user map J2ME Polish target device identifiers to Jump devices, one row per identifier.
 * The first constructor gathers the reference project's Polish targets that are not yet listed in
 * the Jump project's persistent mapping property, while the second takes the identifiers from the
 * preceding AddNewReferenceWizardPage. addWidgets builds a scrolled list of MappingRow objects
 * under a select-all checkbox, and every checkbox, combo and dialog change re-runs pageValid.
 * canFinish, once valid, copies the checked rows into polishTargetMappings. harvest and
 * getMarkerString read that map, so they depend on a successful canFinish having run first.
 */
package com.bralatro.jumpdesktop.ui.wizards.newproject.pages;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.common.ui.utils.JumpCommonUIImageUtils;
import com.bralatro.jump.common.ui.utils.JumpCommonUIUtils;
import com.bralatro.jump.devices.ui.dialogs.JumpDevicesUISelectorDialog;
import com.bralatro.jump.devices.ui.dialogs.JumpDevicesUISelectorPredictor;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.AbstractJumpDesktopUIPluginWizardPage;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class J2mePolishDeviceMappingWizardPage extends
		AbstractJumpDesktopUIPluginWizardPage {
	ScrolledComposite deviceMappingScrolledComposite;
	Composite deviceMappingContent;
	String[] polishDeviceIdentifiers;
	Collection<MappingRow> mappingRows;
	AddNewReferenceWizardPage anrwp;
	Button selectAllButton;
	Map<String, Device> polishTargetMappings;

	/**
	 * Derives the identifier list from a reference version and keeps only the Polish targets that
	 * have no entry yet in the Jump project's stored mapping property.
	 */
	public J2mePolishDeviceMappingWizardPage(String id,
			IDialogSettings settings, int textFieldLimit,
			IReferenceVersion refVer) {
		super(JumpDesktopUIPlugin.getDefault(), id, settings, textFieldLimit);

		IProject referenceProject = WorkspaceUtils.findProject(refVer
				.getReferenceSource().getId());
		IProject jumpEclipseProject = WorkspaceUtils.findProject(refVer
				.getReferenceBuild().getJumpProject().getId());

		String[] j2mePolishTargets = JumpUtils
				.getJ2MEPolishTargets(referenceProject);

		String polishTargets = "";
		try {
			polishTargets = jumpEclipseProject
					.getPersistentProperty(IJumpCommonUIMainConstants.PPK_POLISH_JUMP_PROJECT);
		} catch (CoreException e) {
			e.printStackTrace();
		}

		// getPersistentProperty returns null when the property was never set, hence the null
		// check. The stored format is "target=deviceId,target=deviceId", as written by
		// getMarkerString.
		Map<String, String> currentMappings = new HashMap<String, String>();
		if (polishTargets != null) {
			// For example "phoneA=17,phoneB" splits into "phoneA=17", which becomes phoneA→17, and
			// "phoneB", which splits into one part and is skipped.
			for (String mapping : polishTargets.split(",")) {
				String[] mapEntry = mapping.split("=");
				// skip empty or malformed entries
				if (mapEntry.length > 1) {
					currentMappings.put(mapEntry[0], mapEntry[1]);
				}
			}
		}

		// The comparator both sorts the remaining targets and drops any that it ranks equal, and
		// the resulting array order becomes the row order on screen.
		SortedSet<String> polishDevices = new TreeSet<String>(
				JumpUtils.POLISH_DEVICE_COMPARATOR);
		for (String polishTarget : j2mePolishTargets) {
			if (!currentMappings.keySet().contains(polishTarget)) {
				polishDevices.add(polishTarget);
			}
		}
		polishDeviceIdentifiers = polishDevices.toArray(new String[polishDevices
				.size()]);

		mappingRows = new ArrayList<MappingRow>();
	}

	/**
	 * Takes the identifiers from the previous page without filtering. It joins that page's wizard
	 * so navigation and the finish state are shared.
	 */
	public J2mePolishDeviceMappingWizardPage(String id,
			IDialogSettings settings, int textFieldLimit,
			AddNewReferenceWizardPage anrwp) {
		super(JumpDesktopUIPlugin.getDefault(), id, settings, textFieldLimit);

		setWizard(anrwp.getWizard());

		polishDeviceIdentifiers = anrwp.getPolishProjectTargets();
		mappingRows = new ArrayList<J2mePolishDeviceMappingWizardPage.MappingRow>();
		this.anrwp = anrwp;
	}

	/**
	 * Returns null when the page was built with the reference-version constructor, since anrwp is
	 * only set by the other one.
	 */
	@Override
	public AddNewReferenceWizardPage getPreviousPage() {
		return anrwp;
	}

	protected void addWidgets(Composite control) {
		Group group = addGroup(control, "deviceMappingGroup");
		GridData gd = (GridData) group.getLayoutData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.verticalAlignment = SWT.BEGINNING;

		deviceMappingScrolledComposite = new ScrolledComposite(group,
				SWT.V_SCROLL);
		deviceMappingScrolledComposite.setExpandHorizontal(true);
		deviceMappingScrolledComposite.setExpandVertical(true);
		deviceMappingScrolledComposite.setLayoutData(new GridData(
				SWT.FILL, SWT.FILL, true, true));
		deviceMappingContent = new Composite(deviceMappingScrolledComposite,
				SWT.NONE);
		deviceMappingScrolledComposite.setContent(deviceMappingContent);
		// Starts checked to match the default selection of every row's own checkbox.
		selectAllButton = addCheckbox(deviceMappingContent, "selectAll");
		selectAllButton.setSelection(true);
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Pushes the select-all state into each row's checkbox and enables or disables
				// that row's label, combo and button together. The page is then revalidated once.
				for (MappingRow mr : mappingRows) {
					mr.doMappingButton.setSelection(selectAllButton
							.getSelection());
					mr.enableDeviceSelection(selectAllButton.getSelection());
				}
				setPageComplete(pageValid());
			}
		});

		deviceMappingContent.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));
		deviceMappingContent.setLayout(JumpCommonUIUtils
				.zeroSpacing(new GridLayout(1, true)));

		// Recomputes the content size on every resize so the scroll range follows the new width.
		control.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				updateCompositeSize();
			}
		});

		for (String polishDeviceIdentifier : polishDeviceIdentifiers) {
			addMappingRow(polishDeviceIdentifier);
		}
	}

	/**
	 * Sizes the content to the group's width, minus the vertical scrollbar when shown. It then
	 * sets the minimum height to the content height so the scroller only scrolls vertically once
	 * the rows are taller than the view.
	 */
	private void updateCompositeSize() {
		Composite composite = (Composite) deviceMappingScrolledComposite
				.getContent();
		Point size = deviceMappingScrolledComposite.getParent().getSize();

		if (deviceMappingScrolledComposite.getVerticalBar().isVisible()) {
			size.x -= deviceMappingScrolledComposite.getVerticalBar().getSize().x;
		}

		Point contentSize = composite.computeSize(size.x, SWT.DEFAULT);
		composite.setSize(contentSize);
		deviceMappingScrolledComposite.setMinHeight(contentSize.y);
	}

	/**
	 * One mapping row. Constructing it creates its widgets inside deviceMappingContent and adds
	 * itself to mappingRows, so rows can only be built after addWidgets has created that
	 * composite.
	 */
	private class MappingRow {

		String polishDeviceIdentifier;
		Button doMappingButton;
		Combo jumpDeviceCombo;
		/**
		 * Only these controls follow the row checkbox. The checkbox itself and the read-only
		 * identifier text stay enabled.
		 */
		Collection<Control> deviceSelectionControls;

		MappingRow() {
			this("j2mePolishDevice");
		}

		void enableDeviceSelection(boolean enabled) {
			for (Control control : deviceSelectionControls) {
				control.setEnabled(enabled);
			}
		}

		MappingRow(String polishDeviceString) {
			// A null or empty identifier falls back to "j2mePolishDevice" for the widget keys and
			// displayed text, while setData below keeps the raw argument.
			this.polishDeviceIdentifier = polishDeviceString == null
					|| polishDeviceString.isEmpty() ? "j2mePolishDevice"
					: polishDeviceString;
			this.deviceSelectionControls = new ArrayList<Control>();

			Composite composite = new Composite(deviceMappingContent, SWT.NONE);
			GridLayout gl = new GridLayout(6, false);
			gl.marginBottom = 0;
			gl.marginTop = 0;
			gl.marginHeight = 2;
			composite.setLayout(gl);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING,
					true, false));
			composite.setData(polishDeviceString);

			doMappingButton = new Button(composite, SWT.CHECK);
			doMappingButton.setSelection(true);
			// Revalidates and toggles this row's controls. Select-all is then checked only if
			// every row is checked, and the loop returns at the first unchecked row.
			doMappingButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setPageComplete(pageValid());
					enableDeviceSelection(doMappingButton.getSelection());
					for (MappingRow mr : mappingRows) {
						if (!mr.doMappingButton.getSelection()) {
							selectAllButton.setSelection(false);
							return;
						}
					}
					selectAllButton.setSelection(true);
				}
			});

			Text text = addTextField(composite,
					polishDeviceIdentifier + ".text",
					getResourceLabelString("j2mePolishDevice"), false);
			text.setEditable(false);
			GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			gd.widthHint = 175;
			text.setLayoutData(gd);
			text.setText(polishDeviceIdentifier);

			deviceSelectionControls
					.add(addLabel(composite, "jumpTargetDevice", SWT.NONE));

			// pageValid reads the combo's data, not its text, so a row counts as mapped only once
			// a Device is stored as data, as the selector dialog below does.
			jumpDeviceCombo = addComboField(composite, polishDeviceIdentifier
					+ ".combo", false, SWT.BORDER);
			jumpDeviceCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					true, false));
			jumpDeviceCombo.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					setPageComplete(pageValid());
				}
			});
			JumpDevicesUISelectorPredictor
					.addDeviceSelectorPredictor(jumpDeviceCombo);

			Button deviceSelectionButton = addPushButton(composite,
					"selectDevice", new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							final JumpDevicesUISelectorDialog dsd = new JumpDevicesUISelectorDialog(
									jumpDeviceCombo.getShell());
							if (dsd.open() == IDialogConstants.OK_ID) {
								// The data is set before the text because setText fires the modify
								// listener, and pageValid must already see the chosen Device then.
								jumpDeviceCombo.setData(dsd.getDevice());
								jumpDeviceCombo.setText(dsd.getDevice()
										.getFriendlyName());
							}
						}
					});
			deviceSelectionButton.setImage(JumpCommonUIImageUtils.getImage(
					this.getClass(), "/icons-cache/other/target_device.gif"));

			mappingRows.add(this);
			deviceSelectionControls.add(deviceSelectionButton);
			deviceSelectionControls.add(jumpDeviceCombo);
		}

		boolean doMapping() {
			return doMappingButton.getSelection();
		}

		Device getJumpDevice() {
			return (Device)jumpDeviceCombo.getData();
		}
		
		PolishTargetMapping getMapping() {
			return new PolishTargetMapping(polishDeviceIdentifier, getJumpDevice());
		}
	}

	/**
	 * The row registers itself in mappingRows from its constructor, so no reference is kept here.
	 */
	private void addMappingRow(final String polishDeviceString) {
		new MappingRow(polishDeviceString);
	}

	/**
	 * Each valid check also rebuilds polishTargetMappings, so the finish result reflects the rows
	 * at the moment of this call.
	 */
	@Override
	public boolean canFinish() {
		boolean canFinish = pageValid();
		if (canFinish) {
			mapPolishTargets();
		}
		return canFinish;
	}

	/**
	 * Always the last page, so Next is never offered.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return false;
	}
	
	/**
	 * Carries one row's identifier and chosen device into mapPolishTargets.
	 */
	private class PolishTargetMapping {
		private Device jumpDevice;
		private String polishDevice;
		
		public PolishTargetMapping(String polishDevice, Device jumpDevice) {
			this.jumpDevice = jumpDevice;
			this.polishDevice = polishDevice;
		}
		
		public Device getJumpDevice() {
			return jumpDevice;
		}
		
		public String getPolishDevice() {
			return polishDevice;
		}
	}

	/**
	 * Retrieve the marker string that is required for mapping polish device and jump device.
	 * The resulting string is of the form [polishTargetName1]=[deviceCode1],[polishTargetName2]...
	 * 
	 * @return the marker string
	 */
	public String getMarkerString() {
		StringBuilder sb = new StringBuilder();

		// Iterates a HashMap, so the entry order in the string is not fixed. For example, phoneA
		// mapped to a device whose id is 17 yields "phoneA=17".
		for (Entry<String, Device> entry : polishTargetMappings.entrySet()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue().getDeviceId());
		}
		return sb.toString();
	}

	private void mapPolishTargets() {
		// A fresh map on each call drops rows unchecked since the last call. Rows with the same
		// identifier share one key, so the later row wins.
		polishTargetMappings = new HashMap<String, Device>();
		for (MappingRow mr : mappingRows) {
			if (mr.doMapping()) {
				PolishTargetMapping ptm = mr.getMapping();
				polishTargetMappings.put(ptm.getPolishDevice(), ptm.getJumpDevice());
			}
		}
	}

	/**
	 * Returns null until canFinish has succeeded once.
	 */
	@Override
	public Map<String, Device> harvest() {
		return polishTargetMappings;
	}

	/**
	 * True only when at least one row is checked and every checked row holds a Device. For
	 * example, with three rows of which two are checked and one of those has no device, the result
	 * is false, and with no row checked it is also false.
	 */
	public boolean pageValid() {
		boolean mappingDone = false;

		for (MappingRow e : mappingRows) {
			if (e.doMapping()) {
				mappingDone = true;
				if (e.getJumpDevice() == null) {
					return false;
				}
			}
		}
		return mappingDone;
	}

	/**
	 * Attaches this page's context help to its top-level control.
	 */
	protected void setContextHelp() {
		ContextHelpManager.setContextHelp(getControl(), this);
	}
}
