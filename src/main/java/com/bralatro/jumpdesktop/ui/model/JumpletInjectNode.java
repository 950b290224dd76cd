/*
 * Tree node of type Node.JUMPLETINJECT holding a JumpletInject and an optional Argument array; the
 * inject's ID, or an empty string when it is null, is the name passed to Node.
 */
package com.bralatro.jumpdesktop.ui.model;

import com.bralatro.jumpdesktop.platform.internal.base.model.Argument;
import com.bralatro.jumpdesktop.platform.internal.base.model.JumpletInject;

/**
 * Class to implement the jumplet inject node
 */
public class JumpletInjectNode extends Node
{

  private static final long serialVersionUID = -4093636600447999524L;
  private JumpletInject jumpletInject;
  private Argument[] arguments;

  public JumpletInjectNode(JumpletInject jumpletInject)
  {
    // Chains to the two-argument constructor with a null group, so the node is built without a
    // parent group.
    this(null, jumpletInject);
  }

  public JumpletInjectNode(JumpletInjectNodeGroup injectNodeGroup, JumpletInject jumpletInject)
  {
    super(injectNodeGroup, jumpletInject == null ? "" : jumpletInject.getId());
    this.jumpletInject = jumpletInject;
    this.type = Node.JUMPLETINJECT;
  }

  public void setArguments(Argument[] list)
  {
    this.arguments = list;
  }

  public Argument[] getArguments()
  {
    return this.arguments;
  }

  public JumpletInject getJumpletInject()
  {
    return this.jumpletInject;
  }

}
