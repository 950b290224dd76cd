/* Stand-in for the maker's service preference plug-in (com.bralatro.common.service.preference):
 * the service settings (service URL = local folder of the stand-in servers, user name, password,
 * organization) kept in the instance-scope node PLUGIN_ID, login event listeners, and the look-up
 * of service objects. No activator of its own: getDefault() creates the instance lazily.
 *
 * Service look-up contract (getServiceProxy(name, type)):
 *   1. a new instance of the class type.getName() + "Impl" (public no-arg constructor); else
 *   2. a new instance of type itself if it is a concrete class (public no-arg constructor).
 * The object is kept and returned again for the same name. */
package com.bralatro.common.service.preference;

import com.bralatro.common.service.preference.listeners.IServicePreferenceChangePasswordEventListener;
import com.bralatro.common.service.preference.listeners.IServicePreferenceEventListener;
import com.bralatro.common.service.preference.listeners.IServicePreferenceLoginEventListener;
import com.bralatro.common.service.preference.listeners.IServicePreferencePerformLoginEventListener;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Preferences.IPropertyChangeListener;
import org.eclipse.core.runtime.Preferences.PropertyChangeEvent;
import java.io.IOException;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class ServicePreferencePlugin {
	public static final String PLUGIN_ID = "com.bralatro.common.service.preference";

	public static final String PREF_SERVICE_URL = "service.url.pref";
	public static final String PREF_USERNAME = "service.username.pref";
	public static final String PREF_PASSWORD = "service.password.pref";
	public static final String PREF_ORGANIZATION = "service.organization.pref";

	private static final String[] KEYS = { PREF_SERVICE_URL, PREF_USERNAME, PREF_PASSWORD, PREF_ORGANIZATION,
			"service.permissions.pref", "service.notification.pref" };

	private static ServicePreferencePlugin _default;

	private static final Map<String, Object> _services = new HashMap<String, Object>();

	private final ScopedPreferenceStore _store = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);
	private final Preferences _preferences = new Preferences();
	private final List<IServicePreferenceEventListener> _listeners = new ArrayList<IServicePreferenceEventListener>();

	public static synchronized ServicePreferencePlugin getDefault() {
		if (_default == null) {
			_default = new ServicePreferencePlugin();
		}
		return _default;
	}

	private ServicePreferencePlugin() {
		for (String key : KEYS) {
			_preferences.setValue(key, _store.getString(key));
		}
		// write every later change through to the instance scope
		_preferences.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				Object value = event.getNewValue();
				_store.setValue(event.getProperty(), value == null ? "" : value.toString());
				try {
					_store.save();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** The service settings; listeners added here hear every change. */
	public Preferences getPluginPreferences() {
		return _preferences;
	}

	public void setPreference(String key, String value) {
		_preferences.setValue(key, value == null ? "" : value);
	}

	public static ServicePreference getServicePreference() {
		return new ServicePreference(getDefault().getPluginPreferences());
	}

	// ---------- events

	public synchronized void addServicePreferenceEventListener(IServicePreferenceEventListener listener) {
		if (!_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}

	public void fireLoginEvent() {
		fire(IServicePreferenceLoginEventListener.class);
	}

	public void fireChangePasswordEvent() {
		fire(IServicePreferenceChangePasswordEventListener.class);
	}

	public void firePerformLoginEvent() {
		fire(IServicePreferencePerformLoginEventListener.class);
	}

	private void fire(Class<? extends IServicePreferenceEventListener> kind) {
		List<IServicePreferenceEventListener> copy;
		synchronized (this) {
			copy = new ArrayList<IServicePreferenceEventListener>(_listeners);
		}
		for (IServicePreferenceEventListener listener : copy) {
			if (kind.isInstance(listener)) {
				listener.handleEvent();
			}
		}
	}

	// ---------- services

	/** See the class comment; null when no implementation can be found. */
	public static Object getServiceProxy(String name, Class<?> type) {
		synchronized (_services) {
			Object service = _services.get(name);
			if (service == null) {
				service = instantiate(type);
				if (service != null) {
					_services.put(name, service);
				}
			}
			return service;
		}
	}

	private static Object instantiate(Class<?> type) {
		try {
			Class<?> impl = Class.forName(type.getName() + "Impl", true, type.getClassLoader());
			return impl.getConstructor().newInstance();
		}
		catch (ClassNotFoundException e) {
			// fall through to the type itself
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
			try {
				return type.getConstructor().newInstance();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
