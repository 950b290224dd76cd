/*
 * Holds one named transform property with a declared or inferred type, a description, and two
 * values side by side: a reference value and a target value. convertFromXML merges parsed property
 * elements into a map keyed by name and fills either the reference or the target value, depending
 * on a flag. convertToXML writes one of those two value sets back out as a properties XML
 * document. normalizeValue turns a string into an Integer, Boolean or String according to the
 * type, and it infers and records the type when it is unknown. Equality, hashing and ordering
 * depend on the name alone.
 */
package com.bralatro.jumpdesktop.ui.views.properties.transforms.model;

import com.bralatro.eclipse.core.util.StringUtils;
import com.bralatro.eclipse.core.util.XMLUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import noNamespace.PropertyType;

/**
 * (Transform) property entry. 
 * 
 */
public class TransformProperty implements Comparable {

	public static final String TYPE_STRING = "string"; //$NON-NLS-1$
	public static final String TYPE_INTEGER = "integer"; //$NON-NLS-1$
	public static final String TYPE_BOOLEAN = "boolean"; //$NON-NLS-1$
	
	private String _name;
	private String _type;
	private String _description;

	private String _level;

	private boolean _overridden;

	private String _compValue;
	
	private String _targetValue;
	
	public TransformProperty() {
	}
	
	/**
	 * Copies the name, type, description, level and overridden flag; the reference and target
	 * values start as null.
	 */
	public TransformProperty(TransformProperty srcProperty) {
		this._name = srcProperty._name;
		this._type = srcProperty._type;
		this._description = srcProperty._description;
		this._level = srcProperty._level;
		this._overridden = srcProperty._overridden;
	}
	
	public void setName(String value) {
		_name = value;
	}
	
	public String getName() {
		return _name;
	}
	
	public void setType(String value) {
		_type = value;
	}
	
	public String getType() {
		return _type;
	}
	
	public void setDescription(String value) {
		_description = value;
	}

	public String getDescription() {
		return _description;
	}

	public void setLevel(String level) {
		_level = level;
	}
	
	public String getLevel() {
		return _level;
	}

	public void setOverridden(boolean value) {
		_overridden = value;
	}

	public boolean getOverridden() {
		return _overridden;
	}
	
	public boolean isOverridden() {
		return _overridden;
	}

	public String getReferenceValue() {
		return _compValue;
	}
	
	public void setReferenceValue(String value) {
		_compValue = value;
	}

	public String getTargetValue() {
		return _targetValue;
	}
	
	public void setTargetValue(String value) {
		_targetValue = value;
	}

	
	/**
	 * Returns null for null input. With a known type, matched in any letter case, the string is
	 * converted directly, and integer text that is not numeric throws NumberFormatException from
	 * the Integer constructor.
	 */
	public Object normalizeValue(String src) {
		
		if (src == null) {
			return null;
		}
		
		//
		// If we know type, we can parse it up front
		//
		
		if (TYPE_STRING.equalsIgnoreCase(_type)) {
			return src;
		}
		
		if (TYPE_INTEGER.equalsIgnoreCase(_type)) {
			return StringUtils.isEmpty(src) ? null : new Integer(src);
		}

		if (TYPE_BOOLEAN.equalsIgnoreCase(_type)) {
			return StringUtils.isEmpty(src) ? null : Boolean.valueOf(src);
		}
		
		//
		// Otherwise try to guess type
		//
		
		Integer i = parseInt(src);
		// With no type known, integer is tried before boolean and then string, and the chosen type
		// is stored so that later calls take the direct path. For example, "42" yields Integer 42
		// and type integer, "TRUE" yields Boolean.TRUE, and "" or "abc" stays a string.
		if (i != null) {
			setType(TYPE_INTEGER);
			return i;
		}

		Boolean b = parseBool(src);
		if (b != null) {
			setType(TYPE_BOOLEAN);
			return b;
		}
		
		setType(TYPE_STRING);
		
		return src;
	}

	
	// 
	// Compare methods - overridden
	//
	
	public int hashCode() {
		// Hashing by name keeps it consistent with equals. A property must have a non-null name
		// before it is hashed or compared.
		return _name.hashCode();
	}
	
	public boolean equals(Object o) {
		if (compareTo(o) == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Orders properties by name. Any other kind of object compares as -1, so equals returns false
	 * for it.
	 */
	public int compareTo(Object o) {
		if (o instanceof TransformProperty) {
			return this._name.compareTo(((TransformProperty)o)._name);
		} else {
			return -1;
		}
	}

	//
	// Auxiliary methods
	//
	
	private static Boolean parseBool(String value) {
		// Only true or false, in any letter case, produce a Boolean; anything else returns null so
		// the caller can fall back to string.
		if (StringUtils.isEmpty(value)) {
			return null;
		}
		if (!(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		} else {
			return new Boolean(value);
		}
	}
	
	private static Integer parseInt(String value) {
		// Any text that Integer cannot parse, including empty text and values beyond the int
		// range, yields null instead of an exception.
		try {
			return new Integer(value);
		} catch (NumberFormatException e) {
		}
		return null;
	}
	
	private static TransformProperty constructTransformProperty(PropertyType type) {
		TransformProperty prop = new TransformProperty();
		prop.setName(type.getName());
		String desc = type.getDescription();
		// A description that reads as the literal text null is treated as absent.
		if (desc != null && desc.equals("null")) { //$NON-NLS-1$
			desc = null;
		}
		prop.setDescription(desc);
		prop.setType(type.getType());
		return prop;
	}
	
	
	//
	// Loading and saving
	//
	
	public static void convertFromXML(List<PropertyType> xmlDOM, Map<String,TransformProperty> map, boolean refValues) {
		// Entries already in the map are reused rather than replaced. Loading the reference list
		// and then the target list into the same map therefore fills both values of each property.
		if (xmlDOM == null) {
			return;
		}
		for (Iterator props = xmlDOM.iterator(); props.hasNext(); ) {
			PropertyType type = (PropertyType)props.next();
			TransformProperty prop = map.get(type.getName());
			if (prop == null) {
				prop = constructTransformProperty(type);
				map.put(prop.getName(), prop);
			}
			if (refValues) {
				prop.setReferenceValue(type.getValue());
			} else {
				prop.setTargetValue(type.getValue());
			}
		}
	}
	
	public static String convertToXML(Map<String,TransformProperty> map, boolean refValues) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<properties>\r\n"); //$NON-NLS-1$
		// Elements follow the map's key order, and the name written is the map key rather than the
		// property's own name.
		for (Iterator names = map.keySet().iterator(); names.hasNext(); ) {
			String propertyName = (String)names.next();
			TransformProperty prop = map.get(propertyName);
			xml.append("\t<property>\r\n"); //$NON-NLS-1$
			xml.append("\t\t<name>"); //$NON-NLS-1$
			xml.append(XMLUtils.escapeCharacters(propertyName));
			xml.append("</name>\r\n"); //$NON-NLS-1$
			xml.append("\t\t<type>"); //$NON-NLS-1$
			xml.append(XMLUtils.escapeCharacters(prop.getType()));
			xml.append("</type>\r\n"); //$NON-NLS-1$
			xml.append("\t\t<value>"); //$NON-NLS-1$
			Object value = refValues ? prop.getReferenceValue() : prop.getTargetValue();
			// A missing value leaves an empty value element.
			if (value != null) {
				xml.append(XMLUtils.escapeCharacters(refValues ? prop.getReferenceValue() : prop.getTargetValue()));
			}
			xml.append("</value>\r\n"); //$NON-NLS-1$
			xml.append("\t\t<description>"); //$NON-NLS-1$
			xml.append(XMLUtils.escapeCharacters(prop.getDescription()));
			xml.append("</description>\r\n"); //$NON-NLS-1$
			xml.append("\t</property>\r\n"); //$NON-NLS-1$
		}
		xml.append("</properties>"); //$NON-NLS-1$
		return xml.toString();
	}
	
	/**
	 * Produces one quoted, comma-separated line of name, reference value, target value, type and
	 * description. Null values become empty fields, while a null type or description prints as
	 * null.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\""); //$NON-NLS-1$
		buf.append(getName());
		buf.append("\",\""); //$NON-NLS-1$
		if (getReferenceValue() != null) {
			buf.append(getReferenceValue());
		}
		buf.append("\",\""); //$NON-NLS-1$
		if (getTargetValue() != null) {
			buf.append(getTargetValue());
		}
		buf.append("\",\""); //$NON-NLS-1$
		buf.append(getType());
		buf.append("\",\""); //$NON-NLS-1$
		buf.append(getDescription());
		buf.append("\""); //$NON-NLS-1$
		return buf.toString();
	}
	
}
