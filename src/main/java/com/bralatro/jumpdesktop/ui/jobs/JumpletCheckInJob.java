/*
 * Commits a jumplet model to the repository as a new jumplet, as a new revision under the same id,
 * or as a branch with a new id, and reports through a JFace progress monitor. run detaches the
 * model and workspace listeners, calls commit, and reattaches them on every path. commit checks
 * issue permissions, updates the id, version or revision for non-new types, and saves the files.
 * It then builds the repository metadata and the zipped files, sends them, and writes the returned
 * repository id and revision history back into the model. The check-in type and flags set in a
 * constructor steer every step. The model held in _jumpletModel is the one that gets renamed,
 * saved and updated.
 */
package com.bralatro.jumpdesktop.ui.jobs;

import com.solviza.coreserv.repository.model.ApplicationProfile;
import com.solviza.coreserv.repository.model.Issue;
import com.solviza.coreserv.repository.model.Jumplet;
import com.solviza.coreserv.repository.model.JumpletRevisions;
import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.common.core.exceptions.JumpValidationException;
import com.bralatro.jump.common.core.utils.JumpCommonCoreStringUtils;
import com.bralatro.jump.repository.core.exceptions.JumpRepositoryServiceException;
import com.bralatro.jump.repository.core.jumplets.JumpRepositoryJumpletsUtils;
import com.bralatro.jump.repository.ui.JumpRepositoryUIPlugin;
import com.bralatro.jump.user.core.security.JumpUserPermissionsManager;
import com.bralatro.jump.user.ui.JumpUserUIPermissionsManager;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * This job will handle committing a jumplet model to the repository
 */
public class JumpletCheckInJob implements IRunnableWithProgress
{
    // The potential commit types:
    public static final byte CHECK_IN_TYPE_NONE = 0;
    /**
     * Any type other than NEW, OVERWRITE or BRANCH, including NONE, reaches no check-in call in
     * commit, so the job ends with the repository error.
     */
    public static final byte CHECK_IN_TYPE_NEW = 1;
    public static final byte CHECK_IN_TYPE_OVERWRITE = 2;
    public static final byte CHECK_IN_TYPE_BRANCH = 3;
    
    /**
     * Null when the job is built from an id and revision; then the type comes from the model and
     * no node is updated after the commit.
     */
    private JumpletNode _jumpletNode;
    /**
     * Either a temporary copy of the node's model or the manager's model acquired by id and
     * revision; every step of the commit renames, saves and updates this instance.
     */
    private IJumpletModel _jumpletModel;
    private byte _type;
    private String _comment;
    /**
     * Repository id of an issue to link to the commit; null skips the issue permission checks and
     * adds no related issue.
     */
    private String _issueRepoId;
    private boolean _isPrivate;
    /**
     * When false, the model's private flag is left as it was, though the metadata sent still uses
     * _isPrivate.
     */
    private boolean _updatePublicPrivate;
    
    /**
     * Create a new commit job
     * 
     * @param jumpletNode The node to commit
     * @param type The type of commit to do
     * @param comment The comment for the commit
     * @param privateListing Whether the jumplet is private
     */
    public JumpletCheckInJob(JumpletNode jumpletNode, byte type, String comment, String issueRepoId,
            boolean privateListing, boolean updatePublicPrivate)
    {
    	// Get a copy so we don't check in an actively edited jumplet
        _jumpletNode = jumpletNode;
        // A temporary copy is committed rather than the node's live model, so its renames and
        // saves don't touch what is open for editing.
        _jumpletModel = JumpletModelManager.getInstance()
            .createTempJumplet(_jumpletNode.getJumpletModel());
        _type = type;
        _comment = comment;
        _issueRepoId = issueRepoId;
        _isPrivate = privateListing;
        _updatePublicPrivate = updatePublicPrivate;
    }
    
    /**
     * Create a new commit job
     * 
     * @param jumpletId The id of the jumplet model to commit
     * @param revision The revision of the jumplet model to commit
     * @param type The type of commit to do
     * @param comment The comment for the commit
     * @param privateListing Whether the jumplet is private
     */
    public JumpletCheckInJob(String jumpletId, String revision, byte type, String comment,
            String issueRepoId, boolean privateListing, boolean updatePublicPrivate)
    {
        // The manager's model for this id and revision is committed directly, with no copy taken.
        _jumpletModel = JumpletModelManager.getInstance().acquireJumplet(jumpletId, revision);
        _type = type;
        _comment = comment;
        _issueRepoId = issueRepoId;
        _isPrivate = privateListing;
        _updatePublicPrivate = updatePublicPrivate;
    }
    
    /**
     * @return The jumplet model being committed to
     */
    public IJumpletModel getJumpletModel()
    {
        return _jumpletModel;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void run(final IProgressMonitor pm)
                    throws InvocationTargetException, InterruptedException
    {
    	String committingJobName = JumpDesktopUIPlugin.getResourceString(
                JumpletCheckInJob.class, "committing.job");
    	String committingJobSubtext = JumpDesktopUIPlugin.getResourceString(
                JumpletCheckInJob.class, "committing.job.subtext");
		// The total is unknown, so the monitor shows only the task name, built from the resource
		// strings and the model name, plus the subtasks that commit sets.
		pm.beginTask(committingJobName + _jumpletModel.getName() + committingJobSubtext, IProgressMonitor.UNKNOWN);
		
		try 
        {
            // The current auto-build flag is kept so the finally block below can write it back
            // after the commit.
            boolean autoBuildPref = WorkspaceUtils.getWorkspace().getDescription().isAutoBuilding();
            
            WorkspaceUtils.getWorkspace().getDescription().setAutoBuilding(false);
            // Model and workspace listeners stay detached while the commit renames and saves
            // files, and are reattached once it returns or fails.
            _jumpletModel.stopListeners();
            WorkspaceUtils.getWorkspace().removeResourceChangeListener(
                    JumpDesktopUIPlugin.getJumpletProjectResourceChangeListener());
            
            try
            {
                commit(pm);
            }
            finally
            {
                // Runs whether commit returns or throws, so the listeners and the auto-build flag
                // are back in place before any exception is wrapped.
                _jumpletModel.resumeListeners();
                WorkspaceUtils.getWorkspace().addResourceChangeListener(
                        JumpDesktopUIPlugin.getJumpletProjectResourceChangeListener());
                WorkspaceUtils.getWorkspace().getDescription().setAutoBuilding(autoBuildPref);
            }
            
            // Cancellation is checked only once the commit has finished; a cancel request made
            // during it still lets the commit complete, and then InterruptedException is reported.
            if (pm.isCanceled())
            {
                throw new InterruptedException();
            }
        } 
		catch (JumpRepositoryServiceException e) 
		{
			// Each checked failure from commit is wrapped in InvocationTargetException, the form
			// in which IRunnableWithProgress reports errors to its caller.
			throw new InvocationTargetException(e);
		} 
		catch (JumpBaseException e) 
		{
			throw new InvocationTargetException(e);
		}
		catch (IOException e) 
		{
			throw new InvocationTargetException(e);
		} 
        catch (JumpValidationException e)
        {
            throw new InvocationTargetException(e);
        } 
        catch (CoreException e)
        {
            throw new InvocationTargetException(e);
        }
		finally 
		{
			// done is called on every path, including cancellation and failure.
			pm.done();
		}
    }
    
    /**
     * Performs the actual commit
     * 
     * @param pm The progress monitor
     * 
     * @return The repository id generated
     */
    private String commit(IProgressMonitor pm)
        throws JumpRepositoryServiceException, JumpBaseException, IOException, 
        JumpValidationException, CoreException
    {
        pm.subTask(JumpDesktopUIPlugin.getResourceString(
            JumpletCheckInJob.class, "checkPermissions.name"));
        // Runs before anything is changed, so a rejected issue leaves the model untouched.
        checkPermissions();
        
        // Captured before the increment: the old id and revision are passed to the rename, the old
        // id becomes a branch's parent id, and the old hash is sent with an overwrite.
        String originalHash = _jumpletModel.getRepoHash();
        String originalId = _jumpletModel.getId();
        String originalRevision = _jumpletModel.getRevision();
        
        pm.subTask(JumpDesktopUIPlugin.getResourceString(
            JumpletCheckInJob.class, "incrementRevision.name"));
        // New jumplets keep their id and revision; every other type gets new values and is renamed
        // to match before the save.
        if (_type != CHECK_IN_TYPE_NEW)
        {
            incrementVersionOrRevision();
            JumpletUtils.renameJumplet(_jumpletModel, _type, originalId, originalRevision, false);
        }
        
        // Saved before the isOk check and before zipping, so the archive is read from the files on
        // disk under the new id and revision.
        _jumpletModel.save(true);
        
        if (!_jumpletModel.isOk())
        {
            throw new JumpBaseException(JumpDesktopUIPlugin.getResourceString(
                JumpletCheckInJob.class, "error.jumpletModel.notOk"));
        }
        
        // Built after the increment, so it carries the new revision, version and author.
        Jumplet jumplet = createJumpletTransform(originalId);
        byte[] data = JumpRepositoryJumpletsUtils.zipTransformData(
            _jumpletModel.getId(), _jumpletModel.getRevision(), _jumpletModel.getRoot().getPath());
        
        pm.subTask(JumpDesktopUIPlugin.getResourceString(
    	        JumpletCheckInJob.class, "transferringJumplet.job.name"));

        // Stays null when no jumplets operations are available or when the type is NONE; the check
        // below turns that into the repository error.
        JumpletRevisions[] response = null;
        if (JumpRepositoryUIPlugin.getJumpletsOperations() != null)
        {
            if (_type == CHECK_IN_TYPE_OVERWRITE)
            {
                // The hash read before the revision bump is sent along with the new revision.
                response = JumpRepositoryUIPlugin.getJumpletsOperations().checkInNewJumpletRevisionAndGetRevisions(
                    jumplet, _comment, data, originalHash);
            }
            else if (_type == CHECK_IN_TYPE_NEW)
            {
                response = JumpRepositoryUIPlugin.getJumpletsOperations().checkInNewJumpletAndGetRevisions(
                        jumplet, _comment, data);
                
                // Save the jumplet new since it is now backed by the repository
                JumpletModelManager.getInstance().acquireJumplet(_jumpletModel.getId(), 
                        _jumpletModel.getRevision()).save(true);
            }
            else if (_type == CHECK_IN_TYPE_BRANCH)
            {
                // A branch is sent as a new version whose parent id is the old local id.
                response = JumpRepositoryUIPlugin.getJumpletsOperations().checkInNewJumpletVersionAndGetRevisions(
                    jumplet, _comment, data);
            }
        }
        
        // Only the first entry's jumplet supplies the repository id; the whole array becomes the
        // version history.
        if (response == null || response.length < 1 || response[0].getJumplet() == null)
        {
            throw new JumpBaseException(JumpDesktopUIPlugin.getResourceString(
                JumpletCheckInJob.class, "repository.error"));
        }
        
        _jumpletModel.updateRepoId(response[0].getJumplet().getRepositoryId());
        _jumpletModel.updateVersionHistory(response);
        // The manager is given the model's root, and the model is then saved again so the new
        // repository id and history are stored.
        JumpletModelManager.getInstance().updateRoot(_jumpletModel.getRoot());
        _jumpletModel.save();
        // The shared model of this id and revision rereads the saved copy (its repository id)
        JumpletModelManager.getInstance().invalidateJumplet(_jumpletModel.getId(), _jumpletModel.getRevision());
        
        // Only the first constructor sets a node, and that node is moved to the committed id and
        // revision.
        if (_jumpletNode != null)
        {
            _jumpletNode.updateOnCommit(_jumpletModel.getId(), _jumpletModel.getRevision(), false);
        }
        
        // run does not use this value; callers can read the committed model through
        // getJumpletModel.
        return _jumpletModel.getRepoId();
    }
    
    private void checkPermissions() throws JumpRepositoryServiceException, JumpBaseException
    {
        // Without an issue id no checks are made and any commit type is allowed.
        if (_issueRepoId != null)
        {
            Issue[] issues = JumpRepositoryUIPlugin.getIssuesOperations().getIssueByRepositoryId(
                new String[] {_issueRepoId});
            
            // A null or empty lookup result means the repository doesn't know the issue id.
            if (issues == null || issues.length <= 0)
            {
                throw new JumpBaseException(JumpDesktopUIPlugin.getResourceString(
                    JumpletCheckInJob.class, "issueDoesNotExist.error"));
            }
            
            Issue issue = issues[0];
            String orgDomainId = issue.getCompany();
            String companyName = ServicePreferencePlugin.getServicePreference().getOrganization();
            
            // Outcomes: another organization's private issue passes and its public issue is
            // refused; the user's own private issue passes, and their own public issue passes only
            // with the permission to commit to public issues.
            if (!companyName.equals(orgDomainId) && !issue.isPrivateListing())
            {
                throw new JumpBaseException(JumpDesktopUIPlugin.getResourceString(
                    JumpletCheckInJob.class, "cannotUpdateIssue.error"));
            }
            
            if (companyName.equals(orgDomainId) && !issue.isPrivateListing() && 
                    !JumpUserUIPermissionsManager.userHasPermission(JumpUserPermissionsManager.JumpUserPermission.USER_PERMISSION_PERFORM_COMMIT_PUBLIC_ISSUES))
            {
                throw new JumpBaseException(JumpDesktopUIPlugin.getResourceString(
                    JumpletCheckInJob.class, "cannotUpdateMyPublicIssue.error"));
            }
        }
    }
    
    /**
     * Increments the version or the revision based on the type of revision selected
     * 
     * @throws JumpBaseException
     */
    private void incrementVersionOrRevision() throws JumpBaseException
    {
        // Branch: a fresh GUID id, a version one past the repository's latest, and revision reset
        // to 0; e.g. a latest version of 3 gives version "4" and revision "0".
        if (_type == CHECK_IN_TYPE_BRANCH)
        {
            String newId = JumpCommonCoreStringUtils.generateNewGUID();
            String oldRevision = _jumpletModel.getRevision();
            
            // The new id is checked with the current revision before anything is changed, and the
            // message names both.
            if (JumpUtils.isJumpletCached(newId, oldRevision))
            {
            	String branchCreationError = JumpDesktopUIPlugin.getResourceString(
                        JumpletCheckInJob.class, "branchCreation.error");
            	String branchCreationRevisionTag = JumpDesktopUIPlugin.getResourceString(
                        JumpletCheckInJob.class, "branchCreation.revision.tag");
            	String branchCreationErrorText = JumpDesktopUIPlugin.getResourceString(
                        JumpletCheckInJob.class, "branchCreation.error.subtext");
            	
                throw new JumpBaseException(					
                		branchCreationError + 
                		newId + 
                		branchCreationRevisionTag + 
                		_jumpletModel.getRevision() + 
                		branchCreationErrorText);
            }
            
            // The latest version is looked up by the current id, which is why updateId has to come
            // after this call.
            _jumpletModel.updateVersion(String.valueOf(
                JumpRepositoryUIPlugin.getJumpletsOperations().getJumpletLatestVersion(
                    _jumpletModel.getId()) + 1));
            _jumpletModel.updateId(newId);
            _jumpletModel.updateRevision("0");
        }
        else if (_type == CHECK_IN_TYPE_OVERWRITE)
        {
            String oldRevision = _jumpletModel.getRevision();
            // The revision must be a decimal integer string; "4" becomes "5", and a cached copy of
            // this id at revision 5 stops the commit before the model changes.
            int oldRevisionAsInt = Integer.parseInt(oldRevision);
            oldRevisionAsInt++;
            String newRevision = String.valueOf(oldRevisionAsInt);
            String id = _jumpletModel.getId();
            
            if (JumpUtils.isJumpletCached(id, newRevision))
            {
            	String oldRevisionError = JumpDesktopUIPlugin.getResourceString(
                        JumpletCheckInJob.class, "oldRevision.error");
            	String oldRevisionErrorRevisionTag = JumpDesktopUIPlugin.getResourceString(
                        JumpletCheckInJob.class, "oldRevision.error.revision.tag");
            	String oldRevisionErrorSubtext = JumpDesktopUIPlugin.getResourceString(
                        JumpletCheckInJob.class, "oldRevision.error.subtext");
            	
                throw new JumpBaseException(
                		oldRevisionError + 
                		id + 
                		oldRevisionErrorRevisionTag + 
                		newRevision + 
                		oldRevisionErrorSubtext);
            }
            
            _jumpletModel.updateRevision(newRevision);
        }
        
        // Reached for every type except NEW; the company and author come from the current service
        // preferences, and the private flag is set only when requested.
        String name = ServicePreferencePlugin.getServicePreference().getUsername();
        _jumpletModel.updateCompany(
            ServicePreferencePlugin.getServicePreference().getOrganization());
        _jumpletModel.updateAuthor(name);
        
        if (_updatePublicPrivate)
        {
            _jumpletModel.updateIsPrivate(_isPrivate);
        }
    }
    
    private Jumplet createJumpletTransform(String originalLocalId)
    {
        Jumplet jumpletTransform = new Jumplet();
        ApplicationProfile ap = new ApplicationProfile();
        ap.setApplicationName("");
        ap.setPublisher("");
        
        jumpletTransform.setCompany(_jumpletModel.getCompany());
        // The model's company value fills both the company and the company id.
        jumpletTransform.setCompanyId(_jumpletModel.getCompany());
        jumpletTransform.setEditor("");
        jumpletTransform.setSourceAvailable(JumpletUtils.jumpletHasSource(
            _jumpletModel.getId(), _jumpletModel.getRevision()));
        jumpletTransform.setTiraCertified(false);
        jumpletTransform.setRelatedIssueIds(new String[0]);
        jumpletTransform.setAuthor(_jumpletModel.getAuthor());
        // The creation date comes from the model; the modification date is the current time.
        jumpletTransform.setCreationDate(_jumpletModel.getCreated().getTime());
        jumpletTransform.setDescription(_jumpletModel.getDescription());
        jumpletTransform.setLocalId(_jumpletModel.getId());
        jumpletTransform.setSynopsis(_jumpletModel.getSynopsis());
        jumpletTransform.setTitle(_jumpletModel.getName());
        jumpletTransform.setVersion(_jumpletModel.getVersion());
        jumpletTransform.setHash(_jumpletModel.getHash());
        jumpletTransform.setModificationDate(Calendar.getInstance().getTime());
        jumpletTransform.setPrivateListing(_isPrivate);
        // The revision must parse as an int; after an overwrite, "5" gives 5.
        jumpletTransform.setRevision(Integer.parseInt(_jumpletModel.getRevision()));
        
        // Only the whole tag string is trimmed: "a, b" gives the keywords "a" and " b", and an
        // empty string gives a single empty keyword.
        String[] keywords = _jumpletModel.getTags().trim().split(",");
        jumpletTransform.setKeywords(keywords);
        
        // The node's own jumplet type wins; without a node, the model's type string is lower-cased
        // and looked up in the config enum.
        if (_jumpletNode != null)
        {
            jumpletTransform.setType(_jumpletNode.getJumplet().getType().intValue());
        }
        else
        {
            jumpletTransform.setType(com.solviza.jump.doc.config.xml.Jumplet.Type.Enum.forString(
                _jumpletModel.getType().toLowerCase()).intValue());
        }
        
        // A null ranking is left unset; "4.5" gives 4.5, and a value that won't parse gives 0.0.
        if (_jumpletModel.getRanking() != null)
        {
            try
            {
                double ranking = Double.parseDouble(_jumpletModel.getRanking());
                jumpletTransform.setRanking(ranking);
            }
            catch (NumberFormatException e)
            {
                jumpletTransform.setRanking(0.0);
            }
        }
        
        String[] relatedIssueIds = jumpletTransform.getRelatedIssueIds();
        String[] ids = null;
        
        if (relatedIssueIds == null)
        {
            ids = new String[0];
        }
        // With an issue id, the array grows by one and the id goes last; e.g. an empty array
        // becomes one element holding the issue id.
        if (_issueRepoId != null && relatedIssueIds != null)
        {
            ids = new String[relatedIssueIds.length+1];
            System.arraycopy(relatedIssueIds, 0, ids, 0, relatedIssueIds.length);
            ids[ids.length-1] = _issueRepoId;
        }
        
        jumpletTransform.setRelatedIssueIds(ids);
        
        // An overwrite also carries the model's current repository id; new and branch send none,
        // and NONE sets no parent id.
        if (_type == CHECK_IN_TYPE_OVERWRITE)
        {
            // Leave the parent id empty
            jumpletTransform.setParentId("");
            jumpletTransform.setRepositoryId(_jumpletModel.getRepoId());
        }
        else if (_type == CHECK_IN_TYPE_NEW)
        {
            // Leave the parent id empty
            jumpletTransform.setParentId("");
        }
        else if (_type == CHECK_IN_TYPE_BRANCH)
        {
            // A null original id makes the method return null instead of a record.
            if (originalLocalId == null)
            {
                return null;
            }
            
            jumpletTransform.setParentId(originalLocalId);
        }
        
        return jumpletTransform;
    }
}
