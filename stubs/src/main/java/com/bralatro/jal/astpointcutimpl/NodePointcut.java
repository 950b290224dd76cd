/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): method calls, instance creations and local declarations found in a method. */
package com.bralatro.jal.astpointcutimpl;

import com.bralatro.jal.exceptions.AdjustException;
import com.bralatro.jal.pointcut.ILocalVariableDeclarationPointcut;
import com.bralatro.jal.pointcut.IMethodCallPointcut;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.Statement;

public class NodePointcut extends ASTPointcut implements IMethodCallPointcut, ILocalVariableDeclarationPointcut {

	NodePointcut(ASTAdjustment adj, String className, ASTAdjustment.Finder finder) {
		super(adj, className, finder);
	}

	/** Removes each matched statement; a call inside a larger expression becomes null. */
	public void stub() throws AdjustException {
		for (ASTNode n : nodes()) {
			if (n.getParent() instanceof ExpressionStatement) n = n.getParent();
			unit().edit(n.getStartPosition(), n.getLength(), n instanceof Statement ? ";" : "null");
		}
	}
}
