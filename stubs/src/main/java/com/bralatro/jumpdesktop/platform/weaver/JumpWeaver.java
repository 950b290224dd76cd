/* Stand-in for the maker's headless weaver application (com.bralatro.jumpdesktop.platform.weaver): a plain
 * Eclipse application started as "-application com.bralatro.jumpdesktop.platform.weaver.JumpWeaver <mode>
 * <port> <timeout>". It binds "jumpWeaverControl" (stop) and "jumpWeaver" (getWeavedSourceChanges)
 * over gnu.cajo.invoke.Remote on //localhost:<port>/ and stays up until stop or <timeout> seconds. It
 * applies no aspects (the target's Ant build copies the reference source into weaved-src), and so it
 * reports no changes. */
package com.bralatro.jumpdesktop.platform.weaver;

import com.bralatro.jal.model.WeavedSourceChange;

import gnu.cajo.invoke.Remote;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class JumpWeaver implements IApplication {
	private final Object _lock = new Object();
	private boolean _stopped;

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
		/** Class name to the ranges of its weaved source that aspects changed: none, as no aspect is applied. */
		public Map<String, List<WeavedSourceChange>> getWeavedSourceChanges() {
			return new HashMap<String, List<WeavedSourceChange>>();
		}
	}
}
