/* Stand-in for the maker's repository plug-in (com.bralatro.jump.repository): general helpers. */
package com.bralatro.jump.repository.core.utils;

import com.bralatro.application.dto.WireApplication;

public class JumpRepositoryUtils {

	/** The index of the application (same name and publisher) in the list, or -1. */
	public static int getApplicationIndex(WireApplication application, WireApplication[] applications) {
		if (application == null || applications == null)
			return -1;
		for (int i = 0; i < applications.length; i++) {
			if (application.equals(applications[i]))
				return i;
		}
		return -1;
	}
}
