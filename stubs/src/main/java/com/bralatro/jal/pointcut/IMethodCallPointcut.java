/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): method calls and instance creations in a method. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

/** The members jumplet code names besides those the plug-in calls throw: the build engine stand-in applies no jumplets. */
public interface IMethodCallPointcut extends IAssignmentPointcut {
	/** Removes the matched calls: their statements, or the expression is replaced by null. */
	void stub() throws AdjustException;

	default IExpressionPointcut getArgument(int number) throws AdjustException {
		throw AdjustException.notApplied();
	}
}
