/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): field declarations, parameters and caught exceptions. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

/** Declared for jumplet code; the build engine stand-in applies no jumplets, so these throw. */
public interface IVariableDeclarationPointcut extends IExpressionPointcut {
	default void addInitializer(String code) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IExpressionPointcut getInitializer() throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void replaceType(String type) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void setModifiers(int modifiers, int mask) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void setPublic() throws AdjustException {
		throw AdjustException.notApplied();
	}
}
