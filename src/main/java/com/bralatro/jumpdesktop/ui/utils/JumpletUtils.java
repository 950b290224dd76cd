package com.bralatro.jumpdesktop.ui.utils;

import com.solviza.coreserv.repository.model.Revision;
import com.solviza.jump.doc.config.xml.Issue;
import com.solviza.jump.doc.config.xml.Jumplet;
import com.solviza.jump.doc.jumplet.cache.xml.ControlDocument;
import com.solviza.jump.doc.jumplet.cache.xml.ControlDocument.Control;
import com.solviza.jump.doc.jumplet.cache.xml.ControlDocument.Control.Description;
import com.solviza.jump.doc.jumplet.cache.xml.ControlDocument.Control.Details;
import com.solviza.jump.doc.jumplet.cache.xml.ControlDocument.Control.Details.History;
import com.solviza.jump.doc.jumplet.cache.xml.ControlDocument.Control.Details.Permissions;
import com.solviza.jump.doc.jumplet.cache.xml.ControlDocument.Control.Details.TiraCertification;
import com.solviza.jump.doc.jumplet.cache.xml.RevisionDocument;
import com.solviza.jump.doc.jumplet.cache.xml.RevisionsDocument;
import com.solviza.jump.doc.jumplet.cache.xml.VersionDocument;
import com.solviza.jump.doc.jumplet.xml.ControlDocument.Control.References.Reference;
import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.common.core.utils.JumpCommonCoreDateUtils;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.repository.core.search.model.JumpRepositoryAbstractSearchResult;
import com.bralatro.jump.user.ui.JumpUserUIPermissionsManager;
import com.bralatro.jumpdesktop.platform.core.JumpPlatform;
import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpletCacheManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.actions.VoteAction;
import com.bralatro.jumpdesktop.ui.jobs.JumpletCheckInJob;
import com.bralatro.jumpdesktop.ui.jobs.JumpletVoteRateJob;
import com.bralatro.jumpdesktop.ui.model.CategoryNode;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.IssueNode;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.model.Node;
import com.bralatro.jumpdesktop.ui.operations.JumpletWithRevisions;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.jcr.InvalidItemStateException;
import javax.jcr.ItemNotFoundException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Some Jumplet utilities
 */
@SuppressWarnings("restriction")
public class JumpletUtils {

	// Workspace project actions (import project when getting it from cache)
	public static int WORKSPACE_PROJECT_DO_NOTHING = 0;
	/**
	 * CLOSE imports without the Jumplet nature and REFRESH also refreshes the project after
	 * import; DO_NOTHING does neither.
	 */
	public static int WORKSPACE_PROJECT_CLOSE = 1;
	public static int WORKSPACE_PROJECT_REFRESH = 2;

	/**
	 * Returns Jumplet file by extension
	 *
	 * @param jumpletRoot - Jumplet root directory
	 * @param extension - Jumplet file extension
	 * @return as <code>File</code> if file was found, null otherwise
	 */
	public static File getJumpletFileByExtension(File jumpletRoot, String extension) {

		if (!jumpletRoot.exists())
			return null;

		@SuppressWarnings("unchecked")
		Collection<File> files = FileUtils.listFiles(jumpletRoot, FileFilterUtils
				.suffixFileFilter(extension), FileFilterUtils.trueFileFilter());
		if (files == null || files.size() <= 0)
			return null;
		// listFiles searches all subdirectories; with several matches whichever file it yields
		// first is returned.
		return files.iterator().next();
	}

	/**
	 * Close the active editor
	 *
	 * @param save
	 */
	public static void closeActiveEditor(boolean save) {

		IWorkbenchPage page = JumpDesktopUIPlugin.getActiveWorkbenchPage();
		IEditorPart editor = page.getActiveEditor();
		page.closeEditor(editor, save);
	}

	/**
	 * Check whether a Jumplet has a source folder
	 *
	 * @param id - Jumplet ID
	 * @param revision - Jumplet revision
	 * @return true / false
	 */
	public static boolean jumpletHasSource(String id, String revision) {

		// Get Jumplet local root
		IJumpletCacheManager jcm = JumpDesktopUIPlugin.getJumpPlatform()
				.getJumpletCacheManager();
		try {
			File jumpletRootDirectory = jcm.getJumpletRootDirectory(id, revision);

			File srcDir = new File(jumpletRootDirectory, "src");

			// True only when "src" exists and is a directory; a failed cache lookup gives false.
			if (srcDir.exists() && srcDir.isDirectory())
				return true;
			return false;
		} catch (JumpBaseException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Opens the default editor for the given Jumplet node, or shows an error if it is not valid
	 */
	public static void openJumpletEditor(JumpletNode jumpletNode) {

		if (!jumpletNode.isValid()) {
			showJumpletInvalidError(jumpletNode);
			return;
		}

		openJumpletEditor(jumpletNode.getId(), jumpletNode.getRevision());
	}

	/**
	 * Opens the default editor of the manifest file of the given Jumplet
	 *
	 * @param id - Jumplet ID
	 * @param revision - Jumplet revision
	 */
	public static void openJumpletEditor(String id, String revision) {

		IProject project = JumpletUtils.getJumpletProject(id, revision);
		// If project is not there, show an error
		if (project == null) {
			MessageUtils.openError(JumpletUtils.class, "nonExistentProject.error");
			return;
		}
		File ioFile = getJumpletFileByExtension(project.getLocation().toFile(), "tacx");
		try {
			IFile file = project.getFile(ioFile.getName());
			IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry()
					.getDefaultEditor(file.getName());
			IWorkbenchPage page = JumpDesktopUIPlugin.getActiveWorkbenchPage();
			IDE.openEditor(page, file, desc.getId());
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a <code>MinimalJumpletEditor</code> for the given Jumplet
	 */
	public static void openMinimalJumpletEditor(String id, String revision) {

		IProject project = JumpletUtils.getJumpletProject(id, revision);
		// If project is not there, show an error
		if (project == null) {
			MessageUtils.openError(JumpletUtils.class, "nonExistentProject.error");
			return;
		}

		File ioFile = getJumpletFileByExtension(project.getLocation().toFile(), "tacx");
		try {
			IFile file = project.getFile(ioFile.getName());
			IEditorDescriptor desc = PlatformUI
					.getWorkbench()
					.getEditorRegistry()
					.findEditor(
							"com.bralatro.jumpdesktop.ui.repository.editors.MinimalJumpletEditor");
			IWorkbenchPage page = JumpDesktopUIPlugin.getActiveWorkbenchPage();
			page.openEditor(new FileEditorInput(file), desc.getId(), true,
					IWorkbenchPage.MATCH_INPUT);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the Aspect Engine of a Jumplet, jumping to the given text. The given text serves as a
	 * marker inside the Aspect Engine source file. The last occurrence of the marker will be
	 * marked.
	 * 
	 * @param project - Jumplet eclipse resources project
	 * @param textMarker - text marker to jump to
	 */
	public static void openJumpletAspectEngineFile(IProject project, String textMarker)
			throws CoreException {

		if (project == null)
			return;
		// Open Aspected Object source file
		IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(project);
		String fullyQualifiedAspectEngineClass = model.getFullyQualifiedAspectEngineClass();
		// E.g. com.x.Engine maps to src/com/x/Engine.java under the project.
		String filePath = "src/"
				+ fullyQualifiedAspectEngineClass.replace(".", "/") + ".java";
		IFile file = project.getFile(filePath);
		File aeFile = file.getRawLocation().toFile();

		Map<String, Object> attributes = new HashMap<String, Object>();

		// Locate Aspected Object in Jumplet AE

		// In case a specific texts needs to be marked
		if (textMarker != null) {
			try {
				// A null encoding means the platform default encoding.
				String fileContents = FileUtils.readFileToString(aeFile, (String) null);

				// Mark the last occurrence of the text marker
				int startIndex = fileContents.lastIndexOf(textMarker);

				// With the marker at index 120 and "foo" as text, the selection is 120 to 123; an
				// absent marker gives -1 and length minus one.
				int endIndex = startIndex + textMarker.length();

				attributes.put(IMarker.CHAR_START, new Integer(startIndex));
				attributes.put(IMarker.CHAR_END, new Integer(endIndex));
			} catch (IOException e) {
			}
		}

		// Get default editor for AO
		IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry()
				.getDefaultEditor(file.getName());
		attributes.put(IDE.EDITOR_ID_ATTR, desc.getId());

		// Create marker that points to the marked text
		IMarker marker = file.createMarker("org.eclipse.core.resources.textmarker");
		marker.setAttributes(attributes);
		// open editor
		IDE.openEditor(JumpDesktopUIPlugin.getActiveWorkbenchPage(), marker);
	}

	/**
	 * Import Jumplet project into eclipse workspace.
	 *
	 * @param jumpletNode -
	 *            Jumplet to import
	 */
	public static IProject importJumpletProjectIntoWorkspace(JumpletNode jumpletNode) {

		return importJumpletProjectIntoWorkspace(jumpletNode, WORKSPACE_PROJECT_DO_NOTHING);
	}

	/**
	 * Import Jumplet project into eclipse workspace.
	 *
	 * @param jumpletNode -
	 *            Jumplet to import
	 * @param workspaceOperation -
	 *            whether to open or close the project once imported
	 */
	public static IProject importJumpletProjectIntoWorkspace(JumpletNode jumpletNode,
			int workspaceOperation) {

		if (jumpletNode == null)
			return null;

		return importJumpletProjectIntoWorkspace(jumpletNode.getJumplet()
				.getId(), jumpletNode.getJumplet().getRevision(), workspaceOperation);
	}

	/**
	 * Import Jumplet project into eclipse workspace.
	 *
	 * @param jumpletId -
	 *            Jumplet to import
	 * @param revisionId -
	 *            Jumplet revision to import
	 * @return - eclipse project
	 */
	public static IProject importJumpletProjectIntoWorkspace(String jumpletId, String revisionId) {

		return importJumpletProjectIntoWorkspace(jumpletId, revisionId,
				WORKSPACE_PROJECT_DO_NOTHING);
	}

	/**
	 * Import Jumplet project into eclipse workspace.
	 *
	 * @param jumpletId -
	 *            Jumplet to import
	 * @param revisionId -
	 *            Jumplet revision to import
	 * @param workspaceOperation -
	 *            whether to open or close the project once imported
	 * @return - eclipse project
	 */
	public static IProject importJumpletProjectIntoWorkspace(String jumpletId,
			String revisionId, int workspaceOperation) {

		IJumpletCacheManager jcm = JumpDesktopUIPlugin.getJumpPlatform()
				.getJumpletCacheManager();
		File jumpletRootDirectory = null;
		try {
			jumpletRootDirectory = jcm.getJumpletRootDirectory(jumpletId, revisionId);
		} catch (JumpBaseException e) {
			e.printStackTrace();
			return null;
		}

		if (jumpletRootDirectory == null) {
			return null;
		}
		try {

			// Check if project already exist in the workspace, return it if yes
			IProject currentProject = getJumpletProject(jumpletId, revisionId);

			if (currentProject != null && currentProject.exists()) {
				IPath originalResourcePath = new Path(jumpletRootDirectory.getPath());
				// A project with the same id and revision that points elsewhere is removed from
				// the workspace only; with deleteContent false its files stay on disk, and the
				// project is then imported again from the cache location.
				if (currentProject.getLocation().equals(originalResourcePath)) {
					// We are getting the same Jumplet from cache in the workspace - that's
					// fine
					// return this project
					return currentProject;
				}
				else
					// The Jumplet with the same id / rev exist in the workspace, but with
					// another location - delete it
					currentProject.delete(false, false, new NullProgressMonitor());
			}

			IProject project = null;
			// Import Jumplet project into workspace
			if (workspaceOperation != WORKSPACE_PROJECT_CLOSE) {
				project = JumpUtils.importProjectIntoWorkspace(jumpletRootDirectory, true);

				// Add Jumplet project nature to project descriptor
				JumpDesktopUIPlugin.addJumpletProjectNature(project,
						new NullProgressMonitor());
			}
			else
				project = JumpUtils.importProjectIntoWorkspace(jumpletRootDirectory, false);

			// Import referenced Jumplets into workspace (only for a valid Jumplet)
			IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(
					jumpletRootDirectory);
			// A dependency already in the workspace at its cache location returns early above,
			// before this loop, so its own references are not walked again.
			if (model.isValid()) {

				Iterator<Reference> iterator = model.getDependencies().iterator();
				while (iterator.hasNext()) {
					Reference ref = iterator.next();
					try {
						// Each reference is imported at its latest cached revision, whatever
						// revision the parent was built against, with the same workspace operation
						// as the parent.
						String rev = jcm.getJumpletLatestRevisionNumber(ref.getInclude());
						importJumpletProjectIntoWorkspace(ref.getInclude(), rev,
								workspaceOperation);
					} catch (JumpBaseException e) {
						// We can't do anything about child Jumplets which were not found -
						// they need
						// to be imported into workspace manually
					}
				}
			}

			// Only REFRESH refreshes, and it refreshes after the references are imported.
			if (workspaceOperation == WORKSPACE_PROJECT_REFRESH && project != null)
				// Perform Jumplet project refresh
				project.refreshLocal(IResource.DEPTH_INFINITE,
						new NullProgressMonitor());
			return project;
		} catch (CoreException e) {
			// Any CoreException from delete, import or refresh yields null, even when part of the
			// import already happened.
			return null;
		}
	}

	private static Comparator<String> JUMPLET_REVISION_COMPARATOR = new Comparator<String>() {
		@Override
		public int compare(String o1, String o2) {
			try {
				// Revision names are compared as integers where both parse, so "9" sorts before
				// "10"; if either is not a number, plain string order is used for that pair.
				int o1Val = Integer.valueOf(o1.substring("".length()));
				int o2Val = Integer.valueOf(o2.substring("".length()));

				return o1Val - o2Val;
			} catch (NumberFormatException e) {
				// fallback
				return o1.compareTo(o2);
			}
		}
	};

	/**
	 * Get Jumplet project by given jumplet. The method uses provided <code>jumplet</code> in order
	 * to detect Jumplet id and Jumplet revision.
	 * 
	 * @param jumplet - provided jumplet
	 * @return <code>IProject</code> if found, null otherwise
	 */
	public static IProject getJumpletProject(Jumplet jumplet) {

		return getJumpletProject(jumplet.getId(), jumplet.getRevision());
	}

	/**
	 * Get Jumplet project by provided jumplet id. The method uses provided <code>jumplet</code> in
	 * order to detect Jumplet id and latest cached Jumplet revision.
	 * 
	 * @param jumplet - provided jumplet
	 * @return <code>IProject</code> if found, null otherwise
	 */
	public static IProject getJumpletProjectLatestRevision(Jumplet jumplet) {

		String revision = getLatestCachedRevision(jumplet.getId());
		return getJumpletProject(jumplet.getId(), revision);
	}

	/**
	 * Checks the latest revision of a Jumplet revisions cached
	 *
	 * @param jumpletId - Jumplet ID
	 * @return latest Cached Jumplet revision
	 */
	public static String getLatestCachedRevision(String jumpletId) {

		IJumpletCacheManager jumpletsCache = JumpDesktopUIPlugin.getJumpPlatform()
				.getJumpletCacheManager();
		File jumpletCacheDirectory = jumpletsCache.getJumpletCacheRoot();
		File jumpletBranchDirectory = new File(jumpletCacheDirectory, jumpletId);

		// Null means the Jumplet has no branch directory in the cache; an empty directory also
		// gives null.
		if (!jumpletBranchDirectory.exists())
			return null;

		String[] revisions = jumpletBranchDirectory.list();
		if (revisions.length > 0) {
			// Sort, so that the latest revision number is the last one
			Arrays.sort(revisions, JUMPLET_REVISION_COMPARATOR);

			// After the numeric sort the last entry is the highest revision, e.g. entries "2",
			// "10", "9" give "10".
			return revisions[revisions.length - 1].substring("".length());
		}
		return null;
	}

	/**
	 * Get jumplet project branch directory
	 */
	public static File getJumpletProjectBranchDirectory(String jumpletId) {

		IJumpletCacheManager jumpletsCache = JumpDesktopUIPlugin.getJumpPlatform()
				.getJumpletCacheManager();

		return new File(jumpletsCache.getJumpletCacheRoot(), jumpletId);
	}

	/**
	 * Get the manifest filename of the given Jumplet project
	 *
	 * @param jumpletProject - Jumplet project
	 * @return filename of the manifest file
	 */
	public static String getJumpletManifestFilename(IProject jumpletProject) {

		final File jumpletDir = new File(jumpletProject.getLocation().toOSString());

		// Find the Jumplet manifest file name
		// ASSUMPTION: it exist in the Jumplet root directory
		String[] manifests = jumpletDir.list(new FilenameFilter() {

			public boolean accept(File dir, String name) {

				// Only files directly in the Jumplet root with the .tacx suffix count.
				if (dir.toString().equals(jumpletDir.toString())
						&& name.endsWith(".tacx"))
					return true;
				else
					return false;
			}
		});

		// Null when there is no manifest or more than one.
		if (manifests == null || manifests.length != 1)
			return null;
		return manifests[0];
	}

	/**
	 * Get Jumplet project by given Jumplet id and revision.
	 * 
	 * @param jumpletId
	 * @param revisionId
	 * @param openProject true if the opertion should also open the project
	 * @return <code>IProject</code> if found, null otherwise
	 */
	public static IProject getJumpletProject(String jumpletId, String revisionId,
			boolean openProject) {

		IProject jumpletProject = getJumpletProject(jumpletId, revisionId);
		// The project is opened only if it exists and is closed; if opening fails the error is
		// shown and the project is still returned.
		if (openProject && jumpletProject != null && jumpletProject.exists()
				&& !jumpletProject.isOpen()) {
			try {
				jumpletProject.open(new NullProgressMonitor());
			} catch (CoreException e) {
				MessageUtils.openError(JumpletUtils.class, "openProject.error");
				JumpDesktopUIPlugin.getDefault().logError("Could not open Jumplet Project",
						e);
			}
		}
		return jumpletProject;
	}

	/**
	 * Get Jumplet project by given Jumplet id and revision
	 *
	 * @param jumpletId
	 * @param revisionId
	 * @return <code>IProject</code> if found, null otherwise
	 */
	public static IProject getJumpletProject(String jumpletId, String revisionId) {

		IJumpletCacheManager jumpletsCache = JumpDesktopUIPlugin.getJumpPlatform()
				.getJumpletCacheManager();
		File jumpletRoot = null;
		try {
			jumpletRoot = jumpletsCache.getJumpletRootDirectory(jumpletId, revisionId);
		} catch (JumpBaseException e) {
			// No such project exist, returning null
			return null;
		}

		IPath originalResourcePath = new Path(jumpletRoot.getPath());
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProjectDescription projDesc = null;

		try {
			projDesc = workspace.loadProjectDescription(originalResourcePath
					.append(IJumpCommonUIMainConstants.PROJECT_DESCRIPTOR_PATH));
		} catch (CoreException e) {
			// No such project exist, returning null
			return null;
		}
		// Returns a workspace handle named after the project description, which need not match the
		// directory name; the handle may point to a project that does not exist, so callers check
		// exists().
		return workspace.getRoot().getProject(projDesc.getName());
	}

	/**
	 * Performs check in of the given Jumplet using the eclipse progress monitor dialog.
	 *
	 * @param jumpletNode - Jumplet node to commit
	 * @param type - Commit operation type
	 * @param comment Commit comment
	 * @param issueRepoId - Related issue repository ID
	 * @param updatePublicPrivate
	 */
	public static boolean doCheckInJumplet(JumpletNode jumpletNode, byte type,
			String comment, String issueRepoId, boolean isPrivate,
			boolean updatePublicPrivate) {

		JumpletCheckInJob checkInJob = new JumpletCheckInJob(jumpletNode, type, comment,
				issueRepoId, isPrivate, updatePublicPrivate);
		String originalVersion = jumpletNode.getJumpletModel().getVersion();
		String originalRevision = jumpletNode.getJumpletModel().getRevision();
		return doCheckInJumplet(checkInJob, jumpletNode, originalVersion, originalRevision,
				type);

	}

	/**
	 * Performs check in of the given Jumplet using the eclipse progress monitor dialog.
	 *
	 * @param jumpletId
	 * @param revision
	 * @param type - Commit operation type
	 * @param comment Commit comment
	 * @param updatePublicPrivate
	 */
	public static boolean doCheckInJumplet(String jumpletId, String revision, byte type,
			String comment, boolean isPrivate, boolean updatePublicPrivate) {

		JumpletCheckInJob checkInJob = new JumpletCheckInJob(jumpletId, revision, type,
				comment, null, isPrivate, updatePublicPrivate);
		// Without a node no rollback happens on failure, since the rollback needs the node's
		// model.
		return doCheckInJumplet(checkInJob, null, null, revision, type);
	}

	private static boolean doCheckInJumplet(JumpletCheckInJob job,
			JumpletNode jumpletNode, String originalVersion, String originalRevision,
			byte type) {

		try {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(
					JumpDesktopUIPlugin.getActiveWorkbenchShell());
			dialog.run(true, true, job);
			// The return value is inverted: false means the job finished, true means it failed or
			// was cancelled.
			return false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();

			// Roll back the local renaming unless the commit was an add (type 1)
			if (type != 1 && jumpletNode != null) {
				String revision = job.getJumpletModel().getRevision();
				String version = job.getJumpletModel().getVersion();
				String id = job.getJumpletModel().getId();

				// The local rename is undone only if the job changed the revision or the version;
				// the job model's values are passed as the old id and revision to rename from.
				if ((revision != null && !revision.equals(originalRevision))
						|| (version != null && !version.equals(originalVersion))) {
					try {
						renameJumplet(jumpletNode.getJumpletModel(), type, id, revision,
								true);
						// The revision is reset and saved after the rename, so the model on disk
						// ends with the original revision.
						jumpletNode.getJumpletModel().updateRevision(originalRevision);
						jumpletNode.getJumpletModel().save();
					} catch (CoreException e1) {
						e1.printStackTrace();
					} catch (JumpBaseException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				}
			}
			displayJumpletCommitError(e.getCause());
			return true;
		} catch (InterruptedException e) {
			// cancelled
			return true;
		}
	}

	/**
	 * Displays a message box explaining why commit failed
	 *
	 * @param t - the failure cause
	 */
	public static void displayJumpletCommitError(Throwable t) {

		if (t == null)
			return;

		// The dialogs test the innermost cause, not the exception thrown by the job.
		t = getCause(t);

		// An unauthenticated user always gets the not-authenticated message, whatever the failure
		// was.
		if (!JumpUserUIPermissionsManager.userIsAuthenticated())
			MessageUtils.openError(JumpletCheckInJob.class, "error.notauth");
		else if (t instanceof ItemNotFoundException)
			MessageUtils.openError(JumpletCheckInJob.class, "error.notfound");
		else if (t instanceof InvalidItemStateException)
			MessageUtils.openError(JumpletCheckInJob.class, "error.invalidstate");
		else
			MessageUtils.openError(JumpletCheckInJob.class, "error", t);
	}

	/**
	 * Get main failure cause
	 *
	 * @param t
	 * @return cause
	 */
	public static Throwable getCause(Throwable t) {

		// Follows the cause chain to its end; null stays null.
		if (t != null) {
			while (t.getCause() != null)
				t = t.getCause();
			return t;
		}
		return t;
	}

	/**
	 * Votes for the given Jumplet using the eclipse progress monitor dialog.
	 *
	 * @param newVote
	 * @param id
	 * @param revision
	 */
	public static void doVoteJumplet(int newVote, String id, String revision) {

		IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(id,
				revision);
		JumpletVoteRateJob voteRateJob = new JumpletVoteRateJob(newVote, model.getRepoId());

		// Both the repository id and the Jumplet id must be non-empty before the vote job may run.
		if (StringUtils.isEmpty(model.getRepoId()) || StringUtils.isEmpty(id)) {
			String errorMsg = "Cannot vote since jumplet id is missing (ModelId: ";
			errorMsg += model.getRepoId();
			errorMsg += ", Id: " + id + ")";
			JumpDesktopUIPlugin.getDefault().logError(errorMsg, null);

			MessageUtils.openError(VoteAction.class, "error");
			return;
		}
		try {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(
					JumpDesktopUIPlugin.getActiveWorkbenchShell());
			dialog.run(true, true, voteRateJob);

			// update the model
			Integer totalVotes = Integer.parseInt(model.getTotalVotes());
			Double newRanking = voteRateJob.getVoteResponse();

			model.updateRanking(newRanking.toString());
			// bump the total votes
			totalVotes = totalVotes.intValue() + 1;
			model.updateTotalVotes(totalVotes.toString());
			model.save();
			MessageUtils.openInformation(VoteAction.class, "success");
		} catch (Throwable t) {
			if (isSecurityException(t))
				MessageUtils.openError(VoteAction.class, "securityError");
			else
				PluginUtils.showException(
						JumpDesktopUIPlugin.getDefault(),
						JumpDesktopUIPlugin.getActiveWorkbenchShell(),
						JumpDesktopUIPlugin.getResourceString(VoteAction.class,
								"error.message"), "Could not vote for jumplet", t);
		}
	}

	private static boolean isSecurityException(Throwable t) {

		// ProgressMonitorDialog.run wraps job failures in InvocationTargetException, so those
		// layers are removed before the type test.
		while (t instanceof InvocationTargetException) {
			t = ((InvocationTargetException) t).getCause();
		}
		if (t instanceof com.solviza.coreserv.repository.exception.SecurityException)
			return true;
		// Matched by simple class name, so an AccessDeniedException from any package counts as a
		// security failure.
		if ("AccessDeniedException".equals(t.getClass().getSimpleName()))
			return true;
		return false;
	}

	/**
	 * Build a cache XML file for a Jumplet
	 *
	 * @param currentJumplet
	 * @param versionJumplets
	 * @param distDir
	 */
	public static void buildJumpletCacheXmlFile(JumpletWithRevisions currentJumplet,
			List<JumpletWithRevisions> versionJumplets, String distDir) {

		ControlDocument cacheDocument = ControlDocument.Factory.newInstance();
		Control cacheXmlControl = null;
		if (cacheDocument != null) {
			com.solviza.coreserv.repository.model.Jumplet jumpletTransform = currentJumplet.getJumplet();
			cacheXmlControl = cacheDocument.addNewControl();
			cacheXmlControl.setTitle(jumpletTransform.getTitle());
			cacheXmlControl.setVersion(jumpletTransform.getVersion());
			cacheXmlControl.setRepoId(jumpletTransform.getRepositoryId());
			cacheXmlControl.setId(jumpletTransform.getLocalId());

			if (cacheXmlControl != null) {
				Description description = cacheXmlControl.addNewDescription();
				description.setSynopsis(jumpletTransform.getSynopsis());
				description.setStringValue(jumpletTransform.getDescription());

				Details details = cacheXmlControl.addNewDetails();
				details.setCreated(JumpCommonCoreDateUtils.dateToCalendar(jumpletTransform
						.getCreationDate()));
				details.setAuthor(jumpletTransform.getAuthor());
				details.setCompany(jumpletTransform.getCompany());

				// Placeholder with empty values
				Permissions permissions = details.addNewPermissions();
				permissions.setWorkspace("");
				permissions.setCompany("");
				permissions.setOpenSource("");
				permissions.setMarketPlace("");

				TiraCertification certification = details.addNewTiraCertification();
				certification.setVersion(jumpletTransform.getVersion());
				// Dummy value for this placeholder
				certification.setStringValue("jumplet_hash");

				History history = details.addNewHistory();

				// The current Jumplet's version comes first in the history, followed by one
				// version per entry of versionJumplets.
				VersionDocument.Version version = addVersion(jumpletTransform, history);

				Revision[] revisions = currentJumplet.getRevisions();
				addRevisions(jumpletTransform, revisions, version);

				// Add the Versions and Revisions for the corresponding Version Jumplets
				for (JumpletWithRevisions versionJumplet : versionJumplets) {
					VersionDocument.Version transformVer = addVersion(
							versionJumplet.getJumplet(), history);
					addRevisions(versionJumplet.getJumplet(),
							versionJumplet.getRevisions(), transformVer);
				}

				Details.Ranking ranking = details.addNewRanking();
				ranking.setAverage(Double.toString(jumpletTransform.getRanking()));
				ranking.setUsage(Integer.toString(jumpletTransform.getUsage()));
				ranking.setTotalVotes(Integer.toString(jumpletTransform.getTotalVotes()));

				Details.Issues issues = details.addNewIssues();
				String[] relatedIssuesIds = jumpletTransform.getRelatedIssueIds();

				if (relatedIssuesIds != null) {
					for (String relatedIssue : relatedIssuesIds) {
						Details.Issues.Issue issue = issues.addNewIssue();
						issue.setId(relatedIssue);
						// Only issue ids are known here, so the id doubles as the title.
						issue.setTitle(relatedIssue);
						// Placeholder with empty values
						issue.setApplication("");
						issue.setCompany("");
						issue.setDevice("");
						issue.setReporter("");
						issue.setSynopsis("");
					}
				}

				// Placeholder with empty values
				details.setRelated("");

				details.setReferences("");
			}
			// The cache file is always named jumplet.cache.xml inside distDir.
			String cacheFileName = distDir + File.separator + "jumplet.cache.xml";

			try {
				// Save the document as a jumplet.cache.xml
				JumpDocumentManager.getInstance().saveJumpletCacheDocument(
						cacheXmlControl, new File(cacheFileName));
			} catch (JumpBaseException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * @param jumpletTransform
	 * @param revisions
	 * @param version
	 */
	private static void addRevisions(com.solviza.coreserv.repository.model.Jumplet jumpletTransform,
			Revision[] revisions, VersionDocument.Version version) {

		RevisionsDocument.Revisions xmlRevisions = version.addNewRevisions();
		for (Revision revision : revisions) {
			// Don't add the version root to the Revisions list
			if (revision.getRevisionName().toUpperCase().contains("ROOTVERSION"))
				continue;

			RevisionDocument.Revision xmlRevision = xmlRevisions.addNewRevision();
			xmlRevision.setRevisionId(revision.getRevisionName());
			xmlRevision.setCreated(JumpCommonCoreDateUtils.dateToCalendar(revision
					.getDate()));
			xmlRevision.setAuthor(revision.getAuthor());
			xmlRevision.setCompany(revision.getCompany());
			xmlRevision.setMessage(revision.getLabel());
		}
	}

	/**
	 * @param jumpletTransform
	 * @param history
	 * @return the added version
	 */
	protected static VersionDocument.Version addVersion(
			com.solviza.coreserv.repository.model.Jumplet jumpletTransform, History history) {

		// For the version history, we need the original id that's given to the
		// Jumplet for each version
		VersionDocument.Version version = history.addNewVersion();
		version.setVersionId(jumpletTransform.getVersion());
		version.setLocalId(jumpletTransform.getLocalId());
		version.setCreated(JumpCommonCoreDateUtils.dateToCalendar(jumpletTransform
				.getCreationDate()));
		version.setAuthor(jumpletTransform.getAuthor());
		version.setCompany(jumpletTransform.getCompany());
		// Version comment is not available
		version.setMessage("");
		return version;
	}

	/**
	 * @param node
	 */
	public static void showJumpletInvalidError(JumpletNode node) {

		showJumpletInvalidError(node.getName());
	}

	/**
	 * @param jumpletName
	 */
	public static void showJumpletInvalidError(String jumpletName) {

		String title = JumpDesktopUIPlugin.getResourceString(JumpletNode.class,
				"notValid.title");

		String error = JumpDesktopUIPlugin.getResourceString(JumpletNode.class,
				"notValid.message1");
		error += jumpletName;
		error += JumpDesktopUIPlugin.getResourceString(JumpletNode.class, "notValid.message2");
		MessageDialog.openError(JumpDesktopUIPlugin.getActiveWorkbenchShell(), title, error);
	}

	/**
	 * when checked in, changes a local jumplet's naming and ids
	 * to reflect what the server did,
	 * also modifies the cachemanager with new location names
	 * 
	 * if operation is a branch (type 3):
	 * 	- copy the cache directory to {newId}/0 and change the project name to {newId}0
	 * 
	 * if operation is a revision (type 2):
	 *  - rename the cache directory to {newRev} and change the project name to {jumpletId}{newRev}
	 */
	public static void renameJumplet(IJumpletModel model, byte type, String oldId, String oldRevision, boolean rollback) throws CoreException, JumpBaseException, IOException {
		// first we need to change the file location from oldId#oldRev to newId#newRev
		if (type == 3 && !rollback) {
			newJumpletBranch(oldId, oldRevision, model.getId());
		} else if (type == 2) {
			newJumpletRevision(oldId, oldRevision, model.getRevision());
		}
		
		IJumpletCacheManager jcm = JumpDesktopUIPlugin.getJumpPlatform()
				.getJumpletCacheManager();
		
		// get the project associated to the jumplet - this is the old location and not the new one
		IProject project = getEclipseProject(model, jcm);
		
		
		IPath projectDir = project.getLocation();
		// are we in a local folder or in the workspace?
		boolean isLocal = jcm.isJumpletShortcut(model.getId(), model.getRevision());
		IPath workspaceLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		// The project counts as in the workspace only when it is a shortcut and its location
		// starts with every segment of the workspace root location.
		boolean isInWorkspace = isLocal && projectDir.matchingFirstSegments(workspaceLocation) == workspaceLocation.segmentCount();
		String newProjectName = model.getId() + model.getRevision();
		IPath newProjectDir;
		// The new directory is a sibling of the old one: inside the workspace it is named
		// {id}{revision}, e.g. /ws/abc5 becomes /ws/abc6, and elsewhere it is named by the
		// revision alone, e.g. /dev/abc/5 becomes /dev/abc/6.
		newProjectDir = projectDir.removeLastSegments(1).append(isInWorkspace ? newProjectName : model.getRevision());
		IProjectDescription description = project.getDescription();
		description.setName(newProjectName); // changes name of project
		// Only a shortcut outside the workspace gets a new location; the others keep the location
		// Eclipse derives from the new name.
		if (isLocal && !isInWorkspace)
			description.setLocation(newProjectDir); // do we have to change where the project points to? (only if in a local file)
		
		// move the location of the project to the new one 
		if (rollback && type == 3)
			// rollback: revert back to the original jumplet id if we just committed a branch
			getJumpletProject(oldId, oldRevision).delete(true, new NullProgressMonitor());
		else if (type == 3 && isLocal)
			// we create a branch out of a shortcut (opened from the jcm) - we must leave the old one as is
			project.copy(description, IResource.SHALLOW | IResource.FORCE, new NullProgressMonitor());
		else
			project.move(description, IResource.SHALLOW | IResource.FORCE, new NullProgressMonitor());

		// The cache manager must learn the new directory of a shortcut, or later lookups would
		// still resolve to the old path.
		if (isLocal)
			jcm.updateJumpletCacheShortcut(model.getId(), model.getRevision(), newProjectDir.toFile());
			
		model.updateRoot(newProjectDir.toFile());
	}
	
	private static void newJumpletBranch(String oldId, String revision, String newID) throws JumpBaseException {
		try {
			File jumpletCacheRoot = JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager().getJumpletCacheRoot();
			File jumpletRootDirectory = new File(jumpletCacheRoot,  oldId + File.separator + revision);
			// A branch always starts at revision "0" under the new id, next to the other ids in
			// the cache root.
			File dest = new File(jumpletCacheRoot, newID + File.separator + "0");
			FileUtils.copyDirectory(jumpletRootDirectory, dest);
		} catch (IOException e) {
			e.printStackTrace();
			throw new JumpBaseException("copying Jumplet "+oldId+" to new id "+newID+" failed");
		}
		File newJumpletRoot = JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager().getJumpletRootDirectory(newID, "0");
		
		//now we'll do some operations to edit build.xml to support the new id
		final String jumpletId = "$jumplet_id";
		try {
			File sdkRootDir = JumpPlatform.getDefault().getJumpPlatformResourceManager().getJumpPlatformSDKRootDirectory();
			File commonTemplateDir = new File(sdkRootDir, File.separator + "jumpletProjectTemplate" + File.separator + "common-template");
			
			File buildTemplateFile = new File(commonTemplateDir, File.separator + "build.xml");
			File buildFile = new File(newJumpletRoot, "build.xml");
			// The template build.xml overwrites the one copied with the old Jumplet.
			FileUtils.copyFile(buildTemplateFile, buildFile);
			String content = FileUtils.readFileToString(buildFile, (String) null); //uses default encoding
			// The backslash makes the dollar sign literal, so every "$jumplet_id" in the template,
			// e.g. in "$jumplet_id.jar", becomes the new id.
			String newContent = content.replaceAll("(\\"+jumpletId+")", newID);
			FileUtils.writeStringToFile(buildFile, newContent, (String) null);
		} catch (IOException e) {
			e.printStackTrace();
			throw new JumpBaseException("updating Jumplet "+oldId+" to new id "+newID+" in build.xml failed");
		}
	}
	
	private static void newJumpletRevision(String oldId, String oldRev, String newRev) throws JumpBaseException {
		File oldRoot = new File(JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager()
				.getJumpletCacheRoot(),  oldId + File.separator + oldRev);
		File newRoot = new File(oldRoot.getParentFile(), newRev);
		// Renames {cache}/{id}/{oldRev} to the sibling {cache}/{id}/{newRev}.
		oldRoot.renameTo(newRoot);
	}
	
	private static IProject getEclipseProject(IJumpletModel meta,
			IJumpletCacheManager jcm) throws JumpBaseException,
			CoreException {
		
		File root = jcm.getJumpletRootDirectory(meta.getId(), meta.getRevision());
		// The project is imported first so the lookup below finds it in the workspace.
		JumpUtils.importProjectIntoWorkspace(root);
		final IProject project = getJumpletProject(meta.getId(), meta.getRevision());
		return project;
	}

	/**
	 * Create new issue node
	 */
	public static Node createNewIssueNode(JumpRepositoryAbstractSearchResult result, CategoryNode categoryNode) {
		Issue issue = categoryNode.getCategory().addNewIssue();
		Issue.Description description = issue.addNewDescription();
		description.setStringValue(result.getDescription());
		description.setSynopsis(result.getSynopsis());
		issue.setId(result.getId());
		// A new issue starts with no Jumplets.
		issue.setJumpletArray(new Jumplet[] {});
		
		return new IssueNode(categoryNode, issue);
	}

	public static Map<String, IProject> getWorkspaceJumpletProjects() {
		Map<String, IProject> jumpletProjects = new TreeMap<String, IProject>();
		
		// loop on all projects in the workspace
		Iterator<IProject> iter= Arrays.asList(WorkspaceUtils.getWorkspaceRoot().getProjects()).iterator();
		while(iter.hasNext()) {
			IProject project = iter.next();
			try {
				// take only: (a) open workspace jumplet projects, (b) source jumplets
				if (project.isOpen() && project.hasNature("com.bralatro.jumpdesktop.ui.jumpletProjectNature")) {
					IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(project);
					
					if (model != null) {
						Jumplet.Type.Enum jumpletTypeEnum = model.getTypeEnum();
						if (jumpletTypeEnum != null && jumpletTypeEnum == Jumplet.Type.SOURCE) {
							// Keys are the model's string form, sorted by the TreeMap; a repeated
							// key keeps the last project.
							jumpletProjects.put(model.toString(), project);
						}
					}
				}
			} catch (CoreException e) {}
		}
		return jumpletProjects;
	}


}
