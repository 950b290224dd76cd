/*
 * Tree node of type Node.JUMPLETFILE that wraps a JumpletFile plus an optional Argument array; the
 * name handed to Node is the file's ID, or an empty string for a null file.
 */
package com.bralatro.jumpdesktop.ui.model;

import com.bralatro.jumpdesktop.platform.internal.base.model.Argument;
import com.bralatro.jumpdesktop.platform.internal.base.model.JumpletFile;

/**
 * Class to implement the jumplet file node
 */
public class JumpletFileNode extends Node
{

  private static final long serialVersionUID = -4093636600447999524L;
  private JumpletFile jumpletFile;
  private Argument[] arguments;

  public JumpletFileNode(JumpletFile jumpletFile)
  {
    this(null, jumpletFile);
  }

  public JumpletFileNode(JumpletFileNodeGroup fileNodeGroup, JumpletFile jumpletFile)
  {
    super(fileNodeGroup, jumpletFile == null ? "" : jumpletFile.getId());
    this.jumpletFile = jumpletFile;
    this.type = Node.JUMPLETFILE;
  }

  /**
   * Stores the array as given; getArguments returns null until this is called.
   */
  public void setArguments(Argument[] list)
  {
    this.arguments = list;
  }

  public Argument[] getArguments()
  {
    return this.arguments;
  }

  public JumpletFile getJumpletFile()
  {
    return this.jumpletFile;
  }

}
