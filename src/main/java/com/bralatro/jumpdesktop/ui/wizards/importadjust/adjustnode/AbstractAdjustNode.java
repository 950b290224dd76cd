/*
 * Represents a folder tree of adjustment sources as nodes. Each node wraps a folder, collects the
 * child folders whose names start with a prefix the subclass supplies, and joins its ancestors'
 * names with "/" into a full name. harvest walks selected nodes depth-first and copies the .java
 * files directly inside each node's adjust folder into a matching directory under a source root.
 */
package com.bralatro.jumpdesktop.ui.wizards.importadjust.adjustnode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractAdjustNode {
	
	protected File nodeRoot = null;
	protected AbstractAdjustNode parent = null;
	private ArrayList<AbstractAdjustNode> children = new ArrayList<AbstractAdjustNode>();
	private boolean selected = false;
	
	public AbstractAdjustNode(File nodeRoot, AbstractAdjustNode parent){
		this.nodeRoot = nodeRoot;
		this.parent = parent;
		
		// This runs before any subclass constructor body, so overrides of findChildren,
		// getChildRoot and getChildPrefix may rely only on nodeRoot and parent.
		findChildren();
	}

	public Object[] getChildren(){
		return children.toArray();
	}
	
	public boolean hasChildren(){
		if(children.size()>0) return true;
		return false;
	}
	
	public AbstractAdjustNode getParent(){
		return parent;
	}
	
	public File getRoot(){
		return nodeRoot;
	}
	
	public String toString(){
		return getName();
	}
	
	public void setSelected(boolean selected){
		this.selected = selected;
	}
	
	public boolean isSelected(){
		return selected;
	}
	
	public void harvest(File srcRoot, IProgressMonitor monitor){
		// An unselected node skips its whole subtree, including selected children, and reports no
		// progress.
		if(!selected) return;

		// For example, full name "main/demo/v1_2" gives srcRoot/main/demo/v1_2; case is lowered
		// but the separators are kept.
		File packageDir = new File(srcRoot, getFullName().toLowerCase());
		packageDir.mkdirs();
		
		File copyDir = getAdjustRoot();
		if(copyDir.exists()){		
			for(File toCopy : copyDir.listFiles()){
				if(toCopy.getName().endsWith(".java")){
					try {
						FileUtils.copyFile(toCopy, new File(packageDir, toCopy.getName()));
					} catch (IOException e) {
						// eat up the exception
					}
				}
			}
		}
		
		for(AbstractAdjustNode node : children){
			node.harvest(srcRoot, monitor);
		}
		
		// One tick per selected node, counted after its subtree is done.
		monitor.worked(1);
	}
	
	protected void findChildren(){
		File childrenRoot = getChildRoot();
		
		// listFiles returns null when childrenRoot is not an existing directory; such a node has no children.
		File[] possibleChildren = childrenRoot.listFiles();
		if(possibleChildren == null) return;
		for(File possibleChild : possibleChildren){
			if(possibleChild.getName().startsWith(getChildPrefix())){
				children.add(getChildNode(possibleChild));
			}
		}
	}
	
	public String getFullName(){
		String name = "";
		if(parent != null){
			name += parent.getFullName() + "/";
		}
		name += getName();
		
		return name;
	}
	
	protected String getName(){
		String name = nodeRoot.getName();
		
		if(parent!=null){
			// Drops the prefix the parent matched on, so under a parent with prefix "ver_" the
			// folder "ver_1.2" yields "1.2".
			name = name.substring(parent.getChildPrefix().length());
		}
		
		return name;
	}
	
	protected abstract String getChildPrefix();
	protected abstract AbstractAdjustNode getChildNode(File possibleChild);
	
	protected File getChildRoot(){
		return nodeRoot;
	}
	protected File getAdjustRoot(){
		return new File(nodeRoot, "adjust/"+getFullName());
	}
}
