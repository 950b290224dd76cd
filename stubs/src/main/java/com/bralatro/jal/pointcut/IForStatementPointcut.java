/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): for statements. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

public interface IForStatementPointcut extends IConditionalStatementPointcut {
	void replaceInitializer(String code) throws AdjustException;

	void replaceUpdater(String code) throws AdjustException;

	void addCondition(String condition) throws AdjustException;
}
