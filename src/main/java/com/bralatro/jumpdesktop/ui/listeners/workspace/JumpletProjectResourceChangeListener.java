/*
 * Keeps jumplet models and the Jumplet Explorer in step with jumplet projects in the workspace.
 * When an event carries a delta, each newly added jumplet project triggers an explorer refresh. A
 * visitor then walks the whole delta so that cached, non-new models of changed jumplet projects
 * check themselves for changes. Events without a delta are checked for the pre-delete of a jumplet
 * project, whose model is invalidated before a refresh. Refreshes run as a UI job tracked in a
 * static field, so a burst of events shares one job instead of queueing many.
 */
package com.bralatro.jumpdesktop.ui.listeners.workspace;

import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.views.JumpletExplorer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.progress.UIJob;

public class JumpletProjectResourceChangeListener implements IResourceChangeListener {

    /**
     * Holds the refresh job from its construction until it finishes and is null otherwise; being
     * static, it is shared by every listener instance.
     */
    static Job _refreshJumpExplorerJob = null;
    
    class RefreshJumpExplorerJob extends UIJob {

        private IProject projectToSelect;
        
        /**
         * @param project project to select after the refresh
         */
        public RefreshJumpExplorerJob(IProject project) {
            super("Refresh Jumplet Explorer");
            projectToSelect = project;
            
            // Registering in the static field inside the constructor, and clearing it on done, is
            // what lets scheduleJumpletExplorerRefresh tell whether a refresh is already pending
            // or running.
            _refreshJumpExplorerJob = this;
            addJobChangeListener(new JobChangeAdapter(){
                public void done(IJobChangeEvent event) {
                    _refreshJumpExplorerJob = null;
                }
            });
        }

        @Override
        public IStatus runInUIThread(IProgressMonitor monitor) {
            JumpletExplorer jumpletExplorer = JumpDesktopUIPlugin.getJumpletExplorer();

            if (jumpletExplorer != null) {
                try {
                    // Rebuilds the tree first, then selects the project's Java element so the view
                    // points at the affected project; a failure in either step is ignored and the
                    // job still reports OK.
                    JumpDesktopUIPlugin.getJumpletExplorer().resetTree();
                    
                    JumpDesktopUIPlugin.getJumpletExplorer().getTreeViewer().setSelection(
                        new TreeSelection(
                            new TreePath(new Object[] {JavaCore.create(projectToSelect)})
                        )
                    );
                }
                catch (Exception e) {
                }
            }

            return Status.OK_STATUS;
        }
    }
    
    private void scheduleJumpletExplorerRefresh(IProject project) {
        // With no tracked job, a new one is created and scheduled. A running job is scheduled
        // again, so it runs once more after finishing and picks up changes made during the current
        // run. A job still waiting is left alone because its coming run covers this event. The
        // rerun selects the project given when the job was built.
        if (_refreshJumpExplorerJob == null) {
            new RefreshJumpExplorerJob(project).schedule();
        }
        else {
            if (_refreshJumpExplorerJob.getState() == Job.RUNNING) {
                _refreshJumpExplorerJob.schedule();
            }
        }
    }
        
    public void resourceChanged(IResourceChangeEvent event) {
        if (event.getDelta() != null) {
            // Refresh the jumplet explorer for jumplet projects added to the workspace.
            for (IResourceDelta projectDelta: event.getDelta().getAffectedChildren(IResourceDelta.ADDED)) {
                // Only top-level children of the workspace delta are read here, so each resource
                // is a project.
                IProject project = (IProject) projectDelta.getResource();
                if (WorkspaceUtils.isJumpletProject(project)) {
                    scheduleJumpletExplorerRefresh(project);
                }
            }
            
            // Use resource delta to determine if the jumplet descriptor/cached model have
            // changed and update the models accordingly (if loaded) 
            IResourceDelta rootDelta = event.getDelta();
            // A path with no segments resolves to this delta itself, so the visitor below starts
            // at the workspace root and reaches every changed resource.
            IResourceDelta projDelta = rootDelta.findMember(new Path("/"));
            IResourceDeltaVisitor visitor = new IResourceDeltaVisitor() {
                public boolean visit(IResourceDelta delta) {
                    IResource resource = delta.getResource();
                    
                    IProject project = resource.getProject();
                    boolean isJumpletResource = WorkspaceUtils.isJumpletProject(project);
                    
                    // The path comparison keeps only deltas whose resource is the project itself,
                    // so the check runs once per changed project rather than once per changed
                    // file; returning true below keeps the walk descending.
                    if (project != null && resource != null && 
                            project.getFullPath().equals(resource.getFullPath()) &&
                            delta.getKind() == IResourceDelta.CHANGED &&
                            isJumpletResource) {
                        // query model mgr to see if jumplet descriptor is cached for this project
                        boolean isCached = JumpletModelManager.getInstance().isJumpletCached(project);
                        if (isCached) {
                            IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(project);
                            
                            if (!model.isNew()) {
                                // check the model if it's item in the cache changed
                                model.checkForChange();
                            }
                        }                        
                    }
                    return true;
                }
            };
            
            try {
                projDelta.accept(visitor);
            } catch (CoreException e) {
                e.printStackTrace();
            }  
            // Events with a delta stop here; the pre-delete branch below only sees events without
            // one.
            return;
        }
        
        if (event.getType() == IResourceChangeEvent.PRE_DELETE && 
                event.getResource() != null && event.getResource() instanceof IProject) {
            IProject project = (IProject) event.getResource();
            
            if (WorkspaceUtils.isJumpletProject(project)) {
                JumpletModelManager modelManager = JumpletModelManager.getInstance();    
                
                // The model is acquired and then invalidated while the project still exists,
                // before the explorer refresh is queued.
                IJumpletModel model = modelManager.acquireJumplet(project);
                modelManager.invalidateJumplet(model);
                
                scheduleJumpletExplorerRefresh(project);
            }
        }
    }
}
