/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): try statements. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

public interface ITryStatementPointcut extends IStatementPointcut {
	IBlockPointcut getBody() throws AdjustException;

	ICatchPointcut getCatch(String exception) throws AdjustException;

	IBlockPointcut getFinally() throws AdjustException;

	void addCatch(String anchorException, String exception, String code) throws AdjustException;

	void addFinally(String code) throws AdjustException;
}
