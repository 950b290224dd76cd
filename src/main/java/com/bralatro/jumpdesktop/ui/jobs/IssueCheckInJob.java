/*
 * Adds one issue to the repository through the issues operations as a workbench job, which runs on
 * the UI thread. A repository service failure becomes an ERROR status carrying the exception's
 * localized message; otherwise the job reports OK.
 */
package com.bralatro.jumpdesktop.ui.jobs;

import com.solviza.coreserv.repository.model.Issue;
import com.bralatro.jump.repository.core.exceptions.JumpRepositoryServiceException;
import com.bralatro.jump.repository.ui.JumpRepositoryUIPlugin;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.WorkbenchJob;

public class IssueCheckInJob extends WorkbenchJob {

    private Issue issue;

    /**
     * Checks in an Issue object into the server
     * 
     * @param issue
     */
    public IssueCheckInJob(Issue issue) {
        super("Adding a new issue");
        this.issue = issue;
    }

    @Override
    public IStatus runInUIThread(IProgressMonitor monitor) {
        try {
            // The monitor is never checked, so cancelling has no effect once the job has started.
            JumpRepositoryUIPlugin.getIssuesOperations().addIssueToRepository(
                    issue);
        } catch (JumpRepositoryServiceException e) {
            e.printStackTrace();
            return new Status(IStatus.ERROR, JumpDesktopUIPlugin.getDefault().getId(), IStatus.ERROR, e.getLocalizedMessage(), e);
        }
        return Status.OK_STATUS;
    }

}
