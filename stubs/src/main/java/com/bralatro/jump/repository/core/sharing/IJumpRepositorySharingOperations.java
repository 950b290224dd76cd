/* Stand-in for the maker's repository plug-in (com.bralatro.jump.repository): the application sharing operations of the repository service. */
package com.bralatro.jump.repository.core.sharing;

import com.bralatro.application.dto.WireApplication;
import com.bralatro.jump.common.core.IJumpCommonCoreProgressMonitor;
import com.bralatro.jump.repository.core.exceptions.JumpRepositoryServiceException;

import java.util.Set;

public interface IJumpRepositorySharingOperations {

	/** The shared applications, sorted by name. */
	Set<WireApplication> getApplications(IJumpCommonCoreProgressMonitor monitor) throws JumpRepositoryServiceException;

	void addApplication(WireApplication application) throws JumpRepositoryServiceException;
}
