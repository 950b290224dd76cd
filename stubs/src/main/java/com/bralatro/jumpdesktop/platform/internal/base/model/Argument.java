/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): an argument of a jumplet in
 * a target configuration (taken from its config.xml Attribute). */
package com.bralatro.jumpdesktop.platform.internal.base.model;

import java.util.List;

import com.solviza.jump.doc.config.xml.Attribute;
import com.solviza.jump.doc.config.xml.Attribute.Options.Value;

public class Argument {

	private final String name;
	private String value;
	private final Attribute.Type.Enum type;
	private final List<Value> valueOptions;
	private final String description;
	private final boolean required;

	public Argument(String name, String value, Attribute.Type.Enum type, List<Value> valueOptions, String description,
			boolean required) {
		this.name = name;
		this.value = value;
		this.type = type;
		this.valueOptions = valueOptions;
		this.description = description;
		this.required = required;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** text, list, dropdown, checkbox or editlist. */
	public Attribute.Type.Enum getType() {
		return type;
	}

	public List<Value> getValueOptions() {
		return valueOptions;
	}

	public String getDescription() {
		return description;
	}

	public boolean isRequired() {
		return required;
	}
}
