package com.bralatro.jumpdesktop.ui.model;

import com.bralatro.jumpdesktop.platform.internal.base.model.JumpletReference;

/**
 * This class describes a node grouping a jumplet reference
 * being used in the jumplet structure
 */
public class JumpletRefNodeGroup extends Node
{
	/**
	 * The jumplet reference that this class represents.
	 */
	private JumpletReference jumpletRef;
	
	/**
	 * Constructor for JumpletRefNodeGroup without a parent node
	 * @param jumpletRef The jumplet reference, can be null
	 */
	public JumpletRefNodeGroup(JumpletReference jumpletRef)
	{
		this(null, jumpletRef);
	}
	
	/**
	 * Constructor for JumpletReferenceNodeGroup; 
	 * @param node Node that this JumpletReferenceGroup is assigned to
	 * @param jumpletRef The jumplet reference
	 */
	public JumpletRefNodeGroup(Node node, JumpletReference jumpletRef)
	{
		// A null reference names the group "none", unlike JumpletRefNode, which uses an empty
		// name.
		super(node, jumpletRef == null ? "none" : jumpletRef.getName());
		type = Node.JUMPLETREFERENCEGROUP;
		this.jumpletRef = jumpletRef;
	}
	
	/**
	 * Constructor for an empty group without a jumplet reference
	 */
	public JumpletRefNodeGroup()
	{
		// Unlike the other constructors, this one sets no type, and the reference stays null.
		super(null, "");
	}
	
	/**
	 * @return the jumplet reference object
	 */
	public JumpletReference getJumpletReference()
	{
		return jumpletRef;
	}
}
