/* The transformation properties of a reference device and a related target device, as the plug-in reads them. */
package com.bralatro.jumpdesktop.ui;

import static org.junit.Assert.assertEquals;

import com.bralatro.jump.common.ui.jobs.JumpCommonUIProgressMonitorAdapter;
import com.bralatro.jump.devices.core.cache.IJumpDevicesCacheManager;
import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.ui.views.properties.transforms.model.TransformProperty;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import noNamespace.PropertiesDocument;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DevicesTest {
	/**
	 * The rule gives every test run a fresh temporary folder, so the property files written below
	 * never collide with files from other runs.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One monitor is passed to every cache call; it wraps a NullProgressMonitor, so no progress is
	 * reported anywhere.
	 */
	private final JumpCommonUIProgressMonitorAdapter monitor = new JumpCommonUIProgressMonitorAdapter(new NullProgressMonitor());

	/**
	 * A reference device and a related target device: their transformation property files read as the
	 * Transformation Properties view reads them, the reference value and the target value of one property.
	 */
	@Test
	public void relatedDevicesAndTheirProperties() throws Exception {
		IJumpDevicesCacheManager cache = JumpDevicesUIPlugin.getCacheManager();
		Device reference = cache.getDeviceByManufacturerAndDeviceModel("SonyEricsson", "K700", monitor);
		// Only the first related device is used. If the reference has no related devices, next()
		// throws NoSuchElementException and the test fails before any file is written.
		Device target = cache.getRelatedDevices(reference, monitor).iterator().next();

		File refFile = new File(tmp.getRoot(), "reference.device.property");
		// The two files have different names, so saving the target never overwrites the reference
		// file.
		File tarFile = new File(tmp.getRoot(), target.getFriendlyName() + ".device.property");
		cache.saveTransformationPropertiesToFile(reference, refFile, monitor);
		cache.saveTransformationPropertiesToFile(target, tarFile, monitor);
		// Both conversions fill this one map, keyed by property name, so each property ends up
		// with a single entry that holds both sides.
		Map<String, TransformProperty> view = new HashMap<String, TransformProperty>();
		// The reference file is converted with true and the target file with false. The flag picks
		// which side the parsed values fill, as the SoundFormat checks below show.
		TransformProperty.convertFromXML(PropertiesDocument.Factory.parse(refFile).getProperties().getPropertyList(), view, true);
		TransformProperty.convertFromXML(PropertiesDocument.Factory.parse(tarFile).getProperties().getPropertyList(), view, false);
		assertEquals(TransformProperty.TYPE_INTEGER, view.get("ScreenWidth").getType());
		// The two sides differ: the target's value has mp3 appended to the reference's list.
		assertEquals("midi,wav,amr", view.get("SoundFormat").getReferenceValue());
		assertEquals("midi,wav,amr,mp3", view.get("SoundFormat").getTargetValue());
	}
}
