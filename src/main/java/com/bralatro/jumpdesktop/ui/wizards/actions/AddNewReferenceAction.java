/*
 * Enables the add-reference wizard for a Jump project folder, a Java-natured project associated
 * with Jump, an aggregated project set, or a Java project shown under an application group in a
 * tree. In the folder and aggregated-set cases, polish projects are excluded. setSelectedResource
 * then resolves the same kinds of selection to the Eclipse project that the wizard and the Jump
 * project lookup use.
 */
package com.bralatro.jumpdesktop.ui.wizards.actions;

import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.views.JumpExplorerNodes;
import com.bralatro.jumpdesktop.ui.wizards.newproject.AddNewReferenceWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;

public class AddNewReferenceAction extends AbstractNewJumpElementAction {
    /**
     * Left unchanged when a selection does not resolve, including the null call made for a
     * disabled selection.
     */
    IProject project;
	
    @Override
	protected boolean getActionEnabled(IStructuredSelection sel) throws CoreException  {
        boolean enabled = false;
        Object element = sel.getFirstElement();
        if (WorkspaceUtils.isJumpProjectFolder(element)) {
        	enabled = !JumpUtils.isPolishJumpProject(IResource.class.cast(element).getProject());
        } else if (element instanceof IProject) {
            enabled = isEnabled((IProject) element);
        } else if (element instanceof JumpExplorerNodes.AggregatedJumpProjectSet) {
            // An aggregated set is checked through its parent's Eclipse resource rather than its
            // own.
            enabled = !JumpUtils.isPolishJumpProject(JumpExplorerNodes.AggregatedJumpProjectSet.class.cast(element).getParent().eclipseResource);
        } else if (element instanceof IJavaProject && sel instanceof ITreeSelection) {
        	// Only the first tree path is inspected; the base class has already ensured exactly
        	// one element is selected.
        	TreePath treepath = ITreeSelection.class.cast(sel).getPaths()[0];
        	enabled = treepath.getFirstSegment() instanceof JumpExplorerNodes.ApplicationGroup;
        }
        return enabled;
    }
    
    private boolean isEnabled(IProject selectedProject) throws CoreException {
        boolean enabled = selectedProject.hasNature(JavaCore.NATURE_ID) &&
                JumpUtils.isJumpAssociated(selectedProject);
        return enabled;
    }
    
	@Override
	protected AddNewReferenceWizard getWizard(IJumpProject jumpProject) {
		return new AddNewReferenceWizard(jumpProject, project);
	}
	
	@Override
	protected IResource getSelectedResource() {
		return project;
	}
	
	@Override
	protected void setSelectedResource(IStructuredSelection sel) {
		if(sel == null) { return; }
        Object element = sel.getFirstElement();
		if (WorkspaceUtils.isJumpProjectFolder(element)) {
			project = ((IResource) element).getProject();
		} else if (element instanceof IProject) {
			// A plain project is stored only when it passes the Jump project test, which is
			// separate from the nature-and-association check used for enabling.
			if(WorkspaceUtils.isJumpProject((IProject)element) == true) {
				project = (IProject) element;
			}
		} else if ((element instanceof IJavaProject || element instanceof JumpExplorerNodes.AggregatedJumpProjectSet)
				&& sel instanceof ITreeSelection) {
        	// For a Java project or aggregated set in a tree, the project comes from the
        	// application group at the root of the path, not from the element itself.
        	TreePath treepath = ITreeSelection.class.cast(sel).getPaths()[0];
        	if(treepath.getFirstSegment() instanceof JumpExplorerNodes.ApplicationGroup) {
                project = JumpExplorerNodes.ApplicationGroup.class.cast(treepath.getFirstSegment()).getJumpProjectEclipseResource();
        	}
		}
	}
}
