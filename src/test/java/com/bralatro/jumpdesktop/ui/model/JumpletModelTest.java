/* Jump's XML documents written and read back through the plug-in's model classes. */
package com.bralatro.jumpdesktop.ui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.ui.Headless;
import com.solviza.jump.doc.config.xml.Category;
import com.solviza.jump.doc.config.xml.Issue;
import com.solviza.jump.doc.config.xml.JumpTargetConfig;
import com.solviza.jump.doc.config.xml.Jumplet;

import java.io.File;
import java.math.BigInteger;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JumpletModelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One document manager, taken from getInstance, serves all tests; each test works on its own
	 * files in its own temporary folder.
	 */
	private final JumpDocumentManager docs = JumpDocumentManager.getInstance();

	/** A target configuration as the Target Editor keeps it: its jumplets in order, the order ids of the required build steps. */
	@Test
	public void targetConfigurationRoundTrip() throws Exception {
		JumpTargetConfig config = JumpTargetConfig.Factory.newInstance();
		// The distinct order ids, 2 for the compiler and 5 for packaging, let the assertions below
		// tell which build step each required jumplet was read from.
		config.setCompilerJumpletOrderId(BigInteger.valueOf(2));
		config.setPackagingJumpletOrderId(BigInteger.valueOf(5));
		Category category = config.addNewCategory();
		category.setName("Display");
		Issue issue = category.addNewIssue();
		issue.setId("small-screen");
		issue.addNewDescription().setSynopsis("Screen too small");
		Jumplet jumplet = issue.addNewJumplet();
		jumplet.setId("j1");
		jumplet.setRevision("3");
		File file = new File(tmp.getRoot(), "target.config.jfm");
		// The configuration is saved to a file first, so the Target below is built from a document
		// read back from disk.
		docs.saveJumpTargetConfigDocument(config, file, null, null, null, true);

		File required = new File(tmp.getRoot(), "requiredJumplets.xml");
		// The required-jumplets document comes from the test classpath resource
		// /config/requiredJumplets.xml. It is copied into the temporary folder so it is opened
		// from a file, like the configuration.
		FileUtils.copyURLToFile(getClass().getResource("/config/requiredJumplets.xml"), required);
		Target target = new Target(docs.openJumpTargetConfigDocument(file), docs.openJumpTargetConfigDocument(required));
		// Required jumplet 0 carries the compiler order id (2) and required jumplet 1 carries the
		// packaging order id (5).
		assertEquals(2, target.getRequiredJumplets().get(0).getOrderId());
		assertEquals(5, target.getRequiredJumplets().get(1).getOrderId());
		assertEquals("3", target.getExecutionRootNode().get(0).getRevision());
		// The edit is made on the model only; the test relies on commitRequiredJumpletOrderIds to
		// carry it into the JumpTargetConfig that is saved next.
		target.getRequiredJumplets().get(0).setOrderId(1);
		target.commitRequiredJumpletOrderIds();
		docs.saveJumpTargetConfigDocument(target.getJumpTargetConfig(), file, null, null, null, true);

		JumpTargetConfig reread = docs.openJumpTargetConfigDocument(file);
		// Reading 1 here, not 2, shows that the edit of required jumplet 0 reached the compiler
		// order id in the saved file.
		assertEquals(1, reread.getCompilerJumpletOrderId().intValue());
		// The category, issue and jumplet written at the start must survive the second save
		// unchanged.
		Category c = reread.getCategoryArray(0);
		assertEquals("Display", c.getName());
		assertEquals("Screen too small", c.getIssueArray(0).getDescription().getSynopsis());
		assertEquals("j1", c.getIssueArray(0).getJumpletArray(0).getId());
	}

	/** A jumplet folder read through the model: id from the meta file, classes and references from the .tacx, ranking and history from the cache. */
	@Test
	public void jumpletFilesReadThroughModel() throws Exception {
		IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(Headless.jumplet(tmp.newFolder("j1")));
		assertEquals("j1", model.getId());
		assertEquals("3", model.getRevision());
		assertEquals("com.acme.aspects.AE_Fix", model.getFullyQualifiedAspectEngineClass());
		assertEquals("base", model.getDependencies().get(0).getInclude());
		assertEquals("4.5", model.getRanking());
		// A version history entry is looked up by its version string.
		assertEquals("ann", model.getJumpletVersion("1.0").getAuthor());
	}

	/** A malformed .tacx: the model reports the jumplet invalid and has no dependencies (the reader's error is caught). */
	@Test
	public void malformedControlFile() throws Exception {
		File dir = Headless.jumplet(tmp.newFolder("bad"));
		// The root start tag is never closed (it has no '>'), so reading Fix.tacx fails.
		Headless.write(dir, "Fix.tacx", "<control xmlns='http://www.solviza.com/jump/doc/jumplet' id='j1'");
		IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(dir);
		assertFalse(model.isValid());
		// The test expects null here, not an empty list, for dependencies that could not be read.
		assertNull(model.getDependencies());
	}
}
