package com.bralatro.jumpdesktop.ui.operations;

import com.solviza.coreserv.repository.model.Jumplet;
import com.solviza.coreserv.repository.model.JumpletContainer;
import com.solviza.coreserv.repository.model.JumpletRevisions;
import com.solviza.coreserv.repository.model.Revision;
import com.solviza.jump.doc.jumplet.meta.xml.ControlDocument;
import com.bralatro.jump.repository.core.exceptions.JumpRepositoryServiceException;
import com.bralatro.jump.repository.core.jumplets.IJumpRepositoryJumpletsOperations;
import com.bralatro.jump.repository.core.jumplets.JumpRepositoryJumpletsUtils;
import com.bralatro.jump.repository.ui.JumpRepositoryUIPlugin;
import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpletCacheManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.operations.GetJumpletDataOperation.JumpletInfo.STATUS;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.UIJob;

/**
 * The Get Jumplet Data Operation downloads and caches a set of jumplets and their dependencies from the online repository.
 * <p>
 * NOTES:
 * <ul>
 * <li>
 * Whether a jumplet that is already in the cache is downloaded again depends on the cache overwrite preference.
 * </li>
 * <li>
 * If a jumplet requires other jumplets to execute (dependency), these dependent jumplets are added to the operation as well.
 * </li>
 * </ul>
 */
public class GetJumpletDataOperation implements IRunnableWithProgress
{
	//--------------------------------------------------------------------------------------------
	public static class JumpletInfo
	{
		public enum STATUS
		{
			NEW,
			CACHE, 
			TODOWNLOAD,
			DOWNLOADED, 
			ERROR
		}
		
		private String name;
		private String id;
		private String revision;
		private boolean isDependency;
		private STATUS status;
		private String key;

		public JumpletInfo(String jumpletName, String jumpletId, String jumpletRevision)
		{
			name = jumpletName;
			id   = jumpletId;
			revision = jumpletRevision;
			status = STATUS.NEW;
			this.isDependency = false;
			// The key is the id and revision joined with no separator, e.g. id "abc" and revision
			// "4" give "abc4". addJumplet uses it as the duplicate check.
			key = id + revision;
		}

		public String getName() { return name;}
		public String getId() { return id;}
		public String getRevision() { return revision;}
		public boolean isDependency() { return isDependency; }
		public STATUS getStatus() { return status; }
		public String getKey() { return key; }
		
		public void setDependency(boolean isDependency) { this.isDependency = isDependency; }
		public void setStatus(STATUS status)
		{
			this.status = status;
		}

		public String toString()
		{
			return name + " revision=" + revision + "  status=" + status + " dep=" + isDependency;
		}
	}
	//--------------------------------------------------------------------------------------------
		
	private HashMap<String, JumpletInfo>   jumplets = new HashMap<String, JumpletInfo>();
	/**
	 * Worklist of queued jumplets. addJumplet appends only keys not yet in jumplets.
	 * calculateJumpletsToDownload and downloadJumplets swap it out and refill it, so after
	 * calculateJumpletsToDownload it holds only the jumplets that need a download.
	 */
	private List<JumpletInfo> newJumplets = new ArrayList<JumpletInfo>();
	private JumpletInfo parentJumplet;
	private boolean downloadParent;
	private boolean unresolvedMode;
	private boolean canceled = false;
	private List<String> errorLog;
	private TargetEditor _targetEditor;

	public void setTargetEditor(TargetEditor targetEditor)
	{
		_targetEditor = targetEditor;
	}
	//-------------------------------------------------------------------------------------
	public GetJumpletDataOperation(String name, String id, String revisionId, boolean download)
	{
		errorLog = new ArrayList<String>();
		
		// The parent is added first, so it is the instance stored under its key, and identity
		// checks against parentJumplet match it.
		parentJumplet = addJumplet(name, id, revisionId);
		this.downloadParent = download;
	}
	
	//-------------------------------------------------------------------------------------
	public GetJumpletDataOperation()
	{
		errorLog = new ArrayList<String>();
	}

	//-------------------------------------------------------------------------------------
	public GetJumpletDataOperation(List<JumpletInfo> jumplets)
	{
		errorLog = new ArrayList<String>();
		addJumplets(jumplets);
	}

	//-------------------------------------------------------------------------------------
	//Stuff to download
	public void addJumplets(List<JumpletInfo> jumplets)
	{
		for (JumpletInfo jumplet : jumplets)
		{
			addJumplet(jumplet);
		}
	}
	public JumpletInfo addJumplet(String name, String transformId, String revisionId)
	{
		// A missing revision is stored as "0", and "0" then becomes part of the key.
		revisionId = revisionId == null ? "0" : revisionId;
		JumpletInfo jumplet = new JumpletInfo(name, transformId, revisionId);
		return addJumplet(jumplet);
	}

	//----------------------------------------------------------------------
	private JumpletInfo addJumplet(JumpletInfo jumplet)
	{
		// An entry with the same key stays unchanged and the new one is dropped. The argument is
		// still returned, so changing the result affects the stored entry only when the key was
		// new.
		if (jumplets.get(jumplet.getKey()) == null)
		{
			jumplets.put(jumplet.getKey(), jumplet);
			newJumplets.add(jumplet);
		}
		
		return jumplet;
	}
	
	//----------------------------------------------------------------------
	public List<String> getErrorLog()
	{
		return errorLog;
	}

	//----------------------------------------------------------------------
	public boolean isCanceled()
	{
		return canceled;
	}

	//----------------------------------------------------------------------
	public void setUnresolvedMode(boolean unresolvedMode)
	{
		this.unresolvedMode = unresolvedMode;
	}

	//----------------------------------------------------------------------
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		try
		{
			// Turn off the auto building feature
			WorkspaceUtils.swapWorkspaceAutoBuilding();
			downloadJumplets(monitor);
			// Restore the original auto building feature
			WorkspaceUtils.swapWorkspaceAutoBuilding();
			
			//Refresh Jumplet Explorer
			refreshJumpletExplorer();
		}
		catch (CoreException e)
		{
			e.printStackTrace();
		}
	}

	//-------------------------------------------------------------------------------------
	private static void refreshJumpletExplorer()
	{
		// UIJob runs on the UI thread, because run may be called from a worker thread.
		UIJob job = new UIJob("Refresh Jumplet Explorer - Jumplet Data retrieved"){
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				JumpDesktopUIPlugin.refreshJumpletExplorer();
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	

	//--------------------------------------------------------------------------------------------
	public boolean calculateJumpletsToDownload()
	{
		// Classifies every queued jumplet, following dependencies until no new keys appear, and
		// leaves only those to download in newJumplets. Returns false if canceled or if nothing
		// needs downloading.
		if (canceled)
			return false;
		
		//Get the 'cache overwrite' preference. Handled values are:
		//	'ask'   : if the jumplet is already in cache, keep it as a possible download
		//	'always': if the jumplet is already in cache, overwrite the existing jumplet
		//	any other value: if the jumplet is already in cache, do not download
		String overwrite = JumpDesktopUIPlugin.getDefault().getPreferenceStore().getString("jump.cache.overwrite");

		//Holds the list of jumplets to download
		List<JumpletInfo> download = new ArrayList<JumpletInfo>(newJumplets.size());
		
		//Holds the cached jumplets that could be overwritten.
		List<JumpletInfo> possiblyDownload = new ArrayList<JumpletInfo>(newJumplets.size());

		// Each pass takes the current worklist and starts a fresh one, which
		// addJumpletDependencies fills. The loop ends because addJumplet never queues a key twice.
		while (newJumplets.size() > 0)
		{
			List<JumpletInfo> toCheck = newJumplets;
			newJumplets = new ArrayList<JumpletInfo>();
			for (JumpletInfo jumplet : toCheck)
			{
				//Invalidate the specific transform model in cache.
				//If the transform is valid, this will be reloaded in acquireJumplet next.
				JumpletModelManager.getInstance().invalidateJumplet(jumplet.getId(), jumplet.getRevision());
				
				//Check if the transform is valid
				IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(jumplet.getId(), jumplet.getRevision());
				// Invalidating before and after the acquire makes isValid below reflect the files
				// on disk rather than an earlier cached model.
				File root = model.getRoot();
				JumpletModelManager.getInstance().invalidateJumplet(model);

				//Force validate transform
				model.updateRoot(root);
				boolean valid = model.isValid();

				// In unresolved mode a valid local copy needs nothing. Its status stays NEW and
				// its dependencies are not followed.
				if (valid && unresolvedMode)
				{
					continue;
				}
				else if (valid && !unresolvedMode)
				{
					//Acquire transform again
					model = JumpletModelManager.getInstance().acquireJumplet(jumplet.getId(), jumplet.getRevision());

					//If the topmost transform is in the cache,
					// then just add its dependencies
					if (jumplet == parentJumplet && !downloadParent)
					{
						jumplet.status = STATUS.CACHE;
						addJumpletDependencies(model.getDependencies());
						continue;
					}
					else				
					{
						//A new jumplet model is marked as downloaded; only its dependencies are added
						if(model.isNew())
						{
							// A model reported as new counts as freshly downloaded, not as a
							// cached copy, so the overwrite preference does not apply.
							addJumpletDependencies(model.getDependencies());
							jumplet.setStatus(STATUS.DOWNLOADED);
							continue;
						}
						//Transform is already in the cache. 
						//How to proceed depends on the "overwrite policy" stated in the preferences.  
						else
						{
							// With "ask" the jumplet stays CACHE and is kept out of the download
							// list; possiblyDownload only records it.
							if (overwrite.equals("ask"))
							{
								//Add to the possiblyDownload list. 
								possiblyDownload.add(jumplet);
								addJumpletDependencies(model.getDependencies());
								jumplet.setStatus(STATUS.CACHE);
							}
							else if (overwrite.equals("always"))
							{
								//Download the jumplet again and overwrite the current cached jumplet.
								download.add(jumplet);
								addJumpletDependencies(model.getDependencies());
								jumplet.setStatus(STATUS.TODOWNLOAD);
							}
							else
							{
								//Transform is already in the cache and will NOT be downloaded again. 
								//We do add the transform dependencies in case they need to be updated.
								addJumpletDependencies(model.getDependencies());
								jumplet.setStatus(STATUS.CACHE);
							}
							
							continue;
						}
					}
				}
				else
				{
					// A jumplet that is invalid locally is always downloaded, whatever the
					// overwrite preference. Its dependencies are read after the download, in
					// downloadJumplets.
					download.add(jumplet);
					jumplet.setStatus(STATUS.TODOWNLOAD);
				}
			}
		}

		newJumplets = download;	
		if (newJumplets.size() > 0)
			return true;
		return false;
	}

	//--------------------------------------------------------------------------------------------
	private void removeJumpletFromWorkspace(JumpletInfo jumplet)
	{
		try
		{
			IProject project = JumpletUtils.getJumpletProject(jumplet.getId(), jumplet.getRevision());
			if (project != null)
			{
				// With deleteContent false, only the workspace project is removed and the files on
				// disk stay. Any failure is swallowed, so a missing project does not stop the
				// download.
				project.delete(false, false, new NullProgressMonitor());
			}
		}
		catch (Exception ex)
		{
		}
	}
	
	//--------------------------------------------------------------------------------------------
	//Removes a jumplet from the cache when it will be overwritten.
	private void removeJumpletFromCache(JumpletInfo jumplet)
	{
		try
		{
			// Any failure here is ignored, so the download is still attempted.
			IJumpletCacheManager cacheManager = JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager();
			cacheManager.deleteJumplet(jumplet.getId(), jumplet.getRevision());
		}
		catch (Exception ex)
		{
			//Ignore all exceptions
		}
	}
	
	//--------------------------------------------------------------------------------------------
	private void resolveNewJumplets(List<JumpletInfo> jumplets, IProgressMonitor monitor)
	{
		// Used only in unresolved mode. A jumplet whose download failed is satisfied by an open
		// jumplet-nature workspace project with the same id and revision. That project's location
		// is registered in the cache as a shortcut.
		if(jumplets == null || jumplets.isEmpty())
			return;
		monitor.subTask("Resolving jumplets...");
		IJumpletCacheManager jcm = JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager();
		IProject[] projects = WorkspaceUtils.getWorkspaceRoot().getProjects();
		for(IProject project:projects)
		{
			try
			{
				if(!project.isOpen() || !project.hasNature("com.bralatro.jumpdesktop.ui.jumpletProjectNature"))
					continue; // Not a jumplet project
				IJumpletModel meta = JumpletModelManager.getInstance().acquireJumplet(project);
				if(!meta.isValid())
					continue; // Does not have a valid jumplet
				// Found a valid jumplet.  Go through all the list of required jumplets
				// to check for a match
				for(JumpletInfo jumplet:jumplets)
				{
					// Only ERROR entries are matched. Once the first matching project marks an
					// entry DOWNLOADED, later projects skip it.
					if(jumplet.getStatus() == STATUS.ERROR
					&& meta.getId().equals(jumplet.getId())
					&& meta.getRevision().equals(jumplet.getRevision()))
					{	// We found a match.  Now add it to the cache
						jcm.addJumpletToCacheAsShortcut(meta.getId(), meta.getRevision(), project.getLocation().toFile());
						jumplet.setStatus(STATUS.DOWNLOADED);
					}
				}
			}
			catch(Exception e)
			{
				// A project that throws is skipped, so one bad project does not end the scan.
				continue;
			}
		}
	}
	
	//--------------------------------------------------------------------------------------------
	private void downloadJumplets(IProgressMonitor monitor)
	{
		// One unit of work per queued jumplet, e.g. 3 queued gives a total of 3, with worked(1)
		// after each.
		int jumpletCount = newJumplets == null ? 0 : newJumplets.size();
		monitor.beginTask("Downloading jumplet", jumpletCount);

		//Go through 'newJumplets' list and download each one of them
		for(JumpletInfo jumplet: newJumplets)
		{
			// The old workspace project and cache entry are removed before the download. A failed
			// download therefore leaves the jumplet in neither place, marked ERROR.
			monitor.subTask(jumplet.getName());
			
			//If the jumplet is already in the workspace, delete it from there
			removeJumpletFromWorkspace(jumplet);
			
			//If jumplet is already in the cache, delete it from there
			removeJumpletFromCache(jumplet);
			
			//Download the jumplet revision from the repository
			IStatus status =  getJumpletData(jumplet.getId(), jumplet.getRevision());

			//Set the appropriate status for the GetJumpletDataOperation UI
			jumplet.setStatus(Status.OK_STATUS.equals(status) ? JumpletInfo.STATUS.DOWNLOADED : JumpletInfo.STATUS.ERROR);
			
			//Update the progress monitor
			monitor.worked(1);
			
			// Cancellation is checked after each jumplet, so the current one always finishes. Once
			// canceled is set, getDownloadedJumplets returns an empty list.
			if (monitor.isCanceled())
			{
				canceled = true;
				return;
			}
		}

		// After the downloads, newJumplets is replaced by the dependencies of the jumplets that
		// downloaded successfully. A following calculateJumpletsToDownload pass then classifies
		// them.
		if (!unresolvedMode)
		{
			monitor.subTask("Checking dependencies...");
			// Get dependencies and add to needed list of transforms
			List<JumpletInfo> toCheck = newJumplets;
			newJumplets = new ArrayList<JumpletInfo>();
			for(JumpletInfo jumplet: toCheck)
			{
				// A failed download has no usable model, so its dependencies are not followed.
				if(jumplet.getStatus() == STATUS.ERROR)
					continue;

				//Get the transform dependencies for the specific transform
				IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(jumplet.getId(), jumplet.getRevision());
				if(model.isValid())
				{
					//Add transform dependencies to 'newJumplets' list. In this way, all dependent 
					//transforms are downloaded as well.
					addJumpletDependencies(model.getDependencies());
				}
	
				//Check for cancellation
				if (monitor.isCanceled())
				{
					canceled = true;
					return;
				}
			}
		}
		else
			resolveNewJumplets(newJumplets, monitor);

		monitor.done();
	}

	//--------------------------------------------------------------------------------------------
	private void addJumpletDependencies(List<com.solviza.jump.doc.jumplet.xml.ControlDocument.Control.References.Reference> references)
	{
		// In unresolved mode dependencies are never queued.
		if (unresolvedMode)
			return;
		
		//Reference holds all the transform information that has prereq to the specific jumplet 
		for (com.solviza.jump.doc.jumplet.xml.ControlDocument.Control.References.Reference ref : references)
		{
			// Only references that are prerequisites and not also antirequisites count as
			// dependencies.
			if (ref.getPrerequisite() && !ref.getAntirequisite())
			{
				String id = ref.getInclude();

				//Check if the dependent transform is in the target. If yes, skip it!
				if(_targetEditor != null && JumpUtils.isJumpletInTargetConfig(_targetEditor.getTarget().getJumpTargetConfig(),id))
					continue;
				
				//Acquire revision
				String revision = "0";
				// The dependency is queued at the repository's latest revision. If that lookup
				// fails it falls back to "0" and no exception propagates.
				try
				{
					revision = "" + JumpRepositoryUIPlugin.getJumpletsOperations().getJumpletLatestRevision(id);
				}
				catch (JumpRepositoryServiceException e)
				{
					//Ignore exception
				}

				//Add it to newJumplets list so that we download the delta dependent transform
				JumpletInfo refJumplet = addJumplet(ref.getNameArray(0), id, revision);
				// The flag drives the " (Dependency)" suffix in JumpletInfoLabelProvider.
				refJumplet.setDependency(true);
			}
		}
	}
	
	//--------------------------------------------------------------------------------------------
	/**
	 * Download a revision of a jumplet to the jumplet cache and import it into the workspace as a closed project. 
	 * 
	 * @param jumpletId The repository jumplet id for the jumplet to download.
	 * @param revision The jumplet revision to download.
	 * @return IStatus An eclipse specific wrapper object. Can be OK or ERROR. If ERROR, the status object will include an additional message. 
	 */
	public static IStatus getJumpletData(String jumpletId, String revision)
	{
		//Get the repository jumplets operation object; this can be used to communicate with the repository jumplets service
		IJumpRepositoryJumpletsOperations jumpletOps = JumpRepositoryUIPlugin.getJumpletsOperations();

		// The steps run in order: download, unzip into <cache root>/<id>/<revision> (e.g. id
		// "abc", revision "4" gives cacheRoot/abc/4), drop the cached model, fix the meta
		// revision, write the cache XML, import as a closed project. An exception in any step
		// becomes an ERROR status, and earlier steps are not undone.
		try
		{
			//Root directory of the jumplet cache
			File cacheRootDir = JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager().getJumpletCacheRoot();

			//Download the transform revision from the repository
			JumpletContainer jumplet = jumpletOps.downloadJumplet(jumpletId, revision);

			//Specify the directory where the transform needs to copied to
			File jumpletDir  = new File(cacheRootDir, jumpletId + File.separator + revision);

			//Unzip the transform contents and save them in the directory
			//that was specified above
			JumpRepositoryJumpletsUtils.unzipTransformData(jumpletId, jumpletDir.getAbsolutePath(), jumplet.getJumpletData().getJumpletByteArray());
		
			//Force-remove the jumplet model entries in the cache.
			JumpletModelManager.getInstance().invalidateJumplet(jumpletId, revision);
			
			//Checks the transform structure and fixes any inconsistencies
			checkJumpletStructure(jumpletDir.getAbsolutePath());

			//Build the repository transform XML file and save it in the transform directory
				JumpletWithRevisions currentJumplet     = new JumpletWithRevisions(jumplet.getCurrentJumplet().getJumplet(), jumplet.getCurrentJumplet().getRevisions()); 
				List<JumpletWithRevisions> versionJumplets = convertJumpletRevisions(jumplet.getVersionJumplets());
			
				JumpletUtils.buildJumpletCacheXmlFile(currentJumplet, versionJumplets, jumpletDir.getAbsolutePath());
			
			//Import the specific transform in workspace and close it
			JumpletUtils.importJumpletProjectIntoWorkspace(jumpletId, revision, JumpletUtils.WORKSPACE_PROJECT_CLOSE);

			//Download was done successfully, return OK status
			return Status.OK_STATUS;
		}
		catch (Exception ex)
		{
			//jumpletCache operation failed, return error status
			return new Status(IStatus.ERROR, JumpDesktopUIPlugin.getDefault().getId(), IStatus.ERROR, JumpDesktopUIPlugin.getResourceString(GetJumpletDataOperation.class, "jumpletCacheFailed.message") + " : " + ex.getClass().getName(), ex);
		}
	}
	
	private static List<JumpletWithRevisions> convertJumpletRevisions(List<JumpletRevisions> jumpletRevisions)
	{
		List<JumpletWithRevisions> jwr = new ArrayList<JumpletWithRevisions>();
		for(JumpletRevisions jr:jumpletRevisions)
		{
			jwr.add(new JumpletWithRevisions(jr.getJumplet(), jr.getRevisions()));
		}
		return jwr;
	}

	//--------------------------------------------------------------------------------------------
	public static void checkJumpletStructure(String jumpletDir)
	{
		// The last path segment is taken as the repository revision, e.g. ".../abc/4" gives "4".
		// This relies on the <id>/<revision> layout built in getJumpletData. The meta file is
		// rewritten, and the model and CRC refreshed, only when its revision differs. Errors are
		// printed and swallowed, so callers cannot tell whether the check completed.
		try
		{
			File jumpletRootDir       = new File(jumpletDir);
			String repoRevision = jumpletDir.substring(jumpletDir.lastIndexOf(File.separatorChar) + 1);		

			//ControlDocument.Control holds general jumplet information like jumplet name, mapdefinition, jumplet description
			// jumplet revision etc
			JumpDocumentManager docManager = JumpDocumentManager.getInstance();

			//Open ControlDocument.Control file and check if the revision is correct (in the case of inconsistencies, the revision returned
			//from the repository could be different than the revision stored in the xml file)
			//Fix the revision if needed and save it again at the xml file
			File metaFile = JumpletUtils.getJumpletFileByExtension(jumpletRootDir, "jumplet.meta.xml");
			ControlDocument.Control jumpletMetaXml = docManager.openJumpletMetaDocument(metaFile);
			if (!repoRevision.equals(jumpletMetaXml.getRevision()))
			{
				jumpletMetaXml.setRevision(repoRevision);
				docManager.saveJumpletMetaDocument(jumpletMetaXml, metaFile);
				
				//Force check the transform directory, so that the XML files
				//are correctly parsed and the model object is created 
				IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(jumpletRootDir);
				// The model is re-rooted after the save so that it reads the corrected revision.
				model.updateRoot(metaFile.getParentFile());
				
				//Update the CRC
				model.updateCRC(false);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	//--------------------------------------------------------------------------------------------
	/**
	 * Build the JumpletCacheXml. This contains basic jumplet information along with all the 
	 * jumpletVersions of the jumplet and their revision histories.
	 * @param jumpletId The specific jumplet for which the transformCache needs to be build
	 * @param distDir The directory where JumpletCacheXml will be saved. This is the jumplet distribution directory related to the transform repository id
	 * @throws RemoteException
	 * @throws JumpRepositoryServiceException
	 */
	public static void buildJumpletCacheXml(String jumpletId, String distDir) throws RemoteException, JumpRepositoryServiceException
	{
		//Get the repository jumplets operation object; this can be used to communicate with the repository jumplets service
		IJumpRepositoryJumpletsOperations jumpletOps = JumpRepositoryUIPlugin.getJumpletsOperations();

		//Ask for the all jumplet versions of the jumplet
		Jumplet[] versionHistory = (Jumplet[])null;
		// A failed version-history lookup is ignored and yields an empty version list. Failures of
		// the other repository calls propagate to the caller.
		try
		{
			versionHistory = jumpletOps.getJumpletVersionHistory(jumpletId);
		}
		catch (JumpRepositoryServiceException e)
		{
			//Ignore exception
		}
		
		List<JumpletWithRevisions> versionJumplets = new ArrayList<JumpletWithRevisions>();
		if (versionHistory != null && versionHistory.length > 0)
		{   
			//Process jumplets
			for (Jumplet jumpletVersion : versionHistory)
			{
				Revision[] versionRevisions = jumpletOps.getJumpletRevisionHistory(jumpletVersion.getRepositoryId());
				JumpletWithRevisions versionJumplet =  new JumpletWithRevisions(jumpletVersion, versionRevisions); 
				versionJumplets.add(versionJumplet);
			}
		}

		// Only the first result is used; the id is expected to match one jumplet.
		Jumplet[] transform = jumpletOps.getJumplets(new String[] {jumpletId});
		
		Revision[] revisions = jumpletOps.getJumpletRevisionHistory(jumpletId);
		JumpletWithRevisions currentJumplet = new JumpletWithRevisions(transform[0], revisions);
		JumpletUtils.buildJumpletCacheXmlFile(currentJumplet, versionJumplets, distDir);
	}

	//--------------------------------------------------------------------------------------------
	public List<JumpletInfo> getDownloadedJumplets()
	{
		ArrayList<JumpletInfo> downloaded = new ArrayList<JumpletInfo>(newJumplets.size());
		
		if (canceled)
			return downloaded;

		Iterator<Map.Entry<String, JumpletInfo>> itr = jumplets.entrySet().iterator();
		while (itr.hasNext())
		{
			Map.Entry<String, JumpletInfo> entry =itr.next();
			JumpletInfo info = entry.getValue();
			
			//Skip the parent jumplet when it was not to be downloaded
			if (info == parentJumplet && !downloadParent)
				continue;

			if (info.getStatus() == STATUS.DOWNLOADED || info.getStatus() == STATUS.CACHE)
				downloaded.add(info);
		}
		return downloaded;
	}
	
	/**
	 * Labels JumpletInfo elements by name, appending " (Dependency)" for dependencies. It provides
	 * no images and keeps no listeners.
	 */
	public static class JumpletInfoLabelProvider implements ILabelProvider
	{
		public Image getImage(Object element)
		{
			return null;
		}

		public String getText(Object element)
		{
			JumpletInfo info = (JumpletInfo) element;
			String text      = info.getName();
			
			if (info.isDependency())
				text = text + " (Dependency)";
			
			return text;
		}

		public void addListener(ILabelProviderListener listener)
		{
		}

		public void dispose()
		{
		}

		public boolean isLabelProperty(Object element, String property)
		{
			return false;
		}

		public void removeListener(ILabelProviderListener listener)
		{
		}
	}
}
