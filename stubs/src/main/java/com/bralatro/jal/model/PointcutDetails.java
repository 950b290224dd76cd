/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): what Visual JAL shows and
 * stores of one pointcut found in a selection. */
package com.bralatro.jal.model;

import java.util.ArrayList;
import java.util.HashMap;

public class PointcutDetails {
	String enclosingClass = "";
	String enclosingMethodName = "";
	String enclosingMethodParams = "";
	String enclosingMethodReturnType = "";
	String pointcutSpecifierEntityName = "";
	String pointcutArgs = "";
	String occurrences = "";
	int offset;
	int range;
	Integer pointcutEntityListPosition = Integer.valueOf(0);
	ArrayList<String> argsDetails = new ArrayList<String>();
	ArrayList<String> paramDetails = new ArrayList<String>();
	HashMap<String, String> anchorNames = new HashMap<String, String>();

	/** Filled by the extraction: class, method and the node's own data. */
	public PointcutDetails(String enclosingClass, String methodName, String methodParams, String returnType,
			String entityName, int offset, int range, String occurrences) {
		this.enclosingClass = enclosingClass;
		this.enclosingMethodName = methodName;
		this.enclosingMethodParams = methodParams;
		this.enclosingMethodReturnType = returnType;
		this.pointcutSpecifierEntityName = entityName;
		this.offset = offset;
		this.range = range;
		this.occurrences = occurrences;
	}

	public void setPointcutArgs(String args) {
		pointcutArgs = args;
	}

	public void setPointcutEntityListPosition(int count) {
		pointcutEntityListPosition = Integer.valueOf(count);
	}

	public String getEnclosingClass() {
		return enclosingClass;
	}

	public String getEnclosingMethodName() {
		return enclosingMethodName;
	}

	public String getEnclosingMethodParams() {
		return enclosingMethodParams;
	}

	public String getEnclosingMethodReturnType() {
		return enclosingMethodReturnType;
	}

	/** The call, created type or variable name the pointcut is about; "" for classes, methods and blocks. */
	public String getPointcutSpecifierEntityName() {
		return pointcutSpecifierEntityName;
	}

	/** The call's arguments, comma separated. */
	public String getPointcutArgs() {
		return pointcutArgs;
	}

	public String getOccurrences() {
		return occurrences;
	}

	public void setOccurrences(String occurrences) {
		this.occurrences = occurrences;
	}

	public int getOffset() {
		return offset;
	}

	public int getRange() {
		return range;
	}

	/** How many expressions of the joinpoint a modifier can pick from. */
	public Integer getPointcutEntityListPosition() {
		return pointcutEntityListPosition;
	}

	public ArrayList<String> getArgsDetails() {
		return argsDetails;
	}

	public ArrayList<String> getParamDetails() {
		return paramDetails;
	}

	/** Anchor name to the occurrence of this joinpoint counted from that anchor. */
	public HashMap<String, String> getAnchorNames() {
		return anchorNames;
	}
}
