/*
 * Edits jumpTargetConfig XML documents in a two-page form editor: a page built on the parsed
 * Target model, and a second page built from the matching target build. On opening, the input file
 * is parsed into a Target model, its target build metadata is found or rebuilt from the device
 * cache, and a copy of the file is kept beside it as a .tmp file. Saving applies pending jumplet
 * argument edits and form changes, writes the document, and reloads it from disk. It then compares
 * the jumplets with the .tmp copy, marks cached execution results out of date at the first point
 * of difference, and refreshes the copy. Inner listeners close, reset or resync the editor when
 * its file changes on disk, and delete the .tmp copy when the editor closes.
 */
package com.bralatro.jumpdesktop.ui.editors.targeteditor;

import com.solviza.jump.doc.config.xml.Attribute;
import com.solviza.jump.doc.config.xml.Category;
import com.solviza.jump.doc.config.xml.Issue;
import com.solviza.jump.doc.config.xml.JumpTargetConfig;
import com.solviza.jump.doc.config.xml.Jumplet;
import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.jump.common.core.JumpCommonCoreProgressMonitor;
import com.bralatro.jump.devices.core.cache.IJumpDevicesCacheManager;
import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jumpdesktop.platform.core.JumpPlatform;
import com.bralatro.jumpdesktop.platform.core.JumpPlatformEclipsePlugin;
import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.platform.core.input.JumpProjectManager;
import com.bralatro.jumpdesktop.platform.core.input.JumpProjectMetaPersistenceUtilities;
import com.bralatro.jumpdesktop.platform.core.util.JumpletTargetConfigUtils;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpletExecutionResultsManager;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.platform.internal.base.devices.TargetDevice;
import com.bralatro.jumpdesktop.platform.internal.base.model.Argument;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.pages.TargetEditorCategoryPage;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.pages.TargetEditorPage;
import com.bralatro.jumpdesktop.ui.model.Node;
import com.bralatro.jumpdesktop.ui.model.Target;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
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
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * JUMP Target Editor, it represents a graphical editor interface for
 * jumpTargetConfig.xml files
 * 
 */

@SuppressWarnings({ "restriction", "rawtypes", "unchecked" })
public class TargetEditor extends FormEditor implements
		ITabbedPropertySheetPageContributor {

	// Listens to workspace, part and shell events for this editor; created in init and set back to
	// null in dispose, so a null value means there are no listeners to remove.
	private FileChangeManager _changeManager;
	// Dirty flag reported by isDirty; it is only updated through editorDirtyStateChanged, not
	// recomputed on each query.
	private boolean _dirty;
	// Static, so it is shared by all open target editors and holds the workbench window of
	// whichever editor ran init last.
	static public IWorkbenchWindow _window;

	// Longer titles are cut in init; for example, a 40-character title becomes its first 30
	// characters plus "..." as the part name, while the tooltip keeps the full text.
	private static final int EDITOR_TITLE_MAX_LENGTH = 30;

	// The target we're editing
	private Target target;

	// editor title
	private String editorTitle;

	// Pages
	private TargetEditorPage targetEditorPage;
	// Second page, built from targetBuild, so it needs the target build that init resolved.
	private TargetEditorCategoryPage targetEditorCategoryPage;
	// Resolved in init only when the input is a jumpTargetConfig file; otherwise it stays null.
	private ITargetBuild targetBuild;

	// mapping between jumpletId and properties (jumplet parameters)
	private Map<String, Collection<Argument>> jumpletProperties;
	
	// the file that gets edited
	private IFile inputFile;
	
	// the file that holds the content of the jumpTargetConfig before the
	// last save took place
	private IFile previousSavedStateTempFile;

	// save the name of the tacx which is being closed
	private String originalTacxClosed;
	
	// Each request for a property sheet page gets a new tabbed page that uses this editor as its
	// contributor; other adapters go to FormEditor.
	public Object getAdapter(Class adapter) {
		if (adapter == IPropertySheetPage.class) {
			return new TabbedPropertySheetPage(this);
		}
		return super.getAdapter(adapter);
	}

	public TargetEditor() {
		super();
		originalTacxClosed = null;
	}

	// Identifies this editor to the tabbed properties framework; it is the contributor used by the
	// page built in getAdapter.
	public String getContributorId() {
		return "com.bralatro.jumpdesktop.ui.editors.targetEditor";
	}

	/**
	 * Refreshes the tree and saves the editor.
	 */
	public void forceRefresh() {
		// Rebuilds the tree from the model first, so the save that follows writes what the tree
		// now shows, with no progress reporting.
		getTreePart().refreshAll();

		doSave(new NullProgressMonitor());
	}

	public void setFocus() {
		super.setFocus();
	}

	/**
	 * This will create, save, or delete the temp file that holds the content of
	 * the jumpTargetConfig.xml file that was previously saved
	 * 
	 * @param save
	 */
	private void handleTempFile(boolean save) {
		final IFile file = getInputFile();
		final IPath tempFilePath = new Path(file.getName() + ".tmp");
		// The copy call takes tempFilePath as a path relative to the file's parent, while the
		// lookup needs the full workspace path, so both forms are built.
		IPath fileWorkspaceRelativePath = new Path(file.getProject().getName()).append(file.getProjectRelativePath());
		fileWorkspaceRelativePath = fileWorkspaceRelativePath.removeLastSegments(1).append(tempFilePath);

		final IProgressMonitor nullProgressMonitor =  new NullProgressMonitor();

		try
		{
			IResource prevTempFile;

			// Any older copy is deleted first, so the copy below never collides with an existing
			// resource and a delete request leaves no file behind.
			if ((prevTempFile = WorkspaceUtils.findResource(fileWorkspaceRelativePath)) != null)
			{
				prevTempFile.delete(true, nullProgressMonitor);
	
			}

			if (save)
			{
				file.copy(tempFilePath, true, nullProgressMonitor);
			}
		}
		
		catch (final CoreException e)
		{
			final IPath fileLocation = file.getLocation();
			// A failure is only logged; the editor keeps working without a reliable pre-save
			// snapshot.
			JumpDesktopUIPlugin.printWarningToErrorLog(JumpDesktopUIPlugin.getDefault().getBundle(), e,
							"Unable to " + (save ? "save" : "delete") + " temp file for " 
							+ (fileLocation == null ? file : file.getLocation().toString()));
		}

		// Looks the copy up again instead of trusting the copy call, so the field is null whenever
		// the copy is missing or deletion was requested.
		previousSavedStateTempFile = save ? (IFile)WorkspaceUtils.findResource(fileWorkspaceRelativePath) : null;
	}

	// Only file inputs are accepted, because the temp copy, the target build lookup and the title
	// all start from the workspace IFile.
	public void init(IEditorSite site, IEditorInput _input)
			throws PartInitException {
		IFileEditorInput localInput = null;
		if (!(_input instanceof IFileEditorInput))
			throw new PartInitException("Invalid input");
		localInput = (IFileEditorInput) _input;
		super.init(site, _input);
		inputFile = localInput.getFile();
		// Snapshots the file as it is at open time, so the first save can compare against it in
		// invalidateJumpletsResults.
		handleTempFile(true);
		target = initializeTargetConfig(localInput.getFile());
		
		try
		{
			final IJumpProject jumpProject = getJumpProject();
			// findAndRepairTargetBuild also sets editorTitle, which is used below for the part
			// name and tooltip.
			targetBuild = JumpUtils.isJumpTargetConfigFile(inputFile)
					? findAndRepairTargetBuild(jumpProject)
					: null;
		}
		
		catch (final JddUiException e)
		{
			// A missing target build is reported as a PartInitException, so the workbench does not
			// open the editor.
			throw new PartInitException(e.getMessage());
		}
						
		_changeManager = new FileChangeManager();
		// Registered only for POST_CHANGE here; doSave re-registers without an event mask, and
		// resourceChanged filters for POST_CHANGE itself.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(_changeManager,
				IResourceChangeEvent.POST_CHANGE);
		final IWorkbenchWindow window = site.getWorkbenchWindow();
		IPartService ps = window.getPartService();
		ps.addPartListener(_changeManager);
		Shell shell = window.getShell();
		shell.addShellListener(_changeManager);
		setPartName(editorTitle.length() > EDITOR_TITLE_MAX_LENGTH ?
				editorTitle.substring(0, EDITOR_TITLE_MAX_LENGTH) + "..." :
					editorTitle);
		setTitleToolTip(editorTitle);
				
		_window = window;
		// This separate listener removes the .tmp copy when this editor is closed.
		getSite()
		.getPage()
		.addPartListener(
				new TargetEditorPartListener(this));

	}

	// Reads the file through its local file-system path and pairs the parsed config with the
	// required config from JumpUtils to build the Target model.
	private static Target initializeTargetConfig(IFile file) {
		File configFile = WorkspaceUtils.getIoFile(file);

		JumpTargetConfig config = JumpUtils.openJumpTargetConfig(configFile);
		return new Target(config, JumpUtils.getRequiredConfig());
	}

	public void dispose() {
		super.dispose();
		// If init failed before the change manager was created, none of its listeners were added,
		// so there is nothing to remove.
		if (_changeManager == null)
			return;
		IWorkbenchWindow window = getSite().getWorkbenchWindow();
		Shell shell = window.getShell();
		// The shell may already be gone when the whole window is closing, so the listener is only
		// removed from a live shell.
		if (shell != null && !shell.isDisposed())
			shell.removeShellListener(_changeManager);
		window.getPartService().removePartListener(_changeManager);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(
				_changeManager);
		_changeManager = null;
	}

	protected void addPages() {
		try {
			targetEditorPage = new TargetEditorPage(this, getEditorTitle(), target);

            // The tab title is the target build's friendly name followed by a localized suffix;
            // this assumes init resolved a non-null targetBuild.
            final String categTabTitle = targetBuild.getFriendlyName() +
                    JumpDesktopUIPlugin.getResourceString(TargetEditor.class, "relatedDevices.subtext.title");
            targetEditorCategoryPage = new TargetEditorCategoryPage(this, categTabTitle, targetBuild);

			addPage(targetEditorPage);
			addPage(targetEditorCategoryPage);
		} catch (PartInitException e) {
		}
	}

	public TargetEditorContributor getContributor() {
		TargetEditorContributor contrib = (TargetEditorContributor) getEditorSite()
				.getActionBarContributor();
		return contrib;
	}

	// Only file inputs are written in place; any other input goes through the Save As dialog.
	public void doSave(IProgressMonitor monitor) {
		target.commitRequiredJumpletOrderIds();

		if (getEditorInput() instanceof IFileEditorInput) {
			IFileEditorInput fileInput = (IFileEditorInput) getEditorInput();
			IFile file = fileInput.getFile();
			doSave(file, monitor);
		} else
			doSaveAs();
		
		// Runs whether or not the save succeeded.
		JumpDesktopUIPlugin.refreshJumpletExplorerInput();
	}

	/**
	 * Change the argument value of a particular jumplet properties.
	 * 
	 * @param jumplet
	 * @param argument
	 */
	public void changeJumpletArgumentValue(Jumplet jumplet, Argument argument) {
		// Every attribute whose name equals the argument's name gets the new value; if no
		// attribute has that name, nothing is added.
		for (Attribute attr : jumplet.getAttributeList()) {
			if (attr.getName().equals(argument.getName())) {
				attr.setValue(argument.getValue());
			}
		}

	}

	// Queues argument values for a jumplet id until the next save; a second call for the same id
	// replaces the first collection rather than merging with it.
	public void refreshJumpletProperties(String id,
			Collection<Argument> properties) {
		if (jumpletProperties == null)
			jumpletProperties = new HashMap<String, Collection<Argument>>();
		if (jumpletProperties.containsKey(id))
			jumpletProperties.remove(id);

		jumpletProperties.put(id, properties);
	}

	private void updateJumpletProperties() {
		if (jumpletProperties == null || getTarget() == null)
			return;

		// Walks categories, then issues, then jumplets, and applies the queued arguments to each
		// jumplet whose id has an entry.
		for (Category category : getTarget().getJumpTargetConfig()
				.getCategoryList())
			for (Issue issue : category.getIssueList())
				for (Jumplet jumplet : issue.getJumpletList()) {
					if (jumpletProperties.containsKey(jumplet.getId())) {
						for (Argument arg : jumpletProperties
								.get(jumplet.getId())) {
							changeJumpletArgumentValue(jumplet, arg);
						}
					}
				}

		// The queue is emptied after one pass, so edits are applied once; entries whose id matched
		// no jumplet are dropped here as well.
		jumpletProperties.clear();
	}

	// Writes the model to the given file and returns false if any step throws; doSaveAs relies on
	// this result before switching the input.
	private boolean doSave(IFile file, IProgressMonitor monitor)
	{
		target.commitRequiredJumpletOrderIds();
		// Queued argument edits and dirty form content must reach the model before updateTarget
		// and the document write below.
		updateJumpletProperties();
		final Shell shell = getSite().getShell();
		commitFormPages(true);
		// The listener is detached while this editor writes its own file, so the write is not
		// handled as an outside change; the finally block attaches it again.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(
				_changeManager);

		try {
			updateTarget();
			JumpUtils.addReferenceBuildPathEntriesToTargetBuild(targetBuild);
			JumpDocumentManager.getInstance().saveJumpTargetConfigDocument(target.getJumpTargetConfig(), 
					WorkspaceUtils.getIoFile(file), targetBuild, JumpDesktopUIPlugin.getJumpPlatform(),
					JumpDesktopUIPlugin.getJumpletProperties(), true);
			// Recomputes dirtiness from the active page's form, which the commit above has
			// cleared.
			editorDirtyStateChanged();
			monitor.setCanceled(false);

			// Sync jumpTargetConfig mem resource with IO file.
			target.setJumpTargetConfig(JumpDocumentManager.getInstance().openJumpTargetConfigDocument(new File(file.getLocation().toString())));
			// Reloading from disk makes the in-memory config match exactly what was written, and
			// the tree is then rebuilt from it without being marked dirty.
			getTreePart().reset(false);
			/*
			 * Sync and refresh the resource
			 */

			getReferenceResource().refreshLocal(2, new NullProgressMonitor());
			try {
				file.refreshLocal(2, new NullProgressMonitor());
			} catch (IllegalArgumentException ex) {

				ex.printStackTrace();
			}

			if (getDetailsPart() != null) {
				getDetailsPart().refreshExecutionView();
			}

			refreshTitle();

			JumpDesktopUIPlugin.refreshJumpletExplorer(true);

		} catch (Throwable t) {
			// Every failure, including runtime errors, is shown to the user with the file name,
			// and the monitor is marked cancelled.
			PluginUtils.showException(JumpDesktopUIPlugin.getDefault(), shell,
					JumpDesktopUIPlugin.getResourceString(this, "saveFailed.message") + " " + file.getName(), 
							JumpDesktopUIPlugin.getResourceString(this, "unexpectedException.message"), t);
			monitor.setCanceled(true);
			return false;
		} finally {
			ResourcesPlugin.getWorkspace().addResourceChangeListener(
					_changeManager);
			// Runs after both success and failure: the .tmp copy holds the previous saved state
			// and target holds the current one, and the copy is then overwritten so the next save
			// compares against this save.
			invalidateJumpletsResults(new TargetEditorSavedStates(initializeTargetConfig(previousSavedStateTempFile), target));
			handleTempFile(true);
		}
		return true;
	}

	/**
	 * Some jumplet params changed, we need to invalidate cache.
	 * compare to previous content, and invalidate nodes from first change.
	 *
	 * @param states
	 */
	private void invalidateJumpletsResults(TargetEditorSavedStates states) {
		 // Both sets come from JumpletTargetConfigUtils in its sort order, and positions in that
		 // order are what is compared below.
		 SortedSet<Jumplet>  beforeChangesJumplets = JumpletTargetConfigUtils.getInstance().getSortedJumplets(states.getBeforeSave().getJumpTargetConfig());
		 SortedSet<Jumplet> afterChangesJumplets = JumpletTargetConfigUtils.getInstance().getSortedJumplets(states.getAfterSave().getJumpTargetConfig());
		 Jumplet firstJumpletChanged = null;
		 int listIndex = 0;

		 /*
		   Find first invalidate location
		   1. if before > 0 and after == 0 get first of before
		   2. if before == 0 and after > 0 get first of after
		   3. otherwise compare both lists
		  */
		if ((beforeChangesJumplets.size() == 0) && (afterChangesJumplets.size() > 0)) {
			firstJumpletChanged = afterChangesJumplets.first();
		}
		else if ((beforeChangesJumplets.size() > 0) && (afterChangesJumplets.size() == 0)) {
			firstJumpletChanged = beforeChangesJumplets.first();
		}
		else {
			// Maps each jumplet id in the new state to its jumplet and to its position in the
			// sorted order.
			Map<String, Jumplet> afterMap = new HashMap<String, Jumplet>();
			Map<String, Integer> afterMapListOrder = new HashMap<String, Integer>();
			int i = 0;
			for (final Jumplet j : afterChangesJumplets) {
				afterMap.put(j.getId(), j);
				afterMapListOrder.put(j.getId(), i);
				i++;
			}

			listIndex = 0;
			// listIndex counts the matching jumplets; for before [A,B,C] and after [A,C], A
			// matches at 0, B is missing at 1, so listIndex stops at 1.
			for (final Jumplet j : beforeChangesJumplets) {
				final Jumplet afterJumplet = afterMap.get(j.getId());
				if (afterJumplet == null) { // deleted do mark first as deleted
					firstJumpletChanged = j;
					break;
				}
				// else check if jumplets order or stateful flag changed
				final int newTargetConfigListOrder = afterMapListOrder.get(j.getId());
				// A jumplet counts as changed when its position moved or its stateful flag
				// flipped; for before [A,B] and after [B,A], A is at 0 but now at 1.
				if (listIndex != newTargetConfigListOrder ||
						afterJumplet.getStateful() != j.getStateful()
						) {
					firstJumpletChanged = j;
					break;
				}

				//check if some argument values changed since beforeChanges than it should get invalidated.
				if (hasDifferentArguments(afterJumplet, j)) {
					firstJumpletChanged = j;
					break;
				}

				listIndex++;
			}
		}

		 // Marks the jumplet at position listIndex in the old set and the one at the same position
		 // in the new set; in the [A,B,C] to [A,C] example these are B and C.
		 if (firstJumpletChanged != null) {
			 int i = 0;
			 // Results are keyed by reference source id, reference device id, target device id,
			 // jumplet id and revision.
			 final String title =  targetBuild.getReferenceVersion().getReferenceSource().getId();
			 final String refDeviceId = targetBuild.getReferenceVersion().getReferenceBuild().getReferenceDevice().getDevice().getDeviceId();
			 final String targetId = targetBuild.getTargetDevice().getDevice().getDeviceId();

			 for (final Jumplet j : beforeChangesJumplets) {
				if (i == listIndex) {
					getJumpletExecutionResultsManager().setJumpletResultsOutOfDate(title, refDeviceId, targetId, j.getId(), j.getRevision());
					break;
				}
				i++;
			 }

			 i = 0;
			 // If the new set has listIndex or fewer jumplets, this loop ends without marking
			 // anything.
			 for (final Jumplet j : afterChangesJumplets) {
				if (i == listIndex) {
					getJumpletExecutionResultsManager().setJumpletResultsOutOfDate(title, refDeviceId, targetId, j.getId(), j.getRevision());
					break;
				}
				i++;
			}
		}
	}

	/**
	 * returns true if 2 Jumplets differ in argument names or values.
	 *
	 * @param j1 first jumplet
	 * @param j2 second jumplet to compare with first
	 * @return true if their arguments differ
	 */
	private boolean hasDifferentArguments(Jumplet j1, Jumplet j2) {
		// Null attribute lists are treated as empty, so a jumplet without attributes compares
		// equal to one with an empty list.
		List<Attribute> j1AttributeList = j1.getAttributeList();
		j1AttributeList = j1AttributeList != null ? j1AttributeList : new ArrayList<Attribute>();
		List<Attribute> j2AttributeList = j2.getAttributeList();
		j2AttributeList =  j2AttributeList != null ? j2AttributeList: new ArrayList<Attribute>();

		if (j1AttributeList == j2AttributeList) {
			return false;
		}

		if (isEmptyList(j1AttributeList) && isEmptyList(j2AttributeList)) {
			return false;
		}

		// Lists of different length differ; with equal lengths, each name and value of j2 is
		// checked against j1.
		if (j1AttributeList.size() !=  j2AttributeList.size()) {
			return true;
		}

		// If j1 repeats an attribute name, only its last value is kept in this map.
		Map<String, String> j1AttributesMapHelper = new HashMap<String, String>();
		for (Attribute j1Attribute : j1AttributeList) {
			j1AttributesMapHelper.put(j1Attribute.getName(), j1Attribute.getValue());
		}

		for (Attribute j2Attribute : j2AttributeList) {
			final String j2Value = j2Attribute.getValue();
			// A name present in j2 but not in j1 is a difference; for j1 {x=1,y=2} and j2
			// {x=1,z=2}, z is not found and the method returns true.
			if (! j1AttributesMapHelper.containsKey(j2Attribute.getName())) {
				return true;
			}

			final String j1Value = j1AttributesMapHelper.get(j2Attribute.getName());
			// Equal references, including both null, are skipped; otherwise a null on one side
			// only, or values that differ by equals, count as a difference, as with j1 {y=2} and
			// j2 {y=3}.
			if (j1Value != j2Value) {
				// check for nulls
				if ((j1Value == null) || (j2Value == null)) {
					// one of them is null and the other not
					if ((j1Value != null) || (j2Attribute.getValue() != null)) {
						return true;
					}
				}
				else {
					final boolean isDiffValue = !j1Value.equals(j2Value);
					if (isDiffValue) {
						return isDiffValue;
					}
				}
			}
		}

		return false;
	}

	private boolean isEmptyList(List list) {
		if ((list == null) || (list.isEmpty())) {
			return true;
		}

		return false;
	}


	/**
	 * Saves the editor contents to a file chosen by the user.
	 */
	public void doSaveAs() {
		Shell shell = getSite().getShell();
		IEditorInput input = getEditorInput();
		// The dialog starts from the current file when there is one.
		SaveAsDialog dialog = new SaveAsDialog(shell);
		IFile original = (input instanceof IFileEditorInput) ? ((IFileEditorInput) input)
				.getFile() : null;
		if (original != null)
			dialog.setOriginalFile(original);
		if (dialog.open() == Window.CANCEL)
			return;

		// A null result also ends the operation without saving.
		IPath filePath = dialog.getResult();
		if (filePath == null)
			return;

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IFile file = workspace.getRoot().getFile(filePath);
		// The editor input only moves to the new file after a successful write, so a failed Save
		// As leaves the editor bound to the old file.
		if (doSave(file, new NullProgressMonitor())) {
			IEditorInput newInput = new FileEditorInput(file);
			setInput(newInput);
			firePropertyChange(IEditorPart.PROP_INPUT);
			
		}
	}

	public boolean isSaveAsAllowed() {
		// The workbench does not offer Save As for this editor; doSaveAs is only reached from
		// doSave when the input is not a file input.
		return false;
	}

	// Looks only at the active page's managed form; changes held in the other page do not count.
	private boolean computeDirtyState() {
		IFormPage fpage = getActivePageInstance();
		IManagedForm mform = (fpage == null) ? null : fpage.getManagedForm();
		if (mform != null && mform.isDirty())
			return true;
		return false;
	}

	public boolean isDirty() {
		return _dirty;
	}

	// Storing the flag before firing PROP_DIRTY lets the workbench read the new value from isDirty
	// when it handles the event.
	public void editorDirtyStateChanged(boolean dirty) {
		_dirty = dirty;
		updateActions();
		firePropertyChange(PROP_DIRTY);
	}

	public void editorDirtyStateChanged() {
		editorDirtyStateChanged(computeDirtyState());
	}

	public void updateActions() {
		IStructuredSelection selection = (IStructuredSelection) getSite()
				.getSelectionProvider().getSelection();
		TargetEditorContributor contributor = getContributor();
	}

	public boolean canDelete(ISelection selection) {
		if (selection == null || selection.isEmpty())
			return false;
		return true;
	}

	public boolean canSearch(ISelection selection) {
		// Search needs a structured selection with exactly one element.
		if (selection == null || !(selection instanceof IStructuredSelection)
				|| ((IStructuredSelection) selection).size() != 1)
			return false;
		return true;
	}

	public void doDelete(boolean ask) {
		IFormPage page = getActivePageInstance();
		// Delete applies only while the target editor page is active; on other pages nothing
		// happens.
		if (page != null && page instanceof TargetEditorPage) {
			TargetEditorPage graphPage = (TargetEditorPage) page;
			graphPage.doDelete(ask);
		}
	}

	public void doSelectAll() {
		IFormPage page = getActivePageInstance();
		if (page != null) {
			TargetEditorPage graphPage = (TargetEditorPage) page;
			graphPage.doSelectAll();
		}
	}

	public void doRevert(boolean ask) {
		// With ask set, the method returns without reverting; only a call with ask false reloads
		// the editor.
		if (ask) {
			return;
		}

		// The revert runs under a busy cursor on the editor shell's display.
		BusyIndicator.showWhile(getSite().getShell().getDisplay(),
				new RevertRunnable());
	}

	private void reset(boolean markDirty) {
		// The first page is the TargetEditorPage added first in addPages, and its reset rebuilds
		// the tree from the model.
		IFormPage page = (IFormPage) pages.get(0);
		if (page instanceof TargetEditorPage)
			((TargetEditorPage) page).reset(markDirty);
	}

	private void commitFormPages(boolean onSave) {
		// Commits only the forms that are dirty, passing onSave on to each form's commit.
		for (int i = 0; i < pages.size(); i++) {
			Object page = pages.get(i);
			if (page instanceof IFormPage) {
				IFormPage fpage = (IFormPage) page;
				IManagedForm mform = fpage.getManagedForm();
				if (mform != null && mform.isDirty())
					mform.commit(onSave);
			}
		}
	}

	private void setContents(Shell shell, IFileEditorInput input)
			throws CoreException {
		// Resynchronizes the file with disk before the title is refreshed.
		input.getFile().refreshLocal(IResource.DEPTH_INFINITE,
				new NullProgressMonitor());
		refreshTitle(input);
	}

	private void refreshTitle() {
		refreshTitle(getEditorInput());
	}

	private void refreshTitle(IEditorInput input) {
		boolean isFileInput = input instanceof IFileEditorInput;
	}

	/*******************************************************************************
	 * 
	 * RevertRunnable
	 * 
	 ******************************************************************************/
	private class RevertRunnable implements Runnable {

		/**
		 * Resyncs from disk, commits the forms, recomputes dirtiness, then rebuilds the tree
		 * without marking it dirty; any Throwable is swallowed.
		 */
		public void run() {
			try {
				setContents(getSite().getShell(),
						(IFileEditorInput) (getEditorInput()));
				commitFormPages(true);
				editorDirtyStateChanged();
				reset(false);
			} catch (Throwable e) {
			}
		}
	}

	/*******************************************************************************
	 * 
	 * FileChangeManager
	 * 
	 ******************************************************************************/

	private class FileChangeManager extends ShellAdapter implements
			IResourceChangeListener, IPartListener {

		/**
		 * The part that is active at the moment, or null after a deactivation, so shell activation
		 * only checks this editor while it is the active part.
		 */
		private IWorkbenchPart _activePart;

		public FileChangeManager() {
		}

		public void shellActivated(ShellEvent e) {
			checkForChange(_activePart);
		}

		public void resourceChanged(final IResourceChangeEvent event) {
			// Only file inputs can be matched against the delta.
			if (!(getEditorInput() instanceof IFileEditorInput))
				return;
			if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
				IFile file = ((IFileEditorInput) getEditorInput()).getFile();
				// Finds the delta for this editor's file by its full workspace path; a null result
				// means this event did not touch the file.
				IResourceDelta delta = event.getDelta().findMember(
						file.getFullPath());
				if (delta != null) {
					if (delta.getKind() == IResourceDelta.REMOVED) {
						// The editor is closed when the file is also gone from disk or has no raw
						// location; if the file still exists on disk, the tree is reset and marked
						// dirty.
						final boolean closeEditor = file.getRawLocation() == null ? true
								: !file.getRawLocation().toFile().exists();
						// The UI work is posted to the display thread, because resource change
						// notifications are not guaranteed to arrive there.
						getSite().getShell().getDisplay().asyncExec(new Runnable() {
							public void run() {
								// dispose of current file editor
								if (closeEditor) {
									getSite().getPage().closeEditor(
											TargetEditor.this, false);
								} else
									reset(true);
							}
						});
					} else if (delta.getKind() == IResourceDelta.CHANGED) {

						// Only content changes or replacements of the file lead to the doRevert
						// call; marker or other flag-only changes are ignored.
						if ((delta.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) != 0) {
							getSite().getShell().getDisplay().asyncExec(
									new Runnable() {
										public void run() {
											doRevert(true);
										}
									});
						}
					}
				}
			}
		}

		public void partActivated(IWorkbenchPart part) {
			_activePart = part;
			checkForChange(_activePart);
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

		/**
		 * Shared by part and shell activation: when this editor is active and its file is out of
		 * sync with disk, it refreshes the file, which can then raise a CHANGED resource event.
		 */
		private void checkForChange(IWorkbenchPart activePart) {
			if (TargetEditor.this != activePart)
				return; // wasn't this editor that got activated
			// if no file is associated with this editor, don't refresh the resource
			IEditorInput input = getEditorInput();
			if (input == null || !(input instanceof IFileEditorInput))
				return;
			IFile file = ((IFileEditorInput) getEditorInput()).getFile();
			// Depth zero checks only the file itself; the refresh below uses depth one.
			if (!file.isSynchronized(IResource.DEPTH_ZERO)) {
				try {
					file.refreshLocal(IResource.DEPTH_ONE,
							new NullProgressMonitor());
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	/**
	 * Returns the editor title.
	 */
	public String getEditorTitle() {
		return editorTitle;
	}

	/**
	 * Returns the Jump project in which the input file resides.
	 * 
	 * @throws JddUiException
	 */
	public IJumpProject getJumpProject() throws JddUiException {
		// Maps the Eclipse project containing the input file to its Jump project through the UI
		// plugin.
		final IProject project = inputFile.getProject();
		return JumpDesktopUIPlugin.getJumpProject(project);
	}

	private ITargetBuild findAndRepairTargetBuild(final IJumpProject jumpProject)
		throws JddUiException
	{
		// First looks up existing metadata for the folder that holds the input file; only when
		// none is found is a rebuild tried.
		ITargetBuild foundTargetBuild = WorkspaceUtils.findTargetBuild(jumpProject, inputFile.getParent());

		if (foundTargetBuild == null)
		{
			foundTargetBuild = repairTargetBuild(jumpProject);
		}

		if (foundTargetBuild != null)
		{
			// The editor title is set only on success, so init can use it right after this call
			// returns.
			setEditorTitle(jumpProject, foundTargetBuild);
			return foundTargetBuild;
		}
		
		else
		{
			// The error is shown to the user and then thrown, which init turns into a
			// PartInitException.
			MessageDialog.openError(getSite().getShell(),
					JumpDesktopUIPlugin.getResourceString(this, "missingMetaData.title"),
					JumpDesktopUIPlugin.getResourceString(this, "missingMetaData.message"));
			throw new JddUiException(JddUiException.JUMP_PLATFORM_EXCEPTION, 
					JumpDesktopUIPlugin.getResourceString(this, "missingMetaData.message"));
		}
	}

	private ITargetBuild repairTargetBuild(final IJumpProject jumpProject)
	{
		// Casts the parent to a folder, so the input file must sit in a folder and not directly in
		// a project.
		final IFolder targetFolder = (IFolder)inputFile.getParent();
		final File targetBuildRootDir = targetFolder.getLocation().toFile();
		final IReferenceVersion refVersion = WorkspaceUtils.findReferenceVersion(jumpProject, targetFolder);
		
		try
		{
			final IJumpDevicesCacheManager deviceManager = JumpDevicesUIPlugin.getCacheManager();
			// The target folder's name is used as the device's full name in the device cache; if
			// no device has that name, no rebuild is tried.
			final Device device = deviceManager.getDeviceByFullName(targetBuildRootDir.getName(),
					new JumpCommonCoreProgressMonitor());

			if (device == null)
			{
				return null;
			}
			
			final ITargetBuild createdTargetBuild = JumpPlatform.getDefault().
					 createTargetBuild(refVersion, new TargetDevice(device), false);
			// The new target build's metadata is saved first and then loaded back from the folder,
			// so the returned object is what the stored metadata yields.
			JumpProjectMetaPersistenceUtilities.getInstance().saveJumpTargetBuildMeta(createdTargetBuild);
			return JumpProjectManager.getInstance().loadTargetBuildMeta(refVersion, targetBuildRootDir);
		}
		
		catch (final Throwable t)
		{
			// Any failure is logged with the folder path and leads to a null result, which the
			// caller reports as missing metadata.
			JumpDesktopUIPlugin.getDefault().logError("Could not repair missing target build meta file in " + targetBuildRootDir, t);
		}
		
		return null;
	}

	private void setEditorTitle(final IJumpProject jumpProject, 
								final ITargetBuild targetBuild)
	{		
		// Composed as reference device friendly name, the localized "to" text, target device
		// friendly name, and the project id in parentheses.
		editorTitle = (targetBuild.getReferenceVersion().
				getReferenceBuild().getReferenceDevice().getDevice().getFriendlyName() +
				JumpDesktopUIPlugin.getResourceString(TargetEditor.class, "to")) +
				targetBuild.getTargetDevice().getDevice().getFriendlyName() +
				" (" + jumpProject.getId() + ")";
	}

	public ITargetBuild getTargetBuild() {
		return targetBuild;
	}

	
	/**
	 * Returns the tree part of the target editor page.
	 * 
	 */
	public TargetEditorTreePart getTreePart()
	{
		// Valid only after addPages has created the target editor page.
		return targetEditorPage.getTreePart();
	}
	
	
	public TargetEditorDetailsPart getDetailsPart() {
		return targetEditorPage.getDetailsPart();
	}
	
	public void updateTarget() {
		// Writes the tree's state back into the Target model; doSave calls this before writing the
		// document.
		getTreePart().updateTarget();
	}
	
	/**
	 * Returns the target build resource, which is the folder that contains
	 * the jumpTargetConfig.xml.
	 * 
	 * @return
	 */
	public IFolder getTargetResource()
	{
		// Assumes the input file's parent is a folder, as repairTargetBuild also does.
		return  (IFolder)inputFile.getParent();
	}

	public IResource getReferenceResource()
	{
		// Three levels up from the input file: target folder, its parent, then that parent's
		// parent; doSave refreshes this whole subtree after writing.
		return inputFile.getParent().getParent().getParent();
	}
	
	public IResource getReferenceVersionResource()
	{
		// Two levels up from the input file, the parent of the target folder.
		return inputFile.getParent().getParent();
	}

	public Target getTarget()
	{
		return target;
	}
	
	// Stores a project name until getOriginalTacxClosed reads it.
	public void originalTacxClosed(String projectName) {
		originalTacxClosed = projectName;
	}

	public String getOriginalTacxClosed() {
		// Read-once value: the stored name is cleared on read, so a second call returns null until
		// originalTacxClosed is called again.
		String returnValue = originalTacxClosed;
		originalTacxClosed = null;
		return returnValue;
	}

	public IFile getInputFile() {
		return inputFile;
	}

	/**
	 * A part listener class for the target editor: is responsible, upon closing,
	 * for deleting the temp jumpTargetConfig file.
	 */

	private class TargetEditorPartListener implements IPartListener
   {
   /**
    * The editor whose closing this listener watches; other parts closing on the same page are
    * ignored.
    */
   TargetEditor targetEditor;

   TargetEditorPartListener(TargetEditor targetEditor)
		{
		this.targetEditor = targetEditor;
		}
	
   public void partActivated(IWorkbenchPart part) {}

   public void partBroughtToTop(IWorkbenchPart part) {}

   public void partClosed(IWorkbenchPart part)
   	{
   	// Deleting through handleTempFile(false) also clears previousSavedStateTempFile.
   	if (part == targetEditor)
   		handleTempFile(false);
   	}

   public void partDeactivated(IWorkbenchPart part) {}

   public void partOpened(IWorkbenchPart part) {}

   }
	
	/**
	 * a class to hold the state of the target before and after a save takes place
	 */
	public class TargetEditorSavedStates {
		private Target beforeSave;
		private Target afterSave;

		/**
		 * Private, so only the enclosing editor creates these pairs.
		 */
		private TargetEditorSavedStates(Target before, Target after) {
			beforeSave = before;
			afterSave = after;
		}
		
		public Target getAfterSave() {
			return afterSave;
		}

		public Target getBeforeSave() {
			return beforeSave;
		}
	}


	/**
	 * @return <code>IJumpletExecutionResultsManager</code> that
	 * deals with results of execution.
	 */
	protected final IJumpletExecutionResultsManager getJumpletExecutionResultsManager()
	{
		// Taken from the platform plugin's Jump platform on each call instead of being cached in a
		// field.
		return JumpPlatformEclipsePlugin.getDefault().getJumpPlatform().getJumpletExecutionResultsManager();
	}
	
	public static Node createRootNode(final Target target, final Boolean runtimeView)
	{
		// Passes null for the old id, new id and revision, so the tree is built without a revision
		// change applied.
		return createRootNode(null, null, null, target, runtimeView);
	}
	
	public static Node createRootNode(final String oldId,
			 						   final String newId, 
									   final String newRevision,
									   final Target target,
									   final Boolean runtimeView)
	{
					
		// Delegates the whole build to the target; runtimeView is not passed on here.
		return target.updateTreeWithNewJumpletRevision(oldId, newId, newRevision);
	}
}
