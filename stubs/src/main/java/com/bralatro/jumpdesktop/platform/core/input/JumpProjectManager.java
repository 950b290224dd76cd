/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): opens a Jump project from its
 * folders: every sub folder with a metadata file is a reference build, version or target build. When a
 * device cache manager is given, stored devices are replaced by the cache's current entry. */
package com.bralatro.jumpdesktop.platform.core.input;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.bralatro.jump.common.core.JumpCommonCoreProgressMonitor;
import com.bralatro.jump.devices.core.cache.IJumpDevicesCacheManager;
import com.bralatro.jumpdesktop.platform.core.AppVersion;
import com.bralatro.jumpdesktop.platform.core.JumpPlatform;
import com.bralatro.jumpdesktop.platform.core.ReferenceBuild;
import com.bralatro.jumpdesktop.platform.core.ReferenceVersion;
import com.bralatro.jumpdesktop.platform.core.TargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpPlatform;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpWorkspace;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.platform.internal.base.devices.ReferenceDevice;
import com.bralatro.jumpdesktop.platform.internal.base.devices.TargetDevice;
import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectDescriptionException;
import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectOpenException;

public class JumpProjectManager {

	private final IJumpDevicesCacheManager deviceCache;

	private JumpProjectManager(IJumpDevicesCacheManager deviceCache) {
		this.deviceCache = deviceCache;
	}

	public static JumpProjectManager getInstance() {
		return new JumpProjectManager(null);
	}

	public static JumpProjectManager getInstance(IJumpDevicesCacheManager deviceCache) {
		return new JumpProjectManager(deviceCache);
	}

	private static JumpProjectMetaPersistenceUtilities meta() {
		return JumpProjectMetaPersistenceUtilities.getInstance();
	}

	/** Folders whose metadata cannot be read are left out and reported in the project's creation status. */
	public IJumpProject openJumpProject(IJumpPlatform platform, IJumpWorkspace workspace, File root)
			throws JumpProjectOpenException {
		IJumpProject project;
		try {
			project = JumpProjectMetaFactory.getInstance().createJumpProjectFromNode(
					meta().loadJumpProjectMeta(meta().getJumpProjectMetaFile(root)), root, workspace);
		} catch (FileNotFoundException e) {
			throw new JumpProjectOpenException("Not a Jump project (no " + JumpProjectMetaPersistenceUtilities.PROJECT_META
					+ "): " + root);
		} catch (JumpProjectDescriptionException e) {
			throw new JumpProjectOpenException(e.getMessage());
		}
		for (File buildDir : subFolders(root, JumpProjectMetaPersistenceUtilities.REFERENCE_BUILD_META)) {
			try {
				IReferenceBuild build = loadReferenceBuildMeta(project, buildDir);
				project.addReferenceBuild(build);
				for (File versionDir : subFolders(buildDir, JumpProjectMetaPersistenceUtilities.REFERENCE_VERSION_META)) {
					IReferenceVersion version = loadReferenceVersionMeta(project, build, versionDir);
					build.getReferenceVersions().add(version);
					for (File targetDir : subFolders(versionDir, JumpProjectMetaPersistenceUtilities.TARGET_BUILD_META)) {
						try {
							version.getTargetBuilds().add(loadTargetBuildMeta(version, targetDir));
						} catch (JumpProjectDescriptionException e) {
							project.getCreationStatus().add(new Status(IStatus.WARNING, JumpPlatform.BUNDLE_ID, e.getMessage()));
						}
					}
				}
			} catch (JumpProjectDescriptionException e) {
				project.getCreationStatus().add(new Status(IStatus.WARNING, JumpPlatform.BUNDLE_ID, e.getMessage()));
			}
		}
		return project;
	}

	public IReferenceBuild loadReferenceBuildMeta(IJumpProject project, File buildDir)
			throws JumpProjectDescriptionException {
		Properties p = meta().load(new File(buildDir, JumpProjectMetaPersistenceUtilities.REFERENCE_BUILD_META));
		return new ReferenceBuild(project, buildDir, new ReferenceDevice(device(p)),
				p.getProperty("application", project.getApplicationFriendlyName()),
				p.getProperty("publisher", project.getApplicationPublisherFriendlyName()));
	}

	public IReferenceVersion loadReferenceVersionMeta(IJumpProject project, IReferenceBuild build, File versionDir)
			throws JumpProjectDescriptionException {
		Properties p = meta().load(new File(versionDir, JumpProjectMetaPersistenceUtilities.REFERENCE_VERSION_META));
		return new ReferenceVersion(build, new AppVersion(p.getProperty("version", versionDir.getName())),
				meta().readSource(p));
	}

	public ITargetBuild loadTargetBuildMeta(IReferenceVersion version, File targetDir)
			throws JumpProjectDescriptionException {
		Properties p = meta().load(new File(targetDir, JumpProjectMetaPersistenceUtilities.TARGET_BUILD_META));
		TargetBuild target = new TargetBuild(version, new TargetDevice(device(p)), p.getProperty("jad"), targetDir);
		target.setBuildClassPathEntries(meta().readClassPath(p));
		return target;
	}

	private Device device(Properties p) throws JumpProjectDescriptionException {
		if (p.getProperty("device.id") == null) {
			throw new JumpProjectDescriptionException("No device in metadata");
		}
		Device stored = meta().readDevice(p);
		if (deviceCache != null) {
			try {
				Device current = deviceCache.getDeviceByID(stored.getDeviceId(), new JumpCommonCoreProgressMonitor());
				if (current != null) {
					return current;
				}
			} catch (Exception e) {
				// the stored copy is used
			}
		}
		return stored;
	}

	private static File[] subFolders(File dir, final String metaName) {
		File[] dirs = dir.listFiles(f -> f.isDirectory() && new File(f, metaName).isFile());
		return dirs == null ? new File[0] : dirs;
	}
}
