/*
 * Wraps a JumpletCopyFile and an optional Argument array as a tree node of type Node.JUMPLETCOPY;
 * the name handed to Node is the file's ID, or an empty string when the file is null, so a null
 * file does not throw here.
 */
package com.bralatro.jumpdesktop.ui.model;

import com.bralatro.jumpdesktop.platform.internal.base.model.Argument;
import com.bralatro.jumpdesktop.platform.internal.base.model.JumpletCopyFile;

/**
 * Class to implement the jumplet copy node
 */
public class JumpletCopyNode extends Node
{

  private static final long serialVersionUID = -4093636600447999524L;
  private JumpletCopyFile jumpletCopyFile;
  private Argument[] arguments;

  public JumpletCopyNode(JumpletCopyFile jumpletCopyFile)
  {
    // Chains to the two-argument constructor with a null group, so the node is built without a
    // parent group.
    this(null, jumpletCopyFile);
  }

  public JumpletCopyNode(JumpletCopyNodeGroup copyNodeGroup, JumpletCopyFile jumpletCopyFile)
  {
    super(copyNodeGroup, jumpletCopyFile == null ? "" : jumpletCopyFile.getId());
    this.jumpletCopyFile = jumpletCopyFile;
    this.type = Node.JUMPLETCOPY;
  }

  public void setArguments(Argument[] list)
  {
    this.arguments = list;
  }

  public Argument[] getArguments()
  {
    return this.arguments;
  }

  public JumpletCopyFile getJumpletCopyFile()
  {
    return this.jumpletCopyFile;
  }

}
