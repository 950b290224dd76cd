/*
 * Groups inject nodes under one JumpletInject, passing its name, or "none" when it is null, to
 * Node and tagging the group as Node.JUMPLETINJECTGROUP.
 */
package com.bralatro.jumpdesktop.ui.model;

import com.bralatro.jumpdesktop.platform.internal.base.model.JumpletInject;

/**
 * Class to implement a grouping of Jumplet Inject nodes
 */
public class JumpletInjectNodeGroup extends Node
{

  private JumpletInject  jumpletInject;

  /**
   * Constructor
   */
  public JumpletInjectNodeGroup(JumpletInject jInject)
  {
    this(null, jInject);
  }

  /**
   * Constructor
   *
   */
  public JumpletInjectNodeGroup(Node parent, JumpletInject jInject)
  {
    super(parent, jInject == null ? "none" : jInject.getName());
    this.type = Node.JUMPLETINJECTGROUP;
    this.jumpletInject = jInject;
  }

  /**
   * Constructor
   */
  public JumpletInjectNodeGroup()
  {
    // Builds an empty-named group with no inject and no assigned type; getJumpletInject then
    // returns null.
    super(null, "");
  }

  public JumpletInject getJumpletInject()
  {
    return this.jumpletInject;
  }

}
