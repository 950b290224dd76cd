/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): a block of statements. */
package com.bralatro.jal.astpointcutimpl;

import com.bralatro.jal.exceptions.AdjustException;
import com.bralatro.jal.pointcut.IBlockPointcut;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;

public class BlockPointcut extends ASTPointcut implements IBlockPointcut {

	BlockPointcut(ASTAdjustment adj, String className, ASTAdjustment.Finder finder) {
		super(adj, className, finder);
	}

	public void stub() throws AdjustException {
		for (ASTNode n : nodes()) {
			unit().edit(n.getStartPosition() + 1, n.getLength() - 2, "\n");
		}
	}

	public void insertAfter(String code) throws AdjustException {
		genericInsert(code, 1, false);
	}

	public void replace(String code) throws AdjustException {
		for (ASTNode n : nodes()) {
			unit().edit(n.getStartPosition() + 1, n.getLength() - 2, "\n" + code + "\n");
		}
	}

	public void generateComment(String comment) throws AdjustException {
		for (ASTNode n : nodes()) {
			unit().edit(n.getStartPosition() + 1, 0, "\n" + comment + "\n");
		}
	}

	/**
	 * Inserts statements next to the statement at the given place counted from the end of the
	 * block (1 = the last one): after it, or before it when before is set. An empty block, or a
	 * place beyond its statements, takes the code at its end or start.
	 */
	public void genericInsert(String code, int fromEnd, boolean before) throws AdjustException {
		String text = "\n" + statement(code) + "\n";
		for (ASTNode n : nodes()) {
			List<?> stmts = ((Block) n).statements();
			int i = stmts.size() - Math.max(fromEnd, 1);
			int at;
			if (stmts.isEmpty()) {
				at = n.getStartPosition() + n.getLength() - 1;
			} else if (i < 0) {
				at = n.getStartPosition() + 1;
			} else {
				ASTNode s = (ASTNode) stmts.get(i);
				at = before ? s.getStartPosition() : s.getStartPosition() + s.getLength();
			}
			unit().edit(at, 0, text);
		}
	}
}
