/*
 * Runs a multi-page form editor for one jumplet. init resolves the jumplet model from the
 * directory that holds the input file, then registers one inner listener with the workspace, the
 * window's part service and its shell so that changes made outside the editor are noticed. A save
 * pushes each page's widget state into the model with updateJumpletDataModel and then calls the
 * model's own save, while resource events are paused. Delete and select-all are routed by page
 * type to the active page, and reset goes to every page. The dirty flag is cached and recomputed
 * from the active page's managed form.
 */
package com.bralatro.jumpdesktop.ui.editors.jumpleteditor;

import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.EditJumpletDependenciesPage;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.JumpletArgumentPage;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.JumpletEditorPage;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.JumpletHistoryPage;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects.JumpletAspectPage;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.IJumpletModelListener;
import com.bralatro.jumpdesktop.ui.model.JumpletModelAdapter;
import com.bralatro.jumpdesktop.ui.model.JumpletModelEvent;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.operations.GetTransformRevisionDataOperation;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;
import com.bralatro.jumpdesktop.ui.views.JumpletExplorer;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.part.FileEditorInput;

public class JumpletEditor extends FormEditor {
	/**
	 * One listener object registered in three places in init: workspace, part service and shell.
	 * dispose removes it from all three, and doSave takes it off the workspace only while saving.
	 */
	private FileChangeManager _changeManager;
	/**
	 * Cached value returned by isDirty; changed only by forceDirty and editorDirtyStateChanged.
	 */
	private boolean _dirty;
	/**
	 * When non-null, this file takes the place of the editor input's file in doSave and
	 * getTacxFile.
	 */
	private IFile jumpletFile;

	protected JumpletEditorPage jumpletEditorPage;
	private JumpletArgumentPage jumpletArgumentPage;
	protected EditJumpletDependenciesPage jumpletDependenciesPage;

	protected IJumpletModel jumpletModel;

	/**
	 * Longer titles are cut to 27 characters plus "...", so a shown title is at most 30 characters
	 * long.
	 */
	private final static int EDITOR_TITLE_MAX_LENGTH = 30;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		IFileEditorInput fileInput;
		
		// Only workspace-file inputs can be handled, because the model is located through the
		// file's filesystem location.
		if (!(input instanceof IFileEditorInput)){
			throw new PartInitException("Invalid input");
		}

		fileInput = (IFileEditorInput)input;

		super.init(site, input);

		// getLocation is null when the workbench cannot map the resource to a local filesystem
		// path, and then there is no directory to load the model from.
		if(fileInput.getFile().getLocation() == null){
			throw new PartInitException("Jumplet control file(s) missing");
		}
		
		// The model is keyed by the containing directory, not the file: an input at /a/b/file
		// resolves the model at /a/b.
		IPath jumpletFullPath = fileInput.getFile().getLocation().removeLastSegments(1); //directory containing the jumplet file
		jumpletModel = JumpletModelManager.getInstance().acquireJumplet(jumpletFullPath.toFile());
		// Removed again in dispose; dispose checks for a null model because init can fail before
		// this point.
		jumpletModel.addJumpletModelListener(JUMPLET_MODEL_LISTENER);
		
		if (!jumpletModel.isValid()) {
			throw new PartInitException("Jumplet control file(s) missing");
		}
		
		// This plain name is replaced by refreshTitle at the end of init with the name, version
		// and revision form.
		this.setPartName(jumpletModel.getName());
		this.setTitleToolTip(jumpletModel.getName());
		
		_changeManager = new FileChangeManager();
		// Registered for POST_CHANGE only here. The re-registration after a save uses the
		// workspace's default event mask, which is harmless because resourceChanged ignores every
		// type except POST_CHANGE.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(_changeManager, IResourceChangeEvent.POST_CHANGE);

		IWorkbenchWindow window = site.getWorkbenchWindow();
		window.getPartService().addPartListener(_changeManager);

		window.getShell().addShellListener(_changeManager);

		refreshTitle();
	}

	@Override
	public void dispose() {
		// Unregistration runs after super.dispose. The shell may already be disposed when the
		// whole window is closing, hence the check before touching it.
		super.dispose();
		IWorkbenchWindow window = this.getSite().getWorkbenchWindow();

		Shell shell = window.getShell();
		if (shell != null && !shell.isDisposed()) {
			shell.removeShellListener(_changeManager);
		}

		window.getPartService().removePartListener(_changeManager);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(_changeManager);

		_changeManager = null;
		
		if (jumpletModel != null){
			jumpletModel.removeJumpletModelListener(JUMPLET_MODEL_LISTENER);
		}
	}
	
    /**
     * Adds the pages in tab order: overview, arguments, dependencies, history, aspects. A
     * PartInitException is swallowed, so the pages after a failing one are never added and their
     * fields stay null; updateJumpletDataModel checks for that.
     */
    protected void addPages() {
        try {
            jumpletEditorPage = new JumpletEditorPage(this, JumpDesktopUIPlugin.getResourceString(JumpletEditor.class, "overviewPage.title"), jumpletModel);
            addPage(jumpletEditorPage);
            jumpletArgumentPage = new JumpletArgumentPage(this, jumpletModel);
            addPage(jumpletArgumentPage);
            jumpletDependenciesPage = new EditJumpletDependenciesPage(this, jumpletModel);
            addPage(jumpletDependenciesPage);
            addPage(new JumpletHistoryPage(this, jumpletModel));
            addPage(new JumpletAspectPage(this));
        } catch (PartInitException e) {
        }
    }

    public JumpletEditorContributor getContributor() {
        // The cast assumes this editor's site is contributed by JumpletEditorContributor.
        JumpletEditorContributor contrib = (JumpletEditorContributor) this.getEditorSite().
                                                                                getActionBarContributor();
        return contrib;
    }
    
	/**
	 * Brings the workspace copy of the input file back in sync with disk when it has drifted. The
	 * refresh raises resource deltas that FileChangeManager.resourceChanged then handles. Depth
	 * ONE on a file covers only that file.
	 */
	protected void checkForChange() {
		IEditorInput input = this.getEditorInput();
		if (input == null || !(input instanceof IFileEditorInput))
			return;
		IFile file = ((IFileEditorInput) this.getEditorInput()).getFile();
		if (!file.isSynchronized(IResource.DEPTH_ZERO)) {
			try {
				file.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

	public void doSave(IProgressMonitor monitor) {
		// The input is resynced first, so external edits are seen as deltas before the model is
		// written.
		checkForChange();
		if (this.getEditorInput() instanceof IFileEditorInput) {
			IFileEditorInput fileInput = (IFileEditorInput) this.getEditorInput();
			IFile file = fileInput.getFile();
			doSave(file, monitor);
		} else
			doSaveAs();
	}

	/**
	 * The writing itself is done by jumpletModel.save. The monitor's cancel flag and the return
	 * value both report the outcome: false and cancelled on any Throwable, true otherwise.
	 */
	public boolean doSave(IFile file, IProgressMonitor monitor) {
		Shell shell = this.getSite().getShell();

		if(jumpletFile != null) {
			file = jumpletFile;
		}

		// stop listening to resource changes while our own save is written
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(_changeManager);

		try {
			// Page contents must be committed into the model before save, or the widgets' latest
			// edits would not be written.
			updateJumpletDataModel();
			jumpletModel.save();			
			
			// After commitFormPages the managed forms are no longer dirty, so recomputing clears
			// the editor's dirty flag and updates the actions.
			this.editorDirtyStateChanged();
			
			monitor.setCanceled(false);
			refreshTitle();
		} catch (Throwable t) {
			t.printStackTrace();
			PluginUtils.showException(JumpDesktopUIPlugin.getDefault(), shell, JumpDesktopUIPlugin.getResourceString(this, "saveFailed.message") + " " + jumpletModel.getName(), "?", t);
			monitor.setCanceled(true);
			return false;
		} finally {
			// Re-added in finally so that external change tracking resumes even after a failed
			// save.
			ResourcesPlugin.getWorkspace().addResourceChangeListener(_changeManager);
		}
		return true;
	}

	/**
	 * Prompts for a workspace path, saves, and switches the editor input to the chosen file only
	 * when doSave reports success. It is still reached from doSave for non-file inputs, even
	 * though isSaveAsAllowed returns false.
	 */
	public void doSaveAs() {
		Shell shell = this.getSite().getShell();
		IEditorInput input = this.getEditorInput();

		SaveAsDialog dialog = new SaveAsDialog(shell);
		// Seeds the dialog with the current file so it opens at that location.
		IFile original = (input instanceof IFileEditorInput) ? ((IFileEditorInput) input).getFile() : null;

		if (original != null)
			dialog.setOriginalFile(original);

		if (dialog.open() == Window.CANCEL)
			return;

		IPath filePath = dialog.getResult();
		if (filePath == null)
			return;

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IFile file = workspace.getRoot().getFile(filePath);
		if (doSave(file, new NullProgressMonitor())) {
			IEditorInput newInput = new FileEditorInput(file);
			this.setInput(newInput);
			this.firePropertyChange(IEditorPart.PROP_INPUT);
		}
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Only the active page's managed form is consulted. A dirty form on another tab does not make
	 * the editor dirty through this path, but forceDirty can set the flag directly.
	 */
	private boolean computeDirtyState() {
		IFormPage fpage = this.getActivePageInstance();
		IManagedForm mform = fpage == null ? null : fpage.getManagedForm();
		if (mform != null && mform.isDirty()) {
			return true;
		}
		return false;
	}

	public boolean isDirty() {
		return _dirty;
	}

	/**
	 * Lets pages set the flag regardless of form state; actions and the workbench dirty marker are
	 * refreshed in the same way as in editorDirtyStateChanged.
	 */
	public void forceDirty(boolean dirty) {
		_dirty = dirty;
		updateActions();
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	public void editorDirtyStateChanged() {
		_dirty = computeDirtyState();
		updateActions();
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	public void updateActions() {
		// The provider's selection is cast to IStructuredSelection. The contributor is updated
		// only when both it and the selection are present.
		IStructuredSelection sel = (IStructuredSelection) this.getSite().getSelectionProvider().getSelection();
		JumpletEditorContributor contrib = this.getContributor();
		if (sel != null && contrib != null) {
			this.getContributor().updateActions(sel);
		}
	}

	/**
	 * Any non-empty selection qualifies, whatever its type.
	 */
	public boolean canDelete(ISelection selection) {
		if (selection == null || selection.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Exactly one element of a structured selection is required; for example, two selected items
	 * return false.
	 */
	public boolean canSearch(ISelection selection) {
		if ((selection == null) || !(selection instanceof IStructuredSelection) ||
		    ((IStructuredSelection) selection).size() != 1) {
			return false;
		}
		return true;
	}

	/**
	 * Only the overview, history and aspect pages respond. Delete requests on the argument and
	 * dependencies tabs do nothing.
	 */
	public void doDelete(boolean ask) {
		IFormPage page = this.getActivePageInstance();
		if (page != null) {
			if (page instanceof JumpletEditorPage) {
				JumpletEditorPage graphPage = (JumpletEditorPage) page;
				graphPage.doDelete(ask);
			}
			if(page instanceof JumpletHistoryPage){
				JumpletHistoryPage historyPage = (JumpletHistoryPage) page;
				historyPage.doDelete(ask);
			}
			if(page instanceof JumpletAspectPage){
				JumpletAspectPage aspectPage = (JumpletAspectPage) page;
				aspectPage.doDelete(ask);
			}
		}
	}

	public void doSelectAll() {
		IFormPage page = this.getActivePageInstance();
		if (page != null) {
			if (page instanceof JumpletEditorPage) {
				JumpletEditorPage graphPage = (JumpletEditorPage) page;
				graphPage.doSelectAll();
			}
			if(page instanceof JumpletHistoryPage){
				JumpletHistoryPage historyPage = (JumpletHistoryPage) page;
				historyPage.doSelectAll();
			}
			if(page instanceof JumpletAspectPage){
				JumpletAspectPage aspectPage = (JumpletAspectPage) page;
				aspectPage.doSelectAll();
			}
		}
	}

	/**
	 * With ask false, the revert runs synchronously under a busy cursor on the UI display.
	 */
	public void doRevert(boolean ask) {
		if (ask) {
			// asking is not supported, nothing is reverted
		} else {
			BusyIndicator.showWhile(this.getSite().getShell().getDisplay(), new RevertRunnable());
		}
	}

	/**
	 * Unlike doDelete, this visits every page rather than only the active one, again limited to
	 * the overview, history and aspect types.
	 */
	private void reset(boolean markDirty) {
		int pageCount = this.getPageCount();
		for (int i = 0; i < pageCount; i++) {
			IFormPage page = (IFormPage) pages.get(i);
			if (page instanceof JumpletEditorPage) {
				((JumpletEditorPage) page).reset(markDirty);
			}
			if (page instanceof JumpletHistoryPage) {
				((JumpletHistoryPage) page).reset(markDirty);
			}
			if (page instanceof JumpletAspectPage) {
				((JumpletAspectPage) page).reset(markDirty);
			}
		}
	}

	private void commitFormPages(boolean onSave) {
		// Commits every dirty form on any page, so edits on tabs that are not active are also
		// pushed.
		for (int i = 0; i < pages.size(); i++) {
			Object page = pages.get(i);
			if (page instanceof IFormPage) {
				IFormPage fpage = (IFormPage) page;
				IManagedForm mform = fpage.getManagedForm();
				if (mform != null && mform.isDirty()) {
					mform.commit(onSave);
				}
			}
		}
	}

	/**
	 * Refreshes the input file and everything below it from disk, then updates the title to the
	 * model's current version.
	 */
	private void setContents(Shell shell, IFileEditorInput input) throws CoreException {
		input.getFile().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		refreshTitle();
	}
	
	/**
	 * Builds "name version.revision" from a valid model, for example name Foo, version 1, revision
	 * 2 gives "Foo 1.2". Otherwise the file name is used. A 35-character result is shown as its
	 * first 27 characters plus "...".
	 */
	private void refreshTitle() {
		String name = null;
		if(jumpletModel != null && jumpletModel.isValid()) {
			StringBuilder sb = new StringBuilder(jumpletModel.getName());
			sb.append(' ');
			sb.append(jumpletModel.getVersion());
			sb.append('.');
			sb.append(jumpletModel.getRevision());
			name = sb.toString();
		} else {
			name = getTacxFile().getName();
		}
		setPartName(name.length() > EDITOR_TITLE_MAX_LENGTH ? name.substring(0, EDITOR_TITLE_MAX_LENGTH - 3) + "..." : name);
	}

	/**
	 * Returns jumpletFile when it is set, and otherwise the editor input's file. The cast assumes
	 * a file input, which init enforces.
	 */
	public IFile getTacxFile() {
		if(jumpletFile == null) {
			return ((IFileEditorInput) this.getEditorInput()).getFile();
		} else {
			return jumpletFile;
		}
	}
	
	/**
	 * Watches for external changes to the input file. Window or part activation triggers a disk
	 * resync only while this editor is the active part, and resource deltas on the file either
	 * close the editor, reset the pages or request a revert.
	 */
	private class FileChangeManager extends ShellAdapter implements IResourceChangeListener, IPartListener {
		/**
		 * Set on activation and cleared on deactivation, so shell reactivation resyncs only when
		 * this editor was the last active part.
		 */
		private IWorkbenchPart _activePart;

		public void shellActivated(ShellEvent e) {
			checkForChange(_activePart);
		}

		public void resourceChanged(final IResourceChangeEvent event) {
			if (!(JumpletEditor.this.getEditorInput() instanceof IFileEditorInput)) {
				return;
			}

			if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
				IFile file = ((IFileEditorInput) JumpletEditor.this.getEditorInput()).getFile();
				// findMember returns null when this change event did not touch the input file, and
				// then nothing is done.
				final IResourceDelta delta = event.getDelta().findMember(file.getFullPath());
				if (delta != null) {
					if (delta.getKind() == IResourceDelta.REMOVED) {
						// A REMOVED delta whose file still exists on disk means the workspace
						// entry went away but the data did not; the pages are then reset and
						// marked dirty instead of the editor being closed.
						final boolean closeEditor = file.getRawLocation() == null ? true : !file.getRawLocation().toFile().exists();
						// Resource events may arrive off the UI thread, so the editor and page
						// updates are posted to the display thread.
						JumpletEditor.this.getSite().getShell().getDisplay().asyncExec(new Runnable() {
							public void run() {
								if(closeEditor) {
								    JumpletEditor.this.getSite().getPage().closeEditor(JumpletEditor.this, false);
								    
								    // After closing, an active TargetEditor is told the name of
								    // the removed file.
								    IEditorPart editorPart = JumpDesktopUIPlugin.getActiveWorkbenchPage().getActiveEditor();
								    if(editorPart != null && editorPart instanceof TargetEditor) {
								    	TargetEditor.class.cast(editorPart).originalTacxClosed(delta.getResource().getName());
								    }
								} else {
									reset(true);
								}
							}
						});
					} else if (delta.getKind() == IResourceDelta.CHANGED && (delta.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.LOCAL_CHANGED)) != 0) {
						JumpletEditor.this.getSite().getShell().getDisplay().asyncExec(new Runnable() {
							public void run() {
								// Passes ask=true, which doRevert treats as its asking branch.
								JumpletEditor.this.doRevert(true);
							}
						});
					}
				}
			}

		}

		public void partActivated(IWorkbenchPart part) {
			_activePart = part;
			this.checkForChange(_activePart);
		}

		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partClosed(IWorkbenchPart part) {
		}

		public void partDeactivated(IWorkbenchPart part) {
			_activePart = null;
		}

		public void partOpened(IWorkbenchPart part) {
		}

		private void checkForChange(IWorkbenchPart activePart) {
			// Activation of other parts, including other editors in the same window, must not
			// resync this editor's file.
			if (JumpletEditor.this != activePart) {
				return;
			}
			JumpletEditor.this.checkForChange();
		}
	}

	/**
	 * Order matters: resync from disk, commit the forms, recompute the dirty flag, then reset the
	 * pages without marking them dirty. Any Throwable stops the sequence silently.
	 */
	private class RevertRunnable implements Runnable {
		public void run() {
			try {
				setContents(JumpletEditor.this.getSite().getShell(), (IFileEditorInput) JumpletEditor.this.getEditorInput());
				commitFormPages(true);
				JumpletEditor.this.editorDirtyStateChanged();
				reset(false);
			} catch (Throwable t) {
			}
		}
	}
	
	/**
	 * Each page's setToModel is skipped when addPages never created that page, and commitFormPages
	 * then commits any form that is still dirty.
	 */
	public void updateJumpletDataModel() throws CoreException {
		if(jumpletEditorPage != null)
			jumpletEditorPage.setToModel();
		
		if(jumpletArgumentPage != null) 
			jumpletArgumentPage.setToModel();

		if(jumpletDependenciesPage != null) 
			jumpletDependenciesPage.setToModel();
		
		commitFormPages(true);
    }

    /**
     * Downloads a revision in a forked, cancellable progress dialog. Cancelling returns with no
     * message. Success shows an information dialog and rebuilds the explorer tree if that view is
     * open, and failure shows the operation's message as an error.
     */
    public void doCheckOutJumpletRevision(String localId, String revisionId) {
        try{
            GetTransformRevisionDataOperation gtrdo = new GetTransformRevisionDataOperation(localId, revisionId);

            if (gtrdo == null) {
                return;
            }
            ProgressMonitorDialog progress = new ProgressMonitorDialog(JumpDesktopUIPlugin.getActiveWorkbenchShell());
            progress.run(true, true, gtrdo);

            if (progress.getProgressMonitor().isCanceled()) {
                return;
            }

            final String title = JumpDesktopUIPlugin.getResourceString(GetTransformRevisionDataOperation.class, "download.title");
            if (gtrdo.isSuccessfulyDownloaded()) {
                MessageDialog.openInformation(JumpDesktopUIPlugin.getActiveWorkbenchShell(),
                                              title, gtrdo.getMessage());
                JumpletExplorer jumpletExplorer = JumpDesktopUIPlugin.getJumpletExplorer();

                if (jumpletExplorer != null) {
                    JumpDesktopUIPlugin.getJumpletExplorer().resetTree();
                }
            } else {
                MessageDialog.openError(JumpDesktopUIPlugin.getActiveWorkbenchShell(), title, gtrdo.getMessage());
            }
        }catch(InvocationTargetException e){
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    public void doVoteJumplet(int vote) {
        // The vote applies to the revision currently loaded in the model, not only to the jumplet
        // id.
        JumpletUtils.doVoteJumplet(vote, jumpletModel.getId(), jumpletModel.getRevision());
    }
    
	/**
	 * The handler is empty, so model change events reach this editor but cause no update.
	 */
	private final IJumpletModelListener JUMPLET_MODEL_LISTENER = new JumpletModelAdapter() {
		@Override
		public void jumpletChanged(JumpletModelEvent jumpletEvent) {
		}
	};
}
