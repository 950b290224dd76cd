/* Stand-in for the maker's repository server model (com.solviza.coreserv): a plain serializable record kept by the local repository (com.bralatro.jump.repository.core.LocalJumpRepository). */
package com.solviza.coreserv.repository.model;

import java.io.Serializable;

/** A jumplet version with its revisions. */
public class JumpletRevisions implements Serializable {
	private static final long serialVersionUID = 1L;
	private Jumplet jumplet;
	private Revision[] revisions;

	public JumpletRevisions(Jumplet jumplet, Revision[] revisions) {
		this.jumplet = jumplet;
		this.revisions = revisions;
	}

	public Jumplet getJumplet() { return jumplet; }
	public Revision[] getRevisions() { return revisions; }
}
