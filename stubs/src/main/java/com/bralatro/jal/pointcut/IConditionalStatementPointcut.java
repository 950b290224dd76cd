/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): do, while and synchronized statements, else-if and case clauses. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

public interface IConditionalStatementPointcut extends IStatementPointcut {
	IExpressionPointcut getCondition() throws AdjustException;

	IBlockPointcut getBody() throws AdjustException;
}
