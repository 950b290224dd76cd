/*
 * Fetches the set of applications from the repository sharing operations in a background Eclipse
 * job and keeps the result for callers to read after the job ends. run checks for cancellation
 * before and after the single fetch. An InterruptedException becomes a cancel status, and any
 * other failure becomes a warning status unless the monitor was cancelled by then.
 */
package com.bralatro.jumpdesktop.ui.jobs;

import com.bralatro.application.dto.WireApplication;
import com.bralatro.jump.common.core.JumpCommonCoreProgressMonitor;
import com.bralatro.jump.repository.core.sharing.IJumpRepositorySharingOperations;
import com.bralatro.jump.repository.ui.JumpRepositoryUIPlugin;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class GetApplicationsJob extends Job
{

    private Set<WireApplication> _apps;

    public GetApplicationsJob()
    {
        super("Fetching applications list ...");
        // DECORATE is the lowest Eclipse job priority, so this fetch waits behind pending
        // interactive, short, long and build jobs.
        setPriority(Job.DECORATE);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        try
        {
            monitor.beginTask("", IProgressMonitor.UNKNOWN);
            
            if (monitor.isCanceled())
                throw new InterruptedException();

            // Perform the operations
            performOperations();

            if (monitor.isCanceled())
                throw new InterruptedException();

            return Status.OK_STATUS;
        }
        catch (InterruptedException ie)
        {
            return Status.CANCEL_STATUS;
        }
        catch (Throwable t)
        {
            if (monitor.isCanceled())
                return Status.CANCEL_STATUS;

            // A failed fetch is reported with WARNING severity rather than ERROR, and the cause is
            // attached to the status.
            return new Status(IStatus.WARNING, JumpDesktopUIPlugin.getDefault()
                    .getId(), IStatus.WARNING, "Failed to fetch applications", t);
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * Performs the operations
     * 
     * @throws Throwable
     */
    private void performOperations() throws Throwable
    {
        IJumpRepositorySharingOperations operations = JumpRepositoryUIPlugin.getSharingOperations();

        // The job's monitor is not passed to the fetch, so cancellation is checked only before and
        // after this call; each successful run replaces the stored set.
        _apps = operations.getApplications(new JumpCommonCoreProgressMonitor());

    }

    /**
     * 
     * @return {@link Set}
     */
    public Set<WireApplication> getApps()
    {
        // This is null until a fetch succeeds, and a failed fetch leaves the previous value in
        // place, because the assignment never happens when getApplications throws.
        return _apps;
    }

}
