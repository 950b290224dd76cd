/*
 * Tree node of type JUMPLETASPECT that pairs a JumpletAspect with its arguments, labelled by the
 * aspect's id or an empty string, and placed under a JumpletAspectNodeGroup.
 */
package com.bralatro.jumpdesktop.ui.model;

import com.bralatro.jumpdesktop.platform.internal.base.model.Argument;
import com.bralatro.jumpdesktop.platform.internal.base.model.JumpletAspect;

public class JumpletAspectNode extends Node {
    private static final long serialVersionUID = -4093636600447999524L;

    private JumpletAspect jumpletAspect;    
    private Argument[] arguments;
    
    /**
     * @param jumpletAspect
     */
    public JumpletAspectNode(JumpletAspect jumpletAspect) {
        this(null, jumpletAspect);
    }

    /**
     * @param jumpletAspectNodeGroup
     * @param jumpletAspect
     */
    public JumpletAspectNode(JumpletAspectNodeGroup jumpletAspectNodeGroup, JumpletAspect jumpletAspect) {
        super(jumpletAspectNodeGroup, jumpletAspect == null ? "" : jumpletAspect.getId());
        
        this.jumpletAspect = jumpletAspect;
        this.type = JUMPLETASPECT;
    }
    
    public void setArguments(Argument[] list) {
        // Stores the caller's array itself rather than a copy, so later changes to its elements
        // show through getArguments.
        arguments = list;
    }
    
    public Argument[] getArguments() {
        return arguments;
    }
    
    /**
     * @return Associated Jump Aspect
     */
    public JumpletAspect getJumpletAspect() {
        return jumpletAspect;
    }

}
