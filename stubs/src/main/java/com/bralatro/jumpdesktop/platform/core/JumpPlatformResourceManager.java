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
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.startlevel.BundleStartLevel;

import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.solviza.jump.doc.config.xml.JumpTargetConfig;
import com.solviza.jump.doc.config.xml.JumpTargetConfigDocument;

public class JumpPlatformResourceManager {

	public static final String SDK_BUNDLE_ID = "com.bralatro.jumpdesktop.platform.sdk";

	private final File templateDir;

	JumpPlatformResourceManager(File stateDir) {
		this.templateDir = new File(stateDir, "templates");
	}

	/** The plug-in's folder, with the headless weaver's launcher folder jump-weaver/ made on first use. */
	public File getJumpPlatformPluginRootDirectory() throws IOException {
		File root = bundleRoot(JumpPlatform.BUNDLE_ID);
		writeWeaverLauncher(new File(root, "jump-weaver"));
		return root;
	}

	/** startup.jar (this installation's Eclipse launcher) and configuration/config.ini listing the running
	 * bundles, those started now started there too, so the weaver runs as an application of this bundle
	 * (its workspace: jump-weaver/workspace, the launch's working folder). */
	private static void writeWeaverLauncher(File dir) throws IOException {
		File jar = new File(dir, "startup.jar");
		if (jar.isFile() || !Platform.isRunning()) {
			return;
		}
		File launcher;
		try {
			launcher = new File(ClassLoader.getSystemClassLoader().loadClass("org.eclipse.equinox.launcher.Main")
					.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (Exception e) {
			throw new IOException("The Eclipse launcher of this installation is not found", e);
		}
		StringBuilder bundles = new StringBuilder();
		for (Bundle b : FrameworkUtil.getBundle(JumpPlatformResourceManager.class).getBundleContext().getBundles()) {
			if (b.getBundleId() == 0) {
				continue;
			}
			BundleStartLevel level = b.adapt(BundleStartLevel.class);
			boolean started = level.isPersistentlyStarted() && !level.isActivationPolicyUsed();
			bundles.append(bundles.length() > 0 ? "," : "").append("reference:file:")
					.append(FileLocator.getBundleFile(b).getAbsolutePath()).append(started ? "@" + level.getStartLevel() + ":start" : "");
		}
		FileUtils.writeStringToFile(new File(dir, "configuration/config.ini"), "osgi.framework="
				+ System.getProperty("osgi.framework") + "\nosgi.bundles=" + bundles + "\nosgi.bundles.defaultStartLevel=4\n"
				+ "osgi.instance.area=@user.dir/workspace\ngosh.args=--nointeractive\n", "UTF-8");
		FileUtils.copyFile(launcher, jar);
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
