/*
 * Wraps a JumpTargetConfig, whose content is a Category → Issue → Jumplet hierarchy, together with
 * a flat list of JumpletNodes for the jumplets listed in a second "required" config. The
 * constructor seeds each required node's order id from the config's compiler or packaging order
 * id, and commitRequiredJumpletOrderIds writes the node values back. update copies a UI tree of
 * CategoryNode, IssueNode and JumpletNode back into the config's arrays, while
 * updateTreeWithNewJumpletRevision and getCriticalIssues build trees from the config. copy makes a
 * deep copy through Java serialization.
 */
package com.bralatro.jumpdesktop.ui.model;

import com.solviza.jump.doc.config.xml.Category;
import com.solviza.jump.doc.config.xml.Issue;
import com.solviza.jump.doc.config.xml.JumpTargetConfig;
import com.solviza.jump.doc.config.xml.Jumplet;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class Target implements Serializable
{
	private JumpTargetConfig jumpTargetConfig;
	private List<JumpletNode> requiredJumplets;

	private static final long serialVersionUID = -4093636600447999524L;

	/**
	 * Required jumplets are flattened in category, issue, then jumplet order. The compile test
	 * runs first, so a jumplet that passes both tests gets the compiler order id. Other jumplets
	 * keep whatever order id JumpletNode gives them.
	 */
	public Target(JumpTargetConfig config, JumpTargetConfig requiredConfig)
	{
		jumpTargetConfig = config;
		this.requiredJumplets = new ArrayList<JumpletNode>();
		for(Category category: requiredConfig.getCategoryList())
		{
			for(Issue issue: category.getIssueList())
			{
				for(Jumplet jumplet: issue.getJumpletList())
				{
					this.requiredJumplets.add(new JumpletNode(jumplet));
				}
			}
		}

		for(JumpletNode node: this.requiredJumplets)
		{
			if(JumpUtils.isCompileRequiredJumplet(node.getJumplet()))
			{
                // intValue keeps only the low 32 bits of the BigInteger.
                node.setOrderId(config.getCompilerJumpletOrderId().intValue());
			}
            else if(JumpUtils.isPackagingRequiredJumplet(node.getJumplet()))
            {
                node.setOrderId(config.getPackagingJumpletOrderId().intValue());
            }
		}
	}

    public List<JumpletNode> getRequiredJumplets()
    {
        return requiredJumplets;
    }


    /**
     * Expects exactly three levels below root, with CategoryNode, IssueNode and JumpletNode
     * children; any other node type throws ClassCastException. The new arrays replace the config's
     * content, so tree order becomes config order, e.g. a root with 2 categories yields a
     * 2-element category array.
     */
    public void update(Node root)
	{
		Category[] categories = new Category[root.getChildren().length];
		for(int i = 0; i < root.getChildren().length; i++)
		{
			CategoryNode categoryNode = (CategoryNode)root.getChild(i);
			categories[i] = categoryNode.getCategory();
			Issue[] issues = new Issue[categoryNode.getChildren().length];
			for(int j = 0; j<categoryNode.getChildren().length; j++)
			{
				IssueNode issueNode = (IssueNode)categoryNode.getChild(j);
				issues[j] = issueNode.getIssue();

				Jumplet[] jumplets = new Jumplet[issueNode.getChildren().length];
				for(int k = 0; k < issueNode.getChildren().length; k++)
				{
					JumpletNode jumpletNode  = (JumpletNode)issueNode.getChild(k);
					jumplets[k] = jumpletNode.getJumplet();
				}

				// The Issue and Category objects are the ones the nodes hold, so their arrays are
				// set in place before the category array is handed to the config.
				issues[j].setJumpletArray(jumplets);
			}

			categories[i].setIssueArray(issues);
		}

		jumpTargetConfig.setCategoryArray(categories);
	}


    /**
     * Jumplets whose id equals oldId are renamed to newId with newRevision inside the config
     * itself, not only in the returned tree. When oldId or newRevision is null, nothing is
     * changed. Every node is passed its parent at construction and kept nowhere else.
     */
    public Node updateTreeWithNewJumpletRevision(String oldId, String newId, String newRevision)
    {
        Node root = new Node(null, "Root");
        root.setXmlObject(jumpTargetConfig);
        for(Category category: jumpTargetConfig.getCategoryList())
        {
            CategoryNode categoryNode = new CategoryNode(root, category);
            for(Issue issue: category.getIssueList())
            {
                IssueNode issueNode = new IssueNode(categoryNode, issue);
                for(Jumplet jumplet: issue.getJumpletList())
                {
                    if(oldId != null && newRevision != null && jumplet.getId().equals(oldId))
                    {
                        jumplet.setId(newId);
                        jumplet.setRevision(newRevision);
                    }
                    new JumpletNode(issueNode, jumplet);
                }
            }
        }
        return root;
    }


    public List<JumpletNode> getJumpletExecutionList()
	{
        List<JumpletNode> jumplets = new ArrayList<JumpletNode>();
		return jumplets;
	}

    /**
     * Returns the config's own Jumplet objects in category, issue, jumplet order.
     */
    public List<Jumplet> getExecutionRootNode()
	{
        List<Jumplet> jumplets = new ArrayList<Jumplet>();

		for(Category category: jumpTargetConfig.getCategoryList())
		{
			for(Issue issue: category.getIssueList())
			{
				for(Jumplet jumplet: issue.getJumpletList())
				{
					jumplets.add(jumplet);
				}
			}
		}
        return jumplets;
    }


    /**
     * Writes the whole object graph to bytes and reads it back, so everything reachable must be
     * Serializable. On IOException or ClassNotFoundException the stack trace is printed and null
     * is returned, so callers must handle null.
     */
    public Target copy()
    {
        Target obj = null;
        // Write the object out to a byte array
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(this);
            out.flush();
            out.close();

            // Make an input stream from the byte array
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            obj = (Target)in.readObject();
       }
       catch(IOException e)
       {
			e.printStackTrace();
       }
       catch(ClassNotFoundException cnfe)
       {
			cnfe.printStackTrace();
       }

       return obj;

    }

    public JumpTargetConfig getJumpTargetConfig()
    {
        return jumpTargetConfig;
    }

    public void setJumpTargetConfig(JumpTargetConfig jumpTargetConfig)
    {
        this.jumpTargetConfig = jumpTargetConfig;
    }


    public Node getCriticalIssues()
    {
        // Builds a flat tree with one IssueNode under root for every issue across all categories.
        Node root = new Node(null, "Root");
        for(Category category: jumpTargetConfig.getCategoryList())
        {
            for(Issue issue: category.getIssueList())
            {
                new IssueNode(root, issue);
            }
        }

        return root;
    }

    public Node getCriticalIssues(Node node)
    {
        Node root = new Node(null, "Root");
        for(Category category: jumpTargetConfig.getCategoryList())
        {
            for(Issue issue: category.getIssueList())
            {
                new IssueNode(root, issue);
            }
        }

        return root;
    }



    /**
     * Reverses the constructor's seeding by copying node order ids into the config. If several
     * nodes match the same test, the last one in the list wins.
     */
    public void commitRequiredJumpletOrderIds()
    {
        for(JumpletNode node: this.requiredJumplets)
		{
			if(JumpUtils.isCompileRequiredJumplet(node.getJumplet()))
			{
                jumpTargetConfig.setCompilerJumpletOrderId(BigInteger.valueOf(node.getOrderId()));
			}
            else if(JumpUtils.isPackagingRequiredJumplet(node.getJumplet()))
            {
                jumpTargetConfig.setPackagingJumpletOrderId(BigInteger.valueOf(node.getOrderId()));
            }
		}

    }
}
