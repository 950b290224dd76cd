/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): fills a jumplet entry of a
 * target configuration from the jumplet's manifest (jumplet.xml), meta (jumplet.meta.xml) and cache
 * (jumplet.cache.xml) documents. */
package com.bralatro.jumpdesktop.platform.core.util;

import java.util.HashMap;
import java.util.Map;

import com.solviza.jump.doc.config.xml.Attribute;
import com.solviza.jump.doc.config.xml.Jumplet;
import com.solviza.jump.doc.jumplet.meta.xml.ControlDocument.Control.Properties.Property;

public class JumpModelManager {

	private static final JumpModelManager INSTANCE = new JumpModelManager();

	public static JumpModelManager getInstance() {
		return INSTANCE;
	}

	public void generateJumpletForTargetEditor(com.solviza.jump.doc.jumplet.meta.xml.ControlDocument.Control meta,
			com.solviza.jump.doc.jumplet.cache.xml.ControlDocument.Control cache,
			com.solviza.jump.doc.jumplet.xml.ControlDocument.Control control, Jumplet target) {
		String id = control != null && control.getId() != null ? control.getId()
				: meta != null && meta.getId() != null ? meta.getId() : cache != null ? cache.getId() : null;
		if (id != null) {
			target.setId(id);
		}
		String title = meta != null && meta.getTitle() != null ? meta.getTitle() : cache != null ? cache.getTitle() : null;
		if (title != null) {
			target.setName(title);
		}
		if (meta != null && meta.getRevision() != null) {
			target.setRevision(meta.getRevision());
		}
		if (meta != null && meta.getJumpletType() != null && Jumplet.Type.Enum.forString(meta.getJumpletType()) != null) {
			target.setType(Jumplet.Type.Enum.forString(meta.getJumpletType()));
		}
		if (control != null) {
			if (control.getJumpletClass() != null) {
				String pkg = control.getPackageName() != null ? control.getPackageName().getName() + "." : "";
				target.setJumpletClass(pkg + control.getJumpletClass()); // manifest: simple name and package
			}
			target.setStateful(control.getStateful());
			if (!target.isSetDoIt()) {
				target.setDoIt(control.getTurnOnByDefault());
			}
		}
		refreshJumpletAttributes(target, meta);
		refreshJumpletDependencies(target, control);
	}

	/** Makes the jumplet's arguments those the meta document declares, keeping values already set. */
	public void refreshJumpletAttributes(Jumplet target, com.solviza.jump.doc.jumplet.meta.xml.ControlDocument.Control meta) {
		Map<String, String> values = new HashMap<String, String>();
		for (Attribute attribute : target.getAttributeArray()) {
			values.put(attribute.getName(), attribute.getValue());
		}
		while (target.sizeOfAttributeArray() > 0) {
			target.removeAttribute(0);
		}
		if (meta == null || meta.getProperties() == null) {
			return;
		}
		for (Property property : meta.getProperties().getPropertyArray()) {
			Attribute attribute = target.addNewAttribute();
			attribute.setName(property.getName());
			String value = values.containsKey(property.getName()) ? values.get(property.getName()) : property.getValue();
			if (value != null) {
				attribute.setValue(value);
			}
			if (property.getDescription() != null) {
				attribute.setDescription(property.getDescription());
			}
			attribute.setRequired(property.getRequired());
			if (property.getType() != null && Attribute.Type.Enum.forString(property.getType().toString()) != null) {
				attribute.setType(Attribute.Type.Enum.forString(property.getType().toString()));
			}
			if (property.getOptions() != null) {
				Attribute.Options options = attribute.addNewOptions();
				for (Property.Options.Value v : property.getOptions().getValueArray()) {
					options.addNewValue().setStringValue(v.getStringValue());
				}
			}
		}
	}

	/** Makes the jumplet's dependencies the jumplets its manifest refers to. */
	public void refreshJumpletDependencies(Jumplet target, com.solviza.jump.doc.jumplet.xml.ControlDocument.Control control) {
		while (target.sizeOfDependencyArray() > 0) {
			target.removeDependency(0);
		}
		if (control == null || control.getReferences() == null) {
			return;
		}
		for (com.solviza.jump.doc.jumplet.xml.ControlDocument.Control.References.Reference reference
				: control.getReferences().getReferenceArray()) {
			if (reference.getInclude() != null) {
				target.addNewDependency().setId(reference.getInclude());
			}
		}
	}
}
