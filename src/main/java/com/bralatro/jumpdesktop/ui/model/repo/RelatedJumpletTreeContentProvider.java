/*
 * Supplies a JFace tree: an input array of issue or error nodes gives the roots, issues expand to
 * their jumplets, and jumplets report their issue as parent.
 */
package com.bralatro.jumpdesktop.ui.model.repo;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class RelatedJumpletTreeContentProvider implements ITreeContentProvider {

	public Object[] getChildren(Object parentElement) {
		if(parentElement instanceof IssueNode){
			IssueNode issue = (IssueNode) parentElement;
			return issue.getJumplets();
		} else if(parentElement instanceof IssueNode[]){
			return (Object[]) parentElement;	
		} else if(parentElement instanceof ErrorNode[]){
			return (Object[]) parentElement;
		}
		// Any other object, jumplets included, is treated as a leaf with no children.
		return new Object[0];
	}

	public Object getParent(Object element) {
		if(element instanceof JumpletNode){
			return ((JumpletNode) element).getParent();
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		// An issue reports true even with an empty jumplet list, so it may show an expander with
		// nothing under it.
		if(element instanceof IssueNode[]
		   ||	
		   element instanceof IssueNode)
			return true;
		return false;
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
