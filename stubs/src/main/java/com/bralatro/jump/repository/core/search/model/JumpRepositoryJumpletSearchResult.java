/* Stand-in for the maker's repository plug-in (com.bralatro.jump.repository): a hit of a repository search, as dragged from a search view. */
package com.bralatro.jump.repository.core.search.model;

import com.solviza.coreserv.repository.model.Jumplet;

/** A jumplet hit; its id is the jumplet's local id. */
public class JumpRepositoryJumpletSearchResult extends JumpRepositoryAbstractSearchResult {
	private final String version;
	private final String revision;

	public JumpRepositoryJumpletSearchResult(Jumplet jumplet) {
		super(jumplet.getLocalId(), jumplet.getTitle(), jumplet.getSynopsis(), jumplet.getDescription());
		version = jumplet.getVersion();
		revision = String.valueOf(jumplet.getRevision());
	}

	public String getVersion() { return version; }
	public String getRevision() { return revision; }
}
