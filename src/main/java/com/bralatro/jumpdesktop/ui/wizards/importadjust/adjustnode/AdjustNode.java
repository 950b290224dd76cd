package com.bralatro.jumpdesktop.ui.wizards.importadjust.adjustnode;

import java.io.File;

public class AdjustNode extends AbstractAdjustNode{

	public AdjustNode(File nodeRoot, AbstractAdjustNode parent) {
		super(nodeRoot, parent);
	}
	
	@Override
	protected void findChildren() {
		// this should not do anything, it is the end of the search
	}

	@Override
	protected AbstractAdjustNode getChildNode(File possibleChild) {
		// this should never be called
		return null;
	}

	@Override
	protected String getChildPrefix() {
		// this should never be called
		return null;
	}
	
	/**
	 * Leaves out the parent's name, so the path is the grandparent's full name plus this node's; a
	 * grandparent must exist.
	 */
	public String getFullName(){
		return parent.parent.getFullName()+"/"+getName();
	}
}
