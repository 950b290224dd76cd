/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): a class. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

/** The members jumplet code names besides those the plug-in calls throw: the build engine stand-in applies no jumplets. */
public interface IClassPointcut {
	/** Adds a field declaration; one with the same variable name is replaced. */
	void addField(String declaration) throws AdjustException;

	/** Adds an import unless the unit has it already. */
	void addImport(String name) throws AdjustException;

	/** Adds a method (or member type); a method with the same name and parameter types is replaced. */
	void addMethod(String code) throws AdjustException;

	default void addConstructor(String code) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void addInnerClass(String code) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void addInterface(String type) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void addStaticInitializer(String code) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void clearInterfaces() throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void removeImport(String name) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void rename(String name) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void replaceAllRef(String oldName, String newName) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void replaceMethodCall(String oldClass, String oldMethod, String newClass, String newMethod) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void replaceMethodCallWithStaticMethod(String oldClass, String oldMethod, String newClass, String newMethod) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void replacePartialString(String oldText, String newText) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void setSuperClass(String type) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default void setModifiers(int modifiers, int mask) throws AdjustException {
		throw AdjustException.notApplied();
	}
}
