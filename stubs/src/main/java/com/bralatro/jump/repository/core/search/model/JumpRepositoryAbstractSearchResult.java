/* Stand-in for the maker's repository plug-in (com.bralatro.jump.repository): a hit of a repository search, as dragged from a search view. */
package com.bralatro.jump.repository.core.search.model;

public abstract class JumpRepositoryAbstractSearchResult {
	private final String id;
	private final String title;
	private final String synopsis;
	private final String description;

	protected JumpRepositoryAbstractSearchResult(String id, String title, String synopsis, String description) {
		this.id = id;
		this.title = title;
		this.synopsis = synopsis;
		this.description = description;
	}

	public String getId() { return id; }
	public String getTitle() { return title; }
	public String getSynopsis() { return synopsis; }
	public String getDescription() { return description; }
}
