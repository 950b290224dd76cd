/*
 * Keeps Jump projects, their in-memory model and their linked weaved-source Java projects in step
 * with workspace resource changes. resourceChanged first walks the top-level project deltas: it
 * refreshes the workspace and explorer when projects are added or removed, and re-syncs session
 * properties when a target build's jfm file is the only change. It also schedules UI jobs to sync
 * added or changed projects, and prunes deleted reference builds, versions and target builds from
 * the model. Unless something was deleted, it then passes each delta (or the weaved-source/project
 * pair) to handleProjectDelta. That method fills two maps with replacement .eclipseme files and
 * rebuilt classpaths, which one workspace job applies afterwards.
 */
package com.bralatro.jumpdesktop.ui.listeners.workspace;

import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceSource;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.JumpSyncUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.views.JumpExplorerWorkObjects;
import com.bralatro.jumpdesktop.ui.views.JumpProjectResourceNavigator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.progress.UIJob;

/**
 * Listens for resource change events in the workspace, such as adding or
 * deleting resource folders/files. Such changes might affect the class path,
 * <i>.classpath</i> and <i>.eclipseme</i> files.
 */
public class JumpProjectsResourceChangeListener implements IResourceChangeListener, IJumpCommonUIMainConstants {
    
    static Logger logger = Logger.getLogger(JumpProjectsResourceChangeListener.class);
    
    /**
     * Several branches return early and skip both the remaining project deltas and the classpath
     * pass: a lone jfm change, or a removed Jump project.
     */
    public void resourceChanged(IResourceChangeEvent event) {
        // Skip this change
        if (event == null || event.getDelta() == null || event.getDelta().getAffectedChildren() == null)
            return;
        
        // The workspace root delta's direct children are project deltas, so each element here
        // stands for one project.
        IResourceDelta[] projectDeltas = event.getDelta().getAffectedChildren();
        
        boolean jumpElementDeleted = false;
        
        for (IResourceDelta projectDelta : projectDeltas) {
            // Bitmask test on the delta kind. It runs before the Jump-project check, so adding or
            // removing any project triggers a refresh, unless its name starts with ".tira.".
            if ((projectDelta.getKind() & (IResourceDelta.ADDED | IResourceDelta.REMOVED)) > 0) {
                String name = projectDelta.getResource().getName();
                if (!name.startsWith(".tira.")) // Don't refresh for ".tira." resources
                    JumpSyncUtils.refreshWorkspaceAndJumpExplorer(true);
            }
            
            // From here on only deltas whose project WorkspaceUtils recognises as a Jump project
            // are processed.
            if (!WorkspaceUtils.isJumpProject(projectDelta))
                continue;
            
            // A non-null result means the whole change is one jfm file four single-child levels
            // down. A cheap session-property sync is then enough, and the loop and the classpath
            // pass are both skipped.
            IFile targetConfigChanged = getChangedTargetConfig(projectDelta);
            if (targetConfigChanged != null) {
                // If the JFM file of the target build changed, then exit when done
                try {
                    JumpSyncUtils.syncWorkspaceJddProjectsSessionProperties(true);
                } catch (Exception e) {
                    // The sync failure is reported in an error dialog under the
                    // "jumpProjectSynchronization" key, and the method still returns.
                    MessageUtils.openError(this.getClass(), "jumpProjectSynchronization", e);
                }
                return;
            }
            
            // An added or changed project, or one whose Jump descriptor was just added (an
            // import), gets a full property sync.
            if (projectDelta.getKind() == IResourceDelta.ADDED ||
                    projectDelta.getKind() == IResourceDelta.CHANGED
                    || jumpProjectDescriptorImported(projectDelta)) {
                // The cast holds because children of the workspace root delta are always projects.
                final IProject project = (IProject) projectDelta.getResource();
                // Sync the project's properties in a UI job
                new UIJob(JumpDesktopUIPlugin.getResourceString(JumpProjectsResourceChangeListener.class, "syncing.job.name") + project + JumpDesktopUIPlugin.getResourceString(JumpProjectsResourceChangeListener.class, "syncing.job.name.subtext")) {
                    // Runs on the UI thread because it may open the import status dialog.
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        try {
                            JumpSyncUtils.syncProjectProperties(project, true);
                            // syncProjectProperties runs for every matching project; the status
                            // dialog is shown only once the project is known to be a Jump project.
                            if (JumpUtils.isJumpProject(project)) // In case we imported a non-jump project
                                JumpDesktopUIPlugin.displayProjectImportStatusDialog(JumpDesktopUIPlugin.getJumpProject(project));
                        } catch (JddUiException e) {
                            // The failure is printed and also returned as an error status whose
                            // message combines the localized prefix, the project name and the
                            // exception text.
                            e.printStackTrace();
                            return AbstractJumpCommonUIPlugin.getStatus(JumpDesktopUIPlugin.getDefault().getBundle(), e,
                                    JumpDesktopUIPlugin.getResourceString(JumpProjectsResourceChangeListener.class, "jumpExplorerSync.error")
                                            + " - " + project.getName() + "\r\n\r\n" + e.getLocalizedMessage());
                        }
                        // Reached also when the project turned out not to be a Jump project;
                        // nothing is shown in that case.
                        return Status.OK_STATUS;
                    }
                }.schedule();
            } else if (projectDelta.getKind() == IResourceDelta.REMOVED) {
                // A removed Jump project ends the whole event handling, including any deltas after
                // it.
                return;
            } else {
                // A changed descriptor drops the plugin's cached Jump project so it is loaded
                // again on next access.
                if (jumpProjectDescriptorChanged(projectDelta)) {
                    IProject project = (IProject) projectDelta.getResource();
                    JumpDesktopUIPlugin.removeJumpProject(project);
                }
            }
            
            // Kept as a flag rather than returning at once, so every project delta still gets its
            // sync and pruning pass.
            if (checkJumpElementDeleted(projectDelta))
                jumpElementDeleted = true;
        }
        
        // Nothing more to handle if a jump element was deleted
        if (jumpElementDeleted)
            return;
        
        // Non-null only when the event holds exactly two project deltas and one of them is a
        // weaved source folder.
        IResourceDelta weavedSourceDelta = checkWeavedSourceFolderChanged(projectDeltas);
        
        // Both maps are filled by handleProjectDelta across all deltas, so a later put for the
        // same linked file or project replaces an earlier one.
        Map<IPath, IResource> eclipseMeReplaceFiles = new HashMap<IPath, IResource>();
        Map<IJavaProject, IClasspathEntry[]> newClasspathEntries = new HashMap<IJavaProject, IClasspathEntry[]>();
        IResourceDelta projectDelta;
        // With a weaved-source pair, only the other delta is handled, and it is paired with the
        // weaved delta; otherwise every delta is handled alone.
        if (weavedSourceDelta != null) {
            // Get the non-weaved-source folder
            projectDelta = (weavedSourceDelta == projectDeltas[0]) ? projectDeltas[1] : projectDeltas[0];
            try {
                // Exceptions are only printed, so a failed delta still lets the update job run
                // with whatever was collected.
                handleProjectDelta(projectDelta, weavedSourceDelta, eclipseMeReplaceFiles, newClasspathEntries);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < projectDeltas.length; i++) {
                projectDelta = (projectDeltas[i]);
                try {
                    // Each delta is handled independently; a failure in one does not stop the
                    // next.
                    handleProjectDelta(projectDelta, null, eclipseMeReplaceFiles, newClasspathEntries);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        // Both maps empty means no .eclipseme or .classpath change touched a linked project.
        if (eclipseMeReplaceFiles.size() > 0 || newClasspathEntries.size() > 0) { // Avoid creating workspace job object if not needed
            // Do updates in a job
            Job job = new JumpExplorerWorkObjects.UpdateResourcesWorkspaceJob(eclipseMeReplaceFiles, newClasspathEntries);
            // The job is delayed 10 ms and runs after this listener has returned.
            job.schedule(10);
        }
    }
    
    // Returns the only changed child, or null if there isn't exactly one
    private IResourceDelta getFirstChildOnly(IResourceDelta resourceDelta) {
      // Only CHANGED children count, so added or removed siblings are ignored. For example, two
      // changed children give null, while one changed child plus one added child returns the
      // changed one.
      IResourceDelta[] affectedChildren = resourceDelta.getAffectedChildren(IResourceDelta.CHANGED);
      if (affectedChildren.length == 1)
      {
          return affectedChildren[0];
      }
      
      return null;
    }
    
    /**
     * Follows a single changed child down through the reference build, reference
     * version and target build levels, and checks whether the only change is a
     * target build configuration file.
     *
     * @return the changed {@code jfm} file, or {@code null} if the target build
     * configuration file wasn't the only change.
     */
    private IFile getChangedTargetConfig(IResourceDelta jumpProjectDelta) {
        // Descends project, reference build, reference version and target build, each step
        // requiring exactly one changed child. For project/ref/ver/target/app.jfm, each level
        // yields one child and app.jfm is returned.
        IResourceDelta refDelta = getFirstChildOnly(jumpProjectDelta);
        if (refDelta != null) {
            IResourceDelta verDelta = getFirstChildOnly(refDelta);
            if (verDelta != null) {
                IResourceDelta tarDelta = getFirstChildOnly(verDelta);
                if (tarDelta != null) {
                    IResourceDelta tarConfigDelta = getFirstChildOnly(tarDelta);
                    // The last delta must be a leaf file with extension "jfm". A changed folder or
                    // any other file at that depth gives null.
                    if (tarConfigDelta != null && tarConfigDelta.getAffectedChildren().length == 0
                            && tarConfigDelta.getResource() instanceof IFile && "jfm".equals(tarConfigDelta.getResource().getFileExtension()))
                        return (IFile) tarConfigDelta.getResource();
                }
            }
        }
        
        return null;
    }
    
    /**
     * @param projectDeltas
     * @return The weaved source folder delta if found, {@code null} otherwise.
     */
    private IResourceDelta checkWeavedSourceFolderChanged(IResourceDelta[] projectDeltas) {
        // Any other count of top-level deltas means the change is not the weaved-source pairing.
        if (projectDeltas.length != 2)// Only expect two roots: weaved source folder and referenced jump project
            return null;
        
        try {
            // A non-project resource makes the cast throw; that is caught below and gives null.
            IProject deltaRes0 = (IProject) projectDeltas[0].getResource();
            IProject deltaRes1 = (IProject) projectDeltas[1].getResource();
        
            // The exclusive or rejects both "neither" and "both".
            if (!(isWeavedSourceFolder(deltaRes0) ^ isWeavedSourceFolder(deltaRes1)))// Exactly one of them must be a weaved source folder
                return null;
            
            // The locations must share their leading segments; the deeper one is the weaved source folder
            IPath drLoc0 = deltaRes0.getLocation();
            IPath drLoc1 = deltaRes1.getLocation();
            // The shorter of the two segment counts: all of the shorter location's segments must
            // be a prefix of the longer one.
            int segmentsToCheck = (drLoc0.segmentCount() >= drLoc1.segmentCount()) ? drLoc1.segmentCount() : drLoc0.segmentCount();
            // Example: /ws/app (2 segments) and /ws/app/weaved (3 segments) share 2 leading
            // segments, so the 3-segment delta is returned. When the counts are equal and the
            // paths match, projectDeltas[0] is returned.
            if (drLoc0.matchingFirstSegments(drLoc1) == segmentsToCheck)
                return (drLoc0.segmentCount() >= drLoc1.segmentCount()) ? projectDeltas[0] : projectDeltas[1];
        } catch (ClassCastException e) {// If not IProject, then it's not what we're looking for
        }
        
        return null;
    }
    
    /**
     * Looks up the workspace resource at the project's file-system location and asks
     * WorkspaceUtils whether that container is a weaved source folder.
     */
    static boolean isWeavedSourceFolder(IProject deltaRes1) {
        IContainer container = (IContainer) WorkspaceUtils.findResource(deltaRes1.getLocation());
        // A location with no workspace resource counts as not weaved.
        if (container == null)// Not found
            return false;
        
        return WorkspaceUtils.isWeavedSourceFolder(container);
    }
    
    /**
     * True only when the descriptor file itself has the CHANGED kind; added or removed descriptors
     * don't count.
     */
    static boolean jumpProjectDescriptorChanged(IResourceDelta projectDelta) {
        IResourceDelta delta = projectDelta.findMember(JUMP_PROJECT_DESCRIPTOR_PATH);
        if (delta != null && delta.getKind() == IResourceDelta.CHANGED)
            return true;
        return false;
    }
    
    /**
     * Counterpart of jumpProjectDescriptorChanged: true only for an ADDED descriptor, the sign
     * that a project was imported.
     */
    static boolean jumpProjectDescriptorImported(IResourceDelta projectDelta) {
        IResourceDelta delta = projectDelta.findMember(JUMP_PROJECT_DESCRIPTOR_PATH);
        if (delta != null && delta.getKind() == IResourceDelta.ADDED)
            return true;
        return false;
    }
    
    /**
     * Mirrors folder deletions into the Jump project model at three depths: reference build,
     * reference version and target build. When anything was removed, it saves the project and
     * re-syncs properties and views. Returns whether the model was updated.
     */
    private static boolean checkJumpElementDeleted(IResourceDelta projectDelta) {
        // Only changed Jump projects are inspected; added or removed projects are handled
        // elsewhere.
        if (JumpUtils.isJumpProject(projectDelta.getResource()) && isChanged(projectDelta)) {
            boolean updated = false;
            IProject project = (IProject) projectDelta.getResource();
            
            IJumpProject jumpProject;
            try {
                // If the model cannot be loaded, a warning is logged and no pruning happens for
                // this project.
                jumpProject = JumpDesktopUIPlugin.getJumpProject(project);
            } catch (Exception e) {
                AbstractJumpCommonUIPlugin.printWarningToErrorLog(JumpDesktopUIPlugin.getDefault().getBundle(), e , JumpDesktopUIPlugin.getResourceString(JumpProjectResourceNavigator.class, "openJumpProject.message"));
                return false;
            }
            
            for (IResourceDelta referenceDelta : projectDelta.getAffectedChildren()) {
                // First, check if it was the top level resource (referenceBuild) that got deleted directly
                if (isChanged(referenceDelta)) {
                    if (isDeleted(referenceDelta)) {
                        IReferenceBuild refBuildToDelete = null;
                        for (IReferenceBuild refBuild : jumpProject.getReferenceBuilds()) {
                            if (refBuild.getId().equals(referenceDelta.getResource().getName())) {
                                refBuildToDelete = refBuild;
                                break;
                            }
                        }
                        if (refBuildToDelete != null) {
                            refBuildToDelete.getReferenceVersions().clear();
                            jumpProject.getReferenceBuilds().remove(refBuildToDelete);
                            updated = true;
                            break;//Since we started with the highest level and it got deleted, no need to delete all the lower-level nodes
                        }
                    }
                    
                    // Each child of a reference build folder stands for one reference version.
                    for (IResourceDelta versionDelta : referenceDelta.getAffectedChildren()) {
                        // Check if the reference version got deleted
                        if (isDeleted(versionDelta)) {
                            // The version is looked up by its folder; a folder the model doesn't
                            // know is left alone.
                            IReferenceVersion refVer = WorkspaceUtils.findReferenceVersion(jumpProject, (IFolder) versionDelta.getResource());
                            if (refVer != null) {// Only update if the reference version is known
                                refVer.getTargetBuilds().clear();// Without a reference version, its target builds go as well
                                IReferenceBuild refBuild = refVer.getReferenceBuild();
                                refBuild.getReferenceVersions().remove(refVer);
                                // A reference build left with no versions is removed from the
                                // model and its folder, named by the build id under the project
                                // location, is deleted on disk. The delete result is not checked.
                                if (refBuild.getReferenceVersions().isEmpty()) {// No versions left, so delete the referenceBuild folder as well
                                    jumpProject.getReferenceBuilds().remove(refBuild);
                                    new File(project.getLocation().toFile(), refBuild.getId()).delete();
                                }
                                updated = true;
                            }
                            // Goes on with the other deleted versions of this reference build.
                            continue;
                        } else if (isChanged(versionDelta)) {
                            // Inside a changed version, each removed child folder stands for a
                            // deleted target build.
                            for (IResourceDelta targetDelta : versionDelta.getAffectedChildren()) {
                                if (isDeleted(targetDelta)) {
                                    // Find jump target
                                    ITargetBuild targetBuild = WorkspaceUtils.findTargetBuild(jumpProject, targetDelta.getResource());
                                    // The target build is removed from its own reference version's
                                    // list.
                                    targetBuild.getReferenceVersion().getTargetBuilds().remove(targetBuild);
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }
            
            // A save failure is shown in a dialog, but the property syncs and view refreshes still
            // run afterwards.
            if (updated) {
                try {
                    JumpDesktopUIPlugin.getJumpPlatform().saveJumpProject(jumpProject);
                } catch (JumpBaseException e) {
                    MessageUtils.openError(JumpProjectResourceNavigator.class, "saveJumpProject", e);
                }

                try {
                    // Syncs the single project first, then the session properties of all Jump
                    // projects in the workspace.
                    JumpSyncUtils.syncProjectProperties((IProject) projectDelta.getResource());
                    JumpSyncUtils.syncWorkspaceJddProjectsSessionProperties(true);
                } catch (JddUiException e) {
                    e.printStackTrace();
                }
                // Refreshes the explorer tree directly and schedules a refresh of the project's
                // resources.
                JumpDesktopUIPlugin.getJumpExplorer().refreshTree();
                JumpUtils.asyncRefreshResource(project);
            }
            
            return updated;
        }
        return false;
    }
    
    /**
     * Bitmask test on the kind; IResourceDelta kinds are single flags, so this amounts to kind ==
     * CHANGED.
     */
    private static boolean isChanged(IResourceDelta resDelta) {
        if ((resDelta.getKind() & IResourceDelta.CHANGED) > 0)
            return true;
        
        return false;
    }
    
    /**
     * Same test for REMOVED.
     */
    private static boolean isDeleted(IResourceDelta resDelta) {
        if ((resDelta.getKind() & IResourceDelta.REMOVED) > 0)
            return true;
        
        return false;
    }
    
    /**
     * @param projectDelta
     * @param weavedSrcDelta
     * @param eclipseMeReplaceFiles
     * @param newClasspathEntries
     * @return {@code true} if members of the reference source changed, {@code false} otherwise.
     * @throws Exception
     */
    private static boolean handleProjectDelta(IResourceDelta projectDelta, IResourceDelta weavedSrcDelta, Map<IPath, IResource> eclipseMeReplaceFiles, Map<IJavaProject, IClasspathEntry[]> newClasspathEntries) throws Exception {
        // Finds the Java project behind the delta, then, for each target build of each related
        // Jump project, fills the two maps when .eclipseme or .classpath changed. The return value
        // says whether reference-source members changed; resourceChanged ignores it.
        IProject changedSourceProject;
        
        // Without a weaved delta, the project is found by the delta resource's location; with one,
        // by the weaved folder's name.
        changedSourceProject = (weavedSrcDelta == null) ? WorkspaceUtils.findProject(projectDelta.getResource().getLocation()) : WorkspaceUtils.findProject(weavedSrcDelta.getResource().getName());
        // A failed lookup falls back to the project delta's own name.
        if (changedSourceProject == null)// Fall back to looking the project up by name
            changedSourceProject = WorkspaceUtils.findProject(projectDelta.getResource().getName());
        
        // Deltas of projects that are neither Java nor Jump projects contribute nothing and return
        // false.
        if (WorkspaceUtils.isJavaProject(changedSourceProject) || WorkspaceUtils.isJumpProject(changedSourceProject)) {
            // The handle is used later only when a .classpath change needs the original resolved
            // classpath.
            IJavaProject javaProject = JavaCore.create(changedSourceProject);
            boolean jumpMembersChanged = false;
            
            // Loop through related Jump projects...
            for (IProject relatedProject : JumpUtils.findRelatedJumpProjects(changedSourceProject)) {
                // Any exception abandons the rest of this related Jump project's targets silently
                // and moves on to the next related project.
                try {
                    IJumpProject jumpProject = JumpDesktopUIPlugin.getJumpProject(relatedProject);
                    
                    // Loop through related target projects...
                    Collection<IPath> relatedTargets = JumpUtils.getRelatedTargets(changedSourceProject);
                    // Targets are workspace paths whose first segment is the owning project's
                    // name, so only targets inside this Jump project pass the check.
                    for (IPath targetFolderPath : relatedTargets) {
                        if (!targetFolderPath.segment(0).equals(relatedProject.getName()))
                            continue;
                        
                        ITargetBuild targetBuild = WorkspaceUtils.findTargetBuild(jumpProject, WorkspaceUtils.findResource(targetFolderPath));
                        // The reference source gives the directories, resource folder and jad file
                        // that count as Jump members.
                        IReferenceSource refSource = targetBuild.getReferenceVersion().getReferenceSource();
                        
                        // Check if member changed
                        Collection<IPath> sourceDirPaths = new ArrayList<IPath>();
                        // Reference-source directories are absolute file-system paths, while the
                        // weaved branch collects workspace paths from resolved source classpath
                        // entries.
                        if (weavedSrcDelta == null) {// Source code was changed
                            for (File file : refSource.getSourceDirectories())
                                sourceDirPaths.add(new Path(file.getAbsolutePath()));
                        } else {// The weaved source folder was changed; collect its source entries
                            IProject project = WorkspaceUtils.findProject(weavedSrcDelta.getResource().getName());
                            for (IClasspathEntry cpe : JavaCore.create(project).getResolvedClasspath(false)) {
                                if (cpe.getEntryKind() == IClasspathEntry.CPE_SOURCE)
                                    sourceDirPaths.add(cpe.getPath());
                            }
                        }
                        
                        // Each path is mapped to its workspace resource, and its project-relative
                        // path is looked up in the delta. The first hit sets the flag.
                        for (IPath srcDirPath : sourceDirPaths) {
                            if (projectDelta.findMember(WorkspaceUtils.findResource(srcDirPath).getProjectRelativePath()) != null) {
                                jumpMembersChanged = true;
                                break;
                            }
                        }
                        
                        if (!jumpMembersChanged) {// No need to do the check if it's already true
                            // The flag is never reset, so once it is true, later targets skip this
                            // check and the jad file check.
                            IPath resDirPath = new Path(refSource.getResourceDirectory().getAbsolutePath());
                            IResourceDelta resDirDelta = projectDelta.findMember(WorkspaceUtils.findResource(resDirPath).getProjectRelativePath());
                            jumpMembersChanged = (resDirDelta != null);
                        }
                        
                        if (!jumpMembersChanged) {// No need to do the check if it's already true
                            IPath jadFilePath = new Path(refSource.getJadFile().getAbsolutePath());
                            IResourceDelta jadFileDelta = projectDelta.findMember(WorkspaceUtils.findResource(jadFilePath).getProjectRelativePath());
                            jumpMembersChanged = (jadFileDelta != null);
                        }
                        
                        // Descriptor changes are looked for in the weaved folder's delta when
                        // there is one, otherwise in the project's own delta.
                        IResourceDelta chooseDelta = (weavedSrcDelta == null) ? projectDelta : weavedSrcDelta; 
                        IResourceDelta classpathDelta = chooseDelta.findMember(CLASSPATH_DESCRIPTOR_PATH);
                        IResourceDelta eclipseMeDelta = chooseDelta.findMember(ECLIPSE_ME_DESCRIPTOR_PATH);
                        
                        // The linked Java project is the one behind the target build's weaved
                        // source directory; it receives any copied descriptor or classpath.
                        IJavaProject linkedJavaProject = JumpUtils.getLinkedJavaProject(WorkspaceUtils.findResource(new Path(targetBuild.getWeavedSourceDirectory().getPath())));
                        
                        if (eclipseMeDelta != null) {
                            IProject linkedProject = linkedJavaProject.getProject();
                            // The map key is the full path of the linked project's existing
                            // .eclipseme file; the value is the changed file that will replace it.
                            IPath replaceEclipseMePath = linkedProject.findMember(ECLIPSE_ME_DESCRIPTOR_PATH).getFullPath();
                            eclipseMeReplaceFiles.put(replaceEclipseMePath, eclipseMeDelta.getResource());
                        }
                        
                        if (classpathDelta != null) {
                            // Example: resolved entries [source A in sourceDirPaths, source B not
                            // in it, library L] become [source /Linked, L]. Non-source entries are
                            // copied, matching source entries become the linked project root, and
                            // other source entries are dropped.
                            ArrayList<IClasspathEntry> cpes = new ArrayList<IClasspathEntry>();
                            // Copy the original Java project's class path entries
                            for (IClasspathEntry cpe : javaProject.getResolvedClasspath(false)) {
                                if (cpe.getEntryKind() != IClasspathEntry.CPE_SOURCE)
                                    cpes.add(cpe);
                                else if (sourceDirPaths.contains(cpe.getPath())) // Replace the first-level source directories with the weaved source containing the project name (i.e. "/Project-name")
                                    cpes.add(JavaCore.newSourceEntry(new Path("/" + linkedJavaProject.getProject().getName() + "")));
                            }
                            
                            // Stored per linked project; a later target that resolves to the same
                            // linked project overwrites this array.
                            newClasspathEntries.put(linkedJavaProject, cpes.toArray(new IClasspathEntry[cpes.size()]));  
                        }
                    }
                } catch (Exception e) {
                }
            }
            
            // Reflects every target checked, since the flag carries over from one target and
            // related project to the next.
            return jumpMembersChanged;
        }
        
        // Reached only for projects that are neither Java nor Jump projects.
        return false;
    }
}
