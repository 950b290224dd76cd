/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): switch statements. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

public interface ISwitchStatementPointcut extends IConditionalStatementPointcut {
	void addCase(String anchorCase, String newCase, String code) throws AdjustException;

	IConditionalStatementPointcut getCase(String condition) throws AdjustException;
}
