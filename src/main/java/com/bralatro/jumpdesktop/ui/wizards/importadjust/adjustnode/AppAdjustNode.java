/*
 * Middle node of the channel/app/version chain. Its folder's parent becomes a selected channel
 * node, it has no children of its own, and harvesting it harvests that channel first.
 */
package com.bralatro.jumpdesktop.ui.wizards.importadjust.adjustnode;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

public class AppAdjustNode extends AbstractAdjustNode {

	public AppAdjustNode(File root) {
		super(root, new ChannelAdjustNode(root.getParentFile()));
		setSelected(true);
	}
	
	@Override
	public void harvest(File srcRoot, IProgressMonitor monitor){
		parent.harvest(srcRoot, monitor);
		super.harvest(srcRoot, monitor);
	}
	
	@Override
	protected String getChildPrefix() {
		return "ver_";
	}

	@Override
	protected AbstractAdjustNode getChildNode(File possibleChild) {
		return null;
	}
	
	@Override
	protected void findChildren() {
	}
}
