/*
 * Handles drops onto the target editor's node tree, where categories hold issues and issues hold
 * jumplets, and moves or copies the dropped items' XML to match. performDrop picks the target node
 * and location, refuses targets under the collection category, and hands each dropped item to
 * doDrop, which dispatches by item kind. Workspace projects and repository search results first
 * create new issue or jumplet nodes, fetching jumplet data through progress dialogs, and then
 * place them with moveNode; existing nodes go straight to moveNode. PasteNodeAction reuses
 * moveNode and isTiraCollectionDescendent.
 */
package com.bralatro.jumpdesktop.ui.dnd;

import com.solviza.jump.doc.config.xml.Category;
import com.solviza.jump.doc.config.xml.Issue;
import com.solviza.jump.doc.config.xml.Jumplet;
import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.jump.repository.core.exceptions.JumpRepositoryServiceException;
import com.bralatro.jump.repository.core.search.model.JumpRepositoryIssueSearchResult;
import com.bralatro.jump.repository.core.search.model.JumpRepositoryJumpletSearchResult;
import com.bralatro.jump.repository.ui.JumpRepositoryUIPlugin;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.dialogs.RelatedJumpletDialog;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.model.CategoryNode;
import com.bralatro.jumpdesktop.ui.model.IssueNode;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.model.Node;
import com.bralatro.jumpdesktop.ui.operations.GetJumpletDataOperation;
import com.bralatro.jumpdesktop.ui.operations.GetRelatedJumpletsOperation;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.xmlbeans.XmlCursor;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.views.navigator.LocalSelectionTransfer;

public class NodeTreeDropAdapter extends ViewerDropAdapter
{
    /**
     * Editor that receives the drops; its tree viewer input is the root used to resolve in-editor
     * node identifiers, and its tree part is reset after a drop.
     */
    private TargetEditor targetEditor;

    public NodeTreeDropAdapter(TargetEditor targetEditor, TreeViewer viewer)
    {
        super(viewer);
        this.targetEditor = targetEditor;
    }

    /**
     * Root of the editor's tree, against which transferred node identifiers are resolved back to
     * nodes.
     */
    private Node getRootNode()
    {
        return (Node) targetEditor.getTreePart().getTreeViewer().getInput();
    }

    @Override
    public boolean performDrop(Object data)
    {
        boolean changed = false;

        // With no node under the pointer, the drop goes to the viewer's input, which is the tree
        // root.
        Node target = (Node) getCurrentTarget();
        if (target == null) {
            target = (Node) getViewer().getInput();
        }

        int loc = getCurrentLocation();

        // isTiraCollectionDescendent already shows the explanatory dialog, so nothing more is
        // reported here.
        if (isTiraCollectionDescendent(target)) {
            return false;
        }

        // Selections from other views: items are dropped in order, and the loop stops at the first
        // one that fails while keeping the drops already made.
        if (data instanceof TreeSelection) {
            for (TreePath p : TreeSelection.class.cast(data).getPaths()) {
                if (!doDrop(target, loc, p.getLastSegment())) {
                    break;
                }
                changed = true;
            }
        } else if (data instanceof StructuredSelection) {
            for (Iterator i = StructuredSelection.class.cast(data).iterator(); i.hasNext();) {
                if (doDrop(target, loc, i.next()))
                    changed = true;
                else
                    break;
            }
        } else {
            // from within the active editor
            NodeTransfer.NodeIdentifier[] nodeIdentifiers = NodeTransfer.NodeIdentifier[].class.cast(data);
            // Identifiers are resolved only against this editor's root. The whole drop is refused
            // if any identifier cannot be resolved, or if a node would be dropped onto itself or
            // onto one of its own descendants, which would place an element inside itself.
            Node[] nodesToDrop = DNDUtils.convertNodeIDsToNodes(nodeIdentifiers, new Node[] {
                getRootNode() });
            if (nodesToDrop == null) {
                return false;
            }
            for (Node node : nodesToDrop) {
                if (node == null) {
                    return false;
                }
                if (node.equals(target)) {
                    return false;
                }
                if (target.hasParent(node)) {
                    return false;
                }
            }

            // A failure here returns at once and skips updateTree.
            for (Node node : nodesToDrop) {
                if (!doDrop(target, loc, node)) {
                    return false;
                }
                changed = true;
            }
        }
        // The tree part is reset with whether any item was dropped, and the method then reports
        // false whatever happened.
        updateTree(changed);
        return false;
    }

    private boolean doDrop(Node target, int loc, Object droppedItem)
    {
        try {
            // Items from a TreeNode-based viewer are unwrapped to their value before dispatch.
            Object item = droppedItem instanceof TreeNode ? TreeNode.class
                    .cast(droppedItem).getValue() : droppedItem;

            if (item instanceof IJavaProject) {
                return dropProject(target, loc, (IJavaProject) item);
            } else if (item instanceof JumpRepositoryJumpletSearchResult) {
                return dropRemoteJumplet(targetEditor, target, loc,
                        (JumpRepositoryJumpletSearchResult) item);
            } else if (item instanceof JumpRepositoryIssueSearchResult) {
                return dropRemoteIssue(target, loc, (JumpRepositoryIssueSearchResult) item);
            } else if (!(item instanceof Node)) {
                return false;
            }
            Node node = (Node) item;

            // Only DND.DROP_COPY copies; every other operation moves the dropped node's XML.
            boolean copy = (getCurrentOperation() == DND.DROP_COPY);
            // Node kinds other than issue, jumplet or category fall through, and the drop fails.
            if (node.isIssue()) {
                return dropIssue(target, loc, node, false, copy);
            } else if (node.isJumplet()) {
                return dropJumplet(target, loc, node, copy);
            } else if (node.isCategory()) {
                return dropCategory(target, loc, node, copy);
            }

        } catch (Exception e) {
            e.printStackTrace();
            MessageUtils.openError(getClass(), "generalError", e);
        }
        return false;
    }

    private boolean dropRemoteIssue(Node target, int loc, JumpRepositoryIssueSearchResult item)
    {
        // A remote issue may be dropped on a category, an issue or a jumplet, each of which
        // resolves to the category that will hold it; any other target gets an information dialog.
        CategoryNode categoryNode = getCategoryTarget(target);
        if (categoryNode == null) {
            MessageDialog.openInformation(JumpDesktopUIPlugin.getActiveWorkbenchShell(),
                    JumpDesktopUIPlugin.getResourceString(this, "badIssueLocation.title"),
                    JumpDesktopUIPlugin.getResourceString(this, "badIssueLocation.message"));
            return false;
        }
        // The new issue is placed with remote set, so against an issue target it goes to the end
        // of that issue's category rather than beside the issue. A jumplet target passes the
        // category check above but is rejected by dropIssue, and the created issue is then removed
        // again.
        IssueNode node = (IssueNode) JumpletUtils.createNewIssueNode(item, categoryNode);
        if (!dropIssue(target, loc, node, true, false)) {
            removeIssue(node);
            return false;
        }

        // Whether the issue drop succeeds now depends on fetching and accepting its related
        // jumplets.
        return addRelatedJumplets(node, item);
    }

    /**
     * Fetches the jumplets related to a new remote issue, lets the user choose in
     * RelatedJumpletDialog, then downloads them and adds them under the issue. Cancelling the
     * first fetch keeps the issue with no jumplets and returns true. Dismissing the dialog or
     * cancelling the download removes the issue. Otherwise the result is true only if nothing
     * logged an error.
     */
    private boolean addRelatedJumplets(IssueNode target,
            JumpRepositoryIssueSearchResult item)
    {
        GetRelatedJumpletsOperation grjo = new GetRelatedJumpletsOperation();
        grjo.addIssue(item);

        boolean error = false;
        try {
            ProgressMonitorDialog progress = new ProgressMonitorDialog(JumpDesktopUIPlugin.getActiveWorkbenchShell());
            // A non-empty error log or any exception marks an error, but the dialog below still
            // opens.
            progress.run(true, true, grjo);
            if (progress.getProgressMonitor().isCanceled()) {
                return true;
            }
            error = grjo.getErrorLog().size() > 0;
        } catch (Exception e) {
            error = true;
        }

        RelatedJumpletDialog dialog = new RelatedJumpletDialog(
                JumpDesktopUIPlugin.getActiveWorkbenchShell(), grjo.getIssues());
        if (dialog.open() != Window.OK) {
            removeIssue(target);
            return false;
        }

        GetJumpletDataOperation gtdo = new GetJumpletDataOperation(grjo.getJumpletsToDownload());
        gtdo.setTargetEditor(targetEditor);
        // The non-short-circuit | makes sure addJumplets runs even when the fetch above already
        // failed.
        error = addJumplets(target, ViewerDropAdapter.LOCATION_ON, gtdo) | error;

        if (gtdo.isCanceled()) {
            removeIssue(target);
        }

        return (!(error || gtdo.isCanceled()));
    }

    /**
     * Removes the issue's XML from its parent category. The node's parent must be a CategoryNode,
     * and the issue must be in that category's list.
     */
    private static void removeIssue(IssueNode target)
    {
        Issue issue = target.getIssue();
        Category category = ((CategoryNode) target.getParent()).getCategory();
        category.removeIssue(category.getIssueList().indexOf(issue));
    }

    /**
     * Adds a repository jumplet to an issue. A jumplet or issue target resolves to that issue; any
     * other non-null target is rejected with a dialog. With a null target the jumplet data is
     * still downloaded, but addJumplets stops before creating any node. Returns true only when no
     * error occurred and the download was not cancelled.
     */
    public static boolean dropRemoteJumplet(TargetEditor targetEditor, Node target,
            int loc, JumpRepositoryJumpletSearchResult jumpletResult)
            throws Exception
    {
        String id = jumpletResult.getId();

        IssueNode issueNode = null;
        if (target != null) {
            issueNode = getIssueTarget(target);
            if (issueNode == null) {
                MessageDialog.openInformation(JumpDesktopUIPlugin.getActiveWorkbenchShell(),
                        JumpDesktopUIPlugin.getResourceString(NodeTreeDropAdapter.class,
                                "badJumpletLocation.title"),
                        JumpDesktopUIPlugin.getResourceString(NodeTreeDropAdapter.class,
                                "badJumpletLocation.message"));
                return false;
            }
        }

        // If the repository lookup fails, the revision stays at "0" and the download goes ahead
        // with it.
        String latestRevision = "0";
        try {
            // Ask the repository for the latest revision of the jumplet
            latestRevision = ""
                    + JumpRepositoryUIPlugin.getJumpletsOperations().getJumpletLatestRevision(
                            id);
        } catch (JumpRepositoryServiceException e1) {
            e1.printStackTrace();
        }
        GetJumpletDataOperation gtdo = new GetJumpletDataOperation(jumpletResult.getTitle(),
                id, latestRevision, true);
        gtdo.setTargetEditor(targetEditor);
        boolean error = addJumplets(target, loc, gtdo);
        if (error) {
            MessageUtils.openError(GetJumpletDataOperation.class, "error");
            return false;
        }
        return !gtdo.isCanceled();
    }

    /**
     * Adds the jumplet built from a workspace project. The project must be open, must carry the
     * jumplet project nature, and must be dropped on an issue or one of its jumplets; each failure
     * is shown in a dialog.
     */
    private boolean dropProject(Node target, int loc, IJavaProject javaProject) throws Exception
    {
        if (!javaProject.isOpen()) {
            MessageDialog.openError(JumpDesktopUIPlugin.getActiveWorkbenchShell(),
                    JumpDesktopUIPlugin.getResourceString(this, "jumpletProjectNotOpen.title"),
                    JumpDesktopUIPlugin.getResourceString(this, "jumpletProjectNotOpen.message"));
            return false;
        }

        IProject project = javaProject.getProject();
        if (!project.hasNature("com.bralatro.jumpdesktop.ui.jumpletProjectNature")) {
            MessageDialog.openInformation(JumpDesktopUIPlugin.getActiveWorkbenchShell(),
                    JumpDesktopUIPlugin.getResourceString(this, "notAJumplet.title"),
                    JumpDesktopUIPlugin.getResourceString(this, "notAJumplet.message"));
            return false;
        }

        IssueNode issueNode = getIssueTarget(target);
        if (issueNode == null) {
            MessageDialog.openInformation(JumpDesktopUIPlugin.getActiveWorkbenchShell(),
                    JumpDesktopUIPlugin.getResourceString(this, "badJumpletLocation.title"),
                    JumpDesktopUIPlugin.getResourceString(this, "badJumpletLocation.message"));
            return false;
        }

        // The node for the project is created under the issue before its data is fetched, so a
        // cancel below has to take it out again.
        JumpletNode node = JumpUtils.createNewJumpletNode(project, issueNode);
        GetJumpletDataOperation gtdo =
                new GetJumpletDataOperation(node.getName(), node.getId(),
                        node.getJumpletModel().getRevision(), false);
        gtdo.setTargetEditor(targetEditor);
        // The downloaded jumplets are added with LOCATION_BEFORE on the issue. Because an issue is
        // a possible parent of a jumplet, moveNode ignores the location and appends each one as
        // the issue's last child. The error result is not used, so only cancellation fails this
        // drop.
        addJumplets(issueNode, ViewerDropAdapter.LOCATION_BEFORE, gtdo);

        if (gtdo.isCanceled()) {
            issueNode.getIssue().removeJumplet(
                    issueNode.getIssue().getJumpletList().indexOf(node.getJumplet()));
            return false;
        }

        return true;
    }

    /**
     * Resolves the issue to add to, downloads through the public addJumplets, then places each
     * created jumplet relative to target with dropJumplet. An issue target uses itself, a jumplet
     * target uses its parent issue, and any other non-null target returns false with nothing
     * downloaded. A created jumplet that cannot be placed is removed from the issue's list again.
     * Returns true on error.
     */
    private static boolean addJumplets(Node target, int loc,
            GetJumpletDataOperation gtdo)
    {
        // if target == null => only add jumplets to the xml (no UI update needed)
        IssueNode issueNode;
        if (target == null) {
            issueNode = null;

        } else if (target instanceof IssueNode) {
            issueNode = (IssueNode) target;

        } else if (target.getParent() instanceof IssueNode) {
            issueNode = (IssueNode) target.getParent();

        } else {
            return false;
        }

        ArrayList<JumpletNode> jumplets = new ArrayList<JumpletNode>();
        boolean error = addJumplets(issueNode, gtdo, jumplets);

        if (target != null) {
            // If the target is a UI node:
            for (JumpletNode node : jumplets) {
                try {
                    // Placing is always a move; with a jumplet target and LOCATION_AFTER, for
                    // example, the new jumplet ends up right after that jumplet.
                    if (!dropJumplet(target, loc, node, false)) {
                        issueNode.getIssue().removeJumplet(
                                issueNode.getIssue().getJumpletList().indexOf(node.getJumplet()));
                    }
                } catch (Exception e) {
                    error = true;
                    e.printStackTrace();
                }
            }
            return error;
        }

        return error;
    }

    /**
     * Runs the download in a progress dialog, then creates a JumpletNode under issueNode for each
     * downloaded jumplet, adding it to nodesAdded when that list is non-null. Nodes are still
     * created after a logged error. Cancelling, or a null issueNode, returns false without
     * creating nodes, so callers check isCanceled separately. Otherwise returns true if an error
     * occurred.
     */
    public static boolean addJumplets(IssueNode issueNode, GetJumpletDataOperation gtdo,
            List<JumpletNode> nodesAdded)
    {
        boolean error = false;

        try {
            ProgressMonitorDialog progress =
                    new ProgressMonitorDialog(JumpDesktopUIPlugin.getActiveWorkbenchShell());
            // The operation is rerun while it reports more to fetch, so work found during one
            // round is fetched in the next; the loop ends after the first round that logs an
            // error.
            while (!error && gtdo.calculateJumpletsToDownload()) {
                progress.run(true, true, gtdo);
                error = gtdo.getErrorLog().size() > 0;
            }
            if (gtdo.isCanceled()) {
                return false;
            }
        } catch (InvocationTargetException e) {
            error = true;
        } catch (InterruptedException e) {
            error = true;
        }

        if (issueNode == null) {
            return false;
        }

        // Seeded with the jumplets already in the issue and extended while adding. A dependency is
        // skipped when a jumplet with the same key is already present or was added earlier in this
        // batch. Jumplets that are not dependencies are always added.
        HashMap<String, GetJumpletDataOperation.JumpletInfo> existingJumplets =
                new HashMap<String, GetJumpletDataOperation.JumpletInfo>();
        if (issueNode.getIssue().getJumpletList() != null) {
            for (Jumplet jumplet : issueNode.getIssue().getJumpletList()) {
                GetJumpletDataOperation.JumpletInfo info =
                        new GetJumpletDataOperation.JumpletInfo("", jumplet.getId(),
                                jumplet.getRevision());
                existingJumplets.put(info.getKey(), info);
            }
        }

        for (GetJumpletDataOperation.JumpletInfo jumplet : gtdo.getDownloadedJumplets()) {
            String id = jumplet.getId();
            String revision = jumplet.getRevision();
            try {
                // If we're trying to download a dependency and the same
                // revision is already in the current issue, don't add it:
                if (jumplet.isDependency()
                        && (existingJumplets.get(jumplet.getKey()) != null)) {
                    continue;
                }
                existingJumplets.put(jumplet.getKey(), jumplet);

                JumpletNode node =
                        JumpUtils.createNewJumpletNode(id, revision, issueNode);
                if ((node != null) && (nodesAdded != null)) {
                    nodesAdded.add(node);
                }
            } catch (Exception e) {
                PluginUtils.showException(
                        JumpDesktopUIPlugin.getDefault(),
                        JumpDesktopUIPlugin.getActiveWorkbenchShell(),
                        JumpDesktopUIPlugin.getDefault().getResourceString(
                                NodeTreeDropAdapter.class, "createNewJumplet.message",
                                new Object[] { jumplet.getName() }), "?", e);
            }
        }
        return error;
    }

    /**
     * Places a jumplet before target, or after it for LOCATION_AFTER; a drop on an issue appends
     * it to that issue. A refusal by moveNode, as with a category target, is shown as a bad
     * location.
     */
    private static boolean dropJumplet(Node target, int loc, Node toDrop, boolean copy)
    {
        if (!moveNode((loc == ViewerDropAdapter.LOCATION_AFTER), target, toDrop, copy)) {
            MessageDialog.openInformation(JumpDesktopUIPlugin.getActiveWorkbenchShell(),
                    JumpDesktopUIPlugin.getResourceString(NodeTreeDropAdapter.class,
                            "badJumpletLocation.title"),
                    JumpDesktopUIPlugin.getResourceString(NodeTreeDropAdapter.class,
                            "badJumpletLocation.message"));
            return false;
        }
        return true;
    }

    /**
     * A drop ON a category appends the issue as the category's last child; dropAfter is always
     * false there. On an issue, a remote issue is appended to that issue's category, while a local
     * one is placed beside the target, before it unless the location is AFTER. Everything else,
     * including BEFORE or AFTER a category, is refused with a dialog.
     */
    private boolean dropIssue(Node target, int loc, Node toDrop, boolean remote, boolean copy)
    {
        if ((loc == ViewerDropAdapter.LOCATION_ON) && (target.isCategory())) {
            return moveNode((loc == ViewerDropAdapter.LOCATION_AFTER), target, toDrop, copy);

        } else if (target.isIssue() && (target.getParent() != null)) {

            if (remote) {
                return moveNode((loc == ViewerDropAdapter.LOCATION_AFTER),
                        target.getParent(), toDrop, copy);

            } else {
                if (loc == ViewerDropAdapter.LOCATION_ON) {
                    // by default LOCATION_BEFORE
                    loc = ViewerDropAdapter.LOCATION_BEFORE;
                }
                return moveNode((loc == ViewerDropAdapter.LOCATION_AFTER), target,
                        toDrop, copy);
            }

        } else {
            MessageDialog.openInformation(JumpDesktopUIPlugin.getActiveWorkbenchShell(),
                    JumpDesktopUIPlugin.getResourceString(this, "badIssueLocation.title"),
                    JumpDesktopUIPlugin.getResourceString(this, "badIssueLocation.message"));
            return false;
        }
    }

    /**
     * Categories can only be reordered among siblings, BEFORE or AFTER another category that has a
     * parent. Other drops fail without a dialog.
     */
    private boolean dropCategory(Node target, int loc, Node toDrop, boolean copy)
    {
        if ((loc == ViewerDropAdapter.LOCATION_BEFORE
                || loc == ViewerDropAdapter.LOCATION_AFTER)
                && (target.isCategory()) && (target.getParent() != null)) {
            return moveNode((loc == ViewerDropAdapter.LOCATION_AFTER), target, toDrop, copy);

        } else {
            return false;
        }
    }

    /**
     * Parent and child pairs the tree allows: an issue holds jumplets and a category holds issues.
     */
    private static boolean isPossibleParent(Node target, Node toDropNode)
    {
        if ((target.isIssue() && toDropNode.isJumplet())
                || (target.isCategory() && toDropNode.isIssue())) {
            return true;
        }
        return false;
    }

    /**
     * Nodes of the same type can sit side by side, so a drop beside one is a reorder.
     */
    private static boolean arePossibleSiblings(Node target, Node toDropNode)
    {
        if (target.getType() == toDropNode.getType()) {
            return true;
        }
        return false;
    }

    /**
     * Moves toDropNode's XML relative to target, or copies it when copy is set, and returns
     * whether XmlBeans did it. The parent test comes first, so an issue target takes a jumplet as
     * its last child whatever dropAfter says. Same-type nodes are placed before target, or after
     * it when dropAfter is set. Any other pair returns false and changes nothing.
     */
    public static boolean moveNode(boolean dropAfter, Node target, Node toDropNode,
            boolean copy)
    {
        XmlCursor targetCursor = target.getXmlObject().newCursor();
        XmlCursor toDropCursor = toDropNode.getXmlObject().newCursor();

        boolean success = false;
        if (isPossibleParent(target, toDropNode)) {
            // The XML is inserted just before the token the cursor sits on, so at the parent's end
            // token it becomes the last child.
            targetCursor.toEndToken();
            if (copy) {
                success = doCopy(targetCursor, toDropCursor);
            } else {
                success = doMove(targetCursor, toDropCursor);
            }

        } else if (arePossibleSiblings(target, toDropNode)) {
            // Without dropAfter the cursor stays at the target's start, so the node lands before
            // it. If the target is the last sibling there is no next sibling, so the cursor goes
            // to the parent's end token. For example, dropping after C among siblings A, B and C
            // makes the node the parent's new last child, right after C.
            if (dropAfter) {
                if (!targetCursor.toNextSibling()) {
                    targetCursor.toParent();
                    targetCursor.toEndToken();
                }
            }
            if (copy) {
                success = doCopy(targetCursor, toDropCursor);
            } else {
                success = doMove(targetCursor, toDropCursor);
            }

        }
        return success;
    }

    private static boolean doMove(XmlCursor targetCursor, XmlCursor toDropCursor)
    {
        boolean success = toDropCursor.moveXml(targetCursor);
        return success;
    }

    private static boolean doCopy(XmlCursor targetCursor, XmlCursor toDropCursor)
    {
        boolean success = toDropCursor.copyXml(targetCursor);
        return success;
    }

    private void updateTree(boolean reset)
    {
        targetEditor.getTreePart().reset(reset);
    }

    @Override
    public boolean validateDrop(Object target, int op, TransferData type)
    {
        // Accepts any drop carried by NodeTransfer or LocalSelectionTransfer, whatever the target
        // and operation; the real checks happen in performDrop and the drop methods.
        boolean valid = NodeTransfer.getInstance().isSupportedType(type)
                || LocalSelectionTransfer.getInstance().isSupportedType(type);
        return valid;
    }

    /**
     * Issue that a jumplet should join: the parent of a jumplet, or the issue itself. Categories
     * and other nodes give null.
     */
    private static IssueNode getIssueTarget(Node node)
    {
        if (node instanceof JumpletNode) {
            return (IssueNode) JumpletNode.class.cast(node).getParent();

        } else if (node instanceof IssueNode) {
            return (IssueNode) node;
        }

        return null;
    }

    /**
     * Category that a new issue should join, found by walking up from a jumplet or an issue. Other
     * nodes give null.
     */
    private CategoryNode getCategoryTarget(Node node)
    {
        if (node instanceof JumpletNode) {
            return (CategoryNode) JumpletNode.class.cast(node).getParent()
                    .getParent();
        } else if (node instanceof IssueNode) {
            return (CategoryNode) IssueNode.class.cast(node).getParent();
        } else if (node instanceof CategoryNode) {
            return (CategoryNode) node;
        }
        return null;
    }

    /**
     * Returns true if the target node is in the collection category
     * 
     * @param target
     *            The node being tested
     * @return true, if the given node is a descendent of the collection category
     */
    public static boolean isTiraCollectionDescendent(Node target)
    {
        // If we are trying to paste/drop a node into the collection category or a sub-node:
        if ((target.isJumplet() && target.getParent().isIssue() && target.getParent().getParent().isTiraCollectionCategory())
                || ((target.isIssue() && target.getParent().isTiraCollectionCategory()) || (target.isTiraCollectionCategory())))
        {
            // Caught are the collection category itself, its direct issues and those issues'
            // jumplets. Because the dialog is shown here, a caller that gets true has already told
            // the user why.
            MessageDialog.openInformation(JumpDesktopUIPlugin.getActiveWorkbenchShell(),
                                          JumpDesktopUIPlugin.getResourceString(NodeTreeDropAdapter.class, "collectionCategory.title"),
                                          JumpDesktopUIPlugin.getResourceString(NodeTreeDropAdapter.class, "collectionCategory.message"));
            return true;
        }
        return false;
    }
}
