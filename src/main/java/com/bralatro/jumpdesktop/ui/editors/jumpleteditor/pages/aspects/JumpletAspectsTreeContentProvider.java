/* Missing own class of the plug-in: the checkable tree of a jumplet's aspects (aspects, pointcuts, modifiers). */
package com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects;

import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditorTreeContentProvider;
import com.bralatro.jumpdesktop.ui.model.Node;

import org.eclipse.jface.viewers.CheckboxTreeViewer;

public class JumpletAspectsTreeContentProvider extends TargetEditorTreeContentProvider {
	private final CheckboxTreeViewer _viewer;

	/**
	 * The viewer given here is the one refresh updates; it should be the viewer this provider
	 * serves.
	 */
	public JumpletAspectsTreeContentProvider(CheckboxTreeViewer viewer) {
		_viewer = viewer;
	}

	/** Shows the nodes again, with the checked state each node holds. */
	public void refresh() {
		// The viewer refreshes first, so items for new nodes exist before their check marks are
		// set.
		_viewer.refresh();
		if (_viewer.getInput() instanceof Node) {
			// Check states are pushed for every node that flatten returns, not only for visible
			// ones; a non-Node input gets only the refresh.
			for (Node node : ((Node) _viewer.getInput()).flatten()) {
				_viewer.setChecked(node, node.getCheckedState());
			}
		}
	}
}
