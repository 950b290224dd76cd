/*
 * Groups file nodes under one JumpletFile, naming the group after the file or "none" when it is
 * null, with type Node.JUMPLETFILEGROUP.
 */
package com.bralatro.jumpdesktop.ui.model;

import com.bralatro.jumpdesktop.platform.internal.base.model.JumpletFile;

/**
 * Class to implement a grouping of Jumplet File nodes
 */
public class JumpletFileNodeGroup extends Node
{

  private JumpletFile  jumpletFile;

  /**
   * Constructor
   */
  public JumpletFileNodeGroup(JumpletFile jFile)
  {
    this(null, jFile);
  }

  /**
   * Constructor
   *
   */
  public JumpletFileNodeGroup(Node parent, JumpletFile jFile)
  {
    super(parent, jFile == null ? "none" : jFile.getName());
    this.type = Node.JUMPLETFILEGROUP;
    this.jumpletFile = jFile;
  }

  /**
   * Constructor
   */
  public JumpletFileNodeGroup()
  {
    // Leaves the file null and sets no type, unlike the other constructors.
    super(null, "");
  }

  public JumpletFile getJumpletFile()
  {
    return this.jumpletFile;
  }

}
