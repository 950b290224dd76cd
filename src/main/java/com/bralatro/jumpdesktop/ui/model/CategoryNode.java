/*
 * Tree node of type CATEGORY that wraps a Category XML object, labelled by the category's name or
 * "none" when there is no category, and keeps the category's issue list in step when children are
 * deleted.
 */
package com.bralatro.jumpdesktop.ui.model;

import com.solviza.jump.doc.config.xml.Category;
import com.solviza.jump.doc.config.xml.Issue;

import java.util.List;

public class CategoryNode extends Node {

    private static final long serialVersionUID = -6666889088556408887L;

    /**
     * @param category
     */
    public CategoryNode(Category category) {
        this(null, category);
    }

    /**
     * @param parent
     * @param category
     */
    public CategoryNode(Node parent, Category category) {
        super(parent, category == null? "none" : category.getName());

        this.type = CATEGORY;
        xmlObject = category;
    }

    
    /**
     * Leaves the type and XML object unset, with an empty label.
     */
    public CategoryNode() {
        super(null, "");
    }
    
    /**
     * @return Associated Jump Category
     */
    public Category getCategory() {
        return (Category) xmlObject;
    }
    
    /**
     * The issue is located by the child's XML object, so a deleted child leaves both the node tree
     * and the category's issue list.
     */
    public boolean deleteChild(Node node) {
        boolean removed = super.removeChild(node);
        if (removed) {
            List<Issue> issueList = getCategory().getIssueList();
            getCategory().removeIssue(issueList.indexOf(node.getXmlObject()));
        }
        return removed;
    }
}
