/*
 * Pastes clipboard nodes into the single node selected in the active target editor, copying them
 * in COPY mode and moving them otherwise. Clipboard identifiers are resolved against the roots of
 * every open target editor, so nodes may come from another editor. Each node is checked against
 * the target's type before NodeTreeDropAdapter.moveNode places it. Afterwards both the source and
 * target editors are reset and refreshed.
 */
package com.bralatro.jumpdesktop.ui.dnd;

import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.model.CategoryNode;
import com.bralatro.jumpdesktop.ui.model.IssueNode;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.model.Node;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class PasteNodeAction extends BaseDNDAction
{
    public enum ClipboardMode
    {
        COPY, CUT
    }

    /**
     * Only COPY copies, so an unset mode moves the nodes like CUT, but without marking another
     * editor dirty.
     */
    private ClipboardMode _mode;

    public PasteNodeAction(Clipboard clipboard)
    {
        super(clipboard);
    }

    public void setMode(ClipboardMode mode)
    {
        _mode = mode;
    }

    @Override
    public void run()
    {
        TargetEditor targetEditor = getActiveEditor();
        if (targetEditor == null) {
            return;
        }

        CheckboxTreeViewer targetViewer = targetEditor.getTreePart().getTreeViewer();
        IStructuredSelection selection = getStructuredSelection(targetViewer);
        Object clipboardContents = _clipboard.getContents(NodeTransfer.getInstance());
        // Paste needs exactly one selected node in a tree selection and NodeTransfer content on
        // the clipboard; otherwise nothing happens.
        if ((selection == null) || selection.isEmpty() || (selection.size() > 1)
                || !(selection instanceof TreeSelection)
                || !(((TreeSelection) selection).getFirstElement() instanceof Node)
                || (_clipboard == null) || (clipboardContents == null)) {
            return;
        }

        Node target = (Node) selection.getFirstElement();
        if (target == null) {
            target = (Node) targetViewer.getInput();
        }

        NodeTransfer.NodeIdentifier[] nodeIds = (NodeTransfer.NodeIdentifier[]) clipboardContents;
        Map<Node, TargetEditor> rootNodesEditorsMap = getRootNodesEditorsMap();
        // Resolving against every open editor's root lets a node cut or copied in one editor be
        // pasted into another.
        Node[] nodes = DNDUtils.convertNodeIDsToNodes(nodeIds, rootNodesEditorsMap.keySet().toArray(new Node[0]));
        // All nodes are checked before anything moves, so one unresolved or misplaced node cancels
        // the whole paste.
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] == null) {
                return;
            }
            if (!isLegalMove(nodes[i], target)) {
                return;
            }
        }

        if (NodeTreeDropAdapter.isTiraCollectionDescendent(target)) {
            return;
        }
        
        boolean markSourceDirty = false;
        TargetEditor sourceEditor = null;
        for (int i = 0; i < nodes.length; i++) {
            // dropAfter is false, so a same-type target gets the nodes placed before it. An issue
            // target takes jumplets, and a category target takes issues, as last children. The
            // result of moveNode is ignored.
            NodeTreeDropAdapter.moveNode(false, target, nodes[i], (_mode == ClipboardMode.COPY));
            // Only the editor found for the last node is kept as the source. It is marked dirty
            // when any cut node came from an editor other than the target.
            sourceEditor = rootNodesEditorsMap.get(getRoot(nodes[i]));
            if (!sourceEditor.equals(targetEditor) && (_mode == ClipboardMode.CUT)) {
                markSourceDirty = true;
            }
        }

        if (sourceEditor != null) {
            sourceEditor.getTreePart().reset(markSourceDirty);
            sourceEditor.getDetailsPart().refreshExecutionView();
            sourceEditor.getTreePart().getTreeViewer().refresh();
        }
        targetEditor.getTreePart().reset(true);
        targetEditor.getDetailsPart().refreshExecutionView();
        targetEditor.getTreePart().getTreeViewer().refresh();
    }

    /**
     * A category may go onto anything but an issue or jumplet, an issue onto an issue or category,
     * and a jumplet onto a jumplet or issue; other node kinds are refused.
     */
    private boolean isLegalMove(Node node, Node target)
    {
        if (node instanceof CategoryNode) {
            if ((target instanceof IssueNode) || (target instanceof JumpletNode)) {
                return false;
            }
            return true;

        } else if (node instanceof IssueNode) {
            if (!((target instanceof IssueNode) || (target instanceof CategoryNode))) {
                return false;
            }
            return true;

        } else if (node instanceof JumpletNode) {
            if (!((target instanceof IssueNode) || (target instanceof JumpletNode))) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Follows getParent until it returns null; the top node is the key used in the editor map.
     */
    private Object getRoot(Node node)
    {
        Node parent = node.getParent();
        while (parent != null) {
            node = parent;
            parent = node.getParent();
        }
        return node;
    }

    /**
     * getEditor(false) does not restore editors that have not been opened yet, so only
     * instantiated target editors are included, keyed by their tree input.
     */
    private Map<Node, TargetEditor> getRootNodesEditorsMap()
    {
        Map<Node, TargetEditor> result = new HashMap<>();
        IEditorReference[] editorReferences = JumpDesktopUIPlugin.getActiveWorkbenchPage().getEditorReferences();
        for (IEditorReference editorReference : editorReferences) {
            IEditorPart editor = editorReference.getEditor(false);
            if (editor instanceof TargetEditor) {
                result.put((Node) ((TargetEditor) editor).getTreePart().getTreeViewer().getInput(), (TargetEditor) editor);
            }
        }
        return result;
    }
}
