/*
 * Singleton cache of JumpletModelWrapper objects keyed by id followed by revision, with a second
 * map from a root directory to that key so a project folder finds its model. On a miss, the
 * acquire methods create a wrapper and record it. The invalidate methods call invalidate on
 * wrappers and drop map entries. JumpletCleaner is a background Job that calls cleanJumplets,
 * which removes wrappers whose dispose returns true together with their root entries, and then the
 * job reschedules itself.
 */
package com.bralatro.jumpdesktop.ui.model;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class JumpletModelManager {
	/**
	 * Keys are built by getJumpletKey from id and revision.
	 */
	private HashMap<String, JumpletModelWrapper> jumpletLookup;
	/**
	 * Maps a root directory to a key in jumpletLookup. An entry can outlive its wrapper, and
	 * acquireJumplet(File) removes it when it finds that the key is gone.
	 */
	private HashMap<File, String> jumpletRootLookup;
	private JumpletCleaner jumpletCleaner;
	
	private static JumpletModelManager instance;
	
	private JumpletModelManager() {
		jumpletLookup = new HashMap<String, JumpletModelWrapper>();
		jumpletRootLookup = new HashMap<File, String>();
		jumpletCleaner = new JumpletCleaner();
	}
	
	/**
	 * The single instance is created on the first call.
	 */
	public static JumpletModelManager getInstance() {
		if (instance == null) {
			instance = new JumpletModelManager();
		}
		
		return instance;
	}
	
	/**
	 * Reuses the wrapper for this id and revision. Its root is recorded again on every call (a
	 * check-in drops it), only when the wrapper has one.
	 */
	public synchronized IJumpletModel acquireJumplet(String id, String revision) {
		String key = getJumpletKey(id, revision);
		JumpletModelWrapper jumplet = jumpletLookup.get(key);
		if (jumplet == null) {
			jumplet = new JumpletModelWrapper(id, revision);
			jumpletLookup.put(key, jumplet);
		}
		if (jumplet.getRoot() != null) {
			jumpletRootLookup.put(jumplet.getRoot(), key);
		}
		return jumplet;
	}

	public IJumpletModel acquireJumplet(IProject jumpletProject) {
		IPath location = jumpletProject.getLocation();
		// A project with no local location has no root folder, so no model is returned.
		if (location == null) {
			return null;
		}
		
		return acquireJumplet(location.toFile());
	}
	
	public boolean isJumpletCached(IProject jumpletProject) {
		IPath location = jumpletProject.getLocation();
		if (location == null) {
			return false;
		}
		
		return isJumpletCached(location.toFile());
	}
	public boolean isJumpletCached(File jumpletRootDir) {
		if (jumpletRootLookup.get(jumpletRootDir) != null) {
			return true;
		}
		return false;
	}
	
	public synchronized IJumpletModel acquireJumplet(File jumpletRootDir) {
		// A root entry whose key no longer has a wrapper, for example after invalidateJumplet
		// removed it, is dropped, and the model is loaded again from the folder.
		String key = jumpletRootLookup.get(jumpletRootDir);
		if (key != null) {
			if (jumpletLookup.get(key) != null) {
				return jumpletLookup.get(key);
			}
			
			jumpletRootLookup.remove(jumpletRootDir);
		}
		
		JumpletModelWrapper newJumplet = new JumpletModelWrapper(jumpletRootDir);
		// A folder whose wrapper yields no id or revision gives null and is not cached in either
		// map.
		if (newJumplet.getId() == null || newJumplet.getRevision() == null) {
			return null;
		}
		key = getJumpletKey(newJumplet.getId(), newJumplet.getRevision());
		jumpletLookup.put(key, newJumplet);
		jumpletRootLookup.put(jumpletRootDir, key);
		return newJumplet;
	}
	
	/**
	 * Provides an IJumpletModel that can be used to temporarily hold changes.
	 */
	public IJumpletModel createTempJumplet(IJumpletModel toCopy) {
		// The cast requires a JumpletModelWrapper. The copy is a new wrapper for the same id and
		// revision and is not put in the cache, so changes to it stay out of the shared instance.
		JumpletModelWrapper originalJumplet = (JumpletModelWrapper)toCopy;
		return new JumpletModelWrapper(originalJumplet.getId(), originalJumplet.getRevision());
	}
	
	public synchronized void invalidateJumplet(String id, String revision) {
		JumpletModelWrapper jumplet = jumpletLookup.get(getJumpletKey(id, revision));
		if (jumplet != null) {
			jumplet.invalidate();	
		}
		// The entry is removed even when no wrapper was found. The root entry is left behind for
		// acquireJumplet(File) to clear later.
		jumpletLookup.remove(getJumpletKey(id, revision));
	}
	
	public void invalidateJumplet(IJumpletModel jumplet) {
		if (jumplet != null) {
			final JumpletModelWrapper jumpletToInvalidate = (JumpletModelWrapper)jumplet;
			jumpletToInvalidate.invalidate();
		    // Remove from the id/revision cache
			jumpletLookup.remove(getJumpletKey(jumplet.getId(), jumplet.getRevision()));
		}
	}
	
	/**
	 * Invalidates every cached wrapper but leaves them in jumpletLookup. Only the root map is
	 * cleared, so folder lookups build new wrappers while id and revision lookups still return the
	 * old objects.
	 */
	public synchronized void invalidate() {
		Iterator<JumpletModelWrapper> i = jumpletLookup.values().iterator();
		while (i.hasNext()) {
			JumpletModelWrapper jumplet = i.next();
			jumplet.invalidate();
		}

		jumpletRootLookup.clear();
	}
	
	/**
	 * Drops only the folder mapping, so the next acquireJumplet(File) for this folder loads a new
	 * wrapper.
	 */
	public synchronized void updateRoot(File oldRoot) {
		jumpletRootLookup.remove(oldRoot);
	}
	
	private synchronized void cleanJumplets() {
		Iterator<JumpletModelWrapper> i = jumpletLookup.values().iterator();
		while (i.hasNext()) {
			JumpletModelWrapper jumplet = i.next();
			// dispose returning true means the wrapper may go. Removing through the iterator
			// avoids a ConcurrentModificationException while looping over the map.
			if (jumplet.dispose()) {
				i.remove();
				if (jumplet.getRoot() != null) {
					jumpletRootLookup.remove(jumplet.getRoot());
				}
			}
		}
	}
	
	/**
	 * Plain concatenation, so id "a" with revision "12" gives the key "a12".
	 */
	private static String getJumpletKey(String id, String revision) {
		return id + revision;
	}

	
	private class JumpletCleaner extends Job {

		public JumpletCleaner() {
			super("Looking for unused Jumplets");
		}

		@Override
		public IStatus run(IProgressMonitor monitor) {
			cleanJumplets();
			
			// Reschedules itself 5000 ms after each run, so once started, the cleanup repeats
			// about every five seconds.
			this.schedule(5000);
			return Status.OK_STATUS;
		}
		
	}
}
