/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): creates, opens and saves Jump
 * projects on disk (layout: see TargetBuild and JumpProjectMetaPersistenceUtilities) and holds the
 * platform services. */
package com.bralatro.jumpdesktop.platform.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;

import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.platform.core.input.JumpProjectManager;
import com.bralatro.jumpdesktop.platform.core.input.JumpProjectMetaPersistenceUtilities;
import com.bralatro.jumpdesktop.platform.internal.base.IAppVersion;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpEnvironment;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpPlatform;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpletCacheManager;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpletExecutionResultsManager;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpletProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceSource;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.JumpType;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.platform.internal.base.devices.ReferenceDevice;
import com.bralatro.jumpdesktop.platform.internal.base.devices.TargetDevice;
import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectCreateException;
import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectOpenException;
import com.solviza.jump.doc.jumplet.meta.xml.ControlDocument;

public class JumpPlatform implements IJumpPlatform {

	public static final String BUNDLE_ID = "com.bralatro.jumpdesktop.platform.core";

	private static JumpPlatform defaultPlatform;

	private final JumpEnvironment environment;
	private final JumpletCacheManager cacheManager;
	private final JumpletExecutionResultsManager resultsManager;
	private final JumpPlatformResourceManager resourceManager;

	JumpPlatform(JumpEnvironment environment) {
		this.environment = environment;
		File stateDir = new File(environment.getProperty(JumpEnvironment.STATE_DIR));
		this.cacheManager = new JumpletCacheManager(new File(environment.getProperty(JUMPLET_CACHE_DIR_KEY)));
		this.resultsManager = new JumpletExecutionResultsManager(new File(stateDir, "jumplet-results.properties"));
		this.resourceManager = new JumpPlatformResourceManager(stateDir);
	}

	private static final String JUMPLET_CACHE_DIR_KEY = "jumplet.cache.dir";

	/** The platform last made by JumpPlatformEclipsePlugin (one with default settings if none was). */
	public static synchronized JumpPlatform getDefault() {
		if (defaultPlatform == null) {
			defaultPlatform = new JumpPlatform(new JumpEnvironment(null));
		}
		return defaultPlatform;
	}

	static synchronized void setDefault(JumpPlatform platform) {
		defaultPlatform = platform;
	}

	/** A device or label name as a folder name. */
	public static String folderName(String name) {
		return name == null ? "_" : name.trim().replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	private static JumpProjectMetaPersistenceUtilities meta() {
		return JumpProjectMetaPersistenceUtilities.getInstance();
	}

	public IJumpProject createNewJumpProject(String id, String friendlyName, File parentDirectory,
			String applicationName, String publisherName) throws JumpProjectCreateException {
		File root = parentDirectory.getName().equals(id) ? parentDirectory : new File(parentDirectory, id);
		if (new File(root, JumpProjectMetaPersistenceUtilities.PROJECT_META).exists()) {
			throw new JumpProjectCreateException("A Jump project already exists in " + root);
		}
		if (!root.isDirectory() && !root.mkdirs()) {
			throw new JumpProjectCreateException("Cannot create folder " + root);
		}
		IJumpProject project = new JumpProject(id, friendlyName, root, applicationName, publisherName);
		meta().saveJumpProjectMeta(project);
		return project;
	}

	public IJumpProject openJumpProject(File rootDirectory) throws JumpProjectOpenException {
		return JumpProjectManager.getInstance().openJumpProject(this,
				JumpPlatformFactory.createNewWorkspace(rootDirectory.getParentFile()), rootDirectory);
	}

	/** Writes the metadata of the project and of every build in it. */
	public void saveJumpProject(IJumpProject project) throws JumpProjectCreateException {
		meta().saveJumpProjectMeta(project);
		for (IReferenceBuild build : project.getReferenceBuilds()) {
			meta().saveReferenceBuildMeta(build);
			for (IReferenceVersion version : build.getReferenceVersions()) {
				meta().saveReferenceVersionMeta(version);
				for (ITargetBuild target : version.getTargetBuilds()) {
					meta().saveJumpTargetBuildMeta(target);
				}
			}
		}
	}

	public IReferenceBuild addNewReferenceBuild(IJumpProject project, ReferenceDevice device, String applicationName,
			String publisherName) throws JumpProjectCreateException {
		File root = new File(project.getRootDirectory(), folderName(device.getDevice().getFriendlyName()));
		for (IReferenceBuild build : project.getReferenceBuilds()) {
			if (build.getRootDirectory().equals(root)) {
				throw new JumpProjectCreateException("Reference build " + root.getName() + " exists");
			}
		}
		mkdirs(root);
		IReferenceBuild build = new ReferenceBuild(project, root, device, applicationName, publisherName);
		meta().saveReferenceBuildMeta(build);
		project.addReferenceBuild(build);
		return build;
	}

	public IReferenceVersion addNewReferenceVersion(IReferenceBuild build, IAppVersion version,
			IReferenceSource source) throws JumpProjectCreateException {
		if (version == null || version.getVersionString() == null || version.getVersionString().trim().length() == 0) {
			throw new JumpProjectCreateException("No version label");
		}
		IAppVersion label = new AppVersion(folderName(version.getVersionString()));
		for (IReferenceVersion existing : build.getReferenceVersions()) {
			if (existing.getId().equals(label.getVersionString())) {
				throw new JumpProjectCreateException("Reference version " + label + " exists");
			}
		}
		File root = source == null ? null : source.getReferenceSourceRootDirectory();
		if (source != null && source.getReferenceSourceType() == IReferenceSource.ReferenceSourceType.ECLIPSE
				&& root != null && root.getPath().length() > 0 && !root.exists()) {
			throw new JumpProjectCreateException("Reference source folder not found: " + root);
		}
		IReferenceVersion refVersion = new ReferenceVersion(build, label, source);
		mkdirs(refVersion.getRootDirectory());
		meta().saveReferenceVersionMeta(refVersion);
		build.getReferenceVersions().add(refVersion);
		return refVersion;
	}

	public ITargetBuild addNewTargetBuild(IReferenceVersion version, TargetDevice device, File configTemplate,
			IProgressMonitor monitor) throws JumpProjectCreateException {
		for (ITargetBuild existing : version.getTargetBuilds()) {
			if (existing.getTargetDevice().getDevice().equals(device.getDevice())) {
				throw new JumpProjectCreateException("Target build " + existing.getId() + " exists");
			}
		}
		ITargetBuild target = createTargetBuild(version, device, true);
		try {
			File template = configTemplate != null ? configTemplate : resourceManager.getTargetConfigTemplateFile();
			FileUtils.copyFile(template, target.getTargetConfigFile());
		} catch (IOException e) {
			throw new JumpProjectCreateException("Cannot write " + target.getTargetConfigFile() + ": " + e.getMessage());
		}
		meta().saveJumpTargetBuildMeta(target);
		version.getTargetBuilds().add(target);
		return target;
	}

	public Collection<ITargetBuild> addNewPolishTargetBuilds(IReferenceVersion version, Map<String, Device> devices,
			File configTemplate, IProgressMonitor monitor) throws JumpProjectCreateException {
		Collection<ITargetBuild> targets = new ArrayList<ITargetBuild>();
		for (Device device : devices.values()) {
			targets.add(addNewTargetBuild(version, new TargetDevice(device), configTemplate, monitor));
		}
		return targets;
	}

	/**
	 * A target build of the version for the device (not added to the version). With createFolders its
	 * folder, weaved-src, dist and ant folders are made; otherwise the folder is expected to exist.
	 */
	public ITargetBuild createTargetBuild(IReferenceVersion version, TargetDevice device, boolean createFolders)
			throws JumpProjectCreateException {
		File jad = version.getReferenceSource() == null ? null : version.getReferenceSource().getJadFile();
		String jadName = jad != null && jad.getName().endsWith(".jad") ? jad.getName()
				: version.getReferenceBuild().getJumpProject().getId() + ".jad";
		TargetBuild target = new TargetBuild(version, device, jadName);
		if (createFolders) {
			mkdirs(target.getWeavedSourceDirectory());
			mkdirs(target.getDistDirectory());
			mkdirs(target.getAntDirectory());
		}
		return target;
	}

	public IJumpletProject createNewJumpletProject(String author, String company, String synopsis,
			String description, String friendlyName, String mainClassName, String jumpletId, String packageName,
			boolean enabled, String revision, byte type, File jumpletRoot) throws JumpProjectCreateException {
		JumpletProject project = new JumpletProject(jumpletId, friendlyName, type, packageName, mainClassName);
		try {
			com.solviza.jump.doc.jumplet.xml.ControlDocument.Control manifest =
					com.solviza.jump.doc.jumplet.xml.ControlDocument.Control.Factory.newInstance();
			manifest.setId(jumpletId);
			manifest.setJumpletClass(project.getMainClassName()); // the package is in packageName
			manifest.setTurnOnByDefault(enabled);
			manifest.setRepoHash(""); // new: never checked in
			manifest.addNewPackageName().setName(project.getPackageName());
			manifest.addNewFiles();
			manifest.addNewReferences();
			JumpDocumentManager.getInstance().saveJumpletManifestDocument(manifest,
					new File(jumpletRoot, project.getManifestFilename()));

			ControlDocument.Control metaControl = ControlDocument.Control.Factory.newInstance();
			metaControl.setId(jumpletId);
			metaControl.setTitle(friendlyName);
			metaControl.setTags(""); // none yet (the check-in and the jumplet editor read them)
			metaControl.setRevision(revision);
			metaControl.setVersion(revision); // a jumplet not checked in yet: version and revision "0"
			metaControl.setJumpletType(com.solviza.jump.doc.config.xml.Jumplet.Type.Enum.forInt(type).toString()); // type 2: "source"
			metaControl.addNewDescription().setStringValue(description);
			metaControl.getDescription().setSynopsis(synopsis);
			metaControl.addNewDetails().setAuthor(author);
			metaControl.getDetails().setCompany(company);
			metaControl.getDetails().setCreated(Calendar.getInstance());
			metaControl.addNewProperties();
			JumpDocumentManager.getInstance().saveJumpletMetaDocument(metaControl,
					new File(jumpletRoot, jumpletId + ".jumplet.meta.xml"));

			// the repository record of a jumplet not checked in yet: no votes, versions or comments
			com.solviza.jump.doc.jumplet.cache.xml.ControlDocument.Control cache =
					com.solviza.jump.doc.jumplet.cache.xml.ControlDocument.Control.Factory.newInstance();
			cache.setId(jumpletId);
			cache.setTitle(friendlyName);
			cache.addNewDetails().addNewRanking().setTotalVotes("0");
			cache.getDetails().addNewHistory();
			cache.getDetails().addNewComments();
			// named as the plug-in names it when it writes a downloaded revision's record over the zipped one
			JumpDocumentManager.getInstance().saveJumpletCacheDocument(cache, new File(jumpletRoot, "jumplet.cache.xml"));
			cacheManager.addJumpletToCacheAsShortcut(jumpletId, revision, jumpletRoot); // found by id and revision
		} catch (Exception e) {
			throw new JumpProjectCreateException("Cannot create jumplet " + jumpletId + ": " + e.getMessage());
		}
		return project;
	}

	public void createJumpBuildFile(ITargetBuild target, JumpType type, Map<String, String> properties) {
		JumpBuildFiles.writeJumpBuildFile(this, target, type, properties);
	}

	public void createCleanJumpletBuildFile(ITargetBuild target, Map<String, String> properties, String jumpletId) {
		JumpBuildFiles.writeCleanJumpletBuildFile(this, target, properties, jumpletId);
	}

	public IJumpEnvironment getJumpEnvironment() {
		return environment;
	}

	public IJumpletCacheManager getJumpletCacheManager() {
		return cacheManager;
	}

	public IJumpletExecutionResultsManager getJumpletExecutionResultsManager() {
		return resultsManager;
	}

	public JumpPlatformResourceManager getJumpPlatformResourceManager() {
		return resourceManager;
	}

	private static void mkdirs(File dir) throws JumpProjectCreateException {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new JumpProjectCreateException("Cannot create folder " + dir);
		}
	}
}
