package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.JumpletCommitDialog;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.IssueNode;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * Editor action that checks in the selected jumplet or jumplets of a target editor. As an input
 * validator it accepts any input.
 */
public class CheckInAction
implements IEditorActionDelegate, IJumpCommonUIMainConstants, IInputValidator
{
	private TargetEditor _targetEditor;
	private JumpletNode _jumpletNode;
	private IJumpletModel _jumpletModel;
	private Object[] _multipleNodes;
	private boolean _multipleCheckIn;


	/**
	 * @param action
	 */
	public void run(IAction action)
	{
		// A selection change always clears the editor, so the active editor of the active page is
		// looked up here. The cast assumes that editor is a TargetEditor.
		if(null == _targetEditor)
		{
			_targetEditor = (TargetEditor)JumpDesktopUIPlugin.getActiveWorkbenchPage().getActiveEditor();
		}
		if(null == _targetEditor)
		{
			return;
		}

		List<JumpletNode> jumpletNodes = new ArrayList<>();
		boolean allowBranch;

		// In multiple mode only JumpletNode elements are kept; other selected nodes are skipped.
		if(_multipleCheckIn)
		{
			for(Object currentNode : _multipleNodes)
			{
				if(currentNode instanceof JumpletNode)
				{
					jumpletNodes.add((JumpletNode)currentNode);
				}
			}
			// branching is disabled when checking in several jumplets
			allowBranch = false;
		}
		else
		{
			jumpletNodes.add(_jumpletNode);
			// Branching is offered only for a jumplet that is not new.
			allowBranch = !_jumpletNode.isNew();
		}

		// Ids are captured before the check-in so that target configs can be updated from each old
		// id to the jumplet's id after the commit.
		Map<JumpletNode,String> oldIdsMap = new HashMap<>();
		for(JumpletNode jumpletNode : jumpletNodes)
		{
			oldIdsMap.put(jumpletNode, jumpletNode.getId());
		}

		boolean canceled = checkinJumplets(jumpletNodes,allowBranch);
		// Configs, tree and explorer are refreshed only after a check-in that was not canceled.
		// The action is then disabled.
		if(!canceled) // successful checkin
		{
			JumpUtils.updateJumpletIdAndRevisionInAllTargetConfigs(jumpletNodes,_targetEditor.getTargetBuild(),oldIdsMap);
			// refresh main content area and disable checkIn action
			_targetEditor.getTreePart().reset(true);

			JumpDesktopUIPlugin.refreshJumpletExplorer();

			action.setEnabled(false);
		}
	}


	/**
	 * 
	 * @param jumpletNodes
	 * @return true iff the operation was canceled (may have completed partially ... !!!)
	 * @param allowBranch
	 */
	protected boolean checkinJumplets(List<JumpletNode> jumpletNodes, boolean allowBranch)
	{
		// Every jumplet is validated before the dialog opens. One failure cancels the whole
		// check-in before anything is committed.
		for(JumpletNode jumpletNode : jumpletNodes)
		{
			if(!jumpletCanBeCommited(jumpletNode))
			{
				return true;
			}
		}

		// The dialog opens in multi mode when more than one jumplet is passed. Its private flag
		// comes from the first jumplet passed.
		JumpletCommitDialog checkInDlg =
			new JumpletCommitDialog(
					AbstractJumpCommonUIPlugin.getActiveWorkbenchShell(),
					jumpletNodes.size()>1,
					jumpletNodes.get(0).getJumpletModel().isPrivate(),
					allowBranch);
		// This walks the selection array, which also holds the single node of a single
		// selection. Every JumpletNode is committed; the check-in counts as canceled only when no
		// commit went through.
		boolean canceled = true;
		if(org.eclipse.jface.window.Window.OK == checkInDlg.open())
		{
			for(Object currentNode : _multipleNodes)
			{
				if(currentNode instanceof JumpletNode)
				{
					canceled &=
							commitJumplet(
									(JumpletNode)currentNode,
									(IssueNode)((JumpletNode)currentNode).getParent(),
									checkInDlg.getType(),
									checkInDlg.getComment(),
									checkInDlg.isPrivate(),
									jumpletNodes.size()==1);
				}
			}
		}
		else
		{
			// Closing the dialog other than with OK counts as canceled.
			return true;
		}
		return canceled;
	}

	
	/**
	 * 
	 * @param jumpletNode
	 * @param issueNode
	 * @param type
	 * @param comment
	 * @param isPrivate
	 * @param updatePublicPrivate indicates whether the the public-private status of a jumplet should actually be updated on the server for this commit (typically only relevant when committing only one jumplet)
	 * @return true iff the commit operation was canceled
	 */
	private boolean commitJumplet(
			JumpletNode jumpletNode,
			IssueNode issueNode,
			byte type,
			String comment,
			boolean isPrivate,
			boolean updatePublicPrivate)
	{
		// External libraries are copied into the project's lib folder before the commit, so the
		// classpath refers to workspace paths.
		optimizeJumpletClasspathForCollaboration(
				JumpletUtils.getJumpletProject(
						jumpletNode.getId(),
						jumpletNode.getRevision()));

		// A new jumplet is always committed as type 1. A jumplet that is neither new nor changed
		// keeps the dialog's type.
		if(jumpletNode.getJumpletModel().isNew())
		{
			type = 1;
		}
		// a changed jumplet is checked in as type 2 unless type 3 was chosen
		else if(jumpletNode.getJumpletModel().isChanged())
		{
			if(type != 3)
			{
				type = 2;
			}
		}
		// A null parent gives a null issue id.
		String issueRepoId = issueNode != null ? issueNode.getIssue().getId() : null;
		return JumpletUtils.doCheckInJumplet(jumpletNode, type, comment, issueRepoId, isPrivate, updatePublicPrivate);
	}


	/**
	 * Returns true only for a new or changed jumplet that is valid and at its latest revision.
	 * Otherwise it shows a dialog and returns false.
	 */
	private boolean jumpletCanBeCommited(JumpletNode jumpletNode)
	{
		if(jumpletNode.getJumpletModel().isNew() ||
				jumpletNode.getJumpletModel().isChanged())
		{
			if(jumpletNode.getJumpletModel().isValid() && jumpletNode.isLatestRevision())
			{
				return true;
			}
			else
			{
				JumpletUtils.showJumpletInvalidError(jumpletNode);
				return false;
			}
		}
		else
		{
			String nothingToCommitError = JumpDesktopUIPlugin.getResourceString(JumpletUtils.class, "nothingToCommit.error"); //$NON-NLS-1$
			String nothingToCommitErrorTag = JumpDesktopUIPlugin.getResourceString(JumpletUtils.class, "nothingToCommit.error.tag"); //$NON-NLS-1$
			// The message is the quoted name, then " (" and the version, followed by the tag text.
			MessageDialog.openInformation(JumpDesktopUIPlugin.getActiveWorkbenchShell(),
					nothingToCommitError,
					new StringBuilder("\"").append(jumpletNode.getJumpletModel().getName()).append("\" (").append(jumpletNode.getJumpletModel().getVersion()).append(nothingToCommitErrorTag).toString()); //$NON-NLS-2$
			return false;
		}
	}


	@Override
	public String isValid(String input)
	{
		return null;
	}


	public void selectionChanged(IAction action, ISelection selection)
	{
		// State is reset first so that a failing cast below leaves no selection from an earlier
		// call.
		Object selectedNode = null;
		_multipleNodes = null;
		_multipleCheckIn = false;
		try
		{
			// A selection that is not structured throws here. The catch clears the editor and
			// leaves the action's enabled state unchanged.
			_multipleNodes = IStructuredSelection.class.cast(selection).toArray();
			// An empty selection has length 0 and goes to multiple mode. With no JumpletNode the
			// count stays 0 and the action is disabled.
			if(1 == _multipleNodes.length)
			{
				selectedNode = ((IStructuredSelection)selection).getFirstElement();
			}
			else
			{
				_multipleCheckIn = true;
			}
			// Passing null always clears the editor, so run looks up the active editor itself.
			setActiveEditor(action, null);
		}
		catch(Exception e)
		{
			_targetEditor = null;
			return;
		}

		boolean actionEnabled = false;
		if(_multipleCheckIn)
		{
			int count = 0;
			actionEnabled = true;
			for(Object currentNode : _multipleNodes)
			{
				if(currentNode instanceof JumpletNode)
				{
					count++;
					JumpletNode currentJumpletNode = JumpletNode.class.cast(currentNode);
					// A single selected jumplet that is neither new nor changed disables the
					// action for the whole selection.
					if(!currentJumpletNode.isNew()
							&& !currentJumpletNode.isChanged())
					{
						actionEnabled = false;
					}
				}
			}
			actionEnabled = actionEnabled && count>0;
		}
		else
		{
			if(selectedNode instanceof JumpletNode)
			{
				// These fields are replaced only here. A selection without a jumplet keeps the
				// earlier values but disables the action.
				_jumpletNode = JumpletNode.class.cast(selectedNode);
				_jumpletModel = _jumpletNode.getJumpletModel();
				actionEnabled = _jumpletNode.isNew() || _jumpletNode.isChanged();
			}
		}

		action.setEnabled(actionEnabled);
	}


	@Override
	public void setActiveEditor(IAction action, IEditorPart editor)
	{
		// Any other editor, including null, clears the field.
		if(editor instanceof TargetEditor)
		{
			_targetEditor = TargetEditor.class.cast(editor);
		}
		else
		{
			_targetEditor = null;
		}
	}

	/**
	 * This method converts all references of external Jumplet libraries in the classpath into relative ones.
	 * For each external library, this method looks for its presence in a special folder in the Jumplets' workspace project
	 * named <code>lib</code>.  If found, the library is force-replaced by the external library.
	 * If not found, the library is copied into the <code>lib</code> directory.
	 * 
	 * The effect of these actions is that any Jumplet libraries that are external are physically copied into the Jumplet's
	 * workspace.
	 * 
	 * After this operation, the Jumplet classpath will contain relative references to external libraries.
	 * @param project
	 */
	private  void optimizeJumpletClasspathForCollaboration(IProject project)
	{
		if(null == project)
		{
			return;
		}
		// The open state is recorded so that a project closed on entry is closed again in finally,
		// even after a failure.
		boolean wasOpen = project.isOpen();

		try
		{
			// open the project if it was closed.
			if(!wasOpen)
			{
				project.open(new NullProgressMonitor());
			}
			IFolder libFolder = project.getFolder("lib");
			if(!libFolder.exists())
			{
				libFolder.create(true, true, new NullProgressMonitor());
			}
			IJavaProject javaJumpletProject = JavaCore.create(project);
			IClasspathEntry[] rawClasspath = javaJumpletProject.getRawClasspath();
			IClasspathEntry[] newClasspath = makeExternalLibrariesRelative(rawClasspath, libFolder);
			javaJumpletProject.setRawClasspath(newClasspath, new NullProgressMonitor());
		}
		catch(CoreException e)
		{
			// Failures are only printed and the commit still proceeds. After an IOException the
			// raw classpath is left unchanged, though some libraries may already have been copied.
			e.printStackTrace();
		}
		catch(IOException e)
		{
			// A copy operation for a library failed.  Ignore failed operation.
			e.printStackTrace();
		}
		finally
		{
			// reclose the project if it was previously closed.
			if(!wasOpen)
			{
				try
				{
					// Close failures are swallowed so they cannot replace an exception from the
					// try block.
					project.close(new NullProgressMonitor());
				}
				catch(Throwable e)
				{
					// ignored
				}
			}
		}
	}

	/**
	 * This operation creates the new classpath elements according to the approach described above.
	 * If a classpath entry is already relative, no change is made in regard to that classpath entry.
	 * Entry order is also preserved in the new classpath.
	 * 
	 * @param rawClasspath The current Jumplet classpath.
	 * @param libFolder the handle to the common external library folder where private copies of the external libraries will go.
	 * @return a new classpath.
	 * @throws IOException
	 */
	private  IClasspathEntry[] makeExternalLibrariesRelative(IClasspathEntry[] rawClasspath, IFolder libFolder) throws IOException
	{
		IClasspathEntry[] newClasspath = null;
		List<IClasspathEntry> newClasspathArr = new ArrayList<IClasspathEntry>();

		for(IClasspathEntry entry : rawClasspath)
		{
			int kind = entry.getEntryKind();
			switch(kind)
			{
				case IClasspathEntry.CPE_LIBRARY:
				{
					// Only a library path outside the workspace is treated as external and copied.
					// Other library paths pass through unchanged.
					if(null == libFolder.getWorkspace().getRoot().findMember(entry.getPath()))
					{
						IClasspathEntry relativeClasspathEntry = makeAnExternalLibraryRelative(entry, libFolder);
						newClasspathArr.add(relativeClasspathEntry);
					}
					else
					{
						newClasspathArr.add(entry);
					}
					break;
				}
				default:
				{
					newClasspathArr.add(entry);
					break;
				}
			}
		}

		// The result has the same length and order as the raw classpath.
		newClasspath = newClasspathArr.toArray(new IClasspathEntry[0]);

		return newClasspath;
	}

	/**
	 * This operation actually makes an external library relative by first copying its contents into the <code>lib</code>
	 * folder of a Jumplet.
	 * @param entry an external classpath library entry.
	 * @param libFolder the handle to the common external library folder where private copies of the external libraries will go.
	 * @return a new classpath entry.
	 * @throws IOException
	 */
	private IClasspathEntry makeAnExternalLibraryRelative(IClasspathEntry entry, IFolder libFolder) throws IOException
	{
		File externalLibraryFile = entry.getPath().toFile();
		// A missing file or a directory aborts the whole classpath rewrite.
		if(!externalLibraryFile.exists() || !externalLibraryFile.isFile())
		{
			throw new IOException(
					JumpDesktopUIPlugin.getDefault().getResourceString(
							CheckInAction.class,
							"error.libraryFile.invalid", //$NON-NLS-1$
							new Object[] {
								externalLibraryFile.getAbsolutePath()
							}));
		}
		File libFolderHandle = libFolder.getLocation().toFile();
		String externalLibraryFileBasename = FilenameUtils.getName(externalLibraryFile.getAbsolutePath());
		File relativeLibrary = new File(libFolderHandle, externalLibraryFileBasename);
		// An existing file with the same base name is deleted first so the copy replaces it. Two
		// external libraries sharing a base name end up in one file, and the later one wins.
		if(relativeLibrary.exists() && relativeLibrary.isFile())
		{
			FileUtils.forceDelete(relativeLibrary);
		}
		FileUtils.copyFileToDirectory(externalLibraryFile, libFolderHandle);
		// Existence is checked again so that no entry points at a copy that did not land.
		if(relativeLibrary.exists() && relativeLibrary.isFile())
		{
			// The entry uses the workspace path. For example, lib folder /Proj/lib and foo.jar
			// give /Proj/lib/foo.jar, with no source attachment and not exported.
			final IPath libFolderAbsolutePath = libFolder.getFullPath().makeAbsolute();
			IClasspathEntry newClasspathEntry = JavaCore.newLibraryEntry(libFolderAbsolutePath.append(externalLibraryFileBasename), null, null, false);
			if(null == newClasspathEntry)
			{
				throw new IOException(
						JumpDesktopUIPlugin.getDefault().getResourceString(
								CheckInAction.class,
								"error.classpath.invalid", //$NON-NLS-1$
								new Object[] {
									externalLibraryFileBasename
								}));
			}
			return newClasspathEntry;
		}
		else
		{
			throw new IOException(
					JumpDesktopUIPlugin.getDefault().getResourceString(
							CheckInAction.class,
							"error.libraryFile.unsuccesfulCopy", //$NON-NLS-1$
							new Object[] {
								externalLibraryFileBasename
							}));
		}
	}
}
