/*
 * Plain mutable record of who owns an aspect: the issue, jumplet id and name, revision id and
 * aspect name. The constructor sets all of them together, and setters change them one at a time.
 * The fields are package-private and hold whatever the constructor receives, nulls included.
 */
package com.bralatro.jumpdesktop.ui.wizards.newaspect;

public class AspectOwner {
	
	String jumpletId = null;
	String revisionId = null;
	String aspectName = null;
	String jumplet = null;
	String issueId = null;
	
	public String getAspectName() {
		return aspectName;
	}

	public void setAspectName(String aspectName) {
		this.aspectName = aspectName;
	}

	public String getJumplet() {
		return jumplet;
	}

	public void setJumplet(String jumplet) {
		this.jumplet = jumplet;
	}

	public String getJumpletId() {
		return jumpletId;
	}

	public void setJumpletId(String jumpletId) {
		this.jumpletId = jumpletId;
	}

	/**
	 * The argument order is issueId, jumpletId, revisionId, jumplet, aspectName, which differs
	 * from the order the fields are declared in.
	 */
	public AspectOwner(String issueId, String jumpletId, String revisionId, String jumplet, String aspectName){
		this.issueId = issueId;
		this.jumpletId = jumpletId;
		this.revisionId = revisionId;
		this.jumplet = jumplet;
		this.aspectName = aspectName;
	}

	public String getRevisionId() {
		return revisionId;
	}

	public void setRevisionId(String revisionId) {
		this.revisionId = revisionId;
	}

	public String getIssueId() {
		return issueId;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}
}
