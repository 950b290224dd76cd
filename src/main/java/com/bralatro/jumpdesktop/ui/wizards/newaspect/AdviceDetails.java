/*
 * Plain mutable holder of one advice's settings: a pointcut (index, type, description), a modifier
 * with its type, description, argument count and up to three argument values, the owning
 * AspectOwner and an anchor name. Every field except anchorName is package-private, so classes in
 * this package can read and write them without the accessors.
 */
package com.bralatro.jumpdesktop.ui.wizards.newaspect;

public class AdviceDetails {

	/**
	 * Starts at 0; no range is checked when it is set.
	 */
	int pointcutIndex = 0;
	
	String pointcutType = "";
	
	String modifierType = "";

	String modifier = "";
	
	/**
	 * Nothing here keeps this count in step with how many of modifier1 to modifier3 hold values.
	 */
	int modifierArgNum = 0;
	
	/**
	 * The three argument slots start as empty strings rather than null.
	 */
	String modifier1 = "";
	
	String modifier2 = "";
	
	String modifier3 = "";

	String pointcutDesc = "";
	
	String modifierDesc = "";
	
	/**
	 * Stays null until setAspectOwner is called.
	 */
	AspectOwner aspectOwner = null;
	
	/**
	 * Private and left null by default, unlike the string fields above.
	 */
	private String anchorName;
	
	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public String getModifier1() {
		return modifier1;
	}

	public void setModifier1(String modifier1) {
		this.modifier1 = modifier1;
	}

	public String getModifier2() {
		return modifier2;
	}

	public void setModifier2(String modifier2) {
		this.modifier2 = modifier2;
	}

	public String getModifier3() {
		return modifier3;
	}

	public void setModifier3(String modifier3) {
		this.modifier3 = modifier3;
	}

	public int getModifierArgNum() {
		return modifierArgNum;
	}

	public void setModifierArgNum(int modifierArgNum) {
		this.modifierArgNum = modifierArgNum;
	}

	public String getModifierDesc() {
		return modifierDesc;
	}

	public void setModifierDesc(String modifierDesc) {
		this.modifierDesc = modifierDesc;
	}

	public String getModifierType() {
		return modifierType;
	}

	public void setModifierType(String modifierType) {
		this.modifierType = modifierType;
	}

	public String getPointcutDesc() {
		return pointcutDesc;
	}

	public void setPointcutDesc(String pointcutDesc) {
		this.pointcutDesc = pointcutDesc;
	}

	public int getPointcutIndex() {
		return pointcutIndex;
	}

	public void setPointcutIndex(int pointcutIndex) {
		this.pointcutIndex = pointcutIndex;
	}

	public String getPointcutType() {
		return pointcutType;
	}

	public void setPointcutType(String pointcutType) {
		this.pointcutType = pointcutType;
	}

	public AspectOwner getAspectOwner() {
		return aspectOwner;
	}

	public void setAspectOwner(AspectOwner aspectOwner) {
		this.aspectOwner = aspectOwner;
	}

	public String getAnchorName() {
		return anchorName;
	}

	public void setAnchorName(String anchorName) {
		this.anchorName = anchorName;
	}
}
