/* Stand-in for the maker's headless weaver application (com.bralatro.jumpdesktop.platform.weaver): a plain
 * Eclipse application started as "-application com.bralatro.jumpdesktop.platform.weaver.JumpWeaver <mode>
 * <port> <timeout>". It binds "jumpWeaverControl" (stop) and "jumpWeaver" (weave, getWeavedSourceChanges)
 * over gnu.cajo.invoke.Remote on //localhost:<port>/ and stays up until stop or <timeout> seconds. It
 * applies no aspects: weave copies the reference source into weaved-src, and the changes it reports are
 * the differences between the weaved files and the reference files, found with the JAL diff. */
package com.bralatro.jumpdesktop.platform.weaver;

import com.bralatro.jal.astpointcutimpl.ASTAdjustment;
import com.bralatro.jal.inline.astdiff.ASTDiffManager;
import com.bralatro.jal.inline.astdiff.IDiff;
import com.bralatro.jal.model.WeavedSourceChange;

import gnu.cajo.invoke.Remote;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class JumpWeaver implements IApplication {
	private final Object _lock = new Object();
	private boolean _stopped;
	private File _referenceDir;
	private File _weavedDir;

	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		// <mode> <port> <timeout in seconds>
		int port = Integer.parseInt(args[1]);
		long timeout = Long.parseLong(args[2]) * 1000L;
		Remote.bind(new Control(), port, "jumpWeaverControl");
		Remote.bind(new Weaver(), port, "jumpWeaver");
		System.out.println("Jump weaver stand-in listening on //localhost:" + port + "/jumpWeaver");
		long end = System.currentTimeMillis() + timeout;
		synchronized (_lock) {
			while (!_stopped && System.currentTimeMillis() < end) {
				_lock.wait(Math.max(1, end - System.currentTimeMillis()));
			}
		}
		return IApplication.EXIT_OK;
	}

	public void stop() {
		synchronized (_lock) {
			_stopped = true;
			_lock.notifyAll();
		}
	}

	/** Bound as jumpWeaverControl. */
	public class Control {
		public void stop(long code) {
			JumpWeaver.this.stop();
		}
	}

	/** Bound as jumpWeaver. */
	public class Weaver {
		/** Copies the .java files of the reference source folder into the weaved source folder. */
		public int weave(String referenceSrc, String weavedSrc) throws IOException {
			_referenceDir = new File(referenceSrc);
			_weavedDir = new File(weavedSrc);
			return copy(_referenceDir, _weavedDir);
		}

		/** Class name to the ranges of its weaved source that differ from the reference source. */
		public Map<String, List<WeavedSourceChange>> getWeavedSourceChanges() throws IOException {
			Map<String, List<WeavedSourceChange>> result = new HashMap<String, List<WeavedSourceChange>>();
			if (_weavedDir != null) changes(_weavedDir, "", result);
			return result;
		}
	}

	private int copy(File from, File to) throws IOException {
		int count = 0;
		File[] entries = from.listFiles();
		if (entries == null) return 0;
		for (File f : entries) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				count += copy(f, target);
			} else if (f.getName().endsWith(".java")) {
				target.getParentFile().mkdirs();
				Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				count++;
			}
		}
		return count;
	}

	private void changes(File dir, String pkg, Map<String, List<WeavedSourceChange>> result) throws IOException {
		File[] entries = dir.listFiles();
		if (entries == null) return;
		for (File f : entries) {
			if (f.isDirectory()) {
				changes(f, pkg + f.getName() + ".", result);
				continue;
			}
			if (!f.getName().endsWith(".java")) continue;
			File ref = new File(new File(_referenceDir, pkg.replace('.', File.separatorChar)), f.getName());
			if (!ref.isFile()) continue;
			String weaved = read(f), reference = read(ref);
			if (weaved.equals(reference)) continue;
			ASTDiffManager diff = new ASTDiffManager(ASTAdjustment.parse(reference), weaved, reference);
			ASTAdjustment.parse(weaved).accept(diff);
			List<WeavedSourceChange> list = new ArrayList<WeavedSourceChange>();
			for (IDiff d : diff.getDiffs()) {
				list.add(new WeavedSourceChange(d.getNode().getStartPosition(), d.getNode().getLength()));
			}
			if (!list.isEmpty()) result.put(pkg + f.getName().substring(0, f.getName().length() - 5), list);
		}
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), Charset.defaultCharset());
	}
}
