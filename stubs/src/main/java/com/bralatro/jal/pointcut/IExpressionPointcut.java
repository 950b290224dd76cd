/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): expressions (variable references, arguments, conditions, initializers). */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

/** Declared for jumplet code; the build engine stand-in applies no jumplets, so these throw. */
public interface IExpressionPointcut extends IStatementPointcut {
	default void increment(String value) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void decrement(String value) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void rename(String name) throws AdjustException {
		throw AdjustException.notApplied();
	}
}
