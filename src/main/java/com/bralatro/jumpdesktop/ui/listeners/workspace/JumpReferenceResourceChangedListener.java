package com.bralatro.jumpdesktop.ui.listeners.workspace;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.shortcuts.ExternalHeadlessWeaverLauncher;
import com.bralatro.jumpdesktop.ui.utils.JumpSyncUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ui.progress.UIJob;

/**
 * Listens for resource change events in the workspace. <br>
 * Listens to changes to the Java reference source.
 */
public class JumpReferenceResourceChangedListener implements IResourceChangeListener, IJumpCommonUIMainConstants {
    
    private static boolean isJumpReferenceSourceProject(IResource res) {
        Object relatedJumpEntity = JumpUtils.getRelatedJumpEntity(res);
        if (relatedJumpEntity instanceof Collection) {
            @SuppressWarnings("rawtypes")
            Collection collection = (Collection) relatedJumpEntity;
            if (!collection.isEmpty()) {// Only the first item is checked
                Object element = collection.iterator().next();
                // The first item must be a folder whose own related entity is a reference version.
                if (element instanceof IFolder && JumpUtils.getRelatedJumpEntity((IResource) IFolder.class.cast(element)) instanceof IReferenceVersion) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public void resourceChanged(IResourceChangeEvent event) {
        // PRE_CLOSE and PRE_DELETE events carry the project in getResource and have no delta;
        // every other event type is read through getDelta.
        if (event.getType() == IResourceChangeEvent.PRE_CLOSE ||
                event.getType() == IResourceChangeEvent.PRE_DELETE) {
            // Warn the user if a referenced source project is being closed or deleted
            IProject closedOrDeletedProject = (IProject) event.getResource();
            // Read by the job below, so it is never reassigned after the related targets are
            // added.
            Collection<IPath> affectedPaths = new ArrayList<IPath>();
            try {
                Collection<IPath> relatedProjects = JumpUtils.getRelatedTargets(closedOrDeletedProject);
                if (relatedProjects != null)
                    affectedPaths.addAll(relatedProjects);
            } catch (CoreException e) {
                ;// Continue without the related targets
            }
            
            if (isJumpReferenceSourceProject(event.getResource())) {
                // The dialog runs in a UIJob because resource change listeners can be notified on
                // any thread.
                new UIJob("Warn user") {
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        int returnCode = new JumpMembersChangedDialog(affectedPaths, true).open();
                        // A return code of 2 sets the "jump.source.name" preference to false,
                        // which turns off the warnings in the other branch.
                        if (returnCode == 2) {
                            JumpDesktopUIPlugin.getDefault().getPreferenceStore().setValue("jump.source.name", false);
                        }
                        return Status.OK_STATUS;
                    }
                }.schedule();
                // Runs right after scheduling, without waiting for the dialog.
                JumpSyncUtils.refreshWorkspaceAndJumpExplorer(false);
            }
        } else {
            Set<IProject> projectsToWarn = getUserChangedReferenceResources(event);
            if (!projectsToWarn.isEmpty()) {
                if (JumpDesktopUIPlugin.getDefault().getPreferenceStore().getBoolean("jump.source.name"))
                    warnUserJumpReferenceChanged(projectsToWarn);
                
                // The weaver is stopped whether or not the user was warned; Integer.parseInt
                // throws NumberFormatException if the port property is missing or not a number.
                int weaverPort = Integer.parseInt(JumpDesktopUIPlugin.getJumpPlatform().getJumpEnvironment().getProperty("jump.weaver.port"));
                ExternalHeadlessWeaverLauncher.stopWeaver(weaverPort);
            }
        }
    }
    
    private Set<IProject> getUserChangedReferenceResources(IResourceChangeEvent event) {
        Set<IProject> result = new HashSet<IProject>();
        // Only CHANGED projects are considered; added or removed ones never trigger a warning.
        for (IResourceDelta projectDelta : event.getDelta().getAffectedChildren(IResourceDelta.CHANGED))
            // Make sure it's a referenced source project by JDD...
            if (isJumpReferenceSourceProject(projectDelta.getResource()) && isUserInputDrivenChange(projectDelta))
                result.add((IProject) projectDelta.getResource());
        return result;
    }
    
    /**
     * @param projectDelta
     * @return If the call came from a change done by the user.
     */
    protected static boolean isUserInputDrivenChange(IResourceDelta projectDelta) {
        // A delta that touches the output folder counts as build output even if it also touches
        // other files; otherwise, or when the output location can't be read, only an edited,
        // added or removed file counts.
        IJavaProject javaProject = JavaCore.create((IProject) projectDelta.getResource());
            IPath outputLocation;
            try {
                outputLocation = javaProject.getOutputLocation();
            } catch (JavaModelException e) {// Without an output location, any member change is the user's
                return isMemberChanged(projectDelta);
            }
            
            /**
             * Make sure that it's not a change to the output folder
             */
            if (!isPathContainedInDelta(projectDelta, outputLocation))
                return isMemberChanged(projectDelta);
        return false;
    }
    
    /**
     * @param resDelta
     * @return If a file was added, removed or edited; marker changes alone and Eclipse's own dot
     * files (.project, .classpath, .settings) are no change of the reference source.
     */
    private static boolean isMemberChanged(IResourceDelta resDelta) {
        if (resDelta.getResource() instanceof IFile)
            return resDelta.getKind() != IResourceDelta.CHANGED || (resDelta.getFlags() & IResourceDelta.CONTENT) != 0;
        for (IResourceDelta child : resDelta.getAffectedChildren())
            if (!child.getResource().getName().startsWith(".") && isMemberChanged(child))
                return true;
        return false;
    }
    
    /**
     * @param resDelta
     * @param path Must be a full path, not project-relative
     * 
     * @return If the {@code path} parameter is found in the {@code resDelta} parameter
     */
    private static boolean isPathContainedInDelta(IResourceDelta resDelta, IPath path) {
        // The output location is a full path such as /App/bin; dropping the project segment gives
        // bin, relative to the project delta.
        if (resDelta.findMember(path.removeFirstSegments(1)) != null)
            return true;
        return false;
    }
    
    private static void warnUserJumpReferenceChanged(final Collection<IProject> projectsToWarn) {
        new UIJob("Warn user") {
            public IStatus runInUIThread(IProgressMonitor monitor) {
                for (IProject warnProject : projectsToWarn) {
                    int returnCode = new JumpMembersChangedDialog(warnProject, true).open();
                    if (returnCode == 2) {
                        JumpDesktopUIPlugin.getDefault().getPreferenceStore().setValue("jump.source.name", false);
                        break;// Stop warning once the warnings are turned off
                    }
                }
                return Status.OK_STATUS;
            }
        }.schedule();
    }
}
