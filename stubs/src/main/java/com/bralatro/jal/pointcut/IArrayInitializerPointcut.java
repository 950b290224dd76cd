/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): array initializers. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

public interface IArrayInitializerPointcut extends IStatementPointcut {
	IExpressionPointcut getExpression(int number) throws AdjustException;
}
