/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): reads and writes the XML
 * documents of Jump (target configurations, jumplet manifest/meta/cache files, aspect files) through the
 * XMLBeans types com.solviza.jump.doc.*. Every failure is a JumpBaseException. */
package com.bralatro.jumpdesktop.platform.core.input;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpPlatform;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.solviza.jump.doc.aspect.xml.AspectDocument;
import com.solviza.jump.doc.aspectfiles.xml.AspectFilesDocument;
import com.solviza.jump.doc.config.xml.JumpTargetConfig;
import com.solviza.jump.doc.config.xml.JumpTargetConfigDocument;

public class JumpDocumentManager {

	/** Options every document is written with: indented, namespace prefixes kept short. */
	public static final XmlOptions XML_SAFE_OPTIONS = new XmlOptions().setSavePrettyPrint().setSaveAggressiveNamespaces()
			.setCharacterEncoding("UTF-8");

	private static final JumpDocumentManager INSTANCE = new JumpDocumentManager();

	public static JumpDocumentManager getInstance() {
		return INSTANCE;
	}

	private interface Parser<T> {
		T parse(File file) throws XmlException, IOException;
	}

	private static <T> T open(File file, Parser<T> parser) throws JumpBaseException {
		if (file == null || !file.isFile()) {
			throw new JumpBaseException("No such document: " + file);
		}
		try {
			return parser.parse(file);
		} catch (XmlException | IOException e) {
			throw new JumpBaseException("Cannot read " + file + ": " + e.getMessage());
		}
	}

	private static void save(XmlObject document, File file) throws JumpBaseException {
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			document.save(file, XML_SAFE_OPTIONS);
		} catch (IOException e) {
			throw new JumpBaseException("Cannot write " + file + ": " + e.getMessage());
		}
	}

	public JumpTargetConfig openJumpTargetConfigDocument(File file) throws JumpBaseException {
		return open(file, f -> JumpTargetConfigDocument.Factory.parse(f).getJumpTargetConfig());
	}

	/**
	 * Writes the target configuration. The build, platform, jumplet properties and flag are accepted for
	 * the callers' form; the document is written as given.
	 */
	public void saveJumpTargetConfigDocument(JumpTargetConfig config, File file, ITargetBuild target,
			IJumpPlatform platform, Map<String, String> jumpletProperties, boolean userSave) throws JumpBaseException {
		JumpTargetConfigDocument doc = JumpTargetConfigDocument.Factory.newInstance();
		doc.setJumpTargetConfig(config);
		save(doc, file);
	}

	public com.solviza.jump.doc.jumplet.xml.ControlDocument.Control openJumpletManifestDocument(File file)
			throws JumpBaseException {
		return open(file, f -> com.solviza.jump.doc.jumplet.xml.ControlDocument.Factory.parse(f).getControl());
	}

	public void saveJumpletManifestDocument(com.solviza.jump.doc.jumplet.xml.ControlDocument.Control control, File file)
			throws JumpBaseException {
		com.solviza.jump.doc.jumplet.xml.ControlDocument doc = com.solviza.jump.doc.jumplet.xml.ControlDocument.Factory
				.newInstance();
		doc.setControl(control);
		save(doc, file);
	}

	public com.solviza.jump.doc.jumplet.meta.xml.ControlDocument.Control openJumpletMetaDocument(File file)
			throws JumpBaseException {
		return open(file, f -> com.solviza.jump.doc.jumplet.meta.xml.ControlDocument.Factory.parse(f).getControl());
	}

	public void saveJumpletMetaDocument(com.solviza.jump.doc.jumplet.meta.xml.ControlDocument.Control control, File file)
			throws JumpBaseException {
		com.solviza.jump.doc.jumplet.meta.xml.ControlDocument doc = com.solviza.jump.doc.jumplet.meta.xml.ControlDocument.Factory
				.newInstance();
		doc.setControl(control);
		save(doc, file);
	}

	public com.solviza.jump.doc.jumplet.cache.xml.ControlDocument.Control openJumpletCacheDocument(File file)
			throws JumpBaseException {
		return open(file, f -> com.solviza.jump.doc.jumplet.cache.xml.ControlDocument.Factory.parse(f).getControl());
	}

	public void saveJumpletCacheDocument(com.solviza.jump.doc.jumplet.cache.xml.ControlDocument.Control control, File file)
			throws JumpBaseException {
		com.solviza.jump.doc.jumplet.cache.xml.ControlDocument doc = com.solviza.jump.doc.jumplet.cache.xml.ControlDocument.Factory
				.newInstance();
		doc.setControl(control);
		save(doc, file);
	}

	public AspectDocument.Aspect openAspectDocument(File file) throws JumpBaseException {
		return open(file, f -> AspectDocument.Factory.parse(f).getAspect());
	}

	public void saveAspectDocument(AspectDocument.Aspect aspect, File file) throws JumpBaseException {
		AspectDocument doc = AspectDocument.Factory.newInstance();
		doc.setAspect(aspect);
		save(doc, file);
	}

	public AspectFilesDocument.AspectFiles openAspectFilesDocument(File file) throws JumpBaseException {
		return open(file, f -> AspectFilesDocument.Factory.parse(f).getAspectFiles());
	}

	public void saveAspectFilesDocument(AspectFilesDocument.AspectFiles aspectFiles, File file) throws JumpBaseException {
		AspectFilesDocument doc = AspectFilesDocument.Factory.newInstance();
		doc.setAspectFiles(aspectFiles);
		save(doc, file);
	}
}
