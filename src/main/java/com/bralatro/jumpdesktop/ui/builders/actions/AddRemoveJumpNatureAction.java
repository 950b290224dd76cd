/*
 * Context-menu action that toggles the Jump nature on selected projects: projects that have it
 * lose it, and the rest gain it. selectionChanged rebuilds the list of selected projects, mapping
 * Java projects to their underlying project, and enables the action only when every element is an
 * open project. run then walks that list.
 */
package com.bralatro.jumpdesktop.ui.builders.actions;

import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class AddRemoveJumpNatureAction implements IObjectActionDelegate {

    /**
     * Filled by selectionChanged and read by run; it holds the projects accepted before the first
     * rejected element.
     */
    private List<IProject> selected = new ArrayList<IProject>();

    public void setActivePart(IAction action, IWorkbenchPart targetPart){
    }

    public void selectionChanged(IAction action, ISelection selection){
        // Cleared first so that a new selection never inherits projects from the previous one. A
        // non-structured selection leaves the list empty and the enabled state unchanged.
        selected.clear();
        if(selection instanceof IStructuredSelection){
            boolean enabled = true;
            for(Object select: IStructuredSelection.class.cast(selection).toArray()){
                if(select instanceof IJavaProject){
                    // Convert from IJavaProject to IProject
                    select = ((IJavaProject)select).getProject();
                }
                // The first element that is not a project, or is a closed project, disables the
                // action and stops the scan; projects already added stay in the list.
                if(!(select instanceof IProject)){
                    enabled = false;
                    break;
                }
                IProject project = (IProject)select;
                if(!project.isOpen()){
                    enabled = false;
                    break;
                }
                selected.add(project);
            }
            action.setEnabled(enabled);
        }
    }

    public void run(IAction action){
        // Each project is toggled on its own, so a mixed selection ends with opposite states. A
        // failure on one project shows an error, and the loop goes on with the next.
        for(IProject project: selected){
            if(JumpDesktopUIPlugin.isJumpProject(project)){
                try{
                    JumpDesktopUIPlugin.removeJumpProjectNature(project, new NullProgressMonitor());
                }catch (CoreException e){
                    // The message binds the project name and the exception's localized message
                    // into the resource pattern.
                    MessageDialog.openError(JumpDesktopUIPlugin.getActiveWorkbenchShell(), JumpDesktopUIPlugin.getResourceString(this, "projectError"),
                                    NLS.bind(JumpDesktopUIPlugin.getResourceString(this, "removeError"), project.getName(), e.getLocalizedMessage()));
                }
            }else{
                try{
                    JumpDesktopUIPlugin.addJumpProjectNature(project, new NullProgressMonitor());

                }catch (CoreException e){
                    MessageDialog.openError(JumpDesktopUIPlugin.getActiveWorkbenchShell(), JumpDesktopUIPlugin.getResourceString(this, "projectError"),
                                    NLS.bind(JumpDesktopUIPlugin.getResourceString(this, "addError"), project.getName(), e.getLocalizedMessage()));
                }
            }
        }
    }
}
