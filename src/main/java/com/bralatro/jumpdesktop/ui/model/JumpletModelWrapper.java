/*
 * Wraps the three XML documents of one jumplet folder, the .tacx control manifest, the meta
 * document and the cache document, behind a single lazily loaded model. Every accessor first calls
 * checkControl, checkMeta or checkCache, which stamp lastReferenceTime and call load() while that
 * model is still null. Mutators then set a dirty flag and notify listeners with a bit code: 1 for
 * control, 2 for meta, 4 for cache. save() writes only the dirty documents, then updateCRC
 * rebuilds the per-file CRC index and the manifest hash. invalidate() drops all three models so
 * the next access rereads them from disk.
 */
package com.bralatro.jumpdesktop.ui.model;

import com.solviza.coreserv.repository.model.JumpletRevisions;
import com.solviza.jump.doc.config.xml.Jumplet;
import com.solviza.jump.doc.config.xml.Jumplet.Type.Enum;
import com.solviza.jump.doc.jumplet.cache.xml.VersionDocument;
import com.solviza.jump.doc.jumplet.xml.ControlDocument;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jumpdesktop.common.utils.CRCUtils;
import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.platform.core.util.JumpModelManager;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpletCacheManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditorTreePart;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.CRC32;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;

class JumpletModelWrapper implements IJumpletModel {
	/**
	 * Idle time in milliseconds, measured from lastReferenceTime, that must pass before dispose()
	 * asks listeners whether this wrapper may be released.
	 */
	public static final int JUMPLET_MODEL_TIMEOUT = 5000;
	/**
	 * isPrivate compares the stored marketplace value only against PUBLIC_META_VALUE, ignoring
	 * case, so any other value, including PRIVATE_META_VALUE, reads as private.
	 */
	public static final String PUBLIC_META_VALUE = "public";
	public static final String PRIVATE_META_VALUE = "private";

	/**
	 * With the id constructor, id and revision are used to look up the root in the cache manager.
	 * With the root constructor they start null and load() copies them from the meta document.
	 */
	private String id;
	private String revision;
	private File jumpletRoot;
	// Document Models
	JumpletControlModel controlModel;
	/**
	 * Like controlModel above, these are null until load() parses the matching file, and null
	 * again after invalidate(). Staying null after load() means the file was absent or failed to
	 * parse.
	 */
	JumpletMetaModel metaModel;
	JumpletCacheModel cacheModel;

	/**
	 * These flags are set by the isXxxChanged markers and read by doSave and fireSavedEvent. Only
	 * invalidate() clears them; save() leaves them set.
	 */
	private boolean controlChanged;
	private boolean metaChanged;
	private boolean cacheChanged;
    /**
     * Set by aspectEngineActionPerformed, this flag makes isChanged() return true whatever the
     * control model reports.
     */
    private boolean aspectsAddedOrChanged = false;
	/**
	 * Refreshed by every check call, every change marker and every listener removal; dispose()
	 * measures idleness from it.
	 */
	private long lastReferenceTime;
	private List<IJumpletModelListener> listeners = new Vector<IJumpletModelListener>();
	/**
	 * Holds the listener snapshot taken by stopListeners until resumeListeners restores it; it is
	 * null while listening is active.
	 */
	private List<IJumpletModelListener> _stoppedListeners;

	/**
	 * If the cache manager lookup fails, the root and all three models stay null, and each later
	 * check call retries load().
	 */
	public JumpletModelWrapper(String id, String revision){
		this.id = id;
		this.revision = revision;
		load();
	}

	public JumpletModelWrapper(File jumpletRoot) {
		this.jumpletRoot = jumpletRoot;
		load();
	}
	@Override
	public String toString() {
		// For example, title "Sync", version "2.0", revision "7" and provider "P" give "Sync 2.0.7
		// P".
		StringBuilder builder = new StringBuilder(getName());
		builder.append(' ');
		builder.append(getVersion());
		builder.append('.');
		builder.append(getRevision());
		builder.append(' ');
		builder.append(getCompany());
		return builder.toString();
	}
	public String getId() {
		return id;
	}
	public String getRevision(){
		return revision;
	}
	/**
	 * The id lives in both the control and meta documents, so both are rewritten and both are
	 * marked dirty, firing change codes 1 and then 2. Nothing reaches disk until save().
	 */
	public void updateId(String newId) {
		checkControl();
		checkMeta();
		controlModel.updateId(newId);
        metaModel.updateId(newId);
        this.id = newId;
		isControlChanged();
		isMetaChanged();
	}
	public void updateRevision(String newRevision) {
		checkMeta();
		metaModel.updateRevision(newRevision);
		this.revision = newRevision;
		isMetaChanged();
	}
	/**
	 * Each check call attempts a load, so the result is true only when all three documents can be
	 * parsed now.
	 */
	public boolean isValid(){
		if (!(checkControl() && checkMeta() && checkCache()))
			return false;
		return true;
	}
	public boolean isOk(){
		checkControl();
		return controlModel.isOk();
	}
	public boolean isNew(){
		if(checkControl())
			return controlModel.isNew();
		return false;
	}
	/**
	 * Apart from the aspect flag, the answer comes from the control model's own change state, not
	 * from the dirty flags of this wrapper.
	 */
	public boolean isChanged(){
        if (aspectsAddedOrChanged) {
            return true;
        }

		if (checkControl())
			return controlModel.isChanged();
		return false;
	}
	public String getHash(){
		checkControl();
		return controlModel.getHash();
	}
	public String getRepoHash(){
		checkControl();
		return controlModel.getRepoHash();
	}
	public String getPackageName() {
		checkControl();
		return controlModel.getJumpletControl().getPackageName().getName();
	}
	public String getFullyQualifiedClassname() {
		checkControl();
		return controlModel.getFullyQualifiedClassname();
	}
	public String getFullyQualifiedAspectEngineClass(){
		checkControl();
		return controlModel.getFullyQualifiedAspectEngineClass();
	}
	/**
	 * Returns null rather than an empty list when no control document can be loaded.
	 */
	public List<ControlDocument.Control.References.Reference> getDependencies(){
		if (checkControl())
			return controlModel.getReferenceList();
		return null;
	}
	/**
	 * This and the two flag getters below return false when the control document cannot be loaded,
	 * instead of failing.
	 */
	public boolean getPreSourceExecute() {
		if (checkControl())
			if (controlModel.getJumpletControl().getPreSourceExecute())
				return true;
		return false;
	}
	public boolean getTurnOnByDefault() {
		if (checkControl())
			if (controlModel.getJumpletControl().getTurnOnByDefault())
				return true;
		return false;
	}
    public boolean getIsStatefulByDefault() {
        if (checkControl())
            if (controlModel.getJumpletControl().getStateful())
                return true;
        return false;
    }
	public void clearDependencies() {
		checkControl();
		controlModel.getReferences().getReferenceList().clear();
		isControlChanged();
	}
	/**
	 * Returns the new, empty reference already attached to the document. Fields the caller sets on
	 * it afterwards fire no further change event.
	 */
	public ControlDocument.Control.References.Reference addNewDependency() {
		checkControl();
		ControlDocument.Control.References.Reference newReference = controlModel.getReferences().addNewReference();
		isControlChanged();
		return newReference;
	}
	public void addDependency() {
		checkControl();
		controlModel.getReferences().getReferenceList().clear();
		isControlChanged();
	}
	public void updateTurnOnByDefault(boolean turnOn) {
		checkControl();
		controlModel.getJumpletControl().setTurnOnByDefault(turnOn);
		isControlChanged();
	}
    public void updateStatefulByDefault(boolean turnOn) {
        checkControl();
        controlModel.getJumpletControl().setStateful(turnOn);
        isControlChanged();
    }
	public void updatePreSourceExecute(boolean execute) {
		checkControl();
		controlModel.getJumpletControl().setPreSourceExecute(execute);
		isControlChanged();
	}
	/**
	 * Only updateCRC calls this; it stores the locally computed manifest hash and marks the
	 * control document dirty.
	 */
	private void updateHash(String hash) {
		checkControl();
		controlModel.updateHash(hash);
		isControlChanged();
	}
	/**
	 * Unlike the other updaters, this neither marks the control document dirty nor fires an event,
	 * so the caller must save it explicitly, as updateCRC does.
	 */
	public void updateRepoHash(String hash) {
		checkControl();
		controlModel.updateRepoHash(hash);
	}
	/**
	 * The index maps each Unix-style path relative to the root to its uppercase hex CRC.
	 */
	private void updateFileList(Map<String, String> index) {
		checkControl();
		controlModel.updateFileList(index);
		isControlChanged();
	}
	/////////////// Meta Models ///////////////
	public String getName(){
		checkMeta();
		return metaModel.getTitle();
	}
	public String getDescription(){
		checkMeta();
		return metaModel.getDescription();
	}
	public String getSynopsis(){
		checkMeta();
		return metaModel.getSynopsis();
	}
	public String getTags(){
		checkMeta();
		return metaModel.getTags();
	}
	public String getVersion(){
		checkMeta();
		return metaModel.getVersion();
	}
	public String getType(){
		checkMeta();
		return metaModel.getJumpletType();
	}
    public Jumplet.Type.Enum getTypeEnum(){
        checkMeta();
        return metaModel.getJumpletTypeEnum();
    }
	public Calendar getCreated(){
		checkMeta();
		return metaModel.getCreated();
	}
	public String getCompany(){
		checkMeta();
		return metaModel.getProvider();
	}
	public String getAuthor(){
		checkMeta();
		return metaModel.getAuthor();
	}
	public List<JumpletProperty> getProperties(){
		checkMeta();
		return metaModel.getJumpletProperties();
	}
	public boolean isPrivate(){
		checkMeta();
		com.solviza.jump.doc.jumplet.meta.xml.ControlDocument.Control.Details.Permissions permissions = metaModel.getJumpletMeta().getDetails().getPermissions();
		// A missing permissions element counts as private. For example, "PUBLIC" reads as public,
		// while "private" or "shared" reads as private.
		if (permissions == null)
			return true;
		return !PUBLIC_META_VALUE.equalsIgnoreCase(permissions.getMarketPlace());
	}
	public void updateDescription(String value){
		checkMeta();
		metaModel.updateDescription(value);
		isMetaChanged();
	}
	public void updateSynopsis(String value){
		checkMeta();
		metaModel.updateSynopsis(value);
		isMetaChanged();
	}
	public void updateTags(String value){
		checkMeta();
		metaModel.updateTags(value);
		isMetaChanged();
	}
	public void updateVersion(String newVersion) {
		checkMeta();
		metaModel.updateVersion(newVersion);
		isMetaChanged();
	}
	public void updateType(String newType){
		checkMeta();
		metaModel.getJumpletMeta().setJumpletType(newType);
		isMetaChanged();
	}
	public void updateName(String value){
		checkMeta();
		metaModel.updateTitle(value);
		isMetaChanged();
	}
	public void updateCompany(String value){
		checkMeta();
		metaModel.updateProvider(value);
		isMetaChanged();
	}
	public void updateAuthor(String value){
		checkMeta();
		metaModel.updateAuthor(value);
		isMetaChanged();
	}
	public void updateProperties(List<JumpletProperty> argumentList){
		checkMeta();
		metaModel.updateJumpletProperties(argumentList);
		isMetaChanged();
	}
	public void updateIsPrivate(boolean isPrivate){
		checkMeta();
		com.solviza.jump.doc.jumplet.meta.xml.ControlDocument.Control.Details.Permissions jumpletPermissions = metaModel.getJumpletMeta().getDetails().getPermissions();
		// Creates the permissions element when it is absent, so the choice can always be recorded.
		if (jumpletPermissions == null)
			jumpletPermissions = metaModel.getJumpletMeta().getDetails().addNewPermissions();
		String permission = isPrivate ? PRIVATE_META_VALUE : PUBLIC_META_VALUE;
		jumpletPermissions.setMarketPlace(permission);
		isMetaChanged();
	}

	/////////////// Cache Models ///////////////
	public String getRepoId() {
		checkCache();
		return cacheModel.getRepoId();
	}
	public String getRanking() {
		checkCache();
		return cacheModel.getRanking();
	}
    public String getTotalVotes() {
        checkCache();
        return cacheModel.getTotalVotes();
    }
    public ArrayList<VersionDocument.Version> getJumpletVersionHistory() {
        // force the cache document to be reloaded
        cacheModel=null;
        // load() rebuilds only the cache model, because control and meta are non-null, so any
        // unsaved in-memory cache edits are lost here.
        checkCache();
        return cacheModel.getJumpletVersionHistory();
    }

    public VersionDocument.Version getJumpletVersion(String versionId){
        checkCache();
        return cacheModel.getJumpletVersion(versionId);
    }

    public ArrayList<Comment> getJumpletComments() {
        checkCache();
        return cacheModel.getJumpletComments();
    }

    public void updateRepoId(String id) {
		checkCache();
		cacheModel.updateRepoId(id);
		isCacheChanged();
	}
	public void updateRanking(String ranking) {
		checkCache();
		cacheModel.updateRanking(ranking);
		isCacheChanged();
	}
	public void updateTotalVotes(String totalVotes) {
		checkCache();
		cacheModel.updateTotalVotes(totalVotes);
		isCacheChanged();
	}
    public void updateVersionHistory(JumpletRevisions[] versionJumplets) {
        checkCache();
        cacheModel.updateVersionHistory(versionJumplets);
        isCacheChanged();
    }



    public void updateComments(ArrayList<Comment> comments){
        checkCache();
        cacheModel.updateComments(comments);
        isCacheChanged();
    }


	/////////////////////////////////////////////
	public void save() throws JumpBaseException{
		save (false);
	}
	/**
	 * A checkin always saves and rehashes, even when nothing is dirty. Only a plain save fires the
	 * saved event.
	 */
	public void save(boolean checkin) throws JumpBaseException {
		if (checkin || controlChanged || metaChanged || cacheChanged){
			doSave();
			// The CRCs are read from the files on disk, so the dirty documents must be written
			// first for their new contents to be included.
			updateCRC(checkin);
			// --- CRC aspect is done
			if (!checkin)
				fireSavedEvent();
		}
	}

	/**
	 * Walks every file under the cache-manager root, builds a sorted index of path to CRC32, and
	 * stores it in the manifest. It then saves the manifest and hashes it together with the two
	 * control flags. That hash is stored as the local hash, and as the repo hash too on checkin.
	 */
	public void updateCRC(boolean checkin) throws JumpBaseException {
		IJumpletCacheManager cacheManager = JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager();
		File rootDir = null;
		try {
			// When the lookup fails, the trace is printed and rootDir stays null, so the method
			// does nothing.
			rootDir = cacheManager.getJumpletRootDirectory(getId(), getRevision());
		} catch (JumpBaseException e1) {
			e1.printStackTrace();
		}
		if (rootDir != null && rootDir.exists() && rootDir.isDirectory()) {
			// Every file is accepted. A directory is descended only if both commons-io filters
			// pass it, which skips .svn and CVS directories.
			Collection files = FileUtils.listFiles(rootDir,
					FileFilterUtils.trueFileFilter(), FileFilterUtils
					.andFileFilter(FileFilterUtils.makeSVNAware(null),
							FileFilterUtils.makeCVSAware(null)));
			String base = rootDir.getAbsolutePath();
			// A TreeMap keeps the paths sorted, so the file list is written in a stable order.
			Map<String, String> index = new TreeMap<String, String>();
			File manifestFile = null;
			for (Iterator it = files.iterator(); it.hasNext();) {
				File file = File.class.cast(it.next());
				if (file.isDirectory())
					continue;
				// Leaves out the cache document, the jumplet's own jar named after its id,
				// .outofdate markers and everything under bin.
				if (file.getAbsolutePath()
						.endsWith(
								"jumplet.cache.xml") || file.getAbsolutePath()
								.endsWith(id + ".jar") || file.getAbsolutePath().endsWith(".outofdate") ||
								file.getAbsolutePath().startsWith(new File(rootDir, "bin").getAbsolutePath()))
					continue;
				// The manifest cannot be part of its own index; its CRC is taken after the new
				// index is written into it. If several paths end in "tacx", the last one visited
				// is used.
				if (file.getAbsolutePath().endsWith("tacx")) {
					// Exclude this file
					manifestFile = file;
					continue;
				}
				CRC32 crc = CRCUtils.computeCRC(file);
				// When computeCRC returns null, -1 becomes "FFFFFFFFFFFFFFFF", whereas a real
				// CRC32 has at most eight digits and no zero padding, for example 0x1a2b gives
				// "1A2B".
				long crcVal = -1;
				if (crc != null)
					crcVal = crc.getValue();
				String relPath = file.getAbsolutePath();
				// For example, base "/w/j" and file "/w/j/src/A.java" give "src/A.java". Windows
				// backslashes are then turned into slashes.
				relPath = relPath.substring(base.length() + 1);
				relPath = FilenameUtils.separatorsToUnix(relPath);
				if (!index.containsKey(relPath)) {
					String hash = Long.toHexString(crcVal).toUpperCase();
					index.put(relPath, hash);
				}
			}
			// Without a manifest, neither the file list nor the hash is written.
			if (manifestFile == null) {
				return;
			}

			updateFileList(index);
			// Saving the manifest first makes the following CRC cover the file list that was just
			// stored.
			saveJumpletControlModel();
			CRC32 crc = CRCUtils.computeTacxCRC(manifestFile,
			/** * turnOnByDefault ***/
					getTurnOnByDefault(),
			/** * preSourceExecute ***/
					getPreSourceExecute());
			long crcVal = -1;
			if (crc != null)
				crcVal = crc.getValue();
			String hash = Long.toHexString(crcVal).toUpperCase();

			updateHash(hash);
			if (checkin) {
				// On checkin, getHash() and getRepoHash() return the same value.
				updateRepoHash(hash);
			}
			// This second write persists the hash fields that were just set.
			saveJumpletControlModel();
		}
	}
	///////////////////////////////////////////////
	public void updateRoot(File newRoot) {
		// JumpletModelManager is handed the old root before the field is switched to the new one.
		if (jumpletRoot != null)
			JumpletModelManager.getInstance().updateRoot(jumpletRoot);
		jumpletRoot = newRoot;
	}
	public File getRoot(){
		return jumpletRoot;
	}
	
	///////////////////////////////////////////////
	private void load(){
		if (jumpletRoot == null){
			IJumpletCacheManager jumpletsCache = JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager();
			try {
				jumpletRoot = jumpletsCache.getJumpletRootDirectory(this.id, this.revision);
			} catch (JumpBaseException e) {
				;;
			} 
		}
		
		if (jumpletRoot != null){
			if (controlModel == null)
				controlModel = updateJumpletModel();
			if (metaModel == null)
				metaModel = updateJumpletMetaModel();
			if (cacheModel == null)
				cacheModel = updateJumpletCacheModel();
			if (this.id == null && metaModel != null){
				this.id = metaModel.getId();
				this.revision = metaModel.getRevision();
			}
		}
			
	}
	public boolean dispose(){
		// For example, after 6000 ms of idleness the listeners are asked, while after 3000 ms the
		// method returns false without asking. Any listener answering true vetoes the release.
		if ((System.currentTimeMillis() - lastReferenceTime) > JUMPLET_MODEL_TIMEOUT){
			boolean retVal = !fireDisposeEvent();
			return retVal;
		}
		return false;
	}
	public void invalidate(){
		// Unsaved edits are discarded without being written. Listeners receive a
		// jumpletInvalidated event of type 0.
		controlModel = null;
		metaModel = null;
		cacheModel = null;
		controlChanged = false;
		metaChanged = false;
		cacheChanged = false;
        aspectsAddedOrChanged = false;
		fireInvalidateEvent();
	}
	
	private boolean checkControl(){
		// The timestamp is stamped before the load, so even a failed load counts as a use and
		// postpones dispose().
		lastReferenceTime = System.currentTimeMillis();
		if (controlModel == null){
			load();
		}
		if (controlModel != null)
			return true;
		return false;
	}
	boolean checkMeta(){
		lastReferenceTime = System.currentTimeMillis();
		if (metaModel == null){
			load();
		}
		if (metaModel != null)
			return true;
		return false;
	}
	private boolean checkCache(){
		lastReferenceTime = System.currentTimeMillis();
		if (cacheModel == null){
			load();
		}
		if (cacheModel != null)
			return true;
		return false;
	}

	/**
	 * Asks every listening target editor tree part to reset its jumplet listeners.
	 */
	public void resetTargetConfigListeners(){
		if (listeners == null || listeners.isEmpty())
			return;
		// Iterating over a copy keeps the loop valid if a reset adds or removes listeners on this
		// model.
		List<IJumpletModelListener> listenerCopy = new ArrayList<IJumpletModelListener>(listeners);
		for(IJumpletModelListener listener : listenerCopy){
			if (listener instanceof TargetEditorTreePart) {
				((TargetEditorTreePart)listener).resetJumpletsListeners();
			}
		}
	}

	public boolean isATargetConfigListening() {
		if (listeners == null)
			return false;

		for(IJumpletModelListener listener : listeners){
			if (listener instanceof TargetEditorTreePart)
				return true;
		}
		return false;
	}

	/**
	 * Resets the target editor listeners and passes the current root to JumpletModelManager. It
	 * then rehashes without checkin and saves, ignoring any JumpBaseException.
	 */
	public void checkForChange() {
		if (isATargetConfigListening()){
			resetTargetConfigListeners();
		}
		updateRoot(getRoot());
		try {
			updateCRC(false);
			// Marking control dirty makes save() write the manifest and fire the saved event;
			// otherwise save() does nothing unless another flag is already set.
			if (isChanged())
				isControlChanged();
			save();
		} catch (JumpBaseException e) {
			; // NA
		}
	}

	/**
	 * Private/Internal methods
	 */
	
	private void isControlChanged(){
		// Sets rather than tests the flag. The codes 1, 2 and 4 used by these three markers are
		// the same bits that fireSavedEvent combines.
		lastReferenceTime = System.currentTimeMillis();
		controlChanged = true;
		fireChangedEvent((byte) 1); // control model changed
	}
	private void isMetaChanged(){
		lastReferenceTime = System.currentTimeMillis();
		metaChanged = true;
		fireChangedEvent((byte) 2); // meta model changed
	}
	private void isCacheChanged(){
		lastReferenceTime = System.currentTimeMillis();
		cacheChanged = true;
		fireChangedEvent((byte) 4); // cache model changed
	}
	
	private void doSave() throws JumpBaseException {
		// Documents are written in the order control, meta, cache; an exception from one stops the
		// later writes.
		if (controlChanged)
			saveJumpletControlModel();
		if (metaChanged)
			saveJumpletMetaModel();
		if (cacheChanged)
			saveJumpletCacheModel();
	}
	public synchronized void addJumpletModelListener(IJumpletModelListener listener) {
		addJumpletModelListener(listener, false);
	}
	public synchronized void removeJumpletModelListener(IJumpletModelListener listener) {
		lastReferenceTime = System.currentTimeMillis();
		listeners.remove(listener);
	}
	private synchronized void fireChangedEvent(byte type) {
		for (IJumpletModelListener listener : listeners){
			listener.jumpletChanged(new JumpletModelEvent(this, type));
		}
	}
	private synchronized void fireSavedEvent(){
		// For example, dirty control and cache documents give 1|4 = 5. Code 5 also appears in
		// aspectEngineActionPerformed, but there it is sent through jumpletChanged.
		byte type = 0;
		if (controlChanged)
			type |= 1;
		if (metaChanged)
			type |= 2;
		if (cacheChanged)
			type |= 4;

		for (IJumpletModelListener listener : listeners)
			listener.jumpletSaved(new JumpletModelEvent(this, type));
	}
	private synchronized void fireInvalidateEvent(){
		for (IJumpletModelListener listener : listeners){
			listener.jumpletInvalidated(new JumpletModelEvent(this, (byte) 0));
		}		
	}
    private synchronized boolean fireDisposeEvent() {
        boolean result = false;
        for (IJumpletModelListener listener : listeners) {
            // The listener call sits before "|| result", so every listener is notified even after
            // one has vetoed.
            result = listener.jumpletDisposed(
                    new JumpletModelEvent(this, (byte) 0))
                    || result;
        }
        return result;
    }

	/**
	 *  Document APIs
	 */
	private JumpletControlModel updateJumpletModel() {
		
		// Returns null when no .tacx file exists or parsing throws; the stack trace is printed and
		// the error goes no further.
		try {
			File file = JumpletUtils.getJumpletFileByExtension(jumpletRoot, "tacx");
			if (file == null)
				return null;
			ControlDocument.Control jumpletXml = JumpDocumentManager.getInstance().openJumpletManifestDocument(file);
			JumpletControlModel jumpletModel = new JumpletControlModel(jumpletXml);
			return jumpletModel;

		} catch (JumpBaseException e) {
			e.printStackTrace();
		}
		return null;
	}
	private JumpletMetaModel updateJumpletMetaModel() {
		
		try {
			File file = JumpletUtils.getJumpletFileByExtension(jumpletRoot, "jumplet.meta.xml");
			if (file == null)
				return null;
			com.solviza.jump.doc.jumplet.meta.xml.ControlDocument.Control jumpletXml = JumpDocumentManager.getInstance().openJumpletMetaDocument(file);
			JumpletMetaModel jumpletMetaModel = new JumpletMetaModel(jumpletXml);
			return jumpletMetaModel;

		} catch (JumpBaseException e) {
			e.printStackTrace();
		}
		return null;
	}
	private JumpletCacheModel updateJumpletCacheModel() {
		
		try {
			File file = JumpletUtils.getJumpletFileByExtension(jumpletRoot, "jumplet.cache.xml");
			if (file == null)
				return null;
			com.solviza.jump.doc.jumplet.cache.xml.ControlDocument.Control jumpletXml = JumpDocumentManager.getInstance().openJumpletCacheDocument(file);
			JumpletCacheModel jumpletCacheModel = new JumpletCacheModel(jumpletXml);
			return jumpletCacheModel;

		} catch (JumpBaseException e) {
			e.printStackTrace();
		}

		return null;
	}
	private void saveJumpletControlModel() throws JumpBaseException {
		File file = JumpletUtils.getJumpletFileByExtension(jumpletRoot, "tacx");
		JumpDocumentManager.getInstance().saveJumpletManifestDocument(controlModel.getJumpletControl(), file);
	}

	private void saveJumpletMetaModel() throws JumpBaseException {
		File file = JumpletUtils.getJumpletFileByExtension(jumpletRoot, "jumplet.meta.xml");
		JumpDocumentManager.getInstance().saveJumpletMetaDocument(metaModel.getJumpletMeta(), file);
	}

	private void saveJumpletCacheModel() throws JumpBaseException {
		File file = JumpletUtils.getJumpletFileByExtension(jumpletRoot, "jumplet.cache.xml");
		JumpDocumentManager.getInstance().saveJumpletCacheDocument(cacheModel.getJumpletCache(), file);
	}
	/**
	 *  UI APIs
	 */

	///////////////////////////////////////////////
	public void populateTargetJumplet(Jumplet target) throws JumpBaseException {
		// Only the cache model is checked here, yet all three documents are handed to the
		// generator for the target editor.
		checkCache();
		JumpModelManager manager = JumpModelManager.getInstance();
		manager.generateJumpletForTargetEditor(metaModel.getJumpletMeta(), cacheModel.getJumpletCache(), controlModel.getJumpletControl(), target);

	}
	public void populateTargetJumpletArguments(Jumplet target) {
		checkMeta();
		JumpModelManager manager = JumpModelManager.getInstance();
		manager.refreshJumpletAttributes(target, metaModel.getJumpletMeta());
	}
	public void populateTargetJumpletDependencies(Jumplet target) {
		checkControl();
		JumpModelManager manager = JumpModelManager.getInstance();
		manager.refreshJumpletDependencies(target, controlModel.getJumpletControl());
	}
    public void aspectEngineActionPerformed() {
        // Neither the timestamp nor the control flag changes, but checkForChange later sees
        // isChanged() and marks the control document dirty.
        aspectsAddedOrChanged = true;
        fireChangedEvent((byte) 5); // aspect engine action performed
    }

	public void resumeListeners() {
		// Replaces the list with the snapshot as an ArrayList, so listeners added while stopped
		// are dropped. Workspace listening resumes even when there is no snapshot.
		if (_stoppedListeners != null){
			listeners = new ArrayList<IJumpletModelListener>(_stoppedListeners);
			_stoppedListeners = null;
		}
		JumpDesktopUIPlugin.workspaceResumeListening();

	}
	public void stopListeners() {
		// The listeners are moved into the snapshot, so events fired while stopped reach no one.
		JumpDesktopUIPlugin.workspaceStopListening();
		if (listeners != null){
			_stoppedListeners= new ArrayList<IJumpletModelListener>(listeners);
			listeners.clear();
		}
	}

	@Override
	public void addJumpletModelListener(IJumpletModelListener listener, boolean first) {
		// Removing the listener first prevents duplicates, and first=true puts it at the head so
		// it is notified before the others.
		listeners.remove(listener);
		if (!first)
			listeners.add(listener);
		else
			listeners.add(0, listener);
	}
}
