/*
 * Opens the jumplet editor for the current selection. The selection is stored by selectionChanged
 * in a static field, and run reads it. A jumplet node in a tree is handed to JumpletUtils, which
 * imports its project and opens its editor. For any other selection, the tacx file of the owning
 * project is opened with the jumplet editor id, and the action ends quietly when there is no such
 * file.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class OpenJumpletEditor implements IWorkbenchWindowActionDelegate {

	/**
	 * Current window.
	 */
	protected IWorkbenchWindow _window;
	IResource resource;
	static ISelection SELECTION;

	/*
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
	}

	/*
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
		_window = window;
	}

	/**
	 * The action has been activated. The argument of the method represents the 'real' action sitting in the workbench
	 * UI.
	 * 
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	public void run(IAction action) {
		if (SELECTION instanceof TreeSelection) {
			Object obj = ((IStructuredSelection) SELECTION).getFirstElement();
			if (obj instanceof JumpletNode) {
				JumpletNode jumpletNode = JumpletNode.class.cast(obj);
				if (jumpletNode == null) {
					return;
				}
				JumpletUtils.importJumpletProjectIntoWorkspace(jumpletNode);

				JumpletUtils.openJumpletEditor(jumpletNode);

				return;

			}
		}

		resource = PluginUtils.getActiveResource(SELECTION, _window);
		// When the active part gives no resource, the first selected element is used: a Java
		// element gives its resource, a file or folder is used directly, and anything else stops
		// the action.
		if (resource == null) {
			Object firstElem = ((IStructuredSelection) SELECTION).getFirstElement();
			if (firstElem instanceof IJavaElement) {
				resource = ((IJavaElement) firstElem).getResource();
			} else if (firstElem instanceof IFolder || firstElem instanceof IFile) {
				resource = (IResource) firstElem;
			} else {
				return;
			}
		}
		IFile targetConfig = null;
		try {
			targetConfig = (IFile) getTacxFile(resource.getProject());
		} catch (CoreException e1) {
			e1.printStackTrace();
		}
		// targetConfig stays null if there is no tacx file or if listing the members throws, and
		// in both cases the action ends without a dialog.
		if (targetConfig == null) {
			return;
		}

		try {
			IDE.openEditor(_window.getActivePage(), targetConfig,
					"com.bralatro.jumpdesktop.ui.editors.jumpleteditor.JumpletEditor");
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("restriction")
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		SELECTION = selection;
	}

	private static IResource getTacxFile(IProject project) throws CoreException {
		// Only direct members of the project are searched. The first whose extension is exactly
		// tacx is returned, otherwise null.
		for (IResource res : project.members()) {
			String ext = res.getFileExtension();
			if (ext != null && ext.equals("tacx")) {
				return res;
			}
		}
		return null;
	}
}
