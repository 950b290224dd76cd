/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): a method or constructor. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

/** The members jumplet code names besides those the plug-in calls throw: the build engine stand-in applies no jumplets. */
public interface IMethodPointcut {
	IBlockPointcut getBody() throws AdjustException;

	default void rename(String name) throws AdjustException {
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

	default void setSynchronized() throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void unsetSynchronized() throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void addThrownException(String exception) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void removeThrownException(String exception) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void clearThrownExceptions() throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IVariableDeclarationPointcut getParameter(int number) throws AdjustException {
		throw AdjustException.notApplied();
	}
}
