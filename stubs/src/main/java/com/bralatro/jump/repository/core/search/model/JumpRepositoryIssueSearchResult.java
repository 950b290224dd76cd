/* Stand-in for the maker's repository plug-in (com.bralatro.jump.repository): a hit of a repository search, as dragged from a search view. */
package com.bralatro.jump.repository.core.search.model;

import com.solviza.coreserv.repository.model.Issue;

/** An issue hit; its id is the issue's repository id and its title the synopsis. */
public class JumpRepositoryIssueSearchResult extends JumpRepositoryAbstractSearchResult {

	public JumpRepositoryIssueSearchResult(Issue issue) {
		super(issue.getRepositoryId(), issue.getSynopsis(), issue.getSynopsis(), issue.getDescription());
	}

	public String getRepositoryId() { return getId(); }
}
