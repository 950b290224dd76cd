/*
 * Two workspace jobs that change resources inside a workspace operation. SweepOrphansJob adds each
 * workspace project that JumpUtils reports as a weaved-source orphan to the caller's collection,
 * then deletes every non-null entry. UpdateResourcesWorkspaceJob overwrites files at given paths
 * and replaces raw classpaths. It then works out the same changes for projects linked through
 * related Jump projects and schedules another instance of itself to apply them, so an update moves
 * one link level per job run.
 */
package com.bralatro.jumpdesktop.ui.views;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class JumpExplorerWorkObjects implements IJumpCommonUIMainConstants {
    
	public static class SweepOrphansJob extends WorkspaceJob {
	    
	    /**
	     * Passed unchanged as the update flags of each IProject.delete call below.
	     */
	    static int deleteFlags = 11;
		/**
		 * Supplied by the caller and added to in place by runInWorkspace, so it must accept
		 * additions.
		 */
		Collection<IProject> orphans;
	
		
		public SweepOrphansJob(Collection<IProject> orphans) {
			super("Deleting orphans");
			this.orphans = orphans;
		}
		
		@Override
		public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
			// Orphans found now are appended to the projects the caller passed, so both groups are
			// deleted in the same loop.
			for (IProject project : WorkspaceUtils.getProjects()) {
				if (JumpUtils.isWeavedSourceOrphan(project))
					orphans.add(project);
			}
			
			IStatus returnStatus = Status.OK_STATUS;
			for (IProject orphan : orphans) {
			    if (orphan == null)
			        continue;
			    
			    // A failed deletion propagates as CoreException, which ends the job before the
			    // remaining projects; OK is returned only after the loop completes.
			    orphan.delete(deleteFlags, monitor);
			}
			
			return returnStatus;
		}
	}
	
	public static class UpdateResourcesWorkspaceJob extends WorkspaceJob {
    
        /**
         * Target path of each file to replace, mapped to the resource whose content is copied
         * there.
         */
        Map<IPath, IResource> eclipseMeReplaceFiles;
        Map<IJavaProject, IClasspathEntry[]> newClasspathEntries;
        
		public UpdateResourcesWorkspaceJob(Map<IPath, IResource> eclipseMeReplaceFiles, 
					Map<IJavaProject, IClasspathEntry[]> newClasspathEntries) {
			super("Copy changed EclipseMe");
			this.eclipseMeReplaceFiles = eclipseMeReplaceFiles;
			this.newClasspathEntries = newClasspathEntries;
		}
		
		@Override
		public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
			Map<IPath, IResource> nextJumpEclipseMeReplaceFiles = new HashMap<IPath, IResource>();
			Map<IJavaProject, IClasspathEntry[]> nextJumpNewClasspathEntries = new HashMap<IJavaProject, IClasspathEntry[]>();
			
			for (IPath path : eclipseMeReplaceFiles.keySet()) {
				// The existing resource is removed first so the copy can be created at the same
				// path.
				WorkspaceUtils.deleteResource(path);
				eclipseMeReplaceFiles.get(path).copy(path, true, new NullProgressMonitor());
				// The copy is looked up again so the following steps use the new file, not the
				// copy source.
				IResource newEclipseMeFile = WorkspaceUtils.findResource(path);
				
				// Look for related Jump projects and enqueue an update job for them.
				IProject newEclipseMeFileContainer = newEclipseMeFile.getProject();
				Collection<IProject> rjps = JumpUtils.findRelatedJumpProjects(newEclipseMeFileContainer);
				for (IProject relatedJavaProject : rjps) {
				    Collection<IPath> relatedTargets = JumpUtils.getRelatedTargets(relatedJavaProject);
				    for (IPath targetFolderPath : relatedTargets) {
		    			IFolder targetFolder = (IFolder) WorkspaceUtils.findResource(targetFolderPath);
		    			IProject linkedJavaProjectResource = (IProject) JumpUtils.getRelatedJumpEntity(targetFolder);
		                // Example: if a related Jump project has a target folder whose related
		                // entity is project B, the path /B followed by ECLIPSE_ME_DESCRIPTOR_PATH
		                // is queued to receive this same new file in the next job.
		                IPath toReplace = new Path("/" + linkedJavaProjectResource.getName()).append(ECLIPSE_ME_DESCRIPTOR_PATH);
		                nextJumpEclipseMeReplaceFiles.put(toReplace, newEclipseMeFile);
				    }
				}
				
				// Touching the project marks it as changed, so resource listeners and builders see
				// the update.
				newEclipseMeFileContainer.touch(new NullProgressMonitor());
			}
			
			for (IJavaProject javaProject : newClasspathEntries.keySet()) {
                if (javaProject == null)
                    continue;
                
                javaProject.setRawClasspath(newClasspathEntries.get(javaProject), new NullProgressMonitor());
				Collection<IProject> rjps = JumpUtils.findRelatedJumpProjects(javaProject.getProject());
				for (IProject rjp : rjps) {
					Collection<IPath> relatedTargets = JumpUtils.getRelatedTargets(rjp);
    				for (IPath targetFolderPath : relatedTargets) {
        				IFolder targetFolder = (IFolder) WorkspaceUtils.findResource(targetFolderPath);
        				IProject linkedJavaProjectResource = (IProject) JumpUtils.getRelatedJumpEntity(targetFolder);
        				IJavaProject linkedJavaProject = JavaCore.create(linkedJavaProjectResource);
        				// Each linked Java project receives the same entry array that this project
        				// just got.
        				nextJumpNewClasspathEntries.put(linkedJavaProject, newClasspathEntries.get(javaProject));
    			    }
				}
			}
			
			// A follow-up job is scheduled only when this pass found linked targets; it starts
			// after 10 milliseconds and applies the next level with the same logic.
			if ((nextJumpEclipseMeReplaceFiles.size() > 0) || (nextJumpNewClasspathEntries.size() > 0)) {
				new UpdateResourcesWorkspaceJob(nextJumpEclipseMeReplaceFiles, nextJumpNewClasspathEntries).schedule(10L);			
			}
			
			return Status.OK_STATUS;
		}
	}
}
