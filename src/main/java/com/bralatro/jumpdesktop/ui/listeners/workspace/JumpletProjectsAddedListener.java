/*
 * Watches the workspace for newly added jumplet projects and refreshes the input of the jump and
 * jumplet explorers when any appears. resourceChanged scans the top-level children of an event's
 * delta. It stops at the first added, accessible project that counts as a jumplet project, then
 * schedules the refresh UI job. The job stores itself in a static field while it exists and clears
 * it when done, so a later event reschedules that job instead of making another. A project counts
 * when it has the jumplet nature or holds the three expected files at its top level.
 */
package com.bralatro.jumpdesktop.ui.listeners.workspace;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.views.JumpProjectResourceNavigator;
import com.bralatro.jumpdesktop.ui.views.JumpletExplorer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.ui.progress.UIJob;

/**
 * Refreshes the jump and jumplet explorers when jumplet projects are
 * added to the workspace.
 */
public class JumpletProjectsAddedListener implements IResourceChangeListener, IElementChangedListener, IJumpCommonUIMainConstants {
    /**
     * Non-null from the moment a RefreshExplorersJob is constructed until it finishes; being
     * static, it is shared by every listener instance.
     */
    static Job _refreshExplorersJob = null;

    public void resourceChanged(IResourceChangeEvent event) {
        if (event != null && event.getDelta() != null &&
                event.getDelta().getAffectedChildren() != null)
        {
            boolean jumpletProjectsImported = false;
            for (IResourceDelta projectDelta: event.getDelta().getAffectedChildren()) {
                // Only additions count, and the resource must be accessible because the file check
                // in isJumpletProject reads the project's members.
                if (projectDelta.getKind() == IResourceDelta.ADDED &&
                    projectDelta.getResource().isAccessible()) {
                    if (isJumpletProject(projectDelta.getResource())) {
                        jumpletProjectsImported = true;
                        // One match is enough, since a single refresh covers every project in the
                        // event.
                        break;
                    }
                }
            }

            // No jumplet projects imported, bail
            if (!jumpletProjectsImported) {
                return;
            }

            if (_refreshExplorersJob == null) {
                new RefreshExplorersJob().schedule();
            }
            else {
                // An existing job is rescheduled whatever its state: per the Eclipse Job contract,
                // a waiting job keeps one pending run and a running job runs again once it
                // completes.
                _refreshExplorersJob.schedule();
            }
            return;
        }
    }

    /**
     * Job to refresh the views
     */
    public static class RefreshExplorersJob extends UIJob {
        public RefreshExplorersJob() {
            super("Refresh Explorers");

            _refreshExplorersJob = this;
            addJobChangeListener(new JobChangeAdapter()
            {
                public void done(IJobChangeEvent event) {
                    _refreshExplorersJob = null;
                }
            });
        }

        @Override
        public IStatus runInUIThread(IProgressMonitor monitor) {
            JumpProjectResourceNavigator jumpExplorer = JumpDesktopUIPlugin.getJumpExplorer();
            JumpletExplorer jumpletExplorer = JumpDesktopUIPlugin.getJumpletExplorer();

            try {
                // Refreshes only when both views are open; any failure is printed and the job
                // still reports OK.
                if (jumpExplorer != null && jumpletExplorer != null) {
                    JumpDesktopUIPlugin.refreshJumpletExplorerInput();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            return Status.OK_STATUS;
        }
    }

    /**
     * A jumplet project has the jumplet nature or contains the tacx,
     * jumplet cache and jumplet meta files.
     */
    private static boolean isJumpletProject(IResource projectResource) {

        if (!(projectResource instanceof IProject)) {
            return false;
        }

        IProject project = (IProject) projectResource;

        try {
            // The nature check comes first; a CoreException from it, as for a closed or missing
            // project, is ignored and the file check decides instead.
            if (project.hasNature("com.bralatro.jumpdesktop.ui.jumpletProjectNature")) {
                return true;
            }
        }
        catch(CoreException ce) {
        }

        boolean tacxFound = false;
        boolean cacheXmlFound = false;
        boolean metaXmlFound = false;

        try {
            IResource[] resources = project.members();

            for (IResource projectMember : resources) {
                // Tested at the top of each pass to stop early; the check after the loop covers
                // the case where the last member completes the set.
                if (tacxFound && cacheXmlFound && metaXmlFound) {
                    return true;
                }

                if (projectMember instanceof IFile)
                {
                    // The else-if chain lets one file set at most one flag, and each flag is
                    // tested only until set. Example: members a.tacx, jumplet.cache.xml and
                    // x.jumplet.meta.xml set all three flags, so the project qualifies; with only
                    // the first two it does not.
                    if (!tacxFound && projectMember.getName().endsWith("tacx")) {
                        tacxFound = true;
                    }
                    else if (!cacheXmlFound && projectMember.getName().endsWith("jumplet.cache.xml")) {
                        cacheXmlFound = true;
                    }
                    else if (!metaXmlFound && projectMember.getName().endsWith("jumplet.meta.xml")) {
                        metaXmlFound = true;
                    }
                }
            }
        }
        catch(CoreException ce) {
            // If the members cannot be read, the project is treated as not a jumplet project.
            ce.printStackTrace();
            return false;
        }

        if (tacxFound && cacheXmlFound && metaXmlFound) {
            return true;
        }

        return false;
    }

    /*
     * Handle element changed events
     */
    public void elementChanged(ElementChangedEvent event) {
        if (event.getDelta().getKind() == IJavaElementDelta.ADDED &&
                event.getSource() instanceof IJavaProject)
        {
            IJavaProject jp = IJavaProject.class.cast(event.getSource());
            isJumpletProject(jp.getProject());
        }
    }

}
