/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): the source folder. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

public interface IProjectPointcut {
	/** Creates an empty public class; packagePath uses '/' ("a/b"). Throws when it exists. */
	void addClass(String packagePath, String className) throws AdjustException;
}
