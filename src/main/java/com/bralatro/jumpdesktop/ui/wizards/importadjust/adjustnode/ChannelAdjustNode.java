/*
 * Top node of the chain: selected, with no parent and no children. Its name is its folder name
 * minus the first three characters, so "ch_main" gives "main".
 */
package com.bralatro.jumpdesktop.ui.wizards.importadjust.adjustnode;

import java.io.File;

public class ChannelAdjustNode extends AbstractAdjustNode {

	public ChannelAdjustNode(File root) {
		super(root, null);
		setSelected(true);
	}
	
	@Override
	protected String getName(){
		return nodeRoot.getName().substring(3);
	}
	
	@Override
	protected String getChildPrefix() {
		return "app_";
	}

	@Override
	protected AbstractAdjustNode getChildNode(File possibleChild) {
		return null;
	}
	
	@Override
	protected void findChildren() {
	}
}
