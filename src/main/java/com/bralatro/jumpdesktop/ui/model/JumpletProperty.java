/*
 * Holds one named property as a string value together with a Type, an optional description, a
 * required flag and an optional list of id/value Option pairs.
 */
package com.bralatro.jumpdesktop.ui.model;

import java.util.ArrayList;

public class JumpletProperty
{
	public enum Type
	{
		TEXT, LIST, DROPDOWN, CHECKBOX, EDITABLE_LIST;
	}
	
	private String name;
	private String value;
	private Type type; // TEXT, LIST, ...
	private String description; // Optional description 
	/**
	 * Not set by the constructor, so it stays null until setOptionList is called; the getter hands
	 * back the same list it holds.
	 */
	private ArrayList<Option> optionList;
	private boolean required; // A required property MUST have a value
	
	/**
	 * The option list is not taken here and must be given through setOptionList afterwards.
	 */
	public JumpletProperty(String argName, String argValue, Type enumType, String argDescription, boolean required)
	{
		this.name = argName;
		this.value = argValue;
		this.type = enumType;
		this.description = argDescription;
		this.required = required;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public Type getType() {
		return type;
	}
	public void setType(Type value) {
		this.type = value;
	}
	public String getDescription()
	{
		return description;
	}
	public void setDescription(String desc)
	{
		description = desc;
	}
	public void setRequired(boolean required)
	{
		this.required = required;
	}
	public boolean isRequired()
	{
		return required;
	}
	public ArrayList<Option> getOptionList() {
		return optionList;
	}
	public void setOptionList(ArrayList<Option> options) {
		this.optionList = options;
	}
	/**
	 * Option is an inner class, not a static one, so each Option needs an enclosing
	 * JumpletProperty, as in property.new Option(id, value).
	 */
	public class Option {
		private String id;
		private String value;
		
		public Option(String idArg, String valueArg) {
			id= idArg;
			value=valueArg;
		}

		public String getId() {
			return id;
		}
		public String getValue() {
			return value;
		}
	}

}
