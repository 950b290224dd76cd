package com.bralatro.jumpdesktop.ui.model;

import com.bralatro.jumpdesktop.platform.internal.base.model.Argument;
import com.bralatro.jumpdesktop.platform.internal.base.model.JumpletReference;

/**
 * This class describes a node that is pointing to a jumplet reference
 * being used in the jumplet structure
 */
public class JumpletRefNode extends Node
{
	/**
	 * Keep this value fixed, since changing it stops previously serialized instances from being
	 * read back.
	 */
	private static final long serialVersionUID = -4093636600447999524L;
	/**
	 * The JumpletReference that this class represents.
	 */
	private JumpletReference jumpletRef;
	/**
	 * The list of arguments for this node
	 */
	private Argument[] arguments;
	
	/**
	 * Constructor creating a node without a group for a jumplet reference
	 */
	public JumpletRefNode(JumpletReference jumpletRef)
	{
		this(null, jumpletRef);
	}
	
	/**
	 * Constructor
	 * @param aspectNodeGroup NodeGroup to whom this node is assigned to
	 * @param jumpletRef The jumplet reference, can be null
	 */
	public JumpletRefNode(JumpletRefNodeGroup aspectNodeGroup, JumpletReference jumpletRef)
	{
		// A null reference gives the node an empty name. The type is then set to JUMPLETASPECT.
		super(aspectNodeGroup, jumpletRef == null ? "" : jumpletRef.getId());
		this.jumpletRef = jumpletRef;
		type = JUMPLETASPECT;
	}
	
	/**
	 * To manage list of arguments
	 * @param list list of arguments for the JumpletRefNode
	 */
	public void setArguments(Argument[] list)
	{
		// The array is kept without copying, so later changes by the caller show through. It stays
		// null until set.
		this.arguments = list;
	}
	
	/**
	 * To get the list of arguments 
	 * @return the arguments
	 */
	public Argument[] getArguments()
	{
		return this.arguments;
	}
	
	public JumpletReference getJumpletReference()
	{
		return jumpletRef;
	}
}
