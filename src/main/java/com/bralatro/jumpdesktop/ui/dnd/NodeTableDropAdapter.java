/* Missing own class of the plug-in: drop of target-editor nodes (NodeTransfer) onto a table viewer. */
package com.bralatro.jumpdesktop.ui.dnd;

import com.bralatro.jumpdesktop.ui.model.Node;

import java.util.Arrays;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.TableItem;

public abstract class NodeTableDropAdapter extends ViewerDropAdapter {
	public NodeTableDropAdapter(TableViewer viewer) {
		super(viewer);
	}

	/**
	 * Only the transfer type is checked; the target row and the operation are ignored, so the
	 * decision is left to drop and performDrop.
	 */
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		return NodeTransfer.getInstance().isSupportedType(transferType);
	}

	/**
	 * NodeTransfer carries node identifiers; performDrop gets the table's own nodes with those uids
	 * and parent uids. No identifier, or one of no row of the table, refuses the drop.
	 */
	public void drop(DropTargetEvent event) {
		NodeTransfer.NodeIdentifier[] ids = (NodeTransfer.NodeIdentifier[]) event.data;
		// A null payload gives an empty array, which the check below refuses.
		Node[] nodes = new Node[ids == null ? 0 : ids.length];
		for (int i = 0; i < nodes.length; i++) {
			// Every table row is scanned for each identifier, and the last row that matches wins.
			for (TableItem item : ((TableViewer) getViewer()).getTable().getItems()) {
				Node node = (Node) item.getData();
				// Nodes without a parent compare with -1 as their parent uid.
				int parentUid = node.getParent() != null ? node.getParent().getUid() : -1;
				// For example, the identifier (uid 7, parent uid 2) picks the row whose node has
				// uid 7 and a parent with uid 2.
				if (node.getUid() == ids[i].getUid() && parentUid == ids[i].getParentUid()) {
					nodes[i] = node;
				}
			}
		}
		// A null entry means one identifier matched no row.
		if (nodes.length == 0 || Arrays.asList(nodes).contains(null)) {
			event.detail = DND.DROP_NONE;
			return;
		}
		// The payload is replaced with the table's own Node objects before the base class passes
		// it on to performDrop.
		event.data = nodes;
		super.drop(event);
	}
}
