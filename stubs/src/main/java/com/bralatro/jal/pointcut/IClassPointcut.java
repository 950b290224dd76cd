/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): a class. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

public interface IClassPointcut {
	/** Adds a field declaration; one with the same variable name is replaced. */
	void addField(String declaration) throws AdjustException;

	/** Adds an import unless the unit has it already. */
	void addImport(String name) throws AdjustException;

	/** Adds a method (or member type); a method with the same name and parameter types is replaced. */
	void addMethod(String code) throws AdjustException;
}
