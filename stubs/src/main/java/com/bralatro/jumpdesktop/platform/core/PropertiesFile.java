/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a properties file read on
 * every access and written on every change. */
package com.bralatro.jumpdesktop.platform.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

class PropertiesFile {

	private final File file;

	PropertiesFile(File file) {
		this.file = file;
	}

	synchronized Properties load() {
		Properties p = new Properties();
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			} catch (IOException e) {
				// unreadable: treated as empty
			}
		}
		return p;
	}

	synchronized void store(Properties p) {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, null);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write " + file, e);
		}
	}

	/** Sets (value != null) or removes (value == null) one key. */
	synchronized void put(String key, String value) {
		Properties p = load();
		if (value == null) {
			p.remove(key);
		} else {
			p.setProperty(key, value);
		}
		store(p);
	}
}
