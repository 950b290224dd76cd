package com.bralatro.jumpdesktop.ui.model.repo;

import org.eclipse.swt.graphics.Image;

/**
 * Base for repository tree nodes; subclasses supply the key, image and label, and the selection
 * flag kept here starts false.
 */
public abstract class Node {
	
	private boolean selected;
	
	public Node(){
		this.selected = false;
	}
	public abstract String getKey();

	public abstract Image getImage();
	
	public abstract String getText();

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
