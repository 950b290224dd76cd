/* Stand-in for the maker's repository plug-in (com.bralatro.jump.repository): issue helpers. */
package com.bralatro.jump.repository.core.issues;

import com.bralatro.jump.repository.core.exceptions.JumpRepositoryServiceException;
import com.solviza.coreserv.repository.model.Issue;

import java.util.Date;

public class JumpRepositoryIssuesUtils {

	/** A new issue with empty texts, created now, with no device pairs or properties (null) yet. */
	public static Issue createEmptyIssue() throws JumpRepositoryServiceException {
		Issue issue = new Issue();
		issue.setTitle("");
		issue.setSynopsis("");
		issue.setDescription("");
		issue.setReporter("");
		issue.setCompany("");
		issue.setCompanyId("");
		issue.setCreationDate(new Date());
		return issue;
	}
}
