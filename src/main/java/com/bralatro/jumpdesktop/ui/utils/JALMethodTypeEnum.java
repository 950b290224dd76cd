/* Missing own class of the plug-in: the methods of a jumplet's aspect engine class that inline JAL
 * goes into, before or after the aspects run. */
package com.bralatro.jumpdesktop.ui.utils;

public enum JALMethodTypeEnum {
	PRE_EXECUTE("preExecute"), //$NON-NLS-1$
	POST_EXECUTE("postExecute"); //$NON-NLS-1$

	/**
	 * The exact method name; toString returns it and findByString matches on it, so no two
	 * constants may share one.
	 */
	private final String _methodName;

	private JALMethodTypeEnum(String methodName) {
		_methodName = methodName;
	}

	/** The signature as the JAL pointcut look-ups take it. */
	public String getMethodSignature() {
		// Built from the method name, e.g. PRE_EXECUTE gives public void preExecute(IAdjustment
		// adj) throws AdjustException.
		return "public void " + _methodName + "(IAdjustment adj) throws AdjustException"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String toString() {
		return _methodName;
	}

	/** The value whose toString is the text, or null. */
	public static JALMethodTypeEnum findByString(String text) {
		for (JALMethodTypeEnum value : values()) {
			// Matches the method name, not the constant name: "postExecute" finds POST_EXECUTE,
			// "POST_EXECUTE" finds nothing, and a null text matches no value.
			if (value.toString().equals(text)) {
				return value;
			}
		}
		return null;
	}
}
