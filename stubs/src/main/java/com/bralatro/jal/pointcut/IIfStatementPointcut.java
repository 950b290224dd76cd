/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): if statements. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

public interface IIfStatementPointcut extends IConditionalStatementPointcut {
	void addElse(String code) throws AdjustException;

	void addElseIf(String anchorCondition, String condition, String code) throws AdjustException;

	IBlockPointcut getElse() throws AdjustException;

	IConditionalStatementPointcut getElseIf(String condition) throws AdjustException;
}
