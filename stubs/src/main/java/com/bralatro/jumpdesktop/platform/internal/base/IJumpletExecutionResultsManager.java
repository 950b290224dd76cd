/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): records which jumplet results of a target build are stale. */
package com.bralatro.jumpdesktop.platform.internal.base;

public interface IJumpletExecutionResultsManager {

	void setJumpletResultsOutOfDate(String projectName, String referenceDeviceId, String targetId,
			String jumpletId, String revision);
}
