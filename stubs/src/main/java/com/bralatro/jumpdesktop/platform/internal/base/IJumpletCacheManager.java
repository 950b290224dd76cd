/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the local jumplet cache, <cache root>/<jumplet id>/<revision>/, where an entry
 * can also be a shortcut to a jumplet project elsewhere. */
package com.bralatro.jumpdesktop.platform.internal.base;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import com.bralatro.jump.common.core.exceptions.JumpBaseException;

public interface IJumpletCacheManager {

	File getJumpletCacheRoot();

	File getJumpletRootDirectory(String jumpletId, String revision) throws JumpBaseException;

	String getJumpletLatestRevisionNumber(String jumpletId) throws JumpBaseException;

	void addJumpletToCacheAsShortcut(String jumpletId, String revision, File jumpletRoot) throws IOException, JumpBaseException;

	void updateJumpletCacheShortcut(String jumpletId, String revision, File jumpletRoot) throws IOException, JumpBaseException;

	boolean isJumpletShortcut(String jumpletId, String revision) throws JumpBaseException;

	void deleteJumplet(String jumpletId, String revision) throws JumpBaseException;

	/** Removes every cached jumplet whose id is not in keep. */
	void cleanCache(Set<String> keep);

	boolean isJumpletOutOfDate(String jumpletId, String revision) throws JumpBaseException;

	void setJumpletOutOfDate(String jumpletId, String revision, boolean outOfDate) throws JumpBaseException;
}
