/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): statements matched in a method; the common edits of the pointcuts. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

/** Declared for jumplet code; the build engine stand-in applies no jumplets, so these throw. */
public interface IStatementPointcut {
	default void insertBefore(String code) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void insertAfter(String code) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void replace(String code) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void stub() throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void generateComment(String comment) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void addTryCatch(String exception, String catchBlock) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void addIf(String condition) throws AdjustException {
		throw AdjustException.notApplied();
	}
}
