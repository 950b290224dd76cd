/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): a reference source that is an
 * Eclipse project; JAD, source and resource paths are relative to the project root (or absolute). */
package com.bralatro.jumpdesktop.platform.core;

import java.io.File;

import com.bralatro.jumpdesktop.platform.internal.base.IReferenceSource;

public class EclipseProjectLink implements IReferenceSource {

	private String id;
	private File root;
	private final String jadPath;
	private final String[] sourcePaths;
	private final String resourcePath;

	public EclipseProjectLink(String rootDirectory, String projectId, String jadPath, String[] sourcePaths,
			String resourcePath) {
		this.root = new File(rootDirectory == null ? "" : rootDirectory);
		this.id = projectId;
		this.jadPath = jadPath;
		this.sourcePaths = sourcePaths == null ? new String[0] : sourcePaths;
		this.resourcePath = resourcePath;
	}

	public ReferenceSourceType getReferenceSourceType() {
		return ReferenceSourceType.ECLIPSE;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public File getReferenceSourceRootDirectory() {
		return root;
	}

	public void setReferenceSourceRootDirectory(File root) {
		this.root = root;
	}

	public File getJadFile() {
		return resolve(jadPath);
	}

	public File[] getSourceDirectories() {
		File[] dirs = new File[sourcePaths.length];
		for (int i = 0; i < dirs.length; i++) {
			dirs[i] = resolve(sourcePaths[i]);
		}
		return dirs;
	}

	public File getResourceDirectory() {
		return resolve(resourcePath);
	}

	private File resolve(String path) {
		if (path == null || path.length() == 0 || path.equals(".")) {
			return root;
		}
		// a relative path stays as it is stored while the root is unresolved
		File f = new File(path);
		return f.isAbsolute() || root.getPath().length() == 0 ? f : new File(root, path);
	}
}
