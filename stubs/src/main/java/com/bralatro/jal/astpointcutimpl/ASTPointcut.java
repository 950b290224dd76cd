/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): common part of the pointcuts; the nodes are found again in the current text at each use. */
package com.bralatro.jal.astpointcutimpl;

import com.bralatro.jal.exceptions.AdjustException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

public abstract class ASTPointcut {
	final ASTAdjustment _adj;
	final String _className;
	final ASTAdjustment.Finder _finder;

	ASTPointcut(ASTAdjustment adj, String className, ASTAdjustment.Finder finder) {
		_adj = adj;
		_className = className;
		_finder = finder;
	}

	/** The matched nodes, last first, so that edits keep the earlier offsets valid. */
	List<ASTNode> nodes() throws AdjustException {
		List<ASTNode> nodes = new ArrayList<ASTNode>(_finder.find());
		if (nodes.isEmpty()) throw new AdjustException("No joinpoint matches in " + _className);
		Collections.sort(nodes, new Comparator<ASTNode>() {
			public int compare(ASTNode a, ASTNode b) {
				return b.getStartPosition() - a.getStartPosition();
			}
		});
		return nodes;
	}

	ASTAdjustment.Unit unit() throws AdjustException {
		return _adj.unit(_className);
	}

	static String statement(String code) {
		String c = code.trim();
		return c.endsWith(";") || c.endsWith("}") || c.length() == 0 ? c : c + ";";
	}
}
