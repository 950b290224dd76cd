/* Missing own class of the plug-in: the tree of an old Adjust structure (version, channels, references, adjusts). */
package com.bralatro.jumpdesktop.ui.wizards.importadjust.providers;

import com.bralatro.jumpdesktop.ui.wizards.importadjust.adjustnode.AbstractAdjustNode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class AdjustStructureTreeContentProvider implements ITreeContentProvider {
	public AdjustStructureTreeContentProvider() {
	}

	/** The input is the root node; its children are the roots shown. */
	public Object[] getElements(Object inputElement) {
		// The root node itself is never shown, only its children; an input that is not a node
		// gives an empty tree.
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		// Anything that is not an AbstractAdjustNode, null included, gets an empty array rather
		// than null.
		return parentElement instanceof AbstractAdjustNode ? ((AbstractAdjustNode) parentElement).getChildren() : new Object[0];
	}

	public Object getParent(Object element) {
		// Elements that are not nodes have no parent, so the viewer treats them as roots.
		return element instanceof AbstractAdjustNode ? ((AbstractAdjustNode) element).getParent() : null;
	}

	public boolean hasChildren(Object element) {
		// Asks the node instead of counting getChildren, so the expand arrow follows the node's
		// own answer.
		return element instanceof AbstractAdjustNode && ((AbstractAdjustNode) element).hasChildren();
	}

	/**
	 * The provider keeps no state, so there is nothing to release here or to reset when the input
	 * changes.
	 */
	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
