/* Missing own class of the plug-in: drop of target-editor nodes (NodeTransfer) onto a table viewer. */
package com.bralatro.jumpdesktop.ui.dnd;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

public abstract class NodeTableDropAdapter extends ViewerDropAdapter {
	public NodeTableDropAdapter(TableViewer viewer) {
		super(viewer);
	}

	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		return NodeTransfer.getInstance().isSupportedType(transferType);
	}
}
