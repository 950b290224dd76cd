/*
 * Imports the newest valid revision of each cached jumplet into the workspace, once per workspace
 * unless forced. scheduleIfNecessary uses a persistent property on the workspace root as a flag
 * and sets it before scheduling the job. runInWorkspace reads the cache directory from the jump
 * environment. For each entry it finds the highest numbered revision folder holding a .tacx file,
 * jumplet.cache.xml and jumplet.meta.xml, then imports that revision. Entries with no such
 * revision are skipped, and a failed import ends the job with a CoreException.
 */
package com.bralatro.jumpdesktop.ui.jobs;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpEnvironment;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpEnvironmentConstants;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;

/**
 * Crawls the jumplets directory and imports them into the workspace.
 * 
 */
public class ImportJumpletProjectsIntoWorkspaceJob extends
        WorkspaceJob implements IJumpEnvironmentConstants, IJumpCommonUIMainConstants {

    public static void scheduleIfNecessary(boolean force) {
        try {
            String jumpletsImported = WorkspaceUtils.getWorkspaceRoot()
                    .getPersistentProperty(PPK_JUMPLETS_IMPORTED);

            // The flag is written before the job runs, so a later call without force schedules
            // nothing even if this import fails or is cancelled. If reading or writing the flag
            // throws, the error is logged and nothing is scheduled.
            if (force || jumpletsImported == null) {
                WorkspaceUtils.getWorkspaceRoot().setPersistentProperty(
                        PPK_JUMPLETS_IMPORTED, "true");
                ImportJumpletProjectsIntoWorkspaceJob job = new ImportJumpletProjectsIntoWorkspaceJob();
                job.schedule();
            }
        } catch (Throwable t) {
            JumpDesktopUIPlugin.getDefault().logError(
                    "Could not import jumplets into workspace", t);
        }
    }

    public ImportJumpletProjectsIntoWorkspaceJob() {
        super("Importing Jumplet Projects");
    }

    @Override
    public IStatus runInWorkspace(final IProgressMonitor monitor)
            throws CoreException {
        IJumpEnvironment jumpEnv = JumpDesktopUIPlugin.getJumpPlatform()
                .getJumpEnvironment();
        File cacheRoot = new File(
                jumpEnv.getProperty("jumplet.cache.dir"));

        // A missing or empty cache directory means there is nothing to import, and the job reports
        // success.
        if (!cacheRoot.exists()) {
            return Status.OK_STATUS;
        }

        File[] cachedJumpletFolders = cacheRoot.listFiles();

        if (cachedJumpletFolders == null || cachedJumpletFolders.length == 0) {
            return Status.OK_STATUS;
        }

        try {
            monitor.beginTask("Import Jumplet", cachedJumpletFolders.length);

            for (File jumpletRoot : cacheRoot.listFiles()) {
                // A result of -1 makes importJumplet return without importing, but the entry still
                // counts as one unit of work.
                int revisionNumber = determineLatestJumpletRevision(jumpletRoot);
                importJumplet(jumpletRoot, revisionNumber, monitor);

                monitor.worked(1);

                // Cancellation is checked only after each import, so the current jumplet always
                // finishes first; monitor.done still runs because of the finally block.
                if (monitor.isCanceled()) {
                    throw new OperationCanceledException();
                }
            }
        } finally {
            monitor.done();
        }

        return Status.OK_STATUS;
    }

    protected void importJumplet(File jumpletRoot, int revisionNumber,
            IProgressMonitor monitor) throws CoreException {
        // A negative value means no qualifying revision folder was found.
        if (revisionNumber < 0)
            return;

        String jumpletName = getJumpletName(jumpletRoot);

        try {
            monitor.subTask(jumpletName);

            JumpletUtils.importJumpletProjectIntoWorkspace(jumpletRoot
                    .getName(), Integer.toString(revisionNumber),
                    JumpletUtils.WORKSPACE_PROJECT_CLOSE);
        } catch (Throwable t) {
            // Every failure, unchecked ones included, is wrapped with the jumplet's display name,
            // so it propagates out of runInWorkspace and ends the job.
            throw new CoreException(JumpDesktopUIPlugin.getDefault()
                    .getStatus(
                            t,
                            "Could not import jumplet '" + jumpletName + "'"));
        }
    }

    /**
     * Uses the name from the jumplet model, and falls back to the directory name if acquiring the
     * model or reading its name throws.
     */
    protected String getJumpletName(File jumpletRoot) {
        try {
            IJumpletModel model = JumpletModelManager.getInstance()
                    .acquireJumplet(jumpletRoot);
            return model.getName();
        } catch (Throwable e) {
            return jumpletRoot.getName();
        }
    }

    /**
     * 
     * @return A non-negative revision if a revision could be found. -1 if no
     *         suitable revision could be found.
     */
    protected int determineLatestJumpletRevision(File jumpletRoot) {
        // Example: revision folders 3, 12 and draft, each holding the three marker files, give 12
        // because draft fails to parse; a root with no qualifying folder gives -1.
        if (jumpletRoot == null || !jumpletRoot.isDirectory())
            return -1;

        int revisionNumber = -1;

        for (File revisionRoot : jumpletRoot.listFiles()) {
            if (isJumpletDirectory(revisionRoot)) {
                try {
                    int num = Integer.parseInt(revisionRoot.getName());
                    revisionNumber = Math.max(num, revisionNumber);
                } catch (NumberFormatException e) {
                    // not a numbered revision folder, skip it
                }
            }
        }

        return revisionNumber;
    }

    /**
     * Quick way to tell if this directory actually a jumplet.
     */
    private static boolean isJumpletDirectory(File dir) {

        if (!dir.isDirectory()) {
            return false;
        }

        boolean tacxFound = false;
        boolean cacheXmlFound = false;
        boolean metaXmlFound = false;

        // Each flag is set at most once, and a child matching none of the checks is ignored.
        // Example: a folder holding app.tacx and jumplet.cache.xml but no jumplet.meta.xml is
        // rejected.
        for (File dirChild : dir.listFiles()) {
            if (!tacxFound
                    && FilenameUtils.getExtension(dirChild.getName()).equals(
                            "tacx")) {
                tacxFound = true;
            } else if (!cacheXmlFound
                    && dirChild.getName().equals(
                            "jumplet.cache.xml")) {
                cacheXmlFound = true;
            } else if (!metaXmlFound
                    && dirChild.getName().equals(
                            "jumplet.meta.xml")) {
                metaXmlFound = true;
            }
        }

        if (tacxFound && cacheXmlFound && metaXmlFound) {
            return true;
        }

        return false;
    }
}
