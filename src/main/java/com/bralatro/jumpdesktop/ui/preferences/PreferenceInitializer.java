/*
 * Sets the plug-in's default preferences. Hard-coded defaults are applied first, then defaults
 * read from an install.properties file in the installation root. That file is checked and, when
 * needed, rewritten with escaped backslashes before it is loaded. Its entries are grouped per
 * bundle id into a map kept on the instance. A persisted integer preference tracks whether the
 * bundled file has never been loaded, has just been loaded, or was loaded before. The constructor
 * stores itself in a static field so that the static accessors can reach the map and the
 * preferences.
 */
package com.bralatro.jumpdesktop.ui.preferences;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpEnvironmentConstants;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer
			extends AbstractPreferenceInitializer
			implements
				IJumpEnvironmentConstants,
				IJumpCommonUIMainConstants
{
    /**
     * Marker line that must open an install properties file the rewrite step has already handled.
     */
    public static final String PROPERTIES_FILE_VALIDATED = "#Jdd-Validated";
    /**
     * Values stored under "jump.bundledProperties.state"; an unset key reads as 0, which is the
     * not-loaded state.
     */
    public static final int BUNDLED_PROPERTIES_NOT_LOADED = 0;
    public static final int BUNDLED_PROPERTIES_JUST_LOADED = 1;
    public static final int BUNDLED_PROPERTIES_PREVIOUSLY_LOADED = 2;

	/**
	 * Keyed by bundle id; each Properties holds that bundle's preference keys with the bundle part
	 * removed. Null when no valid file has been loaded.
	 */
	private Map<String, Properties> _bundledDefaultUserPreferences;
	private Preferences _uiPreferences;
	private static PreferenceInitializer _instance;

	public PreferenceInitializer() {
		// The static accessors dereference _instance, so they require that a PreferenceInitializer
		// has been constructed before they are called.
		_instance = this;
		_uiPreferences = JumpDesktopUIPlugin.getDefault().getPluginPreferences();
		loadBundledDefaultUserPreferences();
		initializeDefaultUserPreferences();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		initializeDefaultUserPreferences();
	}

	public static Properties getDefaultBundledPreferencesByBundleID(String bundleId) {
		// Retries the whole load when an earlier attempt left the map null, which rereads the file
		// and can advance the load state again.
		if (_instance._bundledDefaultUserPreferences == null) {
			_instance.loadBundledDefaultUserPreferences();
			_instance.initializeDefaultUserPreferences();
		}

		return _instance._bundledDefaultUserPreferences == null 
						? null : _instance._bundledDefaultUserPreferences.get(bundleId);
	}

	public static boolean bundledPreferencesJustLoaded() {
		// True only while the state is JUST_LOADED, that is between the first successful load and
		// the next load attempt.
		if (_instance != null && _instance._uiPreferences.getInt("jump.bundledProperties.state") ==
										BUNDLED_PROPERTIES_JUST_LOADED) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the default user preferences, then applies the defaults bundled with the installation.
	 */
	private void initializeDefaultUserPreferences() {
		_uiPreferences.setDefault("jump.weaver.port", CORE_PREF_DEFAULT_JUMP_WEAVER_PORT.intValue());
		_uiPreferences.setDefault("jump.weaver.maxHeap", "512m");
		_uiPreferences.setDefault("jump.weaver.timeout", CORE_PREF_DEFAULT_JUMP_WEAVER_TIMEOUT.intValue());
		_uiPreferences.setDefault("jump.support.url.name", "http://support.vendor.example");
		_uiPreferences.setDefault("jump.deviceAnywhere.url.name", "http://www.deviceanywhere.com/partner/signup.htm");
		_uiPreferences.setDefault("jump.upgrade.url.name", "http://www.vendor.example/upgrade");
		_uiPreferences.setDefault("avs.prompt", String.valueOf(false));
		_uiPreferences.setDefault("jump.jal.inline.confirm", String.valueOf(true));
		_uiPreferences.setDefault("jump.jal.quick.confirm", String.valueOf(true));
		_uiPreferences.setDefault("jump.jumpletExplorer.linkEditor", Boolean.FALSE.booleanValue());
		_uiPreferences.setDefault("jump.source.name", true);
		_uiPreferences.setDefault("jump.prevJumpedMaxEntries.name", 4);
		_uiPreferences.setDefault("jump.cache.overwrite", "ask");
		_uiPreferences.setDefault("jumpdesktop.nocolor", true);
		_uiPreferences.setDefault("device.cache.ttl", CORE_PREF_DEFAULT_DEVICE_CACHE_TTL.intValue());

		IPreferenceStore uiPreferenceStore = JumpDesktopUIPlugin.getDefault().getPreferenceStore();

		// Writes defaults for jumpdesktop.color0 to color4, so DEFAULT_COLORS needs at least five
		// entries.
		for (int colorIndex = 0; colorIndex < 5; colorIndex++) {
			String colourKey = "jumpdesktop.color" + colorIndex;
			PreferenceConverter.setDefault(uiPreferenceStore, colourKey, DEFAULT_COLORS[colorIndex]);
		}

		Dictionary headers = JumpDesktopUIPlugin.getDefault().getBundle().getHeaders();
     	// The manifest must declare Bundle-Version, because the header value is dereferenced
     	// directly.
     	String platformVersion = headers.get("Bundle-Version").toString();

		_uiPreferences.setDefault("jump.platform.version", platformVersion);
     
		/* This should always be the last call */
		initializeDefaultUserPreferencesFromBundledProperties();
	}

	/**
	 * A later setDefault on a key replaces the earlier default, so calling this last lets bundled
	 * values override the hard-coded ones set before it.
	 */
	private void initializeDefaultUserPreferencesFromBundledProperties() {
		if (_bundledDefaultUserPreferences == null) {
			return;
		}

		// Only the entries grouped under this plug-in's own id are applied here; other bundles'
		// entries are fetched through getDefaultBundledPreferencesByBundleID.
		Properties bundledPrefs = _bundledDefaultUserPreferences.get(
			JumpDesktopUIPlugin.getDefault().getPluginId());

		if (bundledPrefs == null) {
			return;
		}

		for (Map.Entry entry : bundledPrefs.entrySet()) {
			String key = (String)entry.getKey();

			// Environment entries are stored under the jumplet-properties key prefix, with the
			// message lookup translating the name when it finds one. Their value gets a "D|"
			// prefix, so jump.environment.x=1 becomes a default of D|1.
			if (key.startsWith("jump.environment.")) {
				String preferenceKey;
				if ((preferenceKey = PreferenceMessages.getString(key)) == null) {
					preferenceKey = key;
				}

				key = "_preference.prefix._jumpletProperties." + preferenceKey;

				_uiPreferences.setDefault(key, "D|" + entry.getValue());
			}
			else {
				_uiPreferences.setDefault(key, (String)entry.getValue());
			}

			if (!_uiPreferences.contains(key)) {
				_uiPreferences.setToDefault(key);
			}
		}

	}

	private void loadBundledDefaultUserPreferences() {
        File propertiesFile;

         try {
                /* Load bundled properties */
                URL eclipseRootURL = Platform.getInstallLocation().getURL();
                URL fileURL = FileLocator.toFileURL(eclipseRootURL);

                File eclipseRoot = new File(fileURL.getFile());

                propertiesFile = new File(eclipseRoot, "install.properties");
        }
        catch (Exception e) {
                JumpDesktopUIPlugin.printWarningToErrorLog(
                                JumpDesktopUIPlugin.getDefault().getBundle(),
                                e,
                                "Exception occurred when trying to initialize bundled default user preferences");
                return;
        }

        if (bundledPropertiesFileIsValid(propertiesFile)) {
			boolean loaded = true;
			try {
				 loadBundledUserPreferencesFromFile(propertiesFile);
				 // Runs only after the file was read without an exception, so the state advances
				 // only on a successful load.
				 updateBundledPropertiesLoadState();
			}
			catch (FileNotFoundException fnfe) {
				loaded = false;
				JumpDesktopUIPlugin.printWarningToErrorLog(
							JumpDesktopUIPlugin.getDefault().getBundle(),
							new FileNotFoundException(propertiesFile.getAbsolutePath()),
							"Install properties file not existent");
			}
			catch (IOException ioe) {
				loaded = false;
				JumpDesktopUIPlugin.printWarningToErrorLog(
						JumpDesktopUIPlugin.getDefault().getBundle(),
						ioe,
						"Unable to open the file when initializing default install properties: " +
						propertiesFile.getAbsolutePath());
			}
			finally {
				// loadBundledUserPreferencesFromFile creates the map before reading, so a read
				// failure could leave it empty or partly filled; clearing it and resetting the
				// state keeps the getters consistent.
				if (!loaded) {
					_bundledDefaultUserPreferences = null;
					_instance._uiPreferences.setValue("jump.bundledProperties.state", BUNDLED_PROPERTIES_NOT_LOADED);
				}
			}
        }
        else {
                // clear in case set previousely
                _bundledDefaultUserPreferences = null;
                _instance._uiPreferences.setValue("jump.bundledProperties.state", BUNDLED_PROPERTIES_NOT_LOADED);
        }
	}

	private void updateBundledPropertiesLoadState() {
		int bundledPropertiesLoadState = _instance._uiPreferences.getInt("jump.bundledProperties.state");

		// Each successful load moves the state one step: NOT_LOADED to JUST_LOADED, then to
		// PREVIOUSLY_LOADED, where it stays.
		switch (bundledPropertiesLoadState) {
		 	case BUNDLED_PROPERTIES_NOT_LOADED :
				_instance._uiPreferences.setValue(
							"jump.bundledProperties.state",
							BUNDLED_PROPERTIES_JUST_LOADED);
				break;

			case BUNDLED_PROPERTIES_JUST_LOADED :
				_instance._uiPreferences.setValue(
							"jump.bundledProperties.state",
							BUNDLED_PROPERTIES_PREVIOUSLY_LOADED);
				break;
		}
	}

	private void loadBundledUserPreferencesFromFile(File propertiesFile)
	throws FileNotFoundException,IOException {

		_bundledDefaultUserPreferences = new HashMap<String, Properties>();
		Properties properties = new Properties();
		try (FileInputStream input = new FileInputStream(propertiesFile)) {
			properties.load(input);
		}

		Set entrySet = properties.entrySet();

		for (Iterator entryIt = entrySet.iterator(); entryIt.hasNext(); ) {
			Map.Entry entry = (Map.Entry)entryIt.next();
			// For example, com.a.ui.prefs.jump.weaver.port goes to bundle com.a.ui under key
			// jump.weaver.port. Keys that do not split into exactly two parts around ".prefs." are
			// skipped.
			String bundleId = parseBundleIDFromBundledProperty((String)entry.getKey());

			if (bundleId != null) {
				Properties bundleProps = _bundledDefaultUserPreferences.get(bundleId);
				if (bundleProps == null) {
					bundleProps = new Properties();
					_bundledDefaultUserPreferences.put(bundleId, bundleProps);
				}

				bundleProps.setProperty(
								parseUserPreferenceKeyFromBundledProperty((String)entry.getKey()),
								(String)entry.getValue());
			}
		}
	}

	/**
	 * @return the string within the full key before ".prefs.", or null if the key does not split into exactly two parts
	 */
	private static String parseBundleIDFromBundledProperty(String prefKey) {
		// String.split drops trailing empty strings, so a key ending in ".prefs." yields one token
		// and returns null. A key with two ".prefs." parts yields three tokens and also returns
		// null.
		String[] tokens = prefKey.split("\\.prefs\\.");

		if (tokens.length == 2) {
			return tokens[0];
		}
		else {
			return null;
		}
	}

	/**
	 * @return the string within the full key after ".prefs.", or null if the key does not split into exactly two parts
	 */
	private static String parseUserPreferenceKeyFromBundledProperty(String prefKey) {
		String[] tokens = prefKey.split("\\.prefs\\.");

		if (tokens.length == 2) {
			return tokens[1];
		}
		else {
			return null;
		}
	}

   /**
    * Validate the bundled install properties file. The first line of a valid file is #Jdd-Validated.
    * If that does not exist then the backslashes in every key/value line are escaped, lines that are
    * not key/value pairs are kept unchanged, #Jdd-Validated is written as the first line and the
    * file is replaced by the rewritten copy.
    *
    * @param propertiesFile
    * @return True if the file is valid or was rewritten, false otherwise
    */
   private boolean bundledPropertiesFileIsValid(File propertiesFile) {
       boolean success = false;
       BufferedReader reader = null;

       // A missing file counts as invalid, which leads the caller to clear the bundled map and
       // reset the state.
       if ((propertiesFile == null) || (!propertiesFile.exists())) return success;

       try {
           reader = new BufferedReader(new FileReader(propertiesFile));
           String line = reader.readLine();

           if (line == null) {
               JumpDesktopUIPlugin.printWarningToErrorLog(
                                   JumpDesktopUIPlugin.getDefault().getBundle(),
                                   new Exception(),
                                   "Install properties file is empty: " +
                                   propertiesFile.getAbsolutePath());
               return success;
           }

           if (line.equals(PROPERTIES_FILE_VALIDATED)) {
               success = true;
           }
           else {
               Collection<String[]> lines = new ArrayList<String[]>();

               do {
                   // A line with no '=' or with more than one splits into other than two tokens
                   // and is kept as is. So is "key=", because its trailing empty value is dropped.
                   String [] tokens = line.split("=");
                   if (tokens.length != 2) {
                       lines.add(new String[] {line});
                   }
                   else {
                       // Each run of one or two backslashes in the value becomes two, so C:\dir
                       // becomes C:\\dir while C:\\dir stays the same. Keys are left untouched.
                       tokens[1] = tokens[1].replaceAll("\\\\{1,2}", "\\\\\\\\");
                       lines.add(tokens);
                   }
               } while ((line = reader.readLine()) != null);

               reader.close();

               // The timestamp makes the temporary name unique. Keeping it in the same directory
               // lets renameTo move it over the original.
               File tempFile = new File(propertiesFile.getParent(),
                                        propertiesFile.getName() +
                                        System.currentTimeMillis() +
                                        ".tmp");

               // createNewFile returns false if a file by that name already exists, and the check
               // stops here so no existing file is overwritten.
               if (! tempFile.createNewFile()) {
                   throw new IOException("Unable to create temporary file.");
               }

               BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));

               writer.write(PROPERTIES_FILE_VALIDATED);
               writer.newLine();

               for(String sa[] : lines) {
                   if (sa.length == 1) {
                       writer.write(sa[0]);
                       writer.newLine();
                   }
                   else if (sa.length == 2) {
                       writer.write(sa[0]);
                       writer.write('=');
                       writer.write(sa[1]);
                       writer.newLine();
                   }
               }

               writer.close();
               // The original is deleted first because renameTo does not necessarily replace an
               // existing target. If the rename then fails, the method returns false.
               propertiesFile.delete();
               boolean renamed = tempFile.renameTo(propertiesFile);

               if (! renamed) {
                   throw new IOException("Unable to rename temp file");
               }

               success = true;
           }
       }
       catch (FileNotFoundException fnfe) {
           JumpDesktopUIPlugin.printWarningToErrorLog(
                   JumpDesktopUIPlugin.getDefault().getBundle(),
                   fnfe,
                   "Unable to find the install properties file for validation: " +
                   propertiesFile.getAbsolutePath());
       }
       catch (IOException ioe) {
           JumpDesktopUIPlugin.printWarningToErrorLog(
                   JumpDesktopUIPlugin.getDefault().getBundle(),
                   ioe,
                   "Error occurred when reading/writing install properties file for validation: " +
                   propertiesFile.getAbsolutePath());
       }
       finally {
           if (reader != null) {
               try {
                   reader.close();
               }
               catch (IOException ignored) {
               }
           }
       }

       return success;
   }
}
