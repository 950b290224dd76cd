/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): creates, opens and saves Jump projects and reaches the platform services. */
package com.bralatro.jumpdesktop.platform.internal.base;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import com.bralatro.jumpdesktop.platform.core.JumpPlatformResourceManager;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.platform.internal.base.devices.ReferenceDevice;
import com.bralatro.jumpdesktop.platform.internal.base.devices.TargetDevice;
import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectCreateException;
import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectOpenException;

public interface IJumpPlatform {

	/** Creates the project folder (parentDirectory/id) with its descriptor. */
	IJumpProject createNewJumpProject(String id, String friendlyName, File parentDirectory,
			String applicationName, String publisherName) throws JumpProjectCreateException;

	IJumpProject openJumpProject(File rootDirectory) throws JumpProjectOpenException;

	void saveJumpProject(IJumpProject project) throws JumpProjectCreateException;

	IReferenceBuild addNewReferenceBuild(IJumpProject project, ReferenceDevice device, String applicationName,
			String publisherName) throws JumpProjectCreateException;

	IReferenceVersion addNewReferenceVersion(IReferenceBuild build, IAppVersion version, IReferenceSource source)
			throws JumpProjectCreateException;

	/** configTemplate: the target configuration to start from (the platform's template when null). */
	ITargetBuild addNewTargetBuild(IReferenceVersion version, TargetDevice device, File configTemplate,
			IProgressMonitor monitor) throws JumpProjectCreateException;

	/** One target build per device of the map (keyed by the J2ME Polish device name). */
	Collection<ITargetBuild> addNewPolishTargetBuilds(IReferenceVersion version, Map<String, Device> devices,
			File configTemplate, IProgressMonitor monitor) throws JumpProjectCreateException;

	IJumpletProject createNewJumpletProject(String author, String company, String synopsis, String description,
			String friendlyName, String mainClassName, String jumpletId, String packageName, boolean enabled,
			String revision, byte type, File jumpletRoot) throws JumpProjectCreateException;

	void createJumpBuildFile(ITargetBuild target, JumpType type, Map<String, String> properties);

	void createCleanJumpletBuildFile(ITargetBuild target, Map<String, String> properties, String jumpletId);

	IJumpEnvironment getJumpEnvironment();

	IJumpletCacheManager getJumpletCacheManager();

	IJumpletExecutionResultsManager getJumpletExecutionResultsManager();

	JumpPlatformResourceManager getJumpPlatformResourceManager();
}
