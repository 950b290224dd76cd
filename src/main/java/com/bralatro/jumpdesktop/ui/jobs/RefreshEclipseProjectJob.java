package com.bralatro.jumpdesktop.ui.jobs;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * @see Job
 *
 * This job will refresh an Eclipse project
 */
public class RefreshEclipseProjectJob extends Job
{
    private IProject _project;
    private int _refreshDepth;
    private String _pluginId;
    private String _errorMessage;
    
    /**
     * Setup a new refresh job
     * 
     * @param name The job name
     * @param priority The priority
     * @param project The Eclipse project to refresh
     * @param refreshDepth The depth of the refresh
     * @param pluginId The id of the plugin for status purposes, may be null
     * @param errorMsg The error msg when there is an error, may be null
     */
    public RefreshEclipseProjectJob(String name, int priority, IProject project, int refreshDepth,
            String pluginId, String errorMsg)
    {
        super(name);
        _project = project;
        _refreshDepth = refreshDepth;
        _errorMessage = errorMsg;
        _pluginId = pluginId;
        setPriority(priority);
    }
    
    /**
     * Setup a new refresh of an Eclipse project
     * 
     * @param project The project to refresh
     * @param refreshDepth The refresh depth
     */
    public RefreshEclipseProjectJob(IProject project, int refreshDepth)
    {
        // Uses DECORATE priority and leaves plugin id and error message null, so failures fall
        // back to the defaults in run.
        this("Refresh Eclipse Project", Job.DECORATE, project, refreshDepth, null, null);
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    protected IStatus run(final IProgressMonitor pm)
    {
    	try
        {
    		pm.beginTask("", IProgressMonitor.UNKNOWN);
            
            // Cancellation is checked before and after the refresh and returned as CANCEL_STATUS,
            // not as an error.
            if (pm.isCanceled())
            {
                throw new InterruptedException();
            }
            
            performOperations(pm);
            
            if (pm.isCanceled())
            {
                throw new InterruptedException();
            }
            
            return Status.OK_STATUS;
        }
        catch (InterruptedException e)
        {
            return Status.CANCEL_STATUS;
        }
        catch (Throwable t)
        {
            // A failure after the user cancelled is reported as a cancel, not an error.
            if (pm.isCanceled())
            {
                return Status.CANCEL_STATUS;
            }
            
            // A null plugin id becomes an empty string and a null message a fixed default.
            return new Status(IStatus.ERROR, _pluginId != null ? _pluginId : "", 0, 
                _errorMessage != null ? _errorMessage : "Refreshing the Eclipse Project failed.", t);
        }
        finally
        {
            pm.done();
        }
    }
    
    private void performOperations(IProgressMonitor pm) throws Throwable
    {
        // The depth is passed straight to IResource.refreshLocal, e.g. DEPTH_ONE or
        // DEPTH_INFINITE.
        _project.refreshLocal(_refreshDepth, pm);
    }
    
    /**
     * @return the errorMessage
     */
    public String getErrorMessage()
    {
        return _errorMessage;
    }
    
    /**
     * @param errorMessage the errorMessage to set
     */
    public void setErrorMessage(String errorMessage)
    {
        _errorMessage = errorMessage;
    }
    
    /**
     * @return the pluginId
     */
    public String getPluginId()
    {
        return _pluginId;
    }
    
    /**
     * @param pluginId the pluginId to set
     */
    public void setPluginId(String pluginId)
    {
        _pluginId = pluginId;
    }
}
