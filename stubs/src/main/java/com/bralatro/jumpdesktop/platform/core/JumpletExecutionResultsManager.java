/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): remembers which jumplet results
 * of which target build are out of date (a properties file in the platform's state folder). */
package com.bralatro.jumpdesktop.platform.core;

import java.io.File;

import com.bralatro.jumpdesktop.platform.internal.base.IJumpletExecutionResultsManager;

class JumpletExecutionResultsManager implements IJumpletExecutionResultsManager {

	private final PropertiesFile file;

	JumpletExecutionResultsManager(File file) {
		this.file = new PropertiesFile(file);
	}

	public void setJumpletResultsOutOfDate(String projectName, String referenceDeviceId, String targetId,
			String jumpletId, String revision) {
		file.put(projectName + "/" + referenceDeviceId + "/" + targetId + "/" + jumpletId + "/" + revision, "outOfDate");
	}
}
