/*
 * Updates the selected jumplets in the target editor's tree to their latest repository revision.
 * selectionChanged filters the selection into jumpletsToUpdate, and setActiveEditor records the
 * active TargetEditor and shell, so both must have run before run uses those fields. run looks up
 * each node's current and latest revision in one cancellable progress dialog, asks the user to
 * confirm, then re-downloads and re-imports the projects in a second dialog. It then records the
 * new revisions on the nodes, reports failures, and refreshes the tree and explorer. The two
 * revision arrays are indexed like the node list, and an entry of -1 marks a failed lookup or
 * update.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.repository.ui.JumpRepositoryUIPlugin;
import com.bralatro.jump.user.ui.JumpUserUIPlugin;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.operations.GetJumpletDataOperation;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

public class UpdateToLatestRevisionAction implements IEditorActionDelegate, IJumpCommonUIMainConstants {
	/**
	 * Set by selectionChanged; it becomes an empty array when the selection does not qualify.
	 * ensureJumpletSelected fills it from the editor tree only while it is still null.
	 */
	Object[] jumpletsToUpdate;
	/**
	 * Replaced only when the active editor is a TargetEditor; otherwise it keeps its previous
	 * value.
	 */
	TargetEditor targetEditor;
	/**
	 * Refreshed on every setActiveEditor call and used as the parent of the login dialog in
	 * downloadUpdates.
	 */
	Shell shell = null;

	/**
	 * The editor argument is ignored; the active editor is read from the workbench page instead.
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		setActiveEditor();
	}

	/**
	 * The shell is read before the null-page check, so it is refreshed even when there is no
	 * active page.
	 */
	public void setActiveEditor() {
		IWorkbenchPage page = AbstractJumpCommonUIPlugin.getActiveWorkbenchPage();
		shell = AbstractJumpCommonUIPlugin.getActiveWorkbenchShell();
		if (page == null) {
			return;
		}
		IEditorPart e = page.getActiveEditor();
		if (e instanceof TargetEditor) {
			targetEditor = (TargetEditor)e;
		}
	}

	/**
	 * An empty array left by selectionChanged still counts as a selection and returns true. Only a
	 * null jumpletsToUpdate falls back to the tree viewer's current selection.
	 */
	private boolean ensureJumpletSelected() {
		if (targetEditor == null) {
			setActiveEditor();
		}
		if (jumpletsToUpdate == null) {
			if (targetEditor == null || targetEditor.getTreePart() == null) {
				MessageUtils.openInformation(getClass(), "unableToLocateJumpletInTree");
				return false;
			}
			try {
				// A selection that is not an IStructuredSelection makes this cast throw, which is
				// handled below.
				jumpletsToUpdate = ((IStructuredSelection)targetEditor.getTreePart().getTreeViewer().getSelection()).toArray();
			} catch (ClassCastException e) {
				//Not IStructuredSelection
				MessageUtils.openInformation(getClass(), "unableToLocateJumpletInTree");
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public void run(IAction action) {
		if(!ensureJumpletSelected())
			return;		
		// Only JumpletNode entries are kept, so the revision arrays are indexed by theNodes and
		// not by jumpletsToUpdate.
		ArrayList<JumpletNode> theNodes = new ArrayList<JumpletNode>();

		for (Object o:jumpletsToUpdate) {
			if (o instanceof JumpletNode) {
				theNodes.add((JumpletNode)o);
			}
		}

		// Both arrays start as zeros; the lookup fills them, and -1 marks a node whose lookup or
		// update failed.
		int[] currentRevisions = new int[theNodes.size()];
		int[] latestRevisions = new int[theNodes.size()];

		ProgressMonitorDialog monitor = new ProgressMonitorDialog(AbstractJumpCommonUIPlugin.getActiveWorkbenchShell());
		getLatestRevisions(monitor, theNodes, currentRevisions, latestRevisions);

		// Cancelling the lookup stops the action before any question is asked.
		if (monitor.getProgressMonitor().isCanceled())
			return;

		// True as soon as one node is current, not only when all are. For example, current {5,3}
		// and latest {5,4} give true at index 0, even though the second node is behind.
		boolean uptoDateCheck = checkUpToDate(currentRevisions, latestRevisions);
		
		boolean result = true;
		// An empty node list also has length 0 and takes the multi-node branch. With one node that
		// is invalid, or whose lookup gave -1, no question is asked and result stays true.
		if (latestRevisions.length == 1) {
			JumpletNode theNode = theNodes.get(0);
			// Check if the jumplet model is up-to-date
			if (theNode.isValid()) {
				if (uptoDateCheck) {
					result = MessageUtils.openQuestion(UpdateToLatestRevisionAction.class,"jumpletIsUpToDate");
				} else if (latestRevisions[0]!=-1){
					String title = JumpDesktopUIPlugin.getResourceString(UpdateToLatestRevisionAction.class,"updatingJumplet.title");
					// The message is formatted with the latest revision number as its argument.
					String message = JumpDesktopUIPlugin.getDefault().getResourceString(UpdateToLatestRevisionAction.class,"updatingJumplet.message",
							new Object[] {latestRevisions[0]});
					result = MessageDialog.openQuestion(AbstractJumpCommonUIPlugin.getActiveWorkbenchShell(), title, message);
				}
			}
		} else {
			if (uptoDateCheck) {
				result = MessageUtils.openQuestion(UpdateToLatestRevisionAction.class,"multiJumpletIsUpToDate");
			} else {
				result = MessageUtils.openQuestion(UpdateToLatestRevisionAction.class, "multiUpdateQuestion");
			}
		}

		// Declining either question ends the action before anything is deleted or downloaded.
		if (!result)
			return;

		// A fresh dialog is needed because the first one has already closed.
		monitor = new ProgressMonitorDialog(AbstractJumpCommonUIPlugin.getActiveWorkbenchShell());
		downloadUpdates(monitor, theNodes, currentRevisions, latestRevisions);

		if (monitor.getProgressMonitor().isCanceled())
			return;

		// Record the new revisions on the successfully updated nodes
		updateJumpletNodes(theNodes, latestRevisions);

		// If any latestRevisions are -1 (exception) we need to brag about it
		boolean updateFailed = checkForError(latestRevisions);
		
		// This counts -1 entries from both the lookup and the download phase; a single node gets
		// its own wording.
		if (updateFailed) {
			if (latestRevisions.length==1) {
				MessageUtils.openError(UpdateToLatestRevisionAction.class, "updateFailed");
			} else {
				MessageUtils.openError(UpdateToLatestRevisionAction.class, "multiUpdateFailed");
			}
		}
		// This runs even when some updates failed, so the tree and explorer reflect whichever
		// projects were re-imported.
		targetEditor.getTreePart().reset(true);
		JumpDesktopUIPlugin.refreshJumpletExplorer();
		return;
	}

	/**
	 * Each node whose entry is not -1 gets its latest revision as a string. The if governs only
	 * the try, so i still advances for every node and stays aligned with the arrays. Exceptions
	 * are swallowed, so one failing node does not stop the rest.
	 */
	private void updateJumpletNodes(ArrayList<JumpletNode> theNodes, int[] latestRevisions) {
		int i = 0;
		for (JumpletNode jumpletNode : theNodes) {
			if (latestRevisions[i]!=-1)
			try {
				//TODO: determine if we need to save the updated Jumplet
				jumpletNode.updateOnCommit(jumpletNode.getId(),latestRevisions[i]+"",true);
			} catch (Exception e) {
			}
			i++;
		}
	}

	/**
	 * Stops at the first -1; for example, {7,-1,9} returns true at index 1.
	 */
	private boolean checkForError(int[] latestRevisions) {
		boolean updateFailed = false;
		for (int i = 0 ; i < latestRevisions.length; i++) {
			if (latestRevisions[i] == -1) {
				updateFailed = true;
				break;
			}
		}
		return updateFailed;
	}

	/**
	 * Entries of -1 are skipped. For example, current {4,6} and latest {-1,6} skip index 0 and
	 * return true at index 1, because 6 >= 6.
	 */
	private boolean checkUpToDate(int[] currentRevisions, int[] latestRevisions) {
		boolean uptoDateCheck = false;
		for (int i = 0 ; i < latestRevisions.length; i++) {
			if (latestRevisions[i] != -1) {
				if (currentRevisions[i] >= latestRevisions[i]) {
					uptoDateCheck = true;
					break;
				}
			}
		}
		return uptoDateCheck;
	}

	/**
	 * Exceptions thrown by the dialog's run are swallowed, so the caller only sees the arrays and
	 * the cancel state.
	 */
	private void getLatestRevisions(ProgressMonitorDialog monitor,
			final ArrayList<JumpletNode> theNodes, final int[] currentRevisions,
			final int[] latestRevisions) {
		try {
			// The first flag forks the work off the UI thread, and the second makes the dialog
			// cancellable.
			monitor.run(true, true, new IRunnableWithProgress() {
				@SuppressWarnings("unchecked")
				public void run(IProgressMonitor monitor) {
					int i = 0;
					for (JumpletNode jumpletNode : theNodes) {
						monitor.beginTask(JumpDesktopUIPlugin.getResourceString(UpdateToLatestRevisionAction.class, "findingLatestRevision.job.name") + jumpletNode.getName(), IProgressMonitor.UNKNOWN);
						try {
							// Valid nodes read their revision from the loaded model, others from
							// the node itself. A non-numeric revision throws
							// NumberFormatException, which the catch turns into -1.
							if (jumpletNode.isValid())
								currentRevisions[i] = Integer.parseInt(jumpletNode.getJumpletModel().getRevision());
							else
								currentRevisions[i] = Integer.parseInt(jumpletNode.getRevision());
							// Without repository operations only a warning is logged, and
							// latestRevisions[i] keeps its initial 0.
							if (JumpRepositoryUIPlugin.getJumpletsOperations()!=null) {
								latestRevisions[i] = JumpRepositoryUIPlugin.getJumpletsOperations().getJumpletLatestRevision(jumpletNode.getId());
							} else {
								AbstractJumpCommonUIPlugin.printWarningToErrorLog(JumpDesktopUIPlugin.getDefault().getBundle(),
										null,
										"Cannot download revision for jumplet: " + jumpletNode.getName() + "/" + jumpletNode.getId());
							}
						} catch (Exception e) {
							e.printStackTrace();
							AbstractJumpCommonUIPlugin.printWarningToErrorLog(JumpDesktopUIPlugin.getDefault().getBundle(),
									e,
								"Exception trying to find latest revision for jumplet: " + jumpletNode.getName() + "/" + jumpletNode.getId());
							// Later phases treat -1 as "skip and report", so the value must match
							// their checks.
							latestRevisions[i]=-1;
						}
	
						// i advances before the cancel check so that index i keeps pointing at the
						// next node.
						i++;
						monitor.done();
						if (monitor.isCanceled())
							break;
					}
				}
			});
		} catch (Exception e1) {
		}
	}

	/**
	 * Nodes whose lookup failed are skipped. Any failure in this phase overwrites the entry with
	 * -1, so updateJumpletNodes leaves that node's revision alone.
	 */
	private void downloadUpdates(ProgressMonitorDialog monitor,
			final ArrayList<JumpletNode> theNodes, final int[] currentRevisions,
			final int[] latestRevisions) {
		try {
			monitor.run(true, true, new IRunnableWithProgress() {
				@SuppressWarnings("unchecked")
				public void run(IProgressMonitor monitor) {
					String overwrite = JumpDesktopUIPlugin.getDefault().getPreferenceStore()
							.getString("jump.cache.overwrite");

					int i = 0;
					for (JumpletNode jumpletNode : theNodes) {
						// i must still advance for skipped nodes to stay aligned with theNodes.
						if (latestRevisions[i]==-1) {
							i++;
							continue;
						}
						monitor.beginTask(JumpDesktopUIPlugin.getResourceString(UpdateToLatestRevisionAction.class, "update.job.name") + jumpletNode.getName(), IProgressMonitor.UNKNOWN);
						IProject project = null;
						try {
							// A node is skipped only when its revisions differ, the latest
							// revision is already cached, and the overwrite preference equals
							// "never". For example, current 3, latest 5, revision 5 cached and
							// "never" means no download, yet the entry stays 5 and the node is
							// still given revision 5 afterwards.
							if (currentRevisions[i] == latestRevisions[i] ||
									!JumpUtils.isJumpletCached(jumpletNode.getId(), latestRevisions[i]+"")  ||
									!overwrite.equals("never")) {
								boolean projectWasOpen = false;
								// Exceptions here are ignored so the download still runs. A
								// failure before isOpen is read leaves projectWasOpen false, so
								// the re-imported project ends up closed.
								try {
									// The project is found by the node's current revision and,
									// when connected, deleted without deleting its contents. Its
									// open state is kept so it can be restored after the re-import.
									project = JumpletUtils.getJumpletProject(jumpletNode.getId(), jumpletNode.getRevision());
									if (project!=null && JumpRepositoryUIPlugin.getJumpletsOperations()!=null) {
										projectWasOpen = project.isOpen();
										// Remove the existing project; it is recreated
										// when the jumplet is imported into the workspace
										project.delete(false, false, new NullProgressMonitor());
									}
								} catch (Exception e) {
								}
								// Without a repository connection, ask the user to log in
								if (JumpRepositoryUIPlugin.getJumpletsOperations() ==null) {
									// Marking -1 keeps the node's revision unchanged and triggers
									// the failure message. The login dialog uses the shell
									// captured by setActiveEditor.
									latestRevisions[i]=-1;
									JumpUserUIPlugin.openUserLoginDialog(shell, true);
								} else {
									// Download the latest revision into the jumplet cache
									File rootDir = JumpRepositoryUIPlugin.getJumpletsOperations().downloadJumpletLatestRevisionToCache(
										JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager().getJumpletCacheRoot(),
										jumpletNode.getId());
									// A null rootDir makes this throw NullPointerException, which
									// the outer catch turns into -1.
									String jumpletRootDir = rootDir.getAbsolutePath();
		
									// Exceptions from the structure check or the cache file build
									// reach the outer catch and mark the node failed before any
									// import is attempted.
									GetJumpletDataOperation.checkJumpletStructure(jumpletRootDir);
		
									// Create cache file
									GetJumpletDataOperation.buildJumpletCacheXml(
											JumpRepositoryUIPlugin.getJumpletsOperations().getJumpletRepositoryId(jumpletNode.getId()), jumpletRootDir);
		
									//import the updated Jumplet project into the Eclipse workspace
									try {
										// Force invalidate jumplet model
										// this ensures the actual model is refreshed
										JumpletModelManager.getInstance().invalidateJumplet(jumpletNode.getJumpletModel());
										// The model was invalidated just above, so the node's
										// model is re-read rather than served from the old cached
										// state.
										project = JumpUtils.importProjectIntoWorkspace(new File(jumpletRootDir));
										// This restores the open state the project had before
										// deletion: an open project is refreshed, and a closed one
										// is closed again.
										if (project!=null) {
											if (projectWasOpen)
												project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
											else
												project.close(new NullProgressMonitor());
										}
									} catch (Exception e) {
										e.printStackTrace();
										// By this point the download into the cache has already
										// happened; only the node's revision record is skipped.
										latestRevisions[i]=-1;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// This catch covers cache-check, download, structure and cache-file
							// failures for this node, while the loop moves on to the next one.
							latestRevisions[i]=-1;
						}
						i++;
						monitor.done();
						if (monitor.isCanceled())
							break;
					}
				}
			});
		} catch (Exception e1) {
		}
	}

	/**
	 * The selection is cast to IStructuredSelection without a check. A null selection keeps the
	 * previous list and enabled state. setActiveEditor runs on every change either way.
	 */
	@SuppressWarnings("unchecked")
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection != null) {
			Collection<Object> jumpletsToUpdateList = new ArrayList<Object>();
			for (Iterator iterator = ((IStructuredSelection)selection).iterator(); iterator
					.hasNext();) {
				Object node = iterator.next();
				if (node instanceof JumpletNode) {
					if (!JumpletNode.class.cast(node).isNew())
						jumpletsToUpdateList.add(node);
				}
			}
			// Every selected element must qualify. For example, three selected nodes with one new
			// give 2 != 3, so the action is disabled.
			if (jumpletsToUpdateList.isEmpty() ||
					jumpletsToUpdateList.size() != ((IStructuredSelection)selection).size())
			{
				action.setEnabled(false);
				jumpletsToUpdate = new Object[]{};
			} else {
				action.setEnabled(true);
				jumpletsToUpdate = jumpletsToUpdateList.toArray();
			}
		}
		setActiveEditor();
	}
}
