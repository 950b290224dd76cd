/* Stand-in for the maker's common UI plug-in (com.bralatro.jump.common.ui): base class of the Jump UI
 * plug-ins' activators. Resource bundle look-ups (keys "<simple class name>.<token>"), error-log
 * helpers, workbench helpers, list preferences and the log4j root set-up. */
package com.bralatro.jump.common.ui;

import com.bralatro.eclipse.core.IPluginContext;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public abstract class AbstractJumpCommonUIPlugin extends AbstractUIPlugin implements IPluginContext {
	/** Set by the subclass's constructor. */
	protected String _pluginId;

	private ResourceBundle _resourceBundle;

	/** The last constructed plug-in, for the static message look-ups. */
	private static AbstractJumpCommonUIPlugin _instance;

	public AbstractJumpCommonUIPlugin() {
		_instance = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		Logger root = Logger.getRootLogger();
		if (!root.getAllAppenders().hasMoreElements()) {
			root.addAppender(new ConsoleAppender(new PatternLayout("%d{HH:mm:ss} %-5p %c{1} - %m%n")));
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		savePluginPreferences();
		super.stop(context);
	}

	public String getId() {
		return _pluginId != null ? _pluginId : getBundle().getSymbolicName();
	}

	public String getPluginId() {
		return getId();
	}

	// ---------- resource bundle

	/** Loads the bundle with the subclass's class loader, e.g. "com.x.ui.locale.en.messages". */
	public void setResourceBundle(String baseName) {
		try {
			_resourceBundle = ResourceBundle.getBundle(baseName, Locale.getDefault(), getClass().getClassLoader());
		}
		catch (MissingResourceException e) {
			_resourceBundle = null;
			System.err.println("Resource bundle not found: " + baseName);
		}
	}

	/** The text for key, or the key itself when the bundle lacks it. */
	public String getResourceBundleString(String key) {
		if (_resourceBundle != null && key != null) {
			try {
				return _resourceBundle.getString(key);
			}
			catch (MissingResourceException e) {
			}
		}
		return key;
	}

	/** Key "<simple name of c>.<token>". */
	public String getResourceBundleString(Class<?> c, String token) {
		return getResourceBundleString(c.getSimpleName() + "." + token);
	}

	/** Key "<simple name of c>.<token>", with {0}, {1}... replaced by args. */
	public static String getResourceString(Class<?> c, String token, Object[] args) {
		String pattern = _instance.getResourceBundleString(c, token);
		return args == null ? pattern : MessageFormat.format(pattern, args);
	}

	/** As getResourceString(Class, String, Object[]) with the runtime class of obj. */
	public static String getResourceString(Object obj, String token, Object[] args) {
		return getResourceString(obj.getClass(), token, args);
	}

	public ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(getId(), path);
	}

	// ---------- status and error log

	public static IStatus getStatus(Bundle bundle, Throwable e, String message) {
		return new Status(IStatus.ERROR, bundle.getSymbolicName(), IStatus.ERROR, message, e);
	}

	public IStatus getStatus(Throwable e, String message) {
		return getStatus(getBundle(), e, message);
	}

	public static void printToErrorLog(Bundle bundle, Throwable e, String message) {
		Platform.getLog(bundle).log(getStatus(bundle, e, message));
	}

	public static void printWarningToErrorLog(Bundle bundle, Throwable e, String message) {
		Platform.getLog(bundle).log(new Status(IStatus.WARNING, bundle.getSymbolicName(), IStatus.WARNING, message, e));
	}

	public void logError(String message, Throwable e) {
		getLog().log(getStatus(e, message));
	}

	// ---------- workbench

	/** The active workbench window, looked up on the UI thread; null when the workbench is not running. Off the UI
	 * thread the first window, without waiting for the UI thread (a caller may hold a lock the UI thread waits for). */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		if (org.eclipse.swt.widgets.Display.getCurrent() == null) {
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			return windows.length > 0 ? windows[0] : null;
		}
		final IWorkbenchWindow[] window = new IWorkbenchWindow[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> window[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		return window[0];
	}

	/** The active window's shell, else the display's active shell, looked up on the UI thread. */
	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window != null) {
			return window.getShell();
		}
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		final Shell[] shell = new Shell[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> shell[0] = PlatformUI.getWorkbench().getDisplay().getActiveShell());
		return shell[0];
	}

	public static IWorkbenchPage getActiveWorkbenchPage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	// ---------- list preferences: entries "<prefix><name>" = value in getPluginPreferences()

	/** Name (key without prefix) to value; entries with an empty value count as removed. */
	public Map<String, String> getListPreferences(String prefix) {
		Preferences prefs = getPluginPreferences();
		Map<String, String> result = new HashMap<String, String>();
		for (String key : prefs.defaultPropertyNames()) {
			addListEntry(result, prefs, prefix, key);
		}
		for (String key : prefs.propertyNames()) {
			addListEntry(result, prefs, prefix, key);
		}
		return result;
	}

	private static void addListEntry(Map<String, String> result, Preferences prefs, String prefix, String key) {
		if (key.startsWith(prefix)) {
			String value = prefs.getString(key);
			if (value.length() > 0) {
				result.put(key.substring(prefix.length()), value);
			}
		}
	}

	/** Replaces all entries under prefix with the map's entries and saves. */
	public void setListPreferences(String prefix, Map<String, String> entries) {
		Preferences prefs = getPluginPreferences();
		for (String name : getListPreferences(prefix).keySet()) {
			if (!entries.containsKey(name)) {
				// equal to an empty default: the explicit value goes; else "" hides the default
				prefs.setValue(prefix + name, "");
			}
		}
		for (Map.Entry<String, String> entry : entries.entrySet()) {
			prefs.setValue(prefix + entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
		savePluginPreferences();
	}
}
