/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): a method or constructor. */
package com.bralatro.jal.astpointcutimpl;

import com.bralatro.jal.exceptions.AdjustException;
import com.bralatro.jal.pointcut.IBlockPointcut;
import com.bralatro.jal.pointcut.IMethodPointcut;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class MethodPointcut extends ASTPointcut implements IMethodPointcut {

	MethodPointcut(ASTAdjustment adj, String className, ASTAdjustment.Finder finder) {
		super(adj, className, finder);
	}

	public IBlockPointcut getBody() throws AdjustException {
		BlockPointcut body = new BlockPointcut(_adj, _className, new ASTAdjustment.Finder() {
			public List<ASTNode> find() throws AdjustException {
				List<ASTNode> l = new ArrayList<ASTNode>();
				for (ASTNode n : _finder.find()) {
					if (((MethodDeclaration) n).getBody() != null) l.add(((MethodDeclaration) n).getBody());
				}
				return l;
			}
		});
		body.nodes();
		return body;
	}
}
