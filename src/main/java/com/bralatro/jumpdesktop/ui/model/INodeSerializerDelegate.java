/*
 * Callback pair for persisting nodes: serializeNode receives a node with its target config class,
 * aspect id, pointcut and properties, and deleteAspect takes the same identifiers plus a node type
 * string.
 */
package com.bralatro.jumpdesktop.ui.model;

import java.util.List;

public interface INodeSerializerDelegate {
	public void serializeNode(Node node, String fullyQualifiedTargetConfigClassName, String aspectId, String pointcut, List<JumpletProperty> properties);
	public void deleteAspect(String fullyQualifiedTargetConfigClassName, String aspectId, String pointcut, String nodeType);
}
