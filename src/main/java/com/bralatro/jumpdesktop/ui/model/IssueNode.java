/*
 * Tree node of type ISSUE that wraps an Issue XML object, labelled by the issue's description
 * synopsis or an empty string, with jumplet nodes as children.
 */
package com.bralatro.jumpdesktop.ui.model;

import com.solviza.jump.doc.config.xml.Issue;
import com.solviza.jump.doc.config.xml.Jumplet;

import java.util.List;

/**
 * Issue Tree Node.
 */
public class IssueNode extends Node {
    private static final long serialVersionUID = 2491517752010255896L;

    /**
     * @param issue
     */
    public IssueNode(Issue issue) {
        this(null, issue);
    }

    /**
     * @param parent
     * @param issue
     */
    public IssueNode(Node parent, Issue issue) {
        super(parent, issue == null? "" : getLabel(issue));
        
        this.xmlObject = issue;
        this.type = ISSUE;
    }

    private static String getLabel(Issue issue) {
        return issue.getDescription().getSynopsis();
    }
    
    /**
     * @return Children nodes/topJumplets
     */
    public JumpletNode[] getTopJumplets() {
        // Every child must be a JumpletNode, since any other child type makes toArray throw an
        // ArrayStoreException; each call returns a new array.
        return _children.toArray(new JumpletNode[_children.size()]);
    }

    public void setTopJumplets(JumpletNode[] topJumplets) {
    }
    
    /**
     * @return Associated Jump Issue
     */
    public Issue getIssue() {
        return (Issue) xmlObject;
    }
    
    public boolean deleteChild(Node node) {
        boolean removed = super.removeChild(node);
        
        List<Jumplet> jumpletList = getIssue().getJumpletList();
        
        // The jumplet is removed from the Issue only when the node was a child and its XML object
        // is in the list, so an unmatched node leaves the XML untouched.
        if (removed && jumpletList.indexOf(node.getXmlObject()) > -1) {
            getIssue().removeJumplet(jumpletList.indexOf(node.getXmlObject()));
        }
        return removed;
    }
}
