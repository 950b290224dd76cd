/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): assignments in a method. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

/** Declared for jumplet code; the build engine stand-in applies no jumplets, so these throw. */
public interface IAssignmentPointcut extends IExpressionPointcut {
	default void replaceLHS(String code) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IStatementPointcut getParentStatement() throws AdjustException {
		throw AdjustException.notApplied();
	}
}
