/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the jumplet cache,
 * <root>/<jumplet id>/<revision>/. Shortcuts (a revision kept in a project elsewhere) and out-of-date
 * flags are kept in <root>/cache.properties; a shortcut's <root>/<jumplet id>/<revision> is a link to
 * its project, so a revision folder renamed by the plug-in stays a shortcut. */
package com.bralatro.jumpdesktop.platform.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import com.bralatro.jumpdesktop.platform.internal.base.IJumpletCacheManager;

class JumpletCacheManager implements IJumpletCacheManager {

	private final File root;
	private final PropertiesFile index;

	JumpletCacheManager(File root) {
		this.root = root;
		this.index = new PropertiesFile(new File(root, "cache.properties"));
	}

	private static String shortcutKey(String id, String revision) {
		return "shortcut." + id + "." + revision;
	}

	private static String outOfDateKey(String id, String revision) {
		return "outOfDate." + id + "." + revision;
	}

	public File getJumpletCacheRoot() {
		root.mkdirs();
		return root;
	}

	public File getJumpletRootDirectory(String jumpletId, String revision) {
		String shortcut = index.load().getProperty(shortcutKey(jumpletId, revision));
		Path link = new File(new File(root, jumpletId), revision).toPath();
		if (shortcut == null && Files.isSymbolicLink(link)) {
			try {
				return Files.readSymbolicLink(link).toFile();
			} catch (IOException e) {
				// read as a plain folder below
			}
		}
		return shortcut != null ? new File(shortcut) : link.toFile();
	}

	/** The highest revision number cached for the jumplet, or null. */
	public String getJumpletLatestRevisionNumber(String jumpletId) {
		String latest = null;
		File[] revisions = new File(root, jumpletId).listFiles(File::isDirectory);
		if (revisions != null) {
			for (File revision : revisions) {
				if (latest == null || compare(revision.getName(), latest) > 0) {
					latest = revision.getName();
				}
			}
		}
		String prefix = "shortcut." + jumpletId + ".";
		for (String key : index.load().stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				String revision = key.substring(prefix.length());
				if (latest == null || compare(revision, latest) > 0) {
					latest = revision;
				}
			}
		}
		return latest;
	}

	private static int compare(String a, String b) {
		try {
			return Long.compare(Long.parseLong(a), Long.parseLong(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	/** Also links <root>/<id>/<revision> to the project, so the cached revision exists on disk. */
	public void addJumpletToCacheAsShortcut(String jumpletId, String revision, File jumpletRoot) throws IOException {
		index.put(shortcutKey(jumpletId, revision), jumpletRoot.getAbsolutePath());
		Path link = new File(new File(root, jumpletId), revision).toPath();
		if (Files.isSymbolicLink(link)) {
			Files.delete(link);
		}
		if (!Files.exists(link)) { // a real cached copy is kept
			Files.createDirectories(link.getParent());
			Files.createSymbolicLink(link, jumpletRoot.getAbsoluteFile().toPath());
		}
	}

	public void updateJumpletCacheShortcut(String jumpletId, String revision, File jumpletRoot) throws IOException {
		addJumpletToCacheAsShortcut(jumpletId, revision, jumpletRoot);
	}

	public boolean isJumpletShortcut(String jumpletId, String revision) {
		return index.load().getProperty(shortcutKey(jumpletId, revision)) != null
				|| Files.isSymbolicLink(new File(new File(root, jumpletId), revision).toPath());
	}

	/** Removes the cached copy (a shortcut only loses its entry; the project is left alone). */
	public void deleteJumplet(String jumpletId, String revision) {
		if (isJumpletShortcut(jumpletId, revision)) {
			index.put(shortcutKey(jumpletId, revision), null);
			try {
				Files.deleteIfExists(new File(new File(root, jumpletId), revision).toPath()); // the link only
			} catch (IOException e) {
				// left for the next clean
			}
		} else {
			FileUtils.deleteQuietly(new File(new File(root, jumpletId), revision));
			File idDir = new File(root, jumpletId);
			String[] left = idDir.list();
			if (left != null && left.length == 0) {
				idDir.delete();
			}
		}
		index.put(outOfDateKey(jumpletId, revision), null);
	}

	public void cleanCache(Set<String> keep) {
		File[] ids = root.listFiles(File::isDirectory);
		if (ids != null) {
			for (File id : ids) {
				if (!keep.contains(id.getName())) {
					try {
						FileUtils.deleteDirectory(id);
					} catch (IOException e) {
						// left for the next clean
					}
				}
			}
		}
		Properties p = index.load();
		for (String key : p.stringPropertyNames()) {
			String rest = key.substring(key.indexOf('.') + 1);
			boolean kept = false;
			for (String id : keep) {
				kept |= rest.startsWith(id + ".");
			}
			if (!kept) {
				p.remove(key);
			}
		}
		index.store(p);
	}

	public boolean isJumpletOutOfDate(String jumpletId, String revision) {
		return Boolean.parseBoolean(index.load().getProperty(outOfDateKey(jumpletId, revision)));
	}

	public void setJumpletOutOfDate(String jumpletId, String revision, boolean outOfDate) {
		index.put(outOfDateKey(jumpletId, revision), outOfDate ? "true" : null);
	}
}
