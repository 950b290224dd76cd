/* Stand-in for the maker's repository plug-in (com.bralatro.jump.repository): the issue operations of the repository service. */
package com.bralatro.jump.repository.core.issues;

import com.bralatro.jump.repository.core.exceptions.JumpRepositoryServiceException;
import com.solviza.coreserv.repository.model.ApplicationProfile;
import com.solviza.coreserv.repository.model.Issue;

public interface IJumpRepositoryIssuesOperations {

	/** Stores a new issue and returns the repository id given to it. */
	String addIssueToRepository(Issue issue) throws JumpRepositoryServiceException;

	void updateIssueToRepository(Issue issue) throws JumpRepositoryServiceException;

	/** The issues found for the ids; unknown ids are left out. */
	Issue[] getIssueByRepositoryId(String[] ids) throws JumpRepositoryServiceException;

	/** The plug-in issues the organization may see that name the device pair and suit the application. */
	Issue[] getCollectionIssues(String referenceDeviceId, String targetDeviceId, String organization,
			ApplicationProfile application) throws JumpRepositoryServiceException;
}
