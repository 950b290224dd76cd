/*
 * Builds a new issue-collection category in a jump target configuration from issues found in the
 * repository for a target build. setupTargetConfigFile runs the whole flow: getPluginIssues
 * searches in a progress dialog, GetRelatedJumpletsOperation finds the jumplets related to those
 * issues, RelatedJumpletDialog lets the user tick issues and jumplets, and GetJumpletDataOperation
 * downloads them. addIssuesToConfig then writes the ticked IssueNode entries into a category made
 * by createPluginCategory. That step pulls in dependencies and removes any node that fails to
 * populate. One errorLog list is passed down and collects messages from every step.
 * removeDuplicates is a separate helper that filters repository jumplet arrays by local id.
 */
package com.bralatro.jumpdesktop.ui.utils;

import com.solviza.coreserv.repository.model.ApplicationProfile;
import com.solviza.coreserv.repository.model.Issue;
import com.solviza.jump.doc.config.xml.Category;
import com.solviza.jump.doc.config.xml.Dependency;
import com.solviza.jump.doc.config.xml.JumpTargetConfig;
import com.solviza.jump.doc.config.xml.Jumplet;
import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.devices.core.IJumpDevicesMainOperations;
import com.bralatro.jump.repository.core.exceptions.JumpRepositoryServiceException;
import com.bralatro.jump.repository.ui.JumpRepositoryUIPlugin;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpletCacheManager;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.dialogs.RelatedJumpletDialog;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.model.repo.IssueNode;
import com.bralatro.jumpdesktop.ui.model.repo.JumpletNode;
import com.bralatro.jumpdesktop.ui.operations.GetJumpletDataOperation;
import com.bralatro.jumpdesktop.ui.operations.GetRelatedJumpletsOperation;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;

public class DefaultPluginIssueDocumentFactory {
	
	/**
	 * Base name of the collection categories that this class creates, numbers and recognises in
	 * the config.
	 */
	public static final String TIRA_COLLECTION_CATEGORY = "Tira Collection";
	
	/**
	 * Returns true only after the selected issues are written into targetConfig. It returns false
	 * when the search gives nothing, either progress dialog is cancelled, the download fails, or the selection dialog
	 * is not confirmed with OK. On the two cancel paths after the selection dialog, errorLog is
	 * emptied.
	 */
	public static boolean setupTargetConfigFile(ITargetBuild targetBuild, JumpTargetConfig targetConfig, IJumpDevicesMainOperations deviceService, List<String> errorLog) {
		Issue[] pluginIssues = null;
		// The profile is read once here and passed into the repository search.
		ApplicationProfile applicationProfile = JumpUtils.getApplicationProfile(targetBuild);
		try {
			pluginIssues = getPluginIssues(targetBuild, deviceService, applicationProfile);
		}
		catch (JumpRepositoryServiceException e) {
			errorLog.add(JumpDesktopUIPlugin.getResourceString(DefaultPluginIssueDocumentFactory.class, "collectionSearch.error"));
		}
		// The value is null when the search threw, when no issues service is registered, or when
		// the search dialog was cancelled.
		if (pluginIssues == null) {
			return false;
		}

		GetRelatedJumpletsOperation grjo = new GetRelatedJumpletsOperation();
		for (Issue issue : pluginIssues) {
			grjo.addIssue(issue);
		}
		ProgressMonitorDialog progress = new ProgressMonitorDialog(JumpDesktopUIPlugin.getActiveWorkbenchShell());
		try {
			// Runs in a forked thread and can be cancelled. Exceptions from the run are only
			// printed, so the cancel state of the monitor is checked next.
			progress.run(true, true, grjo);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (progress.getProgressMonitor().isCanceled()) {
			return false;
		}
		
		// Errors from the related-jumplet search are kept only if the user goes on past the
		// selection dialog. Cancelling there clears them again.
		errorLog.addAll(grjo.getErrorLog());
		
		// The dialog works on the IssueNode tree that grjo owns. Any selection flags it sets are
		// what addIssuesToConfig reads later.
		RelatedJumpletDialog dialog = new RelatedJumpletDialog(JumpDesktopUIPlugin.getActiveWorkbenchShell(), grjo.getIssues());
		dialog.setEmptyListMessage(JumpDesktopUIPlugin.getResourceString(DefaultPluginIssueDocumentFactory.class, "collectionEmpty.label"));
		if (dialog.open() != Window.OK) {
			errorLog.clear();
			return false;
		}
		
		// The same progress dialog is run again for each pass in which calculateJumpletsToDownload
		// returns true.
		GetJumpletDataOperation gtdo = new GetJumpletDataOperation(grjo.getJumpletsToDownload());
		try {
			while (gtdo.calculateJumpletsToDownload()) 
				progress.run(true, true, gtdo);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			errorLog.add("Jumplet download - Exception:" + e.getCause());
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (gtdo.isCanceled()) {
			errorLog.clear();
			return false;
		}
		errorLog.addAll(gtdo.getErrorLog());
		// The issues are written only after every download step has finished without a cancel.
		addIssuesToConfig(targetBuild, targetConfig, grjo.getIssues(), errorLog);

		return true;
	}
	
	/**
	 * Inserts a new category at index 0 and adds one XML issue for each selected IssueNode. Each
	 * issue gets the description, synopsis and repository id, plus its selected jumplets. A second
	 * pass adds every dependency listed by those jumplets that is not already present, at the
	 * latest revision in the cache. Dependencies of the dependencies that were added are not
	 * looked at. If populating a single jumplet fails, only that jumplet node is removed. If any
	 * other step fails, the whole issue node is removed and a message with the issue title is
	 * added to errorLog.
	 */
	public static void addIssuesToConfig(ITargetBuild targetBuild, JumpTargetConfig targetConfig, IssueNode[] pluginIssues, List<String> errorLog) {
		
		Category defaultCategory = createPluginCategory(targetBuild, targetConfig);
		
		for (IssueNode issue : pluginIssues) {
			if (issue.isSelected()) {
				com.solviza.jump.doc.config.xml.Issue issueNode = defaultCategory.addNewIssue();
				try {
					com.solviza.jump.doc.config.xml.Issue.Description  description = issueNode.addNewDescription();
					description.setStringValue(issue.getDescription());
					description.setSynopsis(issue.getSynopsis());
					issueNode.setId(issue.getRepoId());
					// Maps local id to the XML node already added to this issue. It stops a
					// jumplet that is both selected and a dependency from being added twice.
					HashMap<String, Jumplet> jumpletsAdded = new HashMap<String, Jumplet>();
					for (JumpletNode jumplet : issue.getJumplets()) {
						if (jumplet.isSelected()) {
							Jumplet jumpletNode = issueNode.addNewJumplet();
							try {
								populateJumpletInfo(jumpletNode, jumplet.getJumplet().getLocalId(), jumplet.getRevision());
								jumpletsAdded.put(jumplet.getJumplet().getLocalId(), jumpletNode);
							} catch (Throwable e) {
								e.printStackTrace();
								// The node was appended before it was populated, so a failure
								// leaves a half-filled entry that has to be taken out again.
								removeJumpletNodeFromIssueNode(issueNode, jumpletNode);
							}
						}
					}
					IJumpletCacheManager jcm = JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager();
					for (JumpletNode jumpletDownloadNode : issue.getJumplets()) {
						// The lookup gives null for jumplets that were not selected or that failed
						// to populate, so their dependencies are skipped.
						Jumplet jumpletXml = jumpletsAdded.get(jumpletDownloadNode.getJumplet().getLocalId());
						if (jumpletXml != null && jumpletXml.getDependencyList() != null) {
							for (Dependency jumpletDependency : jumpletXml.getDependencyList()) {
								if (!jumpletsAdded.containsKey(jumpletDependency.getId())) { // jumplet not added yet
									Jumplet newJumpletXml = issueNode.addNewJumplet();
									try {
										String latestRevision = jcm.getJumpletLatestRevisionNumber(jumpletDependency.getId());
										populateJumpletInfo(newJumpletXml, jumpletDependency.getId(), latestRevision);
										// Recording the dependency here means a second jumplet
										// that needs the same dependency will not add it again.
										jumpletsAdded.put(jumpletDependency.getId(), newJumpletXml);
									} catch (Throwable e) {
										e.printStackTrace();
										removeJumpletNodeFromIssueNode(issueNode, newJumpletXml);
									}	
								}
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
					errorLog.add("Issue : " + issue.getTitle() + " - Exception:" + e.getMessage());
					removeIssueNodeFromCategoryNode(defaultCategory, issueNode);
				}
			}
		}
	}
	
	/**
	 * Switches off every jumplet in the older categories whose names begin with the base name. It
	 * then picks a name one higher than the largest number found. For example, with "Tira
	 * Collection" and "Tira Collection (2)" present, the unnumbered one sets the count to 1 and
	 * "(2)" raises it to 3, giving "Tira Collection (3)". With no such category the plain base
	 * name is used.
	 */
	private static Category createPluginCategory(ITargetBuild targetBuild, JumpTargetConfig targetConfig) {
		Category defaultCategory = null;

		String categoryName = TIRA_COLLECTION_CATEGORY;
		// Matches the base name, optional spaces, then a number in parentheses, and captures the
		// number.
		Pattern pattern = Pattern.compile(categoryName+"\\s*\\((\\d+)\\)");
		int maxOccurence = 0;
		
		List<Category> categoryList = targetConfig.getCategoryList();
		if (categoryList != null) {
			for (Category category : categoryList) {
				if (category.getName().startsWith(categoryName)) {
					turnOffJumplets(category);
					Matcher matcher = pattern.matcher(category.getName());
					// Any name that begins with the base name but has no "(n)" suffix counts as
					// occurrence 1. This includes the plain base name itself.
					if (!matcher.matches()) {
						maxOccurence = Math.max(maxOccurence, 1);
					}
					else {
						String occurenceString = matcher.group(1);
						int occurence = Integer.parseInt(occurenceString);
						if (occurence >= maxOccurence) {
							maxOccurence = occurence+1;
						}
					}
				}
			}
		}
		
		if (maxOccurence != 0) {
			categoryName += " (" + maxOccurence + ")";
		}
		// The description records when the category was created, using the default locale and time
		// zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss");
		String dateString = dateFormat.format(new Date());

		// Index 0 puts the new category ahead of all the existing ones.
		defaultCategory = targetConfig.insertNewCategory(0);
		defaultCategory.setName(categoryName);
		defaultCategory.setDescription(dateString);
		return defaultCategory;
	}
	
	/**
	 * Returns null when no issues operations service is registered, or when the progress dialog is
	 * cancelled. A repository failure inside the search is rethrown on the calling thread.
	 */
	public static Issue [] getPluginIssues(ITargetBuild targetBuild, IJumpDevicesMainOperations deviceService, ApplicationProfile applicationProfile) throws JumpRepositoryServiceException {
		if (JumpRepositoryUIPlugin.getIssuesOperations() == null) {
			return null;
		}
		
		// The run method cannot throw the checked repository exception. Both the result and the
		// exception are therefore kept in fields and read once dialog.run returns.
		class GetPluginIssuesOperation implements IRunnableWithProgress {
			
			Issue[] pluginIssues = null;
			JumpRepositoryServiceException exception = null;
			
			GetPluginIssuesOperation() {
			}
			
			public void run(IProgressMonitor monitor) {
				try {
					monitor.beginTask(JumpDesktopUIPlugin.getResourceString(DefaultPluginIssueDocumentFactory.class, "collectionSearch.label"), IProgressMonitor.UNKNOWN);
	
					// The search uses the reference build's device id, the target device id, the
					// preferred organization and the application profile.
					pluginIssues = JumpRepositoryUIPlugin.getIssuesOperations().getCollectionIssues(targetBuild.getReferenceVersion().getReferenceBuild().getReferenceDevice().getDevice().getDeviceId(), 
					targetBuild.getTargetDevice().getDevice().getDeviceId(), 
					ServicePreferencePlugin.getServicePreference().getOrganization(),
					applicationProfile);
				}
				catch (JumpRepositoryServiceException e) {
					exception = e;
				}
			}
		};
		GetPluginIssuesOperation operation = new GetPluginIssuesOperation();

		ProgressMonitorDialog dialog = new ProgressMonitorDialog(JumpDesktopUIPlugin.getActiveWorkbenchShell());
		try {
			dialog.run(true, true, operation);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// A failure is checked before cancellation, so a search that threw is reported even if the
		// dialog was also cancelled.
		if (operation.exception != null) {
			throw operation.exception;
		}
		if (dialog.getProgressMonitor().isCanceled()) {
			return null;
		}
		
		return operation.pluginIssues;
	}
	

	/**
	 * Fills the XML jumplet from the model that the manager returns for this id and revision. The
	 * node's do-it flag is set to the model's default. Any JumpBaseException is passed on to the
	 * caller, which removes the node.
	 */
	public static void populateJumpletInfo(Jumplet jumpletXmlObject, String id, String revision) throws JumpBaseException {
		IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(id, revision);
		model.populateTargetJumplet(jumpletXmlObject);
		jumpletXmlObject.setDoIt(model.getTurnOnByDefault());
	}
	
	/**
	 * Removes the first list entry equal to the given node and reports whether one was found.
	 */
	private static boolean removeJumpletNodeFromIssueNode(com.solviza.jump.doc.config.xml.Issue issueNode, Jumplet jumpletNode) {
		List<Jumplet> jumpletList = issueNode.getJumpletList();
		for (int i = 0; i < jumpletList.size(); i++) {
			if (jumpletList.get(i).equals(jumpletNode)) {
				issueNode.removeJumplet(i);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes the first issue equal to the given node and returns false when none matches.
	 */
	private static boolean removeIssueNodeFromCategoryNode(Category categoryNode, com.solviza.jump.doc.config.xml.Issue issueNode) {
		List<com.solviza.jump.doc.config.xml.Issue> issueList = categoryNode.getIssueList();
		for (int i = 0; i < issueList.size(); i++) {
			if (issueList.get(i).equals(issueNode)) {
				categoryNode.removeIssue(i);
				return true;
			}
		}
		return false;
	}
	
	public static com.solviza.coreserv.repository.model.Jumplet [] removeDuplicates(com.solviza.coreserv.repository.model.Jumplet [] jumplets) {
		// Same as the two-argument form with nothing excluded.
		return removeDuplicates(jumplets, null);
	}
	
	/**
	 * Keeps the first jumplet seen for each local id, then drops the ids listed in exclude. The
	 * output follows HashMap iteration order, not the input order. For example, ids [a, b, a] with
	 * exclude {b} give a map of size 2. Only a is written, and Arrays.copyOf trims the result to
	 * length 1. A null array returns null.
	 */
	public static com.solviza.coreserv.repository.model.Jumplet [] removeDuplicates(com.solviza.coreserv.repository.model.Jumplet [] jumplets, Set<String> exclude) {
		if (jumplets == null)
			return null;

		// map the jumplets by local id, on collisions keep the first one found
		HashMap<String, com.solviza.coreserv.repository.model.Jumplet> hashMapJumplet = new HashMap<String, com.solviza.coreserv.repository.model.Jumplet>();
		for (com.solviza.coreserv.repository.model.Jumplet jumplet : jumplets) {
			com.solviza.coreserv.repository.model.Jumplet existing = hashMapJumplet.get(jumplet.getLocalId());
			if (existing == null)
				hashMapJumplet.put(jumplet.getLocalId(), jumplet);
		}

		// return all the values, i.e. the unique filtered non-duplicated list of elements
		com.solviza.coreserv.repository.model.Jumplet [] retJumplets = new com.solviza.coreserv.repository.model.Jumplet[hashMapJumplet.keySet().size()];
		int i = 0;
		for (String key : hashMapJumplet.keySet()) {
			if (exclude == null || !exclude.contains(key)) {
				retJumplets[i++] = hashMapJumplet.get(key);
			}
		}

		return Arrays.copyOf(retJumplets, i);
	}
	
	/**
	 * Sets do-it to false on every jumplet in every issue of the category. A null category, issue
	 * list or jumplet list is skipped.
	 */
	private static void turnOffJumplets(Category category) {
		if (category != null) {
			List<com.solviza.jump.doc.config.xml.Issue> issueList = category.getIssueList();
			if (issueList != null) {
				for (com.solviza.jump.doc.config.xml.Issue issue : issueList) {
					List<Jumplet> jumpletList = issue.getJumpletList();
					if (jumpletList != null) {
						for (Jumplet jumplet : jumpletList) {
							jumplet.setDoIt(false);
						}
					}
				}
			}
		}
	}
}
