/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): entry point of the source adjustment API. */
package com.bralatro.jal.pointcut;

import com.bralatro.jal.exceptions.AdjustException;

/**
 * Finds pointcuts in the Java sources of one source folder. Every getter throws AdjustException
 * when nothing matches. Method signatures are either a full declaration text
 * ("public void run(int a)") or a bare method name with the parameters given apart.
 * Occurrences are 1-based, comma separated; blank means all.
 */
public interface IAdjustment {
	IClassPointcut getClassPointcut(String className) throws AdjustException;

	void getFieldDeclarationPointcut(String className, String fieldName) throws AdjustException;

	IMethodPointcut getMethodPointcut(String className, String methodSignature) throws AdjustException;

	IMethodPointcut getMethodPointcut(String className, String methodName, String params) throws AdjustException;

	IMethodCallPointcut getMethodCallPointcut(String className, String methodSignature, String callName, String occurrences) throws AdjustException;

	IMethodCallPointcut getNewCallPointcut(String className, String methodSignature, String typeName, String occurrences) throws AdjustException;

	ILocalVariableDeclarationPointcut getLocalDeclarationPointcut(String className, String methodSignature, String variableName, String occurrences) throws AdjustException;

	IProjectPointcut getProjectPointcut() throws AdjustException;

	/** Writes every changed source and forgets the loaded ones. */
	void saveAll() throws AdjustException;
}
