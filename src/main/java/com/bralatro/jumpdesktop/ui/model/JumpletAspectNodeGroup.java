/*
 * Tree node of type JUMPLETASPECTGROUP that gathers JumpletAspectNodes, which take it as their
 * parent, under one JumpletAspect, labelled by its name or "none".
 */
package com.bralatro.jumpdesktop.ui.model;

import com.bralatro.jumpdesktop.platform.internal.base.model.JumpletAspect;

/**
 * Jumplet Aspect Group Tree Node.
 */
public class JumpletAspectNodeGroup extends Node {
    private JumpletAspect jumpAspect = null;
    
    /**
     * @param jumpAspect
     */
    public JumpletAspectNodeGroup(JumpletAspect jumpAspect) {
        this(null, jumpAspect);
    }
    
    /**
    * @param parent
    * @param jumpAspect
    */
    public JumpletAspectNodeGroup(Node parent, JumpletAspect jumpAspect) {
        super(parent, jumpAspect == null? "none" : jumpAspect.getName());
        
        this.type = JUMPLETASPECTGROUP;
        this.jumpAspect = jumpAspect;
    }
    
    /**
     * Default constructor
     */
    public JumpletAspectNodeGroup() {
        // The no-argument form leaves the type unset and holds no aspect.
        super(null, "");
    }
    
    /**
     * @return Associated JumpAspect
     */
    public JumpletAspect getJumpletAspect() {
        return jumpAspect;
    }
}
