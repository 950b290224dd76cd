/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): files the platform ships or
 * makes: the plug-in and SDK folders, the JAD template and the (empty) target configuration template,
 * the templates being written into the state folder on first use. */
package com.bralatro.jumpdesktop.platform.core;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.solviza.jump.doc.config.xml.JumpTargetConfig;
import com.solviza.jump.doc.config.xml.JumpTargetConfigDocument;

public class JumpPlatformResourceManager {

	public static final String SDK_BUNDLE_ID = "com.bralatro.jumpdesktop.platform.sdk";

	private final File templateDir;

	JumpPlatformResourceManager(File stateDir) {
		this.templateDir = new File(stateDir, "templates");
	}

	public File getJumpPlatformPluginRootDirectory() throws IOException {
		return bundleRoot(JumpPlatform.BUNDLE_ID);
	}

	/** The SDK bundle's folder, or the platform plug-in's own when the SDK is not installed. */
	public File getJumpPlatformSDKRootDirectory() throws IOException {
		File sdk = Platform.isRunning() && Platform.getBundle(SDK_BUNDLE_ID) != null ? bundleRoot(SDK_BUNDLE_ID) : null;
		return sdk != null ? sdk : getJumpPlatformPluginRootDirectory();
	}

	private static File bundleRoot(String id) throws IOException {
		Bundle bundle = Platform.isRunning() ? Platform.getBundle(id) : null;
		if (bundle == null) {
			throw new IOException("Bundle " + id + " is not installed");
		}
		URL url = FileLocator.toFileURL(FileLocator.find(bundle, new org.eclipse.core.runtime.Path(""), null));
		return new File(url.getFile());
	}

	/** A JAD with the attributes every MIDlet suite needs; MIDlet-Jar-Size is set by the build. */
	public File getJadFileTemplate() {
		File jad = new File(templateDir, "template.jad");
		if (!jad.isFile()) {
			try {
				FileUtils.writeStringToFile(jad, "MIDlet-Name: Application\nMIDlet-Vendor: Vendor\nMIDlet-Version: 1.0.0\n"
						+ "MIDlet-Jar-URL: application.jar\nMIDlet-Jar-Size: 0\n"
						+ "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n", "UTF-8");
			} catch (IOException e) {
				throw new IllegalStateException("Cannot write " + jad, e);
			}
		}
		return jad;
	}

	/** An empty target configuration (no categories). */
	public File getTargetConfigTemplateFile() throws IOException {
		File config = new File(templateDir, "target.config.jfm");
		if (!config.isFile()) {
			templateDir.mkdirs();
			JumpTargetConfigDocument doc = JumpTargetConfigDocument.Factory.newInstance();
			JumpTargetConfig c = doc.addNewJumpTargetConfig();
			// the required compile and packaging steps' places in the execution order (read by the Target Editor)
			c.setCompilerJumpletOrderId(java.math.BigInteger.ONE);
			c.setPackagingJumpletOrderId(java.math.BigInteger.valueOf(2));
			doc.save(config, JumpDocumentManager.XML_SAFE_OPTIONS);
		}
		return config;
	}
}
