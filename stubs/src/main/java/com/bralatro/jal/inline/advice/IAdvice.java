/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): an advice of inline JAL: a pointcut statement and the modifier statement applied to it. */
package com.bralatro.jal.inline.advice;

public interface IAdvice {
	String getPointcut();

	void setPointcut(String pointcut);

	/** The modifier statement, e.g. mpc.getBody().replace("..."); null for none. */
	String getModifier();

	void setModifier(String modifier);
}
