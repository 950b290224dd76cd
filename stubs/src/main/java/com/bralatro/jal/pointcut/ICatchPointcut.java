/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): a catch clause of a try statement. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

public interface ICatchPointcut extends IStatementPointcut {
	IBlockPointcut getBody() throws AdjustException;

	IVariableDeclarationPointcut getException() throws AdjustException;
}
