/* Stand-in for the maker's repository server model (com.solviza.coreserv): a plain serializable record kept by the local repository (com.bralatro.jump.repository.core.LocalJumpRepository). */
package com.solviza.coreserv.repository.model;

import java.io.Serializable;
import java.util.List;

/** A downloaded jumplet revision: the jumplet with its revisions, its other versions, and its files. */
public class JumpletContainer implements Serializable {
	private static final long serialVersionUID = 1L;
	private JumpletRevisions currentJumplet;
	private List<JumpletRevisions> versionJumplets;
	private JumpletData jumpletData;

	public JumpletContainer(JumpletRevisions currentJumplet, List<JumpletRevisions> versionJumplets, JumpletData jumpletData) {
		this.currentJumplet = currentJumplet;
		this.versionJumplets = versionJumplets;
		this.jumpletData = jumpletData;
	}

	public JumpletRevisions getCurrentJumplet() { return currentJumplet; }
	public List<JumpletRevisions> getVersionJumplets() { return versionJumplets; }
	public JumpletData getJumpletData() { return jumpletData; }
}
