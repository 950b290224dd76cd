/*
 * Reference node, unselected by default, whose children are the "target_" folders under its jump
 * subfolder, each wrapped as an AdjustNode. Its adjust files come from reference/adjust/<full
 * name> inside its folder.
 */
package com.bralatro.jumpdesktop.ui.wizards.importadjust.adjustnode;

import java.io.File;

public class ReferenceAdjustNode extends AbstractAdjustNode {

	public ReferenceAdjustNode(File root, AbstractAdjustNode parent) {
		super(root, parent);
		
	}
	
	@Override
	protected AbstractAdjustNode getChildNode(File possibleChild) {
		return new AdjustNode(possibleChild, this);
	}
	
	@Override
	protected String getChildPrefix() {
		return "target_";
	}
	
	@Override
	protected File getChildRoot(){
		return new File(nodeRoot, "jump");
	}
	
	@Override
	protected File getAdjustRoot(){
		return new File(nodeRoot, "reference/adjust/"+getFullName());
	}

}
