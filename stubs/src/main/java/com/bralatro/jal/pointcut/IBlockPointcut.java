/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): a block of statements. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

public interface IBlockPointcut extends IStatementPointcut {
	/** Empties the block. */
	void stub() throws AdjustException;

	/** Appends statements at the end of the block. */
	void insertAfter(String code) throws AdjustException;

	/** Replaces the statements of the block. */
	void replace(String code) throws AdjustException;

	/** Puts a comment at the start of the block. */
	void generateComment(String comment) throws AdjustException;
}
