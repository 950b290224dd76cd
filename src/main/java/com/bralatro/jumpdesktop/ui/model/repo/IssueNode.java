/*
 * Wraps one issue as a tree node that holds jumplet nodes; the issue comes either from a
 * repository model object or from a search result. Getters read the model issue first, then the
 * search result, and return null when neither is set. harvest turns the children into download
 * entries, and clone copies the node, rebuilding the children around the copy.
 */
package com.bralatro.jumpdesktop.ui.model.repo;

import com.solviza.coreserv.repository.model.Issue;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jump.repository.core.search.model.JumpRepositoryIssueSearchResult;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditorLabelProvider;
import com.bralatro.jumpdesktop.ui.operations.GetJumpletDataOperation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class IssueNode extends Node implements Cloneable {
	
	/**
	 * Each constructor sets only one of these two sources.
	 */
	private Issue issue;
	private JumpRepositoryIssueSearchResult wsIssue;
	
	public List<JumpletNode> jumplets;
	
	public IssueNode(JumpRepositoryIssueSearchResult issue) {
		this.wsIssue = issue;
		this.jumplets = new ArrayList<JumpletNode>();
	}
	
	public IssueNode(Issue issue) {
		this.issue = issue;
		this.jumplets = new ArrayList<JumpletNode>();
	}
	
 	public String getTitle(){
		// A model issue's title is its synopsis.
		if(issue != null) return issue.getSynopsis();
		if(wsIssue != null) return wsIssue.getTitle();
		return null;
	}
	
	public String getDescription(){
		if(issue != null) return issue.getDescription();
		if(wsIssue != null) return wsIssue.getDescription();
		return null;
	}
	
	public String getSynopsis(){
		if(issue != null) return issue.getSynopsis();
		if(wsIssue != null) return wsIssue.getSynopsis();
		return null;
	}
	
	public String getRepoId(){
		if(issue != null) return issue.getRepositoryId();
		if(wsIssue != null) return wsIssue.getRepositoryId();
		return null;
	}
	
	public void addJumplet(JumpletNode j){
		jumplets.add(j);
	}
	
	public void removeJumplet(JumpletNode j){
		jumplets.remove(j);
	}
	
	public JumpletNode[] getJumplets(){
		return jumplets.toArray(new JumpletNode[0]);
	}

	/**
	 * The key is the repository id, so nodes for the same issue share it.
	 */
	public String getKey() {
		return getRepoId();
	}
	
	public void harvest(
			List<GetJumpletDataOperation.JumpletInfo> toDownload, 
			boolean ignoreSelection){
		for (JumpletNode wrapper : jumplets) {
			if (!ignoreSelection) {
				if (!wrapper.isSelected()) continue;
			} 
			GetJumpletDataOperation.JumpletInfo info = new GetJumpletDataOperation.JumpletInfo(
					wrapper.getJumplet().getTitle(), 
					wrapper.getJumplet().getLocalId(), 
					wrapper.getRevision());
			toDownload.add(info);
		}
	}

	@Override
	public Image getImage() {
		return JumpCommonUIMainImageUtils.getImage(
				TargetEditorLabelProvider.class,
				"/icons-cache/other/issue.gif") ;
	}

	@Override
	public String getText() {
		return getTitle();
	}

	public boolean hasJumplets() {
		if(jumplets.size()>0)
			return true;
		return false;
	}
	
	@Override
	public Object clone(){
		// Children are recreated so that each new JumpletNode names the copy as its parent; their
		// selection flags start false again.
		IssueNode node = new IssueNode(issue);
		node.wsIssue = wsIssue;
		node.issue = issue;
		for(JumpletNode jnode : this.jumplets){
			node.jumplets.add(new JumpletNode(node, jnode.getJumplet()));
		}
		return node;
	}

}
