/* Issue 6: the device look-ups the plug-in's jobs rest on. */
package com.bralatro.jumpdesktop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bralatro.jump.common.ui.jobs.JumpCommonUIProgressMonitorAdapter;
import com.bralatro.jump.devices.core.cache.IJumpDevicesCacheManager;
import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.ui.views.properties.transforms.model.TransformProperty;
import com.bralatro.jumpdesktop.ui.wizards.newproject.NewJumpProjectWizard;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import noNamespace.PropertiesDocument;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DevicesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final JumpCommonUIProgressMonitorAdapter monitor = new JumpCommonUIProgressMonitorAdapter(new NullProgressMonitor());

	/** The J2ME Polish device the new-project wizard builds Polish targets for. */
	@Test
	public void polishDevice() throws Exception {
		Device polish = NewJumpProjectWizard.getJ2mePolishDevice();
		assertEquals("103", polish.getDeviceId());
		assertEquals("J2ME Polish", polish.getDeviceManufacturer().getFriendlyName());
	}

	/**
	 * A reference device, its related devices (gathered in a TreeSet as the new-project wizard does),
	 * and their transformation property files read as the Transformation Properties view reads them.
	 */
	@Test
	public void relatedDevicesAndTheirProperties() throws Exception {
		IJumpDevicesCacheManager cache = JumpDevicesUIPlugin.getCacheManager();
		Device reference = cache.getDeviceByManufacturerAndDeviceModel("SonyEricsson", "K700", monitor);
		Set<Device> related = new TreeSet<Device>(cache.getRelatedDevices(reference, monitor));
		assertEquals(1, related.size());
		Device target = related.iterator().next();
		assertEquals("SonyEricsson K700i", target.getFriendlyName());
		assertFalse(related.contains(reference));

		File refFile = new File(tmp.getRoot(), "reference.device.property");
		File tarFile = new File(tmp.getRoot(), target.getFriendlyName() + ".device.property");
		cache.saveTransformationPropertiesToFile(reference, refFile, monitor);
		cache.saveTransformationPropertiesToFile(target, tarFile, monitor);
		Map<String, TransformProperty> view = new HashMap<String, TransformProperty>();
		TransformProperty.convertFromXML(PropertiesDocument.Factory.parse(refFile).getProperties().getPropertyList(), view, true);
		TransformProperty.convertFromXML(PropertiesDocument.Factory.parse(tarFile).getProperties().getPropertyList(), view, false);
		assertEquals(TransformProperty.TYPE_INTEGER, view.get("ScreenWidth").getType());
		assertEquals("midi,wav,amr", view.get("SoundFormat").getReferenceValue());
		assertEquals("midi,wav,amr,mp3", view.get("SoundFormat").getTargetValue());
	}
}
