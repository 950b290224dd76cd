/*
 * Wraps one XML control element and reads or writes its metadata (id, revision, title,
 * description, tags, version, author, provider, creation date) straight through to it, so every
 * update changes the wrapped XML itself. Revisions and versions are stored as decimal strings.
 * Properties move between the schema's numeric type codes and JumpletProperty.Type in both
 * directions. getJumpletProperties builds fresh JumpletProperty objects from the XML, and
 * updateJumpletProperties replaces every property element from such a list.
 */
package com.bralatro.jumpdesktop.ui.model;

import com.solviza.jump.doc.config.xml.Jumplet;
import com.solviza.jump.doc.jumplet.meta.xml.ControlDocument;
import com.solviza.jump.doc.jumplet.meta.xml.ControlDocument.Control.Properties;
import com.solviza.jump.doc.jumplet.meta.xml.ControlDocument.Control.Properties.Property;
import com.solviza.jump.doc.jumplet.meta.xml.ControlDocument.Control.Properties.Property.Options;
import com.solviza.jump.doc.jumplet.meta.xml.ControlDocument.Control.Properties.Property.Options.Value;
import com.bralatro.jumpdesktop.ui.model.JumpletProperty.Option;
import com.bralatro.jumpdesktop.ui.model.JumpletProperty.Type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class JumpletMetaModel implements Serializable {
	private static final long serialVersionUID = 6913992214164006396L;

	/**
	 * Every getter and updater delegates to this element. The description and details accessors
	 * reach into child elements, so those children must already exist.
	 */
	private ControlDocument.Control jumpletMeta;

	public JumpletMetaModel(ControlDocument.Control metaXml) {
		jumpletMeta = metaXml;
	}

	public String getId() {
		return jumpletMeta.getId();
	}

	public void updateRevision(String revision) {
		jumpletMeta.setRevision(revision);
	}

	/**
	 * The revision is parsed as an int and written back as text, so "3" becomes "4". A non-numeric
	 * revision makes Integer.parseInt throw NumberFormatException.
	 */
	public void incrementRevision() {
		jumpletMeta.setRevision(Integer.parseInt(jumpletMeta.getRevision()) + 1
				+ "");
	}

	public void decrementRevision() {
		jumpletMeta.setRevision(Integer.parseInt(jumpletMeta.getRevision()) - 1
				+ "");
	}

	public void resetRevision() {
		jumpletMeta.setRevision("0");
	}

	public String getRevision() {
		return jumpletMeta.getRevision();
	}

	public String getTitle() {
		return jumpletMeta.getTitle();
	}

	public String getDescription() {
		return jumpletMeta.getDescription().getStringValue();
	}

	public String getSynopsis() {
		return jumpletMeta.getDescription().getSynopsis();
	}

	public String getTags() {
		return jumpletMeta.getTags();
	}

	public String getVersion() {
		return jumpletMeta.getVersion();
	}

	/**
	 * Returns null when the element has no jumplet type. Otherwise the stored text is lower-cased
	 * before the enum lookup, so it can be stored in any letter case.
	 */
	public Jumplet.Type.Enum getJumpletTypeEnum() {
		String jumpletType = jumpletMeta.getJumpletType();
		if (jumpletType == null)
			return null;
		return Jumplet.Type.Enum.forString(jumpletType.toLowerCase());
	}

	public String getJumpletType() {
		return jumpletMeta.getJumpletType();
	}

	public Calendar getCreated() {
		return jumpletMeta.getDetails().getCreated();
	}

	/**
	 * Each call builds a new list of new objects. Editing them leaves the XML untouched until the
	 * list is passed to updateJumpletProperties.
	 */
	public ArrayList<JumpletProperty> getJumpletProperties() {
		ArrayList<JumpletProperty> listProperties = new ArrayList<JumpletProperty>();
		for (ControlDocument.Control.Properties.Property property : jumpletMeta
				.getProperties().getPropertyList()) {
			Property.Type.Enum type = property.getType();
			type.toString();
			type.intValue();
			Type propertyType = null;

			// Schema type codes: 1 text, 2 list, 3 dropdown, 4 checkbox, 5 editable list
			switch (property.getType().intValue()) {
			case 1:
				propertyType = Type.TEXT;
				break;
			case 2:
				propertyType = Type.LIST;
				break;
			case 3:
				propertyType = Type.DROPDOWN;
				break;
			case 4:
				propertyType = Type.CHECKBOX;
				break;
			case 5:
				propertyType = Type.EDITABLE_LIST;
				break;
			// Any code outside 1 to 5 is shown as a text property, so a code of 7 reads as TEXT.
			default:
				propertyType = Type.TEXT;
			}
			JumpletProperty jumpletProperty = new JumpletProperty(
					property.getName(), property.getValue(), propertyType,
					property.getDescription(), property.getRequired());
			// Options are copied only when the element has an options child. Otherwise the
			// property keeps whatever option list its constructor gave it.
			Options options = property.getOptions();
			if (options != null) {
				ArrayList<Option> propertyOptionList = new ArrayList<Option>();
				List<Value> valueList = options.getValueList();
				for (Value value : valueList) {
					// Option is an inner class of JumpletProperty, so it is created through the
					// property instance it belongs to.
					Option propertyOption = jumpletProperty.new Option(value
							.getId(), value.getStringValue());
					propertyOptionList.add(propertyOption);
				}
				jumpletProperty.setOptionList(propertyOptionList);
			}
			listProperties.add(jumpletProperty);
		}
		return listProperties;
	}

	/**
	 * Rebuilds the property elements from scratch: it clears the existing list, then appends one
	 * element per argument in list order. Entries missing from argumentList are therefore dropped
	 * from the XML. The type mapping is the reverse of getJumpletProperties, and TEXT or any
	 * unmatched type is written as code 1.
	 */
	@SuppressWarnings("deprecation")
	public void updateJumpletProperties(List<JumpletProperty> argumentList) {
		Properties properties = jumpletMeta.getProperties();
		properties.getPropertyList().clear();
		for (JumpletProperty argument : argumentList) {
			Property newProperty = properties.addNewProperty();
			newProperty.setName(argument.getName());
			newProperty.setDescription(argument.getDescription());
			newProperty.setRequired(argument.isRequired());
			Property.Type.Enum type = Property.Type.Enum.forInt(1);
			if (argument.getType() == Type.DROPDOWN) {
				type = Property.Type.Enum.forInt(3);
			} else if (argument.getType() == Type.LIST) {
				type = Property.Type.Enum.forInt(2);
			} else if (argument.getType() == Type.CHECKBOX) {
				type = Property.Type.Enum.forInt(4);
			}  else if (argument.getType() == Type.EDITABLE_LIST) {
				type = Property.Type.Enum.forInt(5);
			}
			newProperty.setType(type);
			// An options element is added only for a non-empty list, so an empty or null option
			// list leaves the property with no options child when it is read back.
			if (argument.getOptionList() != null && argument.getOptionList().size() > 0) {
				Options options = newProperty.addNewOptions();
				for (Option jumpletArgOption : argument.getOptionList()) {
					Value value = options.addNewValue();
					value.setId(jumpletArgOption.getId());
					value.setStringValue(jumpletArgOption.getValue());
				}
			}
			newProperty.setValue(argument.getValue());
		}
	}

	public String getProvider() {
		return jumpletMeta.getDetails().getCompany();
	}

	public String getAuthor() {
		return jumpletMeta.getDetails().getAuthor();
	}

	public void updateVersion(String value) {
		jumpletMeta.setVersion(value);
	}

	/**
	 * The int is stored as its decimal text, so 2 becomes "2".
	 */
	public void updateVersion(int value) {
		jumpletMeta.setVersion(value + "");
	}

	public void setCreated(Calendar value) {
		jumpletMeta.getDetails().setCreated(value);
	}

	public void updateId(String value) {
		jumpletMeta.setId(value);
	}

	public void updateDescription(String value) {
		jumpletMeta.getDescription().setStringValue(value);
	}

	public void updateSynopsis(String value) {
		jumpletMeta.getDescription().setSynopsis(value);
	}

	public void updateTags(String value) {
		jumpletMeta.setTags(value);
	}

	public void updateTitle(String value) {
		jumpletMeta.setTitle(value);
	}

	public void updateProvider(String value) {
		jumpletMeta.getDetails().setCompany(value);
	}

	public void updateAuthor(String value) {
		jumpletMeta.getDetails().setAuthor(value);
	}

	/**
	 * Returns the live element rather than a copy, so changes to it are visible through this
	 * model.
	 */
	public ControlDocument.Control getJumpletMeta() {
		return jumpletMeta;
	}

	/**
	 * Replaces the element that all later getters and updaters act on.
	 */
	public void setJumpletMeta(ControlDocument.Control jumpletMetaControl) {
		jumpletMeta = jumpletMetaControl;
	}
	
}
