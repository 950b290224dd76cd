/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): the pointcut fields an aspect
 * engine declares ("mcpc", ...) and their types. */
package com.bralatro.jal.util;

public enum PointcutFieldEnum {
	CLASS("cpc", "IClassPointcut"),
	METHOD("mpc", "IMethodPointcut"),
	METHOD_CALL("mcpc", "IMethodCallPointcut"),
	NEW_CALL("ncpc", "IMethodCallPointcut"),
	BLOCK("bpc", "IBlockPointcut"),
	LOCAL_DECLARATION("lvpc", "ILocalVariableDeclarationPointcut");

	private static final String PACKAGE = "com.bralatro.jal.pointcut.";
	private final String _name;
	private final String _type;

	private PointcutFieldEnum(String name, String type) {
		_name = name;
		_type = type;
	}

	/** The field of that name, or null. */
	public static PointcutFieldEnum getPointcutEnumByPointcutName(String name) {
		for (PointcutFieldEnum e : values()) {
			if (e._name.equals(name == null ? null : name.trim())) return e;
		}
		return null;
	}

	public String getPointcutName() {
		return _name;
	}

	public String getPointcutClassSimpleName() {
		return _type;
	}

	public String getPointcutClassFullName() {
		return PACKAGE + _type;
	}

	/** "private com.bralatro.jal.pointcut.IMethodCallPointcut mcpc = null;" */
	public String getPointcutDeclarationString() {
		return "private " + getPointcutClassFullName() + " " + _name + " = null;";
	}
}
