/* Stand-in for the maker's repository server model (com.solviza.coreserv): a plain serializable record kept by the local repository (com.bralatro.jump.repository.core.LocalJumpRepository). */
package com.solviza.coreserv.repository.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One version of a jumplet in the repository. The local id is the jumplet's own id; the repository
 * id is given by the repository; a branch names the version it came from as parent id.
 */
public class Jumplet implements Serializable {
	private static final long serialVersionUID = 1L;
	private String repositoryId;
	private String localId;
	private String parentId;
	private String title;
	private String synopsis;
	private String description;
	private String author;
	private String company;
	private String companyId;
	private String editor;
	private String hash;
	private String version;
	private int revision;
	private int type;
	private double ranking;
	private int totalVotes;
	private int usage;
	private Date creationDate;
	private Date modificationDate;
	private String[] keywords;
	private String[] relatedIssueIds;
	private boolean privateListing;
	private boolean sourceAvailable;
	private boolean tiraCertified;

	public String getRepositoryId() { return repositoryId; }
	public void setRepositoryId(String s) { repositoryId = s; }
	public String getLocalId() { return localId; }
	public void setLocalId(String s) { localId = s; }
	public String getParentId() { return parentId; }
	public void setParentId(String s) { parentId = s; }
	public String getTitle() { return title; }
	public void setTitle(String s) { title = s; }
	public String getSynopsis() { return synopsis; }
	public void setSynopsis(String s) { synopsis = s; }
	public String getDescription() { return description; }
	public void setDescription(String s) { description = s; }
	public String getAuthor() { return author; }
	public void setAuthor(String s) { author = s; }
	public String getCompany() { return company; }
	public void setCompany(String s) { company = s; }
	public void setCompanyId(String s) { companyId = s; }
	public void setEditor(String s) { editor = s; }
	public String getHash() { return hash; }
	public void setHash(String s) { hash = s; }
	public String getVersion() { return version; }
	public void setVersion(String s) { version = s; }
	public int getRevision() { return revision; }
	public void setRevision(int i) { revision = i; }
	public int getType() { return type; }
	public void setType(int i) { type = i; }
	public double getRanking() { return ranking; }
	public void setRanking(double d) { ranking = d; }
	public int getTotalVotes() { return totalVotes; }
	public void setTotalVotes(int i) { totalVotes = i; }
	public int getUsage() { return usage; }
	public void setUsage(int i) { usage = i; }
	public Date getCreationDate() { return creationDate; }
	public void setCreationDate(Date d) { creationDate = d; }
	public void setModificationDate(Date d) { modificationDate = d; }
	public void setKeywords(String[] s) { keywords = s; }
	public String[] getRelatedIssueIds() { return relatedIssueIds; }
	public void setRelatedIssueIds(String[] s) { relatedIssueIds = s; }
	public boolean isPrivateListing() { return privateListing; }
	public void setPrivateListing(boolean b) { privateListing = b; }
	public void setSourceAvailable(boolean b) { sourceAvailable = b; }
	public void setTiraCertified(boolean b) { tiraCertified = b; }
}
