/* Missing own class of the plug-in: the tree of a target configuration (categories, issues, jumplets). */
package com.bralatro.jumpdesktop.ui.editors.targeteditor;

import com.bralatro.jumpdesktop.ui.model.Node;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TargetEditorTreeContentProvider implements ITreeContentProvider {
	public TargetEditorTreeContentProvider() {
	}

	/** The input is the root node; its children are the roots shown. */
	public Object[] getElements(Object inputElement) {
		// For example, a root node with three children shows those three as top-level items, and
		// the root itself is never shown.
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof Node) {
			Node[] children = ((Node) parentElement).getChildren();
			// A node with a null children array counts as a leaf, never null for the viewer.
			return children != null ? children : new Object[0];
		}
		// Objects that are not nodes have no children.
		return new Object[0];
	}

	public Object getParent(Object element) {
		return element instanceof Node ? ((Node) element).getParent() : null;
	}

	public boolean hasChildren(Object element) {
		// Uses the child count rather than the array, so it must agree with getChildren for expand
		// arrows to be correct.
		return element instanceof Node && ((Node) element).getNumberOfChildren() > 0;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
