/*
 * Builds a wizard page that lets the user pick default issues for each reference/target pair and
 * then writes those issues into each target's configuration. The left tree shows references with
 * their targets as children. Selecting a target fetches its related issues once, through
 * getRelatedIssues, and caches the result on that tree item. On each switch, saveTreeInfo stores
 * the checked and expanded state on the item. harvest walks every enabled target, fetches any
 * issues not yet loaded, downloads the needed jumplets, saves the issues into each target config,
 * reports failed targets and can start a push-feed subscription.
 */
package com.bralatro.jumpdesktop.ui.wizards.defaultissues.pages;

import com.solviza.coreserv.repository.model.Issue;
import com.solviza.jump.doc.config.xml.JumpTargetConfig;
import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.repository.ui.JumpRepositoryUIPlugin;
import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.dialogs.ListMessageDialog;
import com.bralatro.jumpdesktop.ui.jobs.SubscribeToPushFeedOperation;
import com.bralatro.jumpdesktop.ui.model.repo.ErrorNode;
import com.bralatro.jumpdesktop.ui.model.repo.IssueNode;
import com.bralatro.jumpdesktop.ui.model.repo.JumpletNode;
import com.bralatro.jumpdesktop.ui.model.repo.Node;
import com.bralatro.jumpdesktop.ui.model.repo.RelatedJumpletLabelProvider;
import com.bralatro.jumpdesktop.ui.model.repo.RelatedJumpletTreeContentProvider;
import com.bralatro.jumpdesktop.ui.operations.GetJumpletDataOperation;
import com.bralatro.jumpdesktop.ui.operations.GetRelatedJumpletsOperation;
import com.bralatro.jumpdesktop.ui.utils.AbstractJumpDesktopUIPluginWizardPage;
import com.bralatro.jumpdesktop.ui.utils.DefaultPluginIssueDocumentFactory;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.ReferenceTargetWizardPage.ReferenceTargetNode;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.ReferenceTargetWizardPage.ReferenceTargetsLabelProvider;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.ReferenceTargetWizardPage.ReferenceTargetsTreeContentProvider;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

/**
 * Provides a choice of default issues to apply to the current installation.  The user selects a
 * reference object, selects a target, and then all default issues related to that collection
 * are presented as a nested, editable checklist.
 * 
 */
public class DefaultPluginIssuesPage extends AbstractJumpDesktopUIPluginWizardPage implements SelectionListener {
    /**
     * Keys for per-target state kept on each target TreeItem through setData: the cached
     * related-issues operation, the expanded elements and the checked elements of the issue
     * viewer.
     */
    private static final String ISSUES_DATA_KEY = "issues";
    private static final String EXPANDED_DATA_KEY = "expanded";
    private static final String CHECKED_DATA_KEY = "checked";
    
    /**
     * Keys handed to the superclass helpers addLabel, addCheckbox and addPushButton;
     * PUSH_SUBSCRIBE_KEY is also used with getButtonControl to read the checkbox back.
     */
    public static final String TARGET_GROUP_KEY = "targetGroup";   //$NON-NLS-1$
    public static final String ISSUES_GROUP_KEY = "issuesGroup";   //$NON-NLS-1$
    public static final String PUSH_SUBSCRIBE_KEY = "subscribeCheckbox";  //$NON-NLS-1$
    public static final String SELECT_ALL_KEY = "selectAll";
    public static final String DESELECT_ALL_KEY = "deselectAll";
    
    /**
     * Single-element input shown in the issue viewer when a target's issues could not be
     * retrieved.
     */
    private static final ErrorNode[] ERROR_NODE = { new ErrorNode() };
    
    private TreeViewer targetViewer;
    private CheckboxTreeViewer issueViewer;
    /**
     * Passed to the constructor of every GetRelatedJumpletsOperation created in getRelatedIssues,
     * so all targets on this page share this one instance.
     */
    private GetRelatedJumpletsOperation cache = new GetRelatedJumpletsOperation();
    private final String _applicationName;
    
    /**
     * Construct the new page with the provided data
     * 
     */
    public DefaultPluginIssuesPage(String id, IDialogSettings settings, String applicationName) {
        super(JumpDesktopUIPlugin.getDefault(), id, settings, Text.LIMIT);
        _applicationName = applicationName;
    }
    
    @Override
    protected void addWidgets(Composite control) {
        // Assumes the page composite already has a GridLayout; any other layout makes this cast
        // throw ClassCastException.
        GridLayout parentLayout = (GridLayout)control.getLayout();
        parentLayout.makeColumnsEqualWidth = true;
        parentLayout.horizontalSpacing = 15;
        parentLayout.marginHeight = 10;
        parentLayout.marginWidth = 10;

        
        Composite targetGroup = new Composite(control, SWT.NONE);
        targetGroup.setLayout(new GridLayout());
        // Size hints give the target tree a preferred area of 300 by 350 pixels, while FILL_BOTH
        // still lets it grow.
        GridData treeData = new GridData(GridData.FILL_BOTH);
        treeData.heightHint = 350;
        treeData.widthHint = 300;
        targetGroup.setLayoutData(treeData);
        addLabel(targetGroup, TARGET_GROUP_KEY, 0);
        targetViewer = createTargetViewer(targetGroup);
        targetViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
        // The page itself is the selection listener, so clicking a target item runs
        // widgetSelected, which swaps the issue list.
        targetViewer.getTree().addSelectionListener(this);

        Composite issuesGroup = new Composite(control, SWT.NONE);
        issuesGroup.setLayout(new GridLayout());
        issuesGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
        addLabel(issuesGroup, ISSUES_GROUP_KEY, 0);
        // Issue checklist, with the Select All and Deselect All buttons placed under it in the
        // same group.
        issueViewer = createTreeViewer(issuesGroup);
        issueViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
        createSelectionButtons(issuesGroup);

        
        Composite pushNotification = new Composite(control, SWT.NONE);
        pushNotification.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        pushNotification.setLayout(new GridLayout(2, false));
        addCheckbox(pushNotification, PUSH_SUBSCRIBE_KEY);
        
        Label noteLabel = new Label(control, SWT.NONE);
        GridData noteGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        noteGridData.verticalIndent = 10;
        // The note spans two columns of the parent grid, so it runs under both groups.
        noteGridData.horizontalSpan = 2;
        noteLabel.setLayoutData(noteGridData);
        noteLabel.setText(getResourceString("cancelNote.label"));
    }
    
    protected TreeViewer createTargetViewer(Composite control) {
        TreeViewer viewer= new TreeViewer(control, SWT.BORDER);
        viewer.setUseHashlookup(true);
        // Expands every level, so each target is visible under its reference without user action.
        viewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
        viewer.setContentProvider(new ReferenceTargetsTreeContentProvider(true));
        viewer.setLabelProvider(new ReferenceTargetsLabelProvider(true));
        return viewer;
    }
    
    protected CheckboxTreeViewer createTreeViewer(Composite control) {
        // ContainerCheckedTreeViewer keeps parent and child check states in step: checking an
        // issue checks its jumplets, and a partly checked parent is shown grayed.
        CheckboxTreeViewer viewer = new ContainerCheckedTreeViewer(control, SWT.BORDER);
        viewer.setContentProvider(new RelatedJumpletTreeContentProvider());
        viewer.setLabelProvider(new RelatedJumpletLabelProvider());
        return viewer;
    }

    protected Composite createSelectionButtons(Composite composite) {
        Composite buttonComposite = new Composite(composite, SWT.NONE);
        GridLayout layout= new GridLayout();
        layout.numColumns= 2;
        layout.marginHeight= 0;
        layout.marginWidth= 0;
        buttonComposite.setLayout(layout);

        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        buttonComposite.setData(data);

        SelectionListener listener= new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selectAll();
            }
        };
        // The cast relies on addPushButton giving the button GridData as its layout data.
        Button selectAll = addPushButton(buttonComposite, SELECT_ALL_KEY, listener);
        ((GridData)selectAll.getLayoutData()).horizontalIndent= 0;

        listener= new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                deselectAll();
            }
        };
        Button deselectAll = addPushButton(buttonComposite, DESELECT_ALL_KEY, listener);
        ((GridData)deselectAll.getLayoutData()).horizontalIndent= 0;

        return buttonComposite;
    }
    
    public void selectAll() {
        // Only the top-level elements of the current input are passed; with a null input the
        // content provider decides what comes back.
        ITreeContentProvider provider = (ITreeContentProvider)issueViewer.getContentProvider();
        Object[] viewerElements = provider.getElements(issueViewer.getInput());
        issueViewer.setCheckedElements(viewerElements);
    }
    
    public void deselectAll() {
        // An empty array unchecks every element in the issue viewer.
        issueViewer.setCheckedElements(new Object[0]);
    }
    
    /**
     * Expects a tree whose roots are reference nodes with target nodes as children; harvest and
     * cleanNodes only walk those two levels.
     */
    public void setInput(ReferenceTargetNode tree) {
        targetViewer.setInput(tree);
    }
    
    /**
     * Clears the selected flag on every issue and jumplet of every target that already has cached
     * issues. Called when harvest aborts or is canceled, so no node is left marked selected from
     * that attempt.
     */
    public void cleanNodes() {
        for (TreeItem refTreeItem : targetViewer.getTree().getItems()) {
            for (TreeItem targTreeItem: refTreeItem.getItems()) {
                GetRelatedJumpletsOperation grjo = (GetRelatedJumpletsOperation) targTreeItem.getData(ISSUES_DATA_KEY);
                if (grjo != null) {
                    setAllSelected(grjo, false);
                }
            }
        }
    }
    
    /**
     * Sets the flag on each issue and on each of its jumplets, two levels deep.
     */
    private void setAllSelected(GetRelatedJumpletsOperation grjo, boolean selected) {
        for(IssueNode node : grjo.getIssues()) {
            node.setSelected(selected);
            for(JumpletNode jumplet : node.getJumplets()) {
                jumplet.setSelected(selected);
            }
        }
    }

    @Override
    public boolean canFinish() {
        return true;
    }

    /**
     * Reads the state of the push-subscription checkbox created in addWidgets.
     */
    private boolean getDoSubscribe() {
        return getButtonControl(PUSH_SUBSCRIBE_KEY).getSelection();
    }

    /**
     * Returns false and resets selection flags when fetching is canceled or the download fails or
     * is canceled; otherwise returns true even if some targets failed, after listing them in a
     * dialog. Example: two enabled targets, one whose config cannot be opened, gives true with one
     * entry in the error dialog.
     */
    @Override
    public Object harvest() {
        // Stores the visible target's checks first; otherwise the loop below would read stale or
        // missing CHECKED_DATA_KEY data for that target.
        saveTreeInfo();

        // loop over all targets and start retrieving their jumplets and their archives
        ArrayList<ReferenceTargetNode> targetsWithErrors = new ArrayList<ReferenceTargetNode>();
        GetJumpletDataOperation gtdo = new GetJumpletDataOperation();
        for (TreeItem refTreeItem : targetViewer.getTree().getItems()) {
            ReferenceTargetNode ref = (ReferenceTargetNode) refTreeItem.getData();
            for (TreeItem targTreeItem: refTreeItem.getItems()) {
                ReferenceTargetNode targ = (ReferenceTargetNode) targTreeItem.getData();
                // Disabled targets get no issues and no downloads.
                if (targ.isEnabled()) {
                    GetRelatedJumpletsOperation grjo = (GetRelatedJumpletsOperation) targTreeItem.getData(ISSUES_DATA_KEY);
                    Object[] checkedItems = (Object[]) targTreeItem.getData(CHECKED_DATA_KEY);
                    // A target the user never clicked has no cached operation, so its issues are
                    // fetched now.
                    if (grjo == null) {
                        try {
                            grjo = getRelatedIssues(ref, targ);
                            if (grjo != null) {
                                targTreeItem.setData(ISSUES_DATA_KEY, grjo);
                                // A fresh fetch has no saved checks, so the null forces the
                                // select-all branch below.
                                checkedItems = null;
                            } else {
                                // getRelatedIssues returns null when the user cancels the search,
                                // which cancels the whole harvest.
                                cleanNodes();
                                return false;
                            }
                        } catch (Exception e) {
                            // A failing target is recorded and skipped, so the other targets still
                            // go ahead.
                            e.printStackTrace();
                            targetsWithErrors.add(targ);
                            continue;
                        }
                    }
                    // Copies the viewer's check state into the model: each Node that was checked
                    // gets setSelected(true).
                    if (checkedItems != null) {
                        for (Object o : checkedItems) {
                            if (o instanceof Node) {
                                ((Node)o).setSelected(true);
                            }
                        }
                    } else {
                        setAllSelected(grjo, true);
                    }
                    // Collects every jumplet the selected issues need, from all targets, so
                    // downloads run in one pass.
                    gtdo.addJumplets(grjo.getJumpletsToDownload());
                }
            }
        }
        
        // download all the archives
        try {
            // Runs the download operation again, forked and cancelable, as long as
            // calculateJumpletsToDownload reports more work.
            while (gtdo.calculateJumpletsToDownload()) {
                getContainer().run(true, true, gtdo);
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            // The dialog shows the cause of the wrapped exception.
            MessageDialog.openError(getShell(), getResourceString("targetError.title"), String.valueOf(e.getCause()));
            cleanNodes();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        if (gtdo.isCanceled()) {
            cleanNodes();
            return false;
        } else {
            boolean doSubscribe = getDoSubscribe();
            // Stays null when not subscribing; it is only used inside doSubscribe checks.
            SubscribeToPushFeedOperation subscribeJob = (doSubscribe) ? new SubscribeToPushFeedOperation(_applicationName) : null;
            
            // now, re-loop over the targets and create the issues
            for (TreeItem refTreeItem : targetViewer.getTree().getItems()) {
                ReferenceTargetNode ref = (ReferenceTargetNode) refTreeItem.getData();
                for (TreeItem targTreeItem: refTreeItem.getItems()) {
                    ReferenceTargetNode targ = (ReferenceTargetNode) targTreeItem.getData();
                    if (doSubscribe) {
                        // Every reference/target pair is added to the subscription, enabled or
                        // not.
                        subscribeJob.addReferenceTargetNodes(ref, targ);
                    }
                    if (targ.isEnabled()) {
                        GetRelatedJumpletsOperation grjo = (GetRelatedJumpletsOperation) targTreeItem.getData(ISSUES_DATA_KEY);
                        // No cached operation here means the first loop's fetch threw, and that
                        // target is already in the error list.
                        if (grjo != null) {
                            File targetConfigFile = targ.getTargetBuild().getTargetConfigFile();
                            JumpDocumentManager manager = JumpDocumentManager.getInstance();
                            
                            // it is OK if the target does not have a config file,
                            // but we should report it as an error
                            JumpTargetConfig targetConfig;
                            try {
                                // A target whose config cannot be opened is reported and skipped;
                                // the others are still written.
                                targetConfig = manager.openJumpTargetConfigDocument(targetConfigFile);
                            } catch (JumpBaseException e) {
                                e.printStackTrace();
                                targetsWithErrors.add(targ);
                                continue;
                            }
                            // Merges the selected issues into the opened config, passing an empty
                            // list as the last argument.
                            DefaultPluginIssueDocumentFactory.addIssuesToConfig(targ.getTargetBuild(), targetConfig, grjo.getIssues(), new ArrayList<>());
                            
                            //save
                            try {
                                // Build path entries are added before the save, and the project is
                                // refreshed afterwards so the workspace sees the rewritten file; a
                                // failure in any step puts the target in the error list.
                                JumpUtils.addReferenceBuildPathEntriesToTargetBuild(targ.getTargetBuild());
                                manager.saveJumpTargetConfigDocument(targetConfig, targetConfigFile, targ.getTargetBuild(), JumpDesktopUIPlugin.getJumpPlatform(), JumpDesktopUIPlugin.getJumpletProperties(), true);
                                IResource res = WorkspaceUtils.findWorkspaceResource(targetConfigFile);
                                if (res != null) {
                                    res.getProject().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
                                }
                            } catch (JumpBaseException e) {
                                e.printStackTrace();
                                targetsWithErrors.add(targ);
                            } catch (CoreException e) {
                                e.printStackTrace();
                                targetsWithErrors.add(targ);
                            }
                        }
                    }
                }
            }
            
            if (targetsWithErrors.size() > 0) {
                String title = getResourceString("targetError.title");
                String message = getResourceString("targetError.message");
                // Lists each failed target with the same label provider as the target tree, with
                // OK as the only button.
                ListMessageDialog dialog = new ListMessageDialog(getShell(), title, null, message, MessageDialog.ERROR, new String[] {IDialogConstants.OK_LABEL}, 0);
                dialog.setInput(targetsWithErrors);
                dialog.setLabelProvider(new ReferenceTargetsLabelProvider(true));
                dialog.setContentProvider(new ArrayContentProvider());
                dialog.open();
            }
            
            if (doSubscribe) {
                try {
                    // The subscription runs only after all configs are written, in the UI thread
                    // and without a cancel option; any failure is printed and the harvest still
                    // returns true.
                    getContainer().run(false, false, subscribeJob);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    public boolean pageValid() {
        return true;
    }

    /**
     * Target item whose issues the viewer now shows, or null when nothing or a reference node is
     * selected; saveTreeInfo writes to it.
     */
    private TreeItem lastSelectedTarget = null;
    public void widgetSelected(SelectionEvent e) {
        TreeItem item = (TreeItem)e.item;
        // Clicking the same target again must not reset the viewer, which would drop unsaved check
        // changes.
        if (item == lastSelectedTarget) {
            // same target selected again, nothing to update
            return;
        }
        
        ReferenceTargetNode node = (ReferenceTargetNode) item.getData();

        // save off the checked items for the target previously selected
        saveTreeInfo();

        if (node.isTargetNode()) {
            // find out existing checked items
            GetRelatedJumpletsOperation grjo = (GetRelatedJumpletsOperation) item.getData(ISSUES_DATA_KEY);
            Object[] checkedItems = (Object[]) item.getData(CHECKED_DATA_KEY);
            Object[] expandedItems = (Object[]) item.getData(EXPANDED_DATA_KEY);
            
            // do we need to calculate all related jumplets and archives?
            if (grjo == null) {
                // A target's parent in the tree is its reference node.
                ReferenceTargetNode nodeParent = node.getParent(); 
                try {
                    grjo = getRelatedIssues(nodeParent, node);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // A null result is stored too, which leaves the key empty, so the next click on
                // this target tries the fetch again.
                item.setData(ISSUES_DATA_KEY, grjo);
                checkedItems = null;
            }
            
            // set the input - if an error was returned, handle that
            if (grjo != null) {
                issueViewer.setInput(grjo.getIssues());
            } else {
                issueViewer.setInput(ERROR_NODE);
            }
            
            // Saved checks and expansion are restored only when the issues were already cached; a
            // new fetch starts fully checked.
            if (checkedItems != null) {
                issueViewer.setCheckedElements(checkedItems);
                issueViewer.setExpandedElements(expandedItems);
            } else {
                selectAll();
            }
            lastSelectedTarget = item;
        } else {
            // A reference node has no issues of its own, so the viewer is cleared and nothing is
            // saved for it later.
            issueViewer.setInput(null);
            lastSelectedTarget = null;
        }
    }
    
    /**
     * Does nothing until a target has been shown, so the first click stores nothing.
     */
    private void saveTreeInfo() {
        if (lastSelectedTarget != null) {
            lastSelectedTarget.setData(CHECKED_DATA_KEY, issueViewer.getCheckedElements());
            lastSelectedTarget.setData(EXPANDED_DATA_KEY, issueViewer.getExpandedElements());
        }
    }

    public void widgetDefaultSelected(SelectionEvent e) {
        // ignored
    }

    /**
     * Convenience method to initiate an operation and get a set of related jumplets
     * 
     * @param reference The reference Jump reference object
     * @param target The target object
     * @return a set of related jumplets
     * 
     * @throws Exception
     */
    private GetRelatedJumpletsOperation getRelatedIssues(final ReferenceTargetNode reference, final ReferenceTargetNode target) throws Exception {
        // IRunnableWithProgress.run may throw only InvocationTargetException or
        // InterruptedException, so the result and any other exception are kept in fields and read
        // after the container returns.
        class GetPluginIssuesOperation implements IRunnableWithProgress {
            public GetRelatedJumpletsOperation grjo;
            public Exception exception;
            
            GetPluginIssuesOperation() {
                grjo = new GetRelatedJumpletsOperation(cache);
            }
            
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                monitor.beginTask(JumpDesktopUIPlugin.getResourceString(DefaultPluginIssueDocumentFactory.class, "collectionSearch.label"), IProgressMonitor.UNKNOWN);
                try {
                    // Asks the repository for the issues linking the reference device to the
                    // target device, limited by the configured organization and the target build's
                    // application profile.
                    Issue[] issues = JumpRepositoryUIPlugin.getIssuesOperations().getCollectionIssues(reference.getDevice().getDeviceId(), target.getDevice().getDeviceId(), ServicePreferencePlugin.getServicePreference().getOrganization(), JumpUtils.getApplicationProfile(target.getTargetBuild()));
                    // A cancel during the query leaves grjo null, which tells callers the user
                    // aborted.
                    if (monitor.isCanceled()) {
                        grjo = null;
                        return;
                    }
                    monitor.done();
                    
                    for (Issue i : issues) {
                        grjo.addIssue(i);
                    }
                    // Resolves the related jumplets for the added issues, using the same monitor.
                    grjo.run(monitor);
                } catch (Exception e) {
                    // Any exception also clears grjo, so the caller can rely on the rethrow below
                    // and not on a partial result.
                    exception = e;
                    grjo = null;
                }
            }
        }
        GetPluginIssuesOperation operation = new GetPluginIssuesOperation();
        // Forked and cancelable; the call blocks until the operation finishes, so the fields are
        // set when it returns.
        getContainer().run(true, true, operation);
        if (operation.exception != null) {
            // Rethrown to the caller: harvest then records the target as failed, while
            // widgetSelected prints the error and shows the error node.
            throw operation.exception;
        }
        return operation.grjo;
    }

    @Override
    protected void setContextHelp() {
        // Attaches this page's context help to its control.
        ContextHelpManager.setContextHelp(getControl(), this);
    }

}
