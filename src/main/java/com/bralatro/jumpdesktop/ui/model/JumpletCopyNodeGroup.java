/*
 * Groups copy nodes under one JumpletCopyFile, passing the file's name to Node, or "none" when the
 * file is null, and tagging the group with Node.JUMPLETREFERENCEGROUP.
 */
package com.bralatro.jumpdesktop.ui.model;

import com.bralatro.jumpdesktop.platform.internal.base.model.JumpletCopyFile;

/**
 * Class to implement a grouping of Jumplet Copy nodes
 */
public class JumpletCopyNodeGroup extends Node
{

  private JumpletCopyFile  jumpletCopy;

  /**
   * Constructor
   */
  public JumpletCopyNodeGroup(JumpletCopyFile jCopy)
  {
    this(null, jCopy);
  }

  /**
   * Constructor
   *
   */
  public JumpletCopyNodeGroup(Node parent, JumpletCopyFile jCopy)
  {
    super(parent, jCopy == null ? "none" : jCopy.getName());
    this.type = Node.JUMPLETREFERENCEGROUP;
    this.jumpletCopy = jCopy;
  }

  /**
   * Constructor
   */
  public JumpletCopyNodeGroup()
  {
    // Leaves the copy file null and assigns no type, so getJumpletCopyFile returns null for a
    // group built this way.
    super(null, "");
  }

  public JumpletCopyFile getJumpletCopyFile()
  {
    return this.jumpletCopy;
  }

}
