/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): the source folder. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

/** The members jumplet code names besides those the plug-in calls throw: the build engine stand-in applies no jumplets. */
public interface IProjectPointcut {
	/** Creates an empty public class; packagePath uses '/' ("a/b"). Throws when it exists. */
	void addClass(String packagePath, String className) throws AdjustException;

	default void addInterface(String packagePath, String name) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void replaceAllRef(String oldName, String newName) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void replaceWithStaticMethod(String oldClass, String oldMethod, String newClass, String newMethod) throws AdjustException {
		throw AdjustException.notApplied();
	}
}
