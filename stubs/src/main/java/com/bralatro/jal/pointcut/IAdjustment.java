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

	IVariableDeclarationPointcut getFieldDeclarationPointcut(String className, String fieldName) throws AdjustException;

	IMethodPointcut getMethodPointcut(String className, String methodSignature) throws AdjustException;

	IMethodPointcut getMethodPointcut(String className, String methodName, String[] paramTypes) throws AdjustException;

	IMethodCallPointcut getMethodCallPointcut(String className, String methodSignature, String callName, String occurrences) throws AdjustException;

	IMethodCallPointcut getNewCallPointcut(String className, String methodSignature, String typeName, String occurrences) throws AdjustException;

	ILocalVariableDeclarationPointcut getLocalDeclarationPointcut(String className, String methodSignature, String variableName, String occurrences) throws AdjustException;

	/** Blocks of a method in source order; block 1 is the method body. */
	IBlockPointcut getBlockPointcut(String className, String methodSignature, String occurrences) throws AdjustException;

	IProjectPointcut getProjectPointcut() throws AdjustException;

	/** Writes every changed source and forgets the loaded ones. */
	void saveAll() throws AdjustException;

	// The pointcuts only jumplet code gets: they throw, since the build engine stand-in applies no jumplets.
	default IArrayInitializerPointcut getArrayInitializerPointcut(String className, String methodName, String[] paramTypes, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IArrayInitializerPointcut getArrayInitializerPointcutAnchored(String className, String anchor, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default INewArrayPointcut getNewArrayPointcut(String className, String methodName, String[] paramTypes, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default INewArrayPointcut getNewArrayPointcutAnchored(String className, String anchor, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IAssignmentPointcut getAssignmentPointcut(String className, String methodName, String[] paramTypes, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IAssignmentPointcut getAssignmentPointcutAnchored(String className, String anchor, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IConditionalStatementPointcut getDoStatementPointcut(String className, String methodName, String[] paramTypes, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IConditionalStatementPointcut getDoStatementPointcutAnchored(String className, String anchor, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IForStatementPointcut getForStatementPointcut(String className, String methodName, String[] paramTypes, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IForStatementPointcut getForStatementPointcutAnchored(String className, String anchor, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IIfStatementPointcut getIfStatementPointcut(String className, String methodName, String[] paramTypes, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IIfStatementPointcut getIfStatementPointcutAnchored(String className, String anchor, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IStatementPointcut getStatementPointcut(String className, String methodName, String[] paramTypes, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IStatementPointcut getStatementPointcutAnchored(String className, String anchor, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default ISwitchStatementPointcut getSwitchStatementPointcut(String className, String methodName, String[] paramTypes, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default ISwitchStatementPointcut getSwitchStatementPointcutAnchored(String className, String anchor, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IConditionalStatementPointcut getSynchronizedStatementPointcut(String className, String methodName, String[] paramTypes, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IConditionalStatementPointcut getSynchronizedStatementPointcutAnchored(String className, String anchor, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IExpressionPointcut getVariableReferencePointcut(String className, String methodName, String[] paramTypes, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IExpressionPointcut getVariableReferencePointcutAnchored(String className, String anchor, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IConditionalStatementPointcut getWhileStatementPointcut(String className, String methodName, String[] paramTypes, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IConditionalStatementPointcut getWhileStatementPointcutAnchored(String className, String anchor, String expression, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default ILocalVariableDeclarationPointcut getLocalDeclarationPointcut(String className, String methodName, String[] paramTypes, String variableName, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default ILocalVariableDeclarationPointcut getLocalDeclarationPointcutAnchored(String className, String anchor, String variableName, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IBlockPointcut getBlockPointcut(String className, String methodName, String[] paramTypes, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IBlockPointcut getBlockPointcutAnchored(String className, String anchor, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default ITryStatementPointcut getTryStatementPointcut(String className, String methodName, String[] paramTypes, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default ITryStatementPointcut getTryStatementPointcutAnchored(String className, String anchor, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IMethodCallPointcut getMethodCallPointcutAnchored(String className, String anchor, String callName, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IMethodCallPointcut getNewCallPointcutAnchored(String className, String anchor, String typeName, String occurrences) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IMethodCallPointcut getConstructorInvocationPointcut(String className, String constructorSignature) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IMethodCallPointcut getConstructorInvocationPointcutAnchored(String className, String constructorSignature) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IMethodPointcut getConstructorPointcut(String className, String[] paramTypes) throws AdjustException {
		throw AdjustException.notApplied();
	}

	default IMethodPointcut getConstructorPointcutAnchored(String className, String[] paramTypes) throws AdjustException {
		throw AdjustException.notApplied();
	}
}
