/* Missing own class of the plug-in: labels of the repository tree (issues, jumplets, errors). */
package com.bralatro.jumpdesktop.ui.model.repo;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class RelatedJumpletLabelProvider extends LabelProvider {
	public String getText(Object element) {
		// Elements that are not nodes fall back to the base label provider's text.
		return element instanceof Node ? ((Node) element).getText() : super.getText(element);
	}

	public Image getImage(Object element) {
		// Non-node elements get no image.
		return element instanceof Node ? ((Node) element).getImage() : null;
	}
}
