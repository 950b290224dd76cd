/*
 * Preference page that builds four sections in order: Java tool paths, JUMP build and weaver
 * settings, a device cache TTL, and colours. Most values are plain field editors handled by the
 * base page, but the five colours live in colourPrefernceValues and are copied by hand. They are
 * loaded from the store when the group is built, written on OK or Apply, and replaced by built-in
 * defaults on Restore Defaults. The "jumpdesktop.nocolor" checkbox switches the colour list and
 * selector on and off through propertyChange, and picking a list row shows that row's colour in
 * the selector.
 */
package com.bralatro.jumpdesktop.ui.preferences.pages;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.preferences.pages.AbstractJumpPreferencePage;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;

public class JumpPreferencePage extends AbstractJumpPreferencePage {

	public JumpPreferencePage() {
		super(JumpDesktopUIPlugin.getDefault());
	}

	@Override
	public void createFieldEditors() {
		Group javaGroup = createGroup("javaGroup.label");
		// JDK Home
		createFieldEditor("jump.jdk.home", "jdkHome.label", javaGroup, true);

		// Sun WTK Home
		createFieldEditor("jump.j2me.wtkRoot", "sunWtkHome.label", javaGroup, true);

		resetGroupLayout(javaGroup);

		Group jumpGroup = createGroup("jumpGroup.label");
		
		// Jump source changed
		createBooleanFieldEditor("jump.source.name", "jump.souce.changed.label", jumpGroup);

		// Save File Before Jumping the JUMP Source
		createBooleanFieldEditor("jumpdesktop.saveonjump", "saveOnJump.label", jumpGroup);

		// Stop on first build error
		createBooleanFieldEditor("jump.platform.stopOnFirstError", "stopOnFirstError.label", jumpGroup);

		// Open JUMP Done dialog
		createBooleanFieldEditor("jump.platform.openJumpDoneDialog", "openJumpDoneDialog.label", jumpGroup);		

		// TCP port for JUMP Weaver
		createIntegerFieldEditor("jump.weaver.port", "jumpWeaverPort.label", jumpGroup);

		// JUMP Weaver connection timeout
		createIntegerFieldEditor("jump.weaver.timeout", "jumpWeaverTimeout.label", jumpGroup);

		// JUMP Weaver max heap
		createFieldEditor("jump.weaver.maxHeap", "jumpWeaverMaxHeap.label", jumpGroup, false);

		// Max entries for previusly jumped to devices
		createIntegerFieldEditor("jump.prevJumpedMaxEntries.name", "prevJumpedMaxEntries.label", jumpGroup);		
		jumpGroup.layout();
		resetGroupLayout(jumpGroup);
		resetStringFieldGroup(jumpGroup);
		
		createCachingGroup();
		
		createColourGroup();
	}
	
	private void createCachingGroup() {
		Group group = createGroup("cachingGroup.label");
		// Devices Properties TTL
		createIntegerFieldEditor("device.cache.ttl", "devicePropertiesTTL.label", group);
		resetGroupLayout(group);
		resetStringFieldGroup(group);
	}
	
	/**
	 * Index i matches list row i, preference key "jumpdesktop.color" + i and DEFAULT_COLORS[i].
	 * The length 5 must agree with every loop here, each of which counts to 5.
	 */
	private RGB[] colourPrefernceValues = new RGB[5];
	/**
	 * Kept so that propertyChange can recognise this editor's events and performDefaults can read
	 * its reset value.
	 */
	private BooleanFieldEditor disableColours;
	private List colourList;
	private ColorSelector colourSelector;

	private Group createColourGroup() {
		Group group = createGroup("colorGroup.label");
		// Two columns: the checkbox row spans both, then the list fills the left cell and the
		// selector button sits top-aligned in the right cell.
		GridLayout layout = new GridLayout(2, false);
		group.setLayout(layout);

		Composite disableColoursComposite = new Composite(group, SWT.NONE);
		GridLayout disableLayout = new GridLayout(2, false);
		disableLayout.marginWidth = 0;
		disableLayout.marginHeight = 0;
		disableColoursComposite.setLayout(disableLayout);

		GridData disableData = new GridData();
		disableData.horizontalSpan = 2;
		disableColoursComposite.setLayoutData(disableData);

		disableColours = createBooleanFieldEditor("jumpdesktop.nocolor", "noColors.label", disableColoursComposite);

		colourList = new List(group, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridData colourlayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		colourList.setLayoutData(colourlayoutData);
		for(int i = 0; i < 5; i++) {
			colourList.add(JumpDesktopUIPlugin.getResourceString(this, "color" + i + ".label"));
		}
		colourList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				int i = colourList.getSelectionIndex();
				selectColour(i);
			}
		});

		colourSelector = new ColorSelector(group);

		GridData colourSelectorGridData = new GridData();
		colourSelectorGridData.verticalAlignment = SWT.TOP;
		colourSelector.getButton().setLayoutData(colourSelectorGridData);
		// Added after ColorSelector's own button listener, so by SWT's listener order it runs once
		// the colour dialog has closed and getColorValue holds the choice. It needs a selected
		// row, which enableColourSelector arranges by choosing row 0 when none is selected.
		colourSelector.getButton().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				int i = colourList.getSelectionIndex();
				colourPrefernceValues[i] = colourSelector.getColorValue();
			}
		});

		resetGroupLayout(group);
		
		// Must run before enableColourSelector, which may push colourPrefernceValues[0] into the
		// selector; until this runs, every slot is null.
		loadColourPreferences();
		
		// The initial state follows the stored flag: true disables both the list and the selector.
		enableColourSelector(!getPreferenceStore().getBoolean("jumpdesktop.nocolor"));

		return group;
	}

	
	@Override
	public boolean performOk() {
		// Editor values are stored first, the JUMP environment is reset next, and only then are
		// the colours written to the store.
		boolean ret = super.performOk();
		JumpDesktopUIPlugin.resetJumpEnvironment();
		saveColourPreferences();
		return ret;
	}

	@Override
	protected void performApply() {
		// Writes the colours but, unlike performOk, does not reset the JUMP environment.
		super.performApply();
		saveColourPreferences();
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		// Only the in-memory array changes here; the store keeps the old colours until OK or
		// Apply. Enablement then follows the checkbox's reset value.
		loadDefaultColourPreferences();
		enableColourSelector(!disableColours.getBooleanValue());
	}

	@Override
	public boolean performCancel() {
		// Colours are written only on OK or Apply, so cancelling leaves the stored colours as they
		// were.
		return super.performCancel();
	}
	
	/**
	 * Enables or disables the colour selection when the "no colours" option changes.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only Boolean values from the checkbox are acted on, and a checked box (true) disables
		// the colour controls. Every event still reaches the base page.
		if(event.getSource() == disableColours) {
			if(event.getNewValue() instanceof Boolean) {
				boolean enabled = (Boolean)event.getNewValue();
				enableColourSelector(!enabled);
			}
		}
		super.propertyChange(event);
	}

	private void loadDefaultColourPreferences() {
		for(int i = 0; i < 5; i++) {
			// Copies the first five entries of DEFAULT_COLORS, which must hold at least five.
			colourPrefernceValues[i] = IJumpCommonUIMainConstants.DEFAULT_COLORS[i];
		}
	}

	private void loadColourPreferences() {		
		for(int i = 0; i < 5; i++) {
			colourPrefernceValues[i] = PreferenceConverter.getColor(getPreferenceStore(), "jumpdesktop.color" + i);
		}
	}
	
	private void saveColourPreferences() {		
		for(int i = 0; i < 5; i++) {
			PreferenceConverter.setValue(getPreferenceStore(), "jumpdesktop.color" + i, colourPrefernceValues[i]);
		}
	}

	private void enableColourSelector(boolean enabled) {
		colourList.setEnabled(enabled);
		colourSelector.setEnabled(enabled);
		if(enabled) {
			// With no row selected the index is -1, so row 0 is used. On first display this
			// selects row 0 and shows colourPrefernceValues[0].
			final int i = colourList.getSelectionIndex();
			selectColour( i == -1 ? 0 :  i);
		}
	}
	
	private void selectColour(final int i) {
		// An index of -1 means no row, which disables the selector so its button cannot store into
		// a missing slot.
		colourSelector.setEnabled(i != -1);
		if(i != -1) {
			// setSelection is skipped when the row is already selected, as happens when this is
			// called from the list's own listener.
			if(colourList.getSelectionIndex() != i)
				colourList.setSelection(i);
				
			colourSelector.setColorValue(colourPrefernceValues[i]);	
		}
			
	}
}
