/* Test support: the plug-in without the workbench. Its activator's constructor needs a running
 * workspace and workbench, so the activator is made with only its base class's constructor run, then
 * given its own resource bundle and in-memory preferences. Also writes a small jumplet folder. */
package com.bralatro.jumpdesktop.ui;

import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;

import java.io.File;
import java.lang.reflect.Field;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;

import sun.reflect.ReflectionFactory;

public final class Headless {

	/**
	 * The method is synchronized and checks getDefault() first, so concurrent or repeated callers
	 * build the instance once and all get that same instance.
	 */
	public static synchronized JumpDesktopUIPlugin plugin() throws Exception {
		if (JumpDesktopUIPlugin.getDefault() == null) {
			// The instance is allocated with only AbstractJumpCommonUIPlugin's no-argument
			// constructor run. JumpDesktopUIPlugin's own constructor and field initialisers are
			// skipped. The next lines then write the static field that getDefault() returns and
			// give Plugin an in-memory Preferences.
			JumpDesktopUIPlugin plugin = (JumpDesktopUIPlugin) ReflectionFactory.getReflectionFactory()
					.newConstructorForSerialization(JumpDesktopUIPlugin.class, AbstractJumpCommonUIPlugin.class.getDeclaredConstructor())
					.newInstance();
			set(JumpDesktopUIPlugin.class, null, "plugin", plugin);
			set(Plugin.class, plugin, "preferences", new Preferences());
			plugin.setResourceBundle("com.bralatro.jumpdesktop.ui.locale.en.messages");
		}
		return JumpDesktopUIPlugin.getDefault();
	}

	/**
	 * Only a field declared directly on c is found, so an inherited one makes getDeclaredField
	 * throw NoSuchFieldException. Pass null as target for static fields. setAccessible lets
	 * private fields be written.
	 */
	private static void set(Class<?> c, Object target, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/** Jumplet "j1" revision 3, class com.acme.Fix, with its control, meta and cache files and an empty aspect engine. */
	public static File jumplet(File dir) throws Exception {
		// All three XML files carry id 'j1', so together they describe one jumplet. The control
		// file holds the class, its package and a reference to 'base' revision 2.
		write(dir, "Fix.tacx", "<control xmlns='http://www.solviza.com/jump/doc/jumplet' id='j1' jumpletClass='Fix'>"
				+ "<packageName name='com.acme'/><references><reference include='base' revision='2'/></references></control>");
		write(dir, "jumplet.meta.xml", "<control xmlns='http://www.solviza.com/jump/doc/jumplet/meta' id='j1' revision='3' title='Fix' version='1.0'/>");
		write(dir, "jumplet.cache.xml", "<control xmlns='http://www.solviza.com/jump/doc/jumplet/cache' id='j1'>"
				+ "<details><ranking average='4.5' totalVotes='7'/><history><version versionId='1.0' author='ann'/></history></details></control>");
		// The source sits under the package path com/acme/aspects, matching its package line.
		write(dir, "src/com/acme/aspects/AE_Fix.java", "package com.acme.aspects;\n"
				+ "import com.bralatro.jal.pointcut.*;\nimport com.bralatro.jal.exceptions.AdjustException;\n"
				+ "public class AE_Fix {\n\tpublic void postExecute(IAdjustment adj) throws AdjustException {\n\t}\n}\n");
		// The same folder that was passed in is returned, now holding the written files.
		return dir;
	}

	public static void write(File dir, String path, String text) throws Exception {
		// Writes the text as UTF-8, replacing any existing file. Commons IO creates missing parent
		// directories, which the nested source path depends on.
		FileUtils.writeStringToFile(new File(dir, path), text, "UTF-8");
	}
}
