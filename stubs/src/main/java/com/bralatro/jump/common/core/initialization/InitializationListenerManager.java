/* Stand-in for the maker's common core plug-in (com.bralatro.jump.common.core.initialization):
 * registry of initialization listeners. A source (e.g. the devices stand-in's JumpDevicesCacheManager)
 * calls fireDevicesInitialized(itsClass) once ready; listeners added later for that source are told
 * at once. */
package com.bralatro.jump.common.core.initialization;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InitializationListenerManager {
	private static final InitializationListenerManager INSTANCE = new InitializationListenerManager();

	private final Map<Class<?>, List<IInitializationListener>> _listeners = new LinkedHashMap<Class<?>, List<IInitializationListener>>();
	private final Set<Class<?>> _initialized = new HashSet<Class<?>>();

	public static InitializationListenerManager getInstance() {
		return INSTANCE;
	}

	public void addListener(Class<?> source, IInitializationListener listener) {
		boolean ready;
		synchronized (this) {
			List<IInitializationListener> list = _listeners.get(source);
			if (list == null) {
				list = new ArrayList<IInitializationListener>();
				_listeners.put(source, list);
			}
			if (!list.contains(listener)) {
				list.add(listener);
			}
			ready = _initialized.contains(source);
		}
		if (ready) {
			listener.devicesInitialized();
		}
	}

	public synchronized void removeListener(Class<?> source, IInitializationListener listener) {
		List<IInitializationListener> list = _listeners.get(source);
		if (list != null) {
			list.remove(listener);
		}
	}

	public void fireDevicesInitialized(Class<?> source) {
		List<IInitializationListener> list;
		synchronized (this) {
			_initialized.add(source);
			list = _listeners.get(source) == null ? new ArrayList<IInitializationListener>()
					: new ArrayList<IInitializationListener>(_listeners.get(source));
		}
		for (IInitializationListener l : list) {
			l.devicesInitialized();
		}
	}
}
