/* Stand-in for the maker's repository plug-in (com.bralatro.jump.repository): the jumplet operations of the repository service. */
package com.bralatro.jump.repository.core.jumplets;

import com.bralatro.jump.common.core.exceptions.JumpBaseException;

import com.bralatro.jump.repository.core.exceptions.JumpRepositoryServiceException;
import com.solviza.coreserv.repository.model.Jumplet;
import com.solviza.coreserv.repository.model.JumpletContainer;
import com.solviza.coreserv.repository.model.JumpletRevisions;
import com.solviza.coreserv.repository.model.Revision;

import java.io.File;

/**
 * A jumplet id may be its local id or its repository id. Check-ins return the checked-in version
 * with its revisions first, then the other versions of the same jumplet.
 */
public interface IJumpRepositoryJumpletsOperations {

	JumpletRevisions[] checkInNewJumpletAndGetRevisions(Jumplet jumplet, String comment, byte[] data)
			throws JumpRepositoryServiceException;

	/** A new version (branch): the jumplet has a new local id and names its origin as parent id. */
	JumpletRevisions[] checkInNewJumpletVersionAndGetRevisions(Jumplet jumplet, String comment, byte[] data)
			throws JumpRepositoryServiceException;

	/** A new revision; refused when the repository moved on from the hash the client started from. */
	JumpletRevisions[] checkInNewJumpletRevisionAndGetRevisions(Jumplet jumplet, String comment, byte[] data,
			String originalHash) throws JumpRepositoryServiceException;

	int getJumpletLatestRevision(String id) throws JumpRepositoryServiceException;

	int getJumpletLatestVersion(String id) throws JumpBaseException;

	String getJumpletRepositoryId(String id) throws JumpRepositoryServiceException;

	Jumplet[] getJumplets(String[] ids) throws JumpRepositoryServiceException;

	/** The other versions of the jumplet. */
	Jumplet[] getJumpletVersionHistory(String id) throws JumpRepositoryServiceException;

	Revision[] getJumpletRevisionHistory(String id) throws JumpRepositoryServiceException;

	JumpletContainer downloadJumplet(String id, String revision) throws JumpRepositoryServiceException;

	/** Unzips the latest revision into cacheRoot/localId/revision and returns that folder. */
	File downloadJumpletLatestRevisionToCache(File cacheRoot, String id) throws JumpRepositoryServiceException;

	/** Records the signed-in user's vote and returns the jumplet's new average ranking. */
	double rankJumplet(String id, int vote) throws JumpRepositoryServiceException;

	Jumplet[] searchJumpletByIssue(String issueRepositoryId) throws JumpRepositoryServiceException;
}
