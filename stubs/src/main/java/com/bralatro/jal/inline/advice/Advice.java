/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): an advice of inline JAL. */
package com.bralatro.jal.inline.advice;

public class Advice implements IAdvice {
	private String _pointcut;
	private String _modifier;

	public Advice(String pointcut, String modifier) {
		_pointcut = pointcut;
		_modifier = modifier;
	}

	public String getPointcut() {
		return _pointcut;
	}

	public void setPointcut(String pointcut) {
		_pointcut = pointcut;
	}

	public String getModifier() {
		return _modifier;
	}

	public void setModifier(String modifier) {
		_modifier = modifier;
	}
}
