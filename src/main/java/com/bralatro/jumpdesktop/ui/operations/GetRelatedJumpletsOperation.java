/*
 * Finds the repository jumplets linked to a set of issues and turns them into download entries.
 * Issues are gathered by key through addIssue. run then queries the repository once for each issue
 * that has no jumplets yet and attaches each result to that issue as a JumpletNode.
 * getJumpletsToDownload finally harvests JumpletInfo entries from every issue. Local ids attached
 * during one run are collected and handed to a duplicate filter before each later issue's results
 * are attached.
 */
package com.bralatro.jumpdesktop.ui.operations;

import com.solviza.coreserv.repository.model.Issue;
import com.solviza.coreserv.repository.model.Jumplet;
import com.bralatro.jump.repository.core.exceptions.JumpRepositoryServiceException;
import com.bralatro.jump.repository.core.search.model.JumpRepositoryIssueSearchResult;
import com.bralatro.jump.repository.ui.JumpRepositoryUIPlugin;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.repo.IssueNode;
import com.bralatro.jumpdesktop.ui.model.repo.JumpletNode;
import com.bralatro.jumpdesktop.ui.operations.GetJumpletDataOperation.JumpletInfo;
import com.bralatro.jumpdesktop.ui.utils.DefaultPluginIssueDocumentFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class GetRelatedJumpletsOperation implements IRunnableWithProgress
{
	private HashMap<String, IssueNode> issues       = new HashMap<String, IssueNode>();
	private HashMap<String, IssueNode> parentIssues = new HashMap<String, IssueNode>();
	private List<String> errorLog;

	public GetRelatedJumpletsOperation()
	{
		errorLog = new ArrayList<String>();
	}
	
	/**
	 * The parent's issue map becomes this operation's parentIssues, so a new issue added here is
	 * also written into the parent's own issue map.
	 */
	public GetRelatedJumpletsOperation(GetRelatedJumpletsOperation parent)
	{
		errorLog = new ArrayList<String>();
		this.parentIssues  = parent.issues;
	}
	
	public List<String> getErrorLog()
	{
		return errorLog;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{	
		getRelatedJumplets(monitor);
	}

	public void addIssue(JumpRepositoryIssueSearchResult issue)
	{
		IssueNode issueW = new IssueNode(issue);
		addIssue(issueW);
	}

	public void addIssue(Issue issue)
	{
		IssueNode issueW = new IssueNode(issue);
		addIssue(issueW);
	}

	/**
	 * Because a new key is written to both maps, adding the same key a second time takes the first
	 * branch and replaces the stored node with a clone of the first one.
	 */
	private void addIssue(IssueNode issue)
	{
		//If we have a parent and the issue already exists then use a copy of it
		if(parentIssues != null && parentIssues.get(issue.getKey()) != null)
			issues.put(issue.getKey(), (IssueNode)parentIssues.get(issue.getKey()).clone());
		//Issue doesnt exist at this level...add to both
		else if (issues.get(issue.getKey()) == null)
		{
			issues.put(issue.getKey(), issue);
			parentIssues.put(issue.getKey(),issue);
		}
	}
	
	private void getRelatedJumplets(IProgressMonitor monitor)
	{
		Set<String> downloadedJumplets = new HashSet<String>();
		// The task counts one unit per issue. Cancellation is only checked after an issue's search
		// has finished, and no unit is reported for the issue on which cancellation is noticed.
		monitor.beginTask(JumpDesktopUIPlugin.getResourceString(GetRelatedJumpletsOperation.class, "findingJumplets.task.name"), issues.size());
        for (IssueNode issue:issues.values()) 
        {
        	monitor.setTaskName(JumpDesktopUIPlugin.getResourceString(GetRelatedJumpletsOperation.class, "findingJumplets.task.name") + issue.getTitle());
        	getRelatedJumpletsForIssue(issue, downloadedJumplets);
        	if(monitor.isCanceled())
        		break;
        	else
        		monitor.worked(1);
        }
		monitor.done();
	}
	
	private void getRelatedJumpletsForIssue(IssueNode issue, Set<String> downloadedJumplets)
	{
		// Issues that already carry jumplets are not searched again.
		if(issue.hasJumplets())
			return;
		
		Jumplet[] jumplets = (Jumplet[])null;
		try
		{
			jumplets = JumpRepositoryUIPlugin.getJumpletsOperations().searchJumpletByIssue(issue.getRepoId());
		} 
		catch (JumpRepositoryServiceException e)
		{
			// A failed search is logged and leaves jumplets null, so this issue gets no jumplets
			// and the loop moves on to the next issue.
			errorLog.add(JumpDesktopUIPlugin.getResourceString(GetRelatedJumpletsOperation.class, "findingJumplets.error") 
					+ issue.getTitle()
					+ JumpDesktopUIPlugin.getResourceString(GetRelatedJumpletsOperation.class, "findingJumplets.error.tag")
					+ e.getMessage());
		}

		if(jumplets == null)
			return;

		//Dont leave duplicates in the list
		jumplets = DefaultPluginIssueDocumentFactory.removeDuplicates(jumplets, downloadedJumplets);
		
		for(Jumplet jumplet:jumplets)
		{
			if(jumplet == null)
				continue;

			// Recording the local id here means later issues in the same run pass it to the
			// duplicate filter.
			String id = jumplet.getLocalId();
			downloadedJumplets.add(id);
			String revision = "" + jumplet.getRevision();
			JumpletNode jw = new JumpletNode(issue, jumplet);
			issue.addJumplet(jw);
		}
	}

	public IssueNode[] getIssues()
	{
		return issues.values().toArray(new IssueNode[0]);
	}

	public List<JumpletInfo> getJumpletsToDownload()
	{
		return getJumpletsToDownload(false);
	}

	/**
	 * Results from all issues are appended into one list, and ignoreSelection is passed unchanged
	 * to each issue's harvest. The no-argument form passes false.
	 */
	public List<JumpletInfo> getJumpletsToDownload(boolean ignoreSelection)
	{
		ArrayList<JumpletInfo> downloaded = new ArrayList<JumpletInfo>();
		for(IssueNode issue:issues.values())
		{
			issue.harvest(downloaded, ignoreSelection);
		}
		return downloaded;
	}
}
