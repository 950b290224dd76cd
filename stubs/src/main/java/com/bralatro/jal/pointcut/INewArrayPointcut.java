/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): array creations. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

public interface INewArrayPointcut extends IStatementPointcut {
	IExpressionPointcut getDimension(int number) throws AdjustException;

	IArrayInitializerPointcut getInitializer() throws AdjustException;

	void addInitializer(String code) throws AdjustException;
}
