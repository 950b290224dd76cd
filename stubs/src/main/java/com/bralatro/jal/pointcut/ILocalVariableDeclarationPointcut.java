/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): local variable declarations in a method. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

public interface ILocalVariableDeclarationPointcut extends IVariableDeclarationPointcut {
	/** Removes the matched declarations. */
	void stub() throws AdjustException;
}
