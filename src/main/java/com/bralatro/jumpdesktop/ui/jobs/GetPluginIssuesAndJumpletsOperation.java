/*
 * Collects repository issues and related jumplets for every enabled target under each reference in
 * a two-level reference-target tree, downloads the needed jumplets, and writes the issues into
 * each target's config document. For each enabled target, run calls getRelatedIssues, which runs
 * the inner GetPluginIssuesOperation synchronously and rethrows any exception it recorded.
 * Successful results are mapped by target, and their jumplets are queued on one
 * GetJumpletDataOperation. After the downloads, each mapped target's config file is opened, given
 * its issues, saved, and its workspace project refreshed. Targets that fail at any step are
 * gathered and listed in a dialog on the UI thread.
 */
package com.bralatro.jumpdesktop.ui.jobs;

import com.solviza.coreserv.repository.model.Issue;
import com.solviza.jump.doc.config.xml.JumpTargetConfig;
import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.repository.ui.JumpRepositoryUIPlugin;
import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.dialogs.ListMessageDialog;
import com.bralatro.jumpdesktop.ui.model.repo.IssueNode;
import com.bralatro.jumpdesktop.ui.model.repo.JumpletNode;
import com.bralatro.jumpdesktop.ui.operations.GetJumpletDataOperation;
import com.bralatro.jumpdesktop.ui.operations.GetRelatedJumpletsOperation;
import com.bralatro.jumpdesktop.ui.utils.DefaultPluginIssueDocumentFactory;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.ReferenceTargetWizardPage.ReferenceTargetNode;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.ReferenceTargetWizardPage.ReferenceTargetsLabelProvider;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.ui.progress.UIJob;

public class GetPluginIssuesAndJumpletsOperation implements
        IRunnableWithProgress {
    /**
     * This is the root of the tree: its children are reference nodes, and their children are
     * target nodes, and run casts both levels to ReferenceTargetNode.
     */
    private ReferenceTargetNode _referenceTargetRootNode;
    /**
     * run fills this with the lookup result of each enabled target whose lookup succeeded, and
     * only these targets get their config documents updated.
     */
    private Map<ReferenceTargetNode, GetRelatedJumpletsOperation> _targetNodeRelatedJumpletsMap;
    /**
     * This single instance is passed to the GetRelatedJumpletsOperation built for each target, so
     * every per-target lookup in this object receives the same one.
     */
    private GetRelatedJumpletsOperation _cache = new GetRelatedJumpletsOperation();
    /**
     * This supplies the application profile sent with every issue query.
     */
    private final IJumpProject _jumpProject;

    public GetPluginIssuesAndJumpletsOperation(IJumpProject jumpProject,
            ReferenceTargetNode referenceTargetRootNode) {
        _referenceTargetRootNode = referenceTargetRootNode;
        _targetNodeRelatedJumpletsMap = new HashMap<ReferenceTargetNode, GetRelatedJumpletsOperation>();
        _jumpProject = jumpProject;
    }

    @Override
    public void run(IProgressMonitor monitor) {
        // This collects targets that fail the lookup, lack a build, or whose config cannot be
        // opened or saved. Each failing step ends that target's processing, so a target is added
        // at most once.
        ArrayList<ReferenceTargetNode> targetsWithErrors = new ArrayList<ReferenceTargetNode>();
        GetJumpletDataOperation gtdo = new GetJumpletDataOperation();
        monitor.beginTask("Getting custom collection", IProgressMonitor.UNKNOWN);

        for (Object refNode : _referenceTargetRootNode.getChildren()) {
            ReferenceTargetNode ref = (ReferenceTargetNode) refNode;
            for (Object targNode : ref.getChildren()) {
                ReferenceTargetNode targ = (ReferenceTargetNode) targNode;
                // Disabled targets are skipped entirely and reach neither the map nor the error
                // list.
                if (targ.isEnabled()) {
                    GetRelatedJumpletsOperation grjo;
                    try {
                        grjo = getRelatedIssues(ref, targ, monitor);
                    } catch (Exception e) {
                        e.printStackTrace();
                        targetsWithErrors.add(targ);
                        // A failed lookup keeps the target out of the map, so no config document
                        // is written for it.
                        continue;
                    }
                    _targetNodeRelatedJumpletsMap.put(targ, grjo);
                    gtdo.addJumplets(grjo.getJumpletsToDownload());
                }
            }
        }

        try {
            // Download passes repeat while calculateJumpletsToDownload reports more work, ticking
            // the monitor once per pass. Either caught exception ends the downloading, but the
            // config updates below still run.
            while (gtdo.calculateJumpletsToDownload()) {
                gtdo.run(monitor);
                if (monitor != null) {
                    monitor.worked(1);
                }
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        for (Map.Entry<ReferenceTargetNode, GetRelatedJumpletsOperation> entry : _targetNodeRelatedJumpletsMap
                .entrySet()) {
            ReferenceTargetNode targ = entry.getKey();
            // A target without a build has no config file to update, so it is logged and listed as
            // failed.
            if (targ.getTargetBuild() == null) {
                JumpDesktopUIPlugin.printWarningToErrorLog(
                        JumpDesktopUIPlugin.getDefault().getBundle(), null,
                        "Build not available for target '" + targ + "'");
                targetsWithErrors.add(targ);
                continue;
            }
            File targetConfigFile = targ.getTargetBuild().getTargetConfigFile();

            JumpDocumentManager manager = JumpDocumentManager.getInstance();

            JumpTargetConfig targetConfig = null;

            try {
                targetConfig = manager
                        .openJumpTargetConfigDocument(targetConfigFile);
            } catch (JumpBaseException e) {
                JumpDesktopUIPlugin.printWarningToErrorLog(
                        JumpDesktopUIPlugin.getDefault().getBundle(), e,
                        "Unable to open jfm document");
                targetsWithErrors.add(targ);
                continue;
            }

            // The issues added here are the ones this target's own lookup found.
            DefaultPluginIssueDocumentFactory.addIssuesToConfig(
                    targ.getTargetBuild(), targetConfig, entry.getValue()
                            .getIssues(), new ArrayList<>());

            try {
                // Build path entries are added before the save, so a failure here skips both the
                // save and the refresh for this target.
                JumpUtils.addReferenceBuildPathEntriesToTargetBuild(targ
                        .getTargetBuild());

                manager.saveJumpTargetConfigDocument(targetConfig,
                        targetConfigFile, targ.getTargetBuild(),
                        JumpDesktopUIPlugin.getJumpPlatform(), JumpDesktopUIPlugin.getJumpletProperties(), true);
                IResource res = WorkspaceUtils
                        .findWorkspaceResource(targetConfigFile);
                // When the config file maps to no workspace resource, no project is refreshed.
                if (res != null) {
                    WorkspaceUtils.refreshProjects(res
                            .getProject());
                }
            } catch (JumpBaseException e) {
                JumpDesktopUIPlugin.printWarningToErrorLog(
                        JumpDesktopUIPlugin.getDefault().getBundle(), e,
                        "Unable to save .jfm document");
                targetsWithErrors.add(targ);
            } catch (CoreException e) {
                JumpDesktopUIPlugin
                        .printWarningToErrorLog(JumpDesktopUIPlugin
                                .getDefault().getBundle(), e,
                                ".jfm document not accessible");
                targetsWithErrors.add(targ);
            }
        }

        if (targetsWithErrors.size() > 0) {
            // The dialog must open on the UI thread, so it is scheduled as a UIJob instead of
            // being opened from this runnable; the job captures the error list built above.
            new UIJob("Warn User: Target Errors") {
                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    String title = JumpDesktopUIPlugin
                            .getResourceString(
                                    GetPluginIssuesAndJumpletsOperation.class,
                                    "targetError.title");
                    String message = JumpDesktopUIPlugin
                            .getResourceString(
                                    GetPluginIssuesAndJumpletsOperation.class,
                                    "targetError.message");
                    ListMessageDialog dialog = new ListMessageDialog(
                            JumpDesktopUIPlugin.getActiveWorkbenchShell(),
                            title, null, message, 1,
                            new String[] { IDialogConstants.OK_LABEL }, 0);
                    dialog.setInput(targetsWithErrors);
                    dialog.setLabelProvider(new ReferenceTargetsLabelProvider(true));
                    dialog.setContentProvider(new ArrayContentProvider());
                    dialog.open();
                    return Status.OK_STATUS;
                }
            }.schedule();
        }
    }

    /**
     * Runs the issue lookup for one target: it queries the repository for issues between the
     * reference and target devices, feeds them to a GetRelatedJumpletsOperation, and runs that
     * operation. Failures are stored in exception instead of being thrown, and grjo is cleared, so
     * the caller reads both fields after run returns.
     */
    class GetPluginIssuesOperation implements IRunnableWithProgress {
        GetRelatedJumpletsOperation grjo;
        public Exception exception;
        ReferenceTargetNode reference;
        ReferenceTargetNode target;

        GetPluginIssuesOperation(ReferenceTargetNode reference,
                ReferenceTargetNode target) {
            grjo = new GetRelatedJumpletsOperation(_cache);
            this.reference = reference;
            this.target = target;
        }

        @Override
        public void run(IProgressMonitor monitor)
                throws InvocationTargetException, InterruptedException {
            monitor.beginTask(
                    JumpDesktopUIPlugin.getResourceString(
                            DefaultPluginIssueDocumentFactory.class,
                            "collectionSearch.label"),
                    IProgressMonitor.UNKNOWN);

            try {
                Issue[] issues;

                // The query uses both device ids, the organization from the service preferences,
                // and the profile of the project given to the outer operation.
                issues = JumpRepositoryUIPlugin
                        .getIssuesOperations()
                        .getCollectionIssues(
                                reference.getDevice().getDeviceId(),
                                target.getDevice().getDeviceId(),
                                ServicePreferencePlugin.getServicePreference().getOrganization(),
                                JumpUtils.getApplicationProfile(_jumpProject));
                // A cancel here leaves grjo null and records an InterruptedException, and the early
                // return skips setAllSelected.
                if (monitor.isCanceled()) {
                    exception = new InterruptedException();
                    grjo = null;
                    return;
                }

                monitor.done();

                for (Issue issue : issues) {
                    grjo.addIssue(issue);
                }

                grjo.run(monitor);
            } catch (Exception e) {
                exception = e;
                grjo = null;
            }
            // After a successful lookup this marks the found issues as selected; when a failure
            // has cleared grjo it does nothing.
            setAllSelected();
        }

        /**
         * This selects every issue of the lookup result and each jumplet under each issue.
         */
        void setAllSelected() {
            if (grjo != null) {
                for (IssueNode node : grjo.getIssues()) {
                    node.setSelected(true);
                    for (JumpletNode jumplet : node.getJumplets()) {
                        jumplet.setSelected(true);
                    }
                }
            }
            return;
        }
    }

    /**
     * Runs one target's lookup on the caller's monitor, with the target's friendly name in
     * brackets as the subtask, and turns a recorded exception back into a thrown one. On success
     * the returned operation is not null, because every path that clears grjo also sets exception.
     */
    private GetRelatedJumpletsOperation getRelatedIssues(ReferenceTargetNode reference,
            ReferenceTargetNode target, IProgressMonitor progressMonitor)
            throws Exception {

        progressMonitor.subTask("("+target.getDevice().getFriendlyName()+")");
        
        GetPluginIssuesOperation operation = new GetPluginIssuesOperation(
                reference, target);
        operation.run(progressMonitor);

        if (operation.exception != null) {
            throw operation.exception;
        }
        return operation.grjo;
    }

}
