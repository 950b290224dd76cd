/*
 * Builds the initialization sequence from a properties resource bundle. The constructor must load
 * the bundle before parsing it: the bundle is the config resource in the interface's package. Its
 * initialization.sequence value is split on commas, and each trimmed class name is loaded and
 * instantiated by reflection. A missing bundle, a missing key or a class that cannot be found or
 * created surfaces as a JumpDeveloperDesktopInitializationException from the constructor.
 */
package com.bralatro.jumpdesktop.ui.initialization.impl;

import com.bralatro.jump.common.core.IJumpCommonUIRunnable;
import com.bralatro.jump.common.ui.initialization.JumpDeveloperDesktopInitializationException;
import com.bralatro.jumpdesktop.ui.initialization.IJumpDeveloperDesktopInitializationConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class JumpDeveloperDesktopInitializationConfiguration implements IJumpDeveloperDesktopInitializationConfiguration {

	private static String CONFIGURATION_PROPERTIES_FILE = "config";
	private static String INITIALIZATION_SEQUENCE_PROPERTY = "initialization.sequence";
	
	private ResourceBundle _initializationConfigurationProperties;
	private IJumpCommonUIRunnable[] _initializationSequence;
	
	public JumpDeveloperDesktopInitializationConfiguration() throws JumpDeveloperDesktopInitializationException {
		loadConfigurationProperties();
		loadInitializationSequence();
	}
	
	@Override
	public IJumpCommonUIRunnable[] getInitializationSequence() {
		return _initializationSequence;
	}
	
	private void loadInitializationSequence() throws JumpDeveloperDesktopInitializationException {
		if (_initializationConfigurationProperties == null) {
			throw new JumpDeveloperDesktopInitializationException("The Jump Developer Desktop initialization configuration file is not loaded");
		}
		if (!_initializationConfigurationProperties.containsKey(INITIALIZATION_SEQUENCE_PROPERTY)) {
			throw new JumpDeveloperDesktopInitializationException(
					new StringBuilder("The required ").append(INITIALIZATION_SEQUENCE_PROPERTY)
							.append(" initialization configuration property is not found").toString());
		}
		// The sequence is a comma separated list of runnable class names
		String sequence = _initializationConfigurationProperties.getString(INITIALIZATION_SEQUENCE_PROPERTY);
		// For example "a.First, b.Second" yields two runnables, First before Second, once the
		// space is trimmed. String.split drops trailing empty tokens, but an inner empty one, as
		// in "a,,b", reaches Class.forName and fails there.
		String[] runnableClassnames = sequence.split(",");
		try {
			loadInitializationRunnables(runnableClassnames);
		} catch (ClassNotFoundException e) {
			throw new JumpDeveloperDesktopInitializationException(e);
		} catch (InstantiationException e) {
			throw new JumpDeveloperDesktopInitializationException(e);
		} catch (IllegalAccessException e) {
			throw new JumpDeveloperDesktopInitializationException(e);
		}
	}
	
	private void loadInitializationRunnables(
			String[] runnableClassnames) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		List<IJumpCommonUIRunnable> runnables = new ArrayList<IJumpCommonUIRunnable>();
		for (String classname : runnableClassnames) {
			// Each class needs an accessible no-argument constructor. A class that does not
			// implement IJumpCommonUIRunnable fails the cast with an unchecked ClassCastException,
			// which the callers do not wrap.
			IJumpCommonUIRunnable runnable = (IJumpCommonUIRunnable)Class.forName(classname.trim()).newInstance();
			runnables.add(runnable);
		}
		_initializationSequence = runnables.toArray(new IJumpCommonUIRunnable[] {});
	}
	
	private void loadConfigurationProperties() {
		try {
			_initializationConfigurationProperties = ResourceBundle.getBundle(
					new StringBuilder(IJumpDeveloperDesktopInitializationConfiguration.class.getPackage().getName())
							.append(".").append(CONFIGURATION_PROPERTIES_FILE).toString(), 
					Locale.US,
					getClass().getClassLoader());
		} catch (MissingResourceException e) {
			// A missing bundle is recorded as null so that loadInitializationSequence reports it
			// with its own message.
			_initializationConfigurationProperties = null;
		}
	}

}
