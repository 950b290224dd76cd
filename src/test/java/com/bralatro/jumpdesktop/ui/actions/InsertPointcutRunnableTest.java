/* Inline JAL in a jumplet's aspect engine: an advice from a changed method body, inserted by
 * InsertPointcutRunnable. */
package com.bralatro.jumpdesktop.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralatro.jal.inline.advice.GenerateAdviceRunnable;
import com.bralatro.jal.inline.advice.IAdvice;
import com.bralatro.jal.inline.advice.IAdviceSet;
import com.bralatro.jal.inline.astdiff.ASTDiffManager;
import com.bralatro.jumpdesktop.ui.Headless;
import com.bralatro.jumpdesktop.ui.editors.weavedsrceditor.ChosenAdvice;
import com.bralatro.jumpdesktop.ui.editors.weavedsrceditor.InsertAdvicesRunnable;
import com.bralatro.jumpdesktop.ui.model.JumpletProperty;
import com.bralatro.jumpdesktop.ui.utils.JALMethodTypeEnum;
import com.bralatro.jumpdesktop.ui.utils.JALUtils;
import com.bralatro.jumpdesktop.ui.wizards.newaspect.ast.ASTHelper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InsertPointcutRunnableTest {
	/**
	 * The baseline source: start() calls show with the literal "title". The test's edit changes
	 * only that literal, so exactly one method body differs.
	 */
	private static final String GAME = "package com.acme;\npublic class Game {\n\tpublic void start() {\n\t\tshow(\"title\");\n\t}\n"
			+ "\tvoid show(String s) {\n\t}\n}\n";

	/**
	 * Gives each test a new temporary folder that is removed afterwards, so no jumplet folder is
	 * shared between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;
	private IProject project;

	@Before
	public void setUp() throws Exception {
		Headless.plugin();
		// dir must be set here, before the proxy below is built, because its getLocation reads dir
		// on every call. The proxy answers hashCode and equals by identity and returns null for
		// every other IProject method.
		dir = Headless.jumplet(tmp.newFolder("Fix"));
		// the jumplet project as the runnable uses it: its location only
		project = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> method.getName().equals("getLocation") ? new Path(dir.getAbsolutePath())
						: method.getName().equals("hashCode") ? System.identityHashCode(proxy)
						: method.getName().equals("equals") ? (Object) (proxy == args[0]) : null);
	}

	/**
	 * Reads the generated aspect engine source as UTF-8; it throws if the runnable has not written
	 * that file.
	 */
	private String engine() throws Exception {
		return FileUtils.readFileToString(new File(dir, "src/com/acme/aspects/AE_Fix.java"), "UTF-8");
	}

	/** Inline JAL: a changed method body gives a method pointcut with a body replacement; the engine gains the mpc field too. */
	@Test
	public void adviceFromChangedMethodBody() throws Exception {
		String changed = GAME.replace("show(\"title\")", "show(\"menu\")");
		// The diff manager takes the baseline tree and both source texts, then collects the
		// differences by visiting the changed tree, which must happen before getDiffs is read.
		CompilationUnit baseline = ASTHelper.getAST(GAME.toCharArray());
		ASTDiffManager diffs = new ASTDiffManager(baseline, changed, GAME);
		ASTHelper.getAST(changed.toCharArray()).accept(diffs);
		GenerateAdviceRunnable generate = new GenerateAdviceRunnable(diffs.getDiffs());
		// run is called directly on this thread, and it must finish before the advice sets are
		// read.
		generate.run();
		List<ChosenAdvice> chosen = new ArrayList<ChosenAdvice>();
		for (IAdviceSet set : generate.getAdviceSets()) {
			// Only the first advice of each set is chosen, tied to the proxy project, with the
			// POST_EXECUTE method type.
			chosen.add(new ChosenAdvice((IAdvice) set.getAdvices().get(0), project, JALMethodTypeEnum.POST_EXECUTE));
		}
		// One changed method body gives one advice set.
		assertEquals(1, chosen.size());

		new InsertAdvicesRunnable(chosen).run(new NullProgressMonitor());
		String engine = engine();
		assertTrue(engine, engine.contains("private com.bralatro.jal.pointcut.IMethodPointcut mpc = null;"));
		assertTrue(engine, engine.contains("mpc = adj.getMethodPointcut(\"com.acme.Game\", \"public void start()\");"));
		// The replacement body is written into a Java string literal, so its quotes appear
		// escaped: show(\"menu\") in the engine source.
		assertTrue(engine, engine.contains("mpc.getBody().replace(") && engine.contains("show(\\\"menu\\\")"));
	}

	/** A jumplet argument "@_name" in aspect code becomes the argument's value at run time. */
	@Test
	public void jalifyJumpletArgument() {
		List<JumpletProperty> args = Collections.singletonList(new JumpletProperty("level", "3", null, null, false));
		// The value "3" is not inlined: @_level becomes a concatenation that reads
		// args.get("level").getValue() when the aspect runs, and the quotes around it become
		// escaped quotes.
		assertEquals("setLevel(\\\"\"+ args.get(\"level\").getValue() +\"\\\")", JALUtils.jalify("setLevel(\"@_level\")", false, args));
	}
}
