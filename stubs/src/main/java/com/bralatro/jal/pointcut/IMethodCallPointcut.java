/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): method calls and instance creations in a method. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

public interface IMethodCallPointcut {
	/** Removes the matched calls: their statements, or the expression is replaced by null. */
	void stub() throws AdjustException;
}
