/* Stand-in for the maker's repository server model (com.solviza.coreserv): a plain serializable record kept by the local repository (com.bralatro.jump.repository.core.LocalJumpRepository). */
package com.solviza.coreserv.repository.model;

import java.io.Serializable;

/** A device property an issue names: its category and property names and the chosen value, as text. */
public class DeviceProperty implements Serializable {
	private static final long serialVersionUID = 1L;
	private String category;
	private String name;
	private String value;

	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
