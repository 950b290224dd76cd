/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): finds the node at a selection. */
package com.bralatro.jal.utilimpl;

import org.eclipse.jdt.core.dom.ASTNode;

public class NodeFinder {
	/** The node the selection covers exactly, else the smallest node that covers it. */
	public static ASTNode find(ASTNode root, int offset, int length) {
		return org.eclipse.jdt.core.dom.NodeFinder.perform(root, offset, length);
	}
}
