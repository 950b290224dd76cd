/*
 * Opens, in an editor, the Java source of the class named by a jumplet model. The latest selection
 * arrives through selectionChanged into a static field, and run reads it. A jumplet node in a tree
 * provides the model after its project is imported. Any other selection is mapped to a workspace
 * resource, and the first tacx file in that resource's project is used to load the model from the
 * file's parent directory. Both paths set the resource field first, because openJumpletModelEditor
 * resolves the source path against that resource's project.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * Opens the Java source of the selected jumplet's class.
 */

public class OpenJumpletClass implements IWorkbenchWindowActionDelegate {

	/**
	 * Current window.
	 */
	protected IWorkbenchWindow _window;
	IResource resource;

	/**
	 * Static, so the last selection passed to any instance of this class is the one every run
	 * uses.
	 */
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

				IJumpletModel jumpletMeta = jumpletNode.getJumpletModel();

				// Validation happens before the import, so an invalid jumplet reports an error and
				// leaves the workspace unchanged.
				if (!jumpletMeta.isValid()) {
					JumpletUtils.showJumpletInvalidError(jumpletNode);
					return;
				}

				// First, import the Jumplet target into the workspace!
				JumpletUtils.importJumpletProjectIntoWorkspace(jumpletMeta.getId(),
						jumpletMeta.getRevision());

				// Stored in the field so that openJumpletModelEditor can reach the project that
				// holds the source.
				resource = JumpletUtils.getJumpletProject(jumpletMeta.getId(),
						jumpletMeta.getRevision(), true);

				openJumpletModelEditor(jumpletNode.getJumpletModel());
				return;
			}
		}

		// Otherwise resolve the resource from the active selection and open its Jumplet model.
		resource = PluginUtils.getActiveResource(SELECTION, _window);
		// Fallback when the active part gives no resource. A Java element contributes its
		// resource, a file or folder is taken directly, and any other first element ends the
		// action without a message.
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
			if (targetConfig == null) {
				return;
			}

			IJumpletModel model =
					JumpletModelManager.getInstance().acquireJumplet(
							targetConfig.getLocation().toFile().getParentFile());
			openJumpletModelEditor(model);

		} catch (CoreException e) {
		}

	}

	private void openJumpletModelEditor(IJumpletModel jumplet) {
		String className = jumplet.getFullyQualifiedClassname();
		// Converts the dotted name to a relative source path: with a slash separator, com.x.Main
		// becomes src/com/x/Main.java inside the project.
		className = className.replace(".", File.separator);
		className = "src" + File.separator + className + ".java";
		IFile file = (IFile) resource.getProject().getFile(className);
		try {
			// Nothing happens if the class has no source file at that path.
			if (file.exists()) {
				IDE.openEditor(_window.getActivePage(), file, OpenStrategy.activateOnOpen());
			}
		} catch (PartInitException e) {
		}
	}

	/*
	 * @see IWorkbenchWindowActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		SELECTION = selection;
	}

	private static IResource getTacxFile(IProject project) throws CoreException {
		// Scans only the project's top-level members, in the order returned, and returns the first
		// whose extension equals tacx exactly, or null.
		for (IResource res : project.members()) {
			String ext = res.getFileExtension();
			if (ext != null && ext.equals("tacx")) {
				return res;
			}
		}
		return null;
	}

}
