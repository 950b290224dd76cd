/*
 * Entry node for a version folder. The folder's parent becomes an app node and its grandparent a
 * channel node, all selected, and harvest runs the channel, then the app, then this version with
 * its "ref_" reference children.
 */
package com.bralatro.jumpdesktop.ui.wizards.importadjust.adjustnode;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

public class VersionAdjustNode extends AbstractAdjustNode{

	public VersionAdjustNode(File nodeRoot) {
		super(nodeRoot, new AppAdjustNode(nodeRoot.getParentFile()));
		this.setSelected(true);
	}

	@Override
	public void harvest(File srcRoot, IProgressMonitor monitor){
		parent.harvest(srcRoot, monitor);
		super.harvest(srcRoot, monitor);
	}
	
	@Override
	protected String getName(){
		// For example, "ver_1.2" becomes "v1_2".
		return "v"+super.getName().replace('.', '_');
	}
	
	@Override
	protected String getChildPrefix() {
		return "ref_";
	}

	@Override
	protected AbstractAdjustNode getChildNode(File possibleChild) {
		return new ReferenceAdjustNode(possibleChild, this);
	}

}
