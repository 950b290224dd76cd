/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): a method or constructor. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

public interface IMethodPointcut {
	IBlockPointcut getBody() throws AdjustException;
}
