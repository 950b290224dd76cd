/*
 * Static helpers for the Eclipse desktop plugin that work on jump projects, their target configs
 * and the execution order of jumplets. A target config is an XML document of categories that hold
 * issues that hold jumplets; the readers flatten it and sort the results, and the File-based
 * getJumpTargetConfig uses the live model of an open TargetEditor before the file on disk, so
 * edits made through it land in that editor. Writers such as addIssueToConfig and
 * addJumpletToConfig edit that model. Then they either refresh the open editor's tree, or refresh
 * the target build's classpath entries and save the file. Ordering helpers place jumplets by type
 * (1 to 4) around the "^^"-prefixed required compile and packaging jumplets, and they check
 * proposed orders against a JumpletNodeGraph. Resources are tied to jump entities and related
 * projects through session and persistent properties, and background jobs refresh resources and
 * delete orphaned weaved-source projects.
 */
package com.bralatro.jumpdesktop.ui.utils;

import com.solviza.coreserv.repository.model.ApplicationProfile;
import com.solviza.jump.doc.config.xml.Category;
import com.solviza.jump.doc.config.xml.Issue;
import com.solviza.jump.doc.config.xml.Issue.Description;
import com.solviza.jump.doc.config.xml.JumpTargetConfig;
import com.solviza.jump.doc.config.xml.Jumplet;
import com.solviza.jump.doc.config.xml.Jumplet.Type;
import com.solviza.jump.doc.jumplet.xml.ControlDocument;
import com.solviza.jump.doc.jumplet.xml.ControlDocument.Control.References.Reference;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.repository.ui.JumpRepositoryUIPlugin;
import com.bralatro.jumpdesktop.platform.core.antengine.AntClassPathManager;
import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpletCacheManager;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceSource;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.ui.JddRuntimeException;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.IssueNode;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.model.JumpletNodeGraph;
import com.bralatro.jumpdesktop.ui.model.Node;
import com.bralatro.jumpdesktop.ui.operations.GetJumpletDataOperation;
import com.bralatro.jumpdesktop.ui.views.JumpProjectResourceNavigator;
import com.bralatro.jumpdesktop.ui.views.console.ConsoleLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.wizards.datatransfer.WizardProjectsImportPage;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;

/**
 * Implementing IJumpCommonUIMainConstants lets the methods use constants such as
 * PROJECT_DESCRIPTOR_PATH, SPK_PROJECT_TO_TARGET, SPK_RELATED_PROJECTS and PPV_TRUE without
 * qualification.
 */
public class JumpUtils implements IJumpCommonUIMainConstants {
	/**
	 * Fallback category names tried, in the order "Inline JAL" then "Other", by addIssueToConfig
	 * when the requested category is absent.
	 */
	private static final String OTHER_CATEGORY = "Other";
	private static final String INLINE_JAL_CATEGORY = "Inline JAL";
	static private ConsoleLog log = new ConsoleLog(JumpUtils.class);

	/**
	 * Session property key that holds a resource's related jump entity: a target build, reference
	 * version, weaved-source folder or linked project, depending on the resource. It is written by
	 * setRelatedJumpEntity and read by getRelatedJumpEntity and getLinkedJavaProject.
	 */
	public static QualifiedName SPK_RELATED_JUMP_ENTITY = new QualifiedName("com.bralatro.jumpdesktop.ui", "related-jump-entity");

    /**
     * Orders jumplets by name; every getJumpletsFromConfig variant sorts its result with it, so
     * those results lose the config's own order.
     */
    private static Comparator<Jumplet> JUMPLET_COMBO_COMPARATOR = new Comparator<Jumplet>() {
    	public int compare(Jumplet o1, Jumplet o2) {
    		return o1.getName().compareTo(o2.getName());
    	}
    };

    /**
     * Plain natural string order, the same order Collections.sort gives without a comparator.
     */
    private static Comparator<String> JUMPLET_NAMES_COMPARATOR = new Comparator<String>() {
    	public int compare(String o1, String o2) {
    		return o1.compareTo(o2);
            }
    };

    /**
     * Orders issues by the synopsis of their description, for the issue lists returned by
     * getIssuesFromConfig.
     */
    private static Comparator<Issue> ISSUES_COMBO_COMPARATOR = new Comparator<Issue>() {
    	public int compare(Issue o1, Issue o2) {
    		return o1.getDescription().getSynopsis().compareTo(o2.getDescription().getSynopsis());
    	}
    };

	private static Comparator<Category> CATEGORY_COMBO_COMPARATOR = new Comparator<Category>() {
	public int compare(Category o1, Category o2) {
		return o1.getName().compareTo(o2.getName());
	}
	};
	   
    /**
     * One pending CheckZombiesJob per project. checkZombies adds an entry only when none exists,
     * and the job's done listener removes it, so at most one check per project is queued or
     * running at a time.
     */
    static final Map<IProject,Job> CHECK_ZOMBIES_INSTANCES = new HashMap<IProject,Job>();

    /**
     * Orders reference sources by id.
     */
    public static final Comparator<IReferenceSource> REF_SRC_COMPARATOR = new Comparator<IReferenceSource>() {
    	public int compare(IReferenceSource o1, IReferenceSource o2) {
    		return o1.getId().compareTo(o2.getId());
    	}
	};

	/**
	 * Folder-name prefixes that isCodeRepositoryFolder treats as version-control metadata folders.
	 */
	public static final String SVN_PREFIX = ".svn";
	public static final String CVS_PREFIX = "CVS";	
	
    /**
     * Returns 0 only when both paths have the same segments and the same count, otherwise it falls
     * back to string order. For example, /a/b against /a/b gives 0, and /a/b against /a/c gives a
     * negative value from "/a/b".compareTo("/a/c"). The TreeSet in addLinkedTargetBuilds uses it
     * so that each target path is stored once.
     */
    private static Comparator<IPath> PATH_COMPARATOR = new Comparator<IPath>() {
    	public int compare(IPath o1, IPath o2) {
        	int matchingFirstSegments = o1.matchingFirstSegments(o2);
        	if (matchingFirstSegments == o1.segmentCount() && matchingFirstSegments == o2.segmentCount()) {
            	return 0;
        	}
        	return o1.toString().compareTo(o2.toString());
    	}
    };

	/**
	 * Imports the project described in folder and opens it. A workspace project with the same name
	 * at another location is replaced.
	 */
	public static IProject importProjectIntoWorkspace(File folder) throws CoreException {
		return importProjectIntoWorkspace(folder, false, true);
	}

    public static IProject importProjectIntoWorkspace(File folder, boolean openProject) throws CoreException {
        return importProjectIntoWorkspace(folder, false, openProject);
    }

    /**
     * Opens the file in the Java editor of the active page. With no active page nothing happens,
     * and a PartInitException is only printed.
     */
    public static void openFileInJavaEditor(IFile file) {
        IWorkbenchWindow workbenchWindow = AbstractJumpCommonUIPlugin.getActiveWorkbenchWindow();
        FileEditorInput fileEditorInput = new FileEditorInput(file);
        try {
            IWorkbenchPage page = workbenchWindow.getActivePage();
            if (page != null) {
                page.openEditor(fileEditorInput, "org.eclipse.ui.JavaEditor");
            }
        } catch (PartInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the .project descriptor under folder and finds the workspace project by the name it
     * declares, so the folder name itself does not matter.
     */
    private static IProject importProjectIntoWorkspace(File folder, boolean onlyIfAlreadyOpen, boolean openProject) throws CoreException {
		
			IWorkspace workspace = ResourcesPlugin.getWorkspace();

			IPath originalResourcePath = new Path(folder.getPath());
    		IProjectDescription projDesc = workspace.loadProjectDescription(originalResourcePath.append(PROJECT_DESCRIPTOR_PATH));

    		// Check if project already exists
    		IProject project = workspace.getRoot().getProject(projDesc.getName());
    		if (project.exists()) {
    			// The project's current location matches the folder, so it is returned as it is,
    			// without being recreated or opened.
    			if (project.getLocation().equals(originalResourcePath)) {
    				// Already imported from the same location
    				return project;
    			}
    			// The deleteContent flag is false, so only the workspace entry is removed and the
    			// files at the old location stay on disk; the project is then recreated at the new
    			// location.
    			project.delete(false, false, new NullProgressMonitor());
    		} else if (onlyIfAlreadyOpen) {
    			return null;
    		}
    		

    		// The description loaded from the folder carries its location, so the new project
    		// points at the imported folder instead of a copy under the workspace root.
    		project.create(projDesc, new NullProgressMonitor());

    		if (openProject) {
    		    project.open(new NullProgressMonitor());
    		}

            return project;
	}	


	/**
	 * Removes a project from the workspace by name while leaving its files on disk; an unknown
	 * name is ignored.
	 */
	public static void deleteProject(String projectName) throws InvocationTargetException, InterruptedException, CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(projectName);
		if (!project.exists()) {
			return;
		}
		project.delete(false, false, new NullProgressMonitor());
	}

    
	/**
	 * Loads the required-jumplets config bundled with the UI plugin. FileLocator.toFileURL turns
	 * the bundle entry into a file URL, so the document manager can read it as a File.
	 */
	public static JumpTargetConfig getRequiredConfig() {
        URL fileURL = FileLocator.find(JumpDesktopUIPlugin.getDefault().getBundle(), new Path("config/requiredJumplets.xml"), null);
        File requiredJumpletsFile;

		try {
	        requiredJumpletsFile = new File(FileLocator.toFileURL(fileURL).getFile());
        } catch (IOException e) {
        	// Not finding the bundled file is treated as fatal and thrown unchecked, while a parse
        	// failure below only prints and returns null.
        	throw new JddRuntimeException("Can't find required Jumplets file", e);
        }
        
	    JumpTargetConfig reqConfig = null;
        try {
	        reqConfig = JumpDocumentManager.getInstance().openJumpTargetConfigDocument(requiredJumpletsFile);
        } catch (JumpBaseException e) {
        	e.printStackTrace();
        	return null;
        }
        return reqConfig;
	}
	
	/**
	 * Only open, accessible IProjects can carry the jump nature here; any other resource is
	 * rejected before hasNature, which would throw on a closed project. A CoreException is logged
	 * and answers false.
	 */
	public static boolean isJumpProject(IResource resource) {
        if (!(resource instanceof IProject)) {
            return false;
        }
        IProject project = (IProject) resource;
        if (!resource.isAccessible()) {
            return false;
        }
        boolean isJumpProj = false;
        try {
            isJumpProj = project.hasNature("com.bralatro.jumpdesktop.ui.jumpProjectNature");
        } catch (CoreException e) {
            log.logException(e);
        }
        return isJumpProj;
	}
	
	
	
    /**
     * Clears the jump markers first, including subtypes at every depth, then rewrites the nature
     * list without the jump nature.
     */
    public static void removeJumpProjectNature(IProject project, IProgressMonitor monitor) throws CoreException {
        if ((project != null) && project.exists() && project.hasNature("com.bralatro.jumpdesktop.ui.jumpProjectNature")) {
            project.deleteMarkers("com.bralatro.jumpdesktop.ui.markers.jumpProjectMarker", true, IResource.DEPTH_INFINITE);

            IProjectDescription desc = project.getDescription();
            String[] oldNatures = desc.getNatureIds();
            // The new array is one shorter because hasNature has just confirmed the id is present.
            String[] newNatures = new String[oldNatures.length - 1];
            int newIndex = newNatures.length - 1;
            // Fills from the back so the remaining natures keep their order. For example [a, jump,
            // b] yields b at index 1 and then a at index 0, giving [a, b].
            for (int i = oldNatures.length - 1; i >= 0; i--) {
                if (!oldNatures[i].equals("com.bralatro.jumpdesktop.ui.jumpProjectNature")) {
                    newNatures[newIndex--] = oldNatures[i];
                }
            }
            desc.setNatureIds(newNatures);
            project.setDescription(desc, monitor);
        }
    }


    /**
     * Prepends the jump nature, so [java] becomes [jump, java] and every other nature keeps its
     * relative order.
     */
    public static void addJumpProjectNature(IProject project, IProgressMonitor monitor) throws CoreException {
        if ((project != null) && !project.hasNature("com.bralatro.jumpdesktop.ui.jumpProjectNature")) {
            IProjectDescription desc = project.getDescription();
            String[] oldNatures = desc.getNatureIds();
            String[] newNatures = new String[oldNatures.length + 1];
            newNatures[0] = "com.bralatro.jumpdesktop.ui.jumpProjectNature";

            if (oldNatures.length > 0) {
                System.arraycopy(oldNatures, 0, newNatures, 1, oldNatures.length);
            }

            desc.setNatureIds(newNatures);
            project.setDescription(desc, monitor);
        }
    }

	/**
	 * Goes through the File overload, so an open TargetEditor for this file supplies its unsaved
	 * model instead of the disk copy.
	 */
	public static List<Jumplet> getJumpletsFromConfig(IFile eclipseResource) {
		return getJumpletsFromConfig(eclipseResource.getLocation().toFile());
	}


	/**
     * Returns true only if the specified ID matches a jumplet project in the workspace.
     * 
     * @param id
     * @return true if the specified jumplet is in the workspace; otherwise, false
     */
    public static boolean isJumpletInWorkspace(String id) {
        // The id is used as a workspace project name, and the project must also pass
        // WorkspaceUtils.isJumpletProject.
        IProject project = WorkspaceUtils.findProject(id);
        if (project != null && WorkspaceUtils.isJumpletProject(project)) {
        	return true;
        }

        return false;
    }
    
    /**
     * Tests for the folder <cacheRoot>/<jumpletId>/<revision>. Since the revision folder name
     * equals the revision, id X and revision 3 map to <cacheRoot>/X/3.
     */
    public static boolean isJumpletCached(String jumpletId, String revisionId) {
        String jumpletCacheRoot = JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager().getJumpletCacheRoot().getAbsolutePath();
        File file = new File(jumpletCacheRoot + File.separator + jumpletId + File.separator + getRevisionFolderName(revisionId));
        return file.exists();
    }

    /**
     * Depth-first walk that collects jumplet nodes in tree order and recurses only into
     * non-jumplet children. A null list starts a new one, and the same list is filled through the
     * recursion and returned.
     */
    public static List<JumpletNode> getJumpletsFromRoot(ArrayList<JumpletNode> jumpletNodes, Node root) {
	
    	if (jumpletNodes == null) {
    		jumpletNodes = new ArrayList<JumpletNode>();
    	}
    	
    	for (Node child : root.getChildren()) {
    		if (child.isJumplet()) {
    			jumpletNodes.add((JumpletNode) child);
    		} else {
    			getJumpletsFromRoot(jumpletNodes, child);
    		}
    	}
    	
    	return jumpletNodes;
	}


	/**
	 * Runs as a UI job. For every node, it writes the node's id and revision into the target config
	 * of updatedTargetBuild on disk and saves it. The config is reopened for each node, and the
	 * jumplet is found by its category, issue and jumplet indexes, so those indexes must match the
	 * file's order.
	 */
	public static void updateJumpletIdAndRevisionInAllTargetConfigs(List<JumpletNode> jumpletNodes, ITargetBuild updatedTargetBuild, Map<JumpletNode, String> oldIdsMap) {

        // Runs in the UI thread because it reads the editor-backed tree nodes; the updates happen
        // after this method has returned.
        UIJob job = new UIJob(JumpDesktopUIPlugin.getResourceString(JumpUtils.class, "updateTargets.job.name")) { //$NON-NLS-1$

        	// The nodes all come from the target editor of this build, so its config is the one
        	// updated.
        	ITargetBuild _updatedTargetBuild = updatedTargetBuild;
        	// Copies of the parameters held as fields of the anonymous job.
        	List<JumpletNode> _jumpletNodes = jumpletNodes;

        	@Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
        		
    			// The template is the first jumplet of the first issue of the first category, where
    			// there is one.
    			Jumplet templateJumplet = null;
    			try {
    				templateJumplet = _updatedTargetBuild.getJumpTargetConfig().getCategoryArray(0).getIssueArray(0).getJumpletArray(0);
    			} catch (IndexOutOfBoundsException e) {
    				// no template: the usages keep their own direct-inject lists
    			}
    			
        		// One work unit per node. Nodes that fail to open or save do not report work, so
        		// the bar can end short of the total.
        		monitor.beginTask(JumpDesktopUIPlugin.getResourceString(JumpUtils.class, "updateTargets.job.task.message") + " ...", _jumpletNodes.size());

        		for (JumpletNode usageJumpletNode : _jumpletNodes) {
    				
        			monitor.subTask(usageJumpletNode.getName());

    				JumpTargetConfig jumpTargetConfig = null;
        			try {
    					// The file is reread for each node, so each save starts from the file as
    					// the previous node's save left it.
    					jumpTargetConfig = JumpDocumentManager.getInstance().openJumpTargetConfigDocument(_updatedTargetBuild.getTargetConfigFile());
    				} catch (JumpBaseException e) {
    	        		monitor.subTask("Unable to process " + usageJumpletNode.getName());
    	        		
    					log.logException(e);
    					continue;
    				}
    				
        			// The tree holds categories, issues and jumplets in the config's order.
        			Node usageIssueNode = usageJumpletNode.getParent();
        			Node usageCategoryNode = usageIssueNode.getParent();
        			// The tree mirrors the config, so each node's position in its parent is the
        			// array index. For example, category index 1, issue 0 and jumplet 2 resolve to
        			// getCategoryArray(1).getIssueArray(0).getJumpletArray(2).
        			Jumplet usageJumplet = jumpTargetConfig.getCategoryArray(usageCategoryNode.getParent().findChild(usageCategoryNode))
        									.getIssueArray(usageCategoryNode.findChild(usageIssueNode))
        									.getJumpletArray(usageIssueNode.findChild(usageJumpletNode));
        			
        			usageJumplet.setId(usageJumpletNode.getId());
        			usageJumplet.setRevision(usageJumpletNode.getRevision());
        			
        			// Every updated usage gets the template's direct-inject list, replacing its
        			// own; no template, or one without a list, leaves the usage's as it is.
        			if (templateJumplet != null && templateJumplet.isSetDirectinjectlist())
        				usageJumplet.setDirectinjectlist(templateJumplet.getDirectinjectlist());

        			try {
        				JumpDocumentManager.getInstance().saveJumpTargetConfigDocument(
		        				jumpTargetConfig, 
        						_updatedTargetBuild.getTargetConfigFile(),
        						_updatedTargetBuild,
        						JumpDesktopUIPlugin.getJumpPlatform(),
        						JumpDesktopUIPlugin.getJumpletProperties(),
        						true);
		        		
        				monitor.worked(1);
        				
        			} catch (Exception e) {
		        		// A failed save only changes the progress text; the exception is not
		        		// logged and the loop goes on with the next node.
		        		monitor.subTask("Unable to update " + usageJumpletNode.getName() + "\n" +
		        				"Check that the Target Config is not dirty");
        			}
        		}
        		monitor.done();

        		// The job reports success even when some nodes could not be updated.
        		return Status.OK_STATUS;
            }
        };
        
        job.schedule();

	}

    /**
     * Flattens every jump project in the workspace through its reference builds and reference
     * versions into a single list of target builds. A JddUiException from getJumpProject aborts
     * the whole collection.
     */
    public static List<ITargetBuild> getAllTargetBuilds(boolean findClosedProjects) throws JddUiException {
    	List<ITargetBuild> result = new ArrayList<ITargetBuild>();
		
    	Collection<IProject> projects = WorkspaceUtils.getJumpProjects(findClosedProjects);
		
		for (IProject project : projects) {
			IJumpProject jumpProject = JumpDesktopUIPlugin.getJumpProject(project);
			
			Set<IReferenceBuild> referenceBuilds = jumpProject.getReferenceBuilds();
			
			for (IReferenceBuild referenceBuild : referenceBuilds) {
				Set<IReferenceVersion> referenceVersions = referenceBuild.getReferenceVersions();
				
				for (IReferenceVersion referenceVersion : referenceVersions) {
					Set<ITargetBuild> targetBuilds = referenceVersion.getTargetBuilds();

					for (ITargetBuild targetBuild : targetBuilds) {
						result.add(targetBuild);
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Returns the first jumplet whose id equals jumpletId. Jumplets without an id are skipped, and
	 * a null jumpletId never matches.
	 */
	public static Jumplet getJumpletByJumpletId(List<Jumplet> jumplets, String jumpletId) {
		
		for (Jumplet jumplet : jumplets) {
			if (jumplet.getId() != null && jumplet.getId().equals(jumpletId)) {
				return jumplet;
			}
		}

		return null;
	}


	/**
	 * A dirty open editor holds unsaved changes, so its in-memory tree decides membership. In
	 * every other case, including a clean editor or none, the config file on disk is read.
	 */
	public static boolean isJumpletInTargetBuild(TargetEditor targetEditor, ITargetBuild targetBuild, String jumpletId) throws JumpBaseException {
		if (targetEditor != null && targetEditor.isDirty()) {
			List<JumpletNode> jumpletNodes = targetEditor.getTreePart().getJumpletNodes();
			
			for (JumpletNode jumpletNode : jumpletNodes) {
				if (jumpletNode.getId().equals(jumpletId)) {
					return true;
				}
				
			}
			return false;
		}
		
		File targetConfigFile = targetBuild.getTargetConfigFile();
        JumpDocumentManager docManager = JumpDocumentManager.getInstance();
        JumpTargetConfig jumpTargetConfig = docManager.openJumpTargetConfigDocument(targetConfigFile);

        return isJumpletInTargetConfig(jumpTargetConfig, jumpletId);
	}
	
	/**
	 * Saves without refreshing the build's classpath entries first, unlike the other save paths,
	 * and with the last save flag set to false.
	 */
	static void saveJumpDocument(ITargetBuild targetBuild, JumpTargetConfig jumpTargetConfig) throws JumpBaseException {
	    JumpDocumentManager.getInstance().saveJumpTargetConfigDocument(
					jumpTargetConfig, 
					targetBuild.getTargetConfigFile(),
					targetBuild,
					JumpDesktopUIPlugin.getJumpPlatform(),
					JumpDesktopUIPlugin.getJumpletProperties(),
					false);
	}

	/**
	 * Uses the open TargetEditor's model when one shows this file, otherwise the file on disk.
	 */
	public static List<Jumplet> getJumpletsFromConfig(File file) {
		return getJumpletsFromConfig(getJumpTargetConfig(file));
	}

    /**
     * Flattens all jumplets and sorts them by name, so the positions in the result do not match
     * the config's category, issue and jumplet indexes.
     */
    public static List<Jumplet> getJumpletsFromConfig(JumpTargetConfig jtc) {
    	List<Jumplet> configJumplets = new ArrayList<Jumplet>();

		for (Category category : jtc.getCategoryList()) {
			for (Issue issue : category.getIssueList()) {
				for (Jumplet jumplet : issue.getJumpletList()) {
					configJumplets.add(jumplet);
				}
			}
		}

		Collections.sort(configJumplets, JUMPLET_COMBO_COMPARATOR);
		return configJumplets;
	}


	/**
	 * StringUtils.equals accepts nulls, so a null jumpletId matches a jumplet that has no id.
	 */
	public static boolean isJumpletInTargetConfig(JumpTargetConfig jtc, String jumpletId) {
		List<Jumplet> configJumplets = getJumpletsFromConfig(jtc);
    	for (Jumplet jumplet : configJumplets) {
    		if (StringUtils.equals(jumplet.getId(), jumpletId)) {
    			return true;
    		}
    	}
    	return false;
    }


    /**
     * Reads the file from disk, so unsaved changes in an open TargetEditor are not seen, unlike
     * the File overload without a type.
     */
    public static List<Jumplet> getJumpletsFromConfig(File file, int jumpletType) {

        JumpTargetConfig jtc = openJumpTargetConfig(file);
        return getJumpletsFromConfig(jtc, jumpletType);
    }

    /**
     * Reads from disk and keeps only jumplets of the given type inside categories and issues
     * matched exactly by name and synopsis.
     */
    public static List<Jumplet> getJumpletsFromConfig(File file, String categoryName, String synopsis, int jumpletType) {
	    
	    JumpTargetConfig jtc = openJumpTargetConfig(file);
	    return getJumpletsFromConfig(jtc, categoryName, synopsis, jumpletType);
    }

    /**
     * Reads the categories from disk and returns them sorted by name.
     */
    public static List<Category> getCategoriesFromConfig(File file) {
    	
    	JumpTargetConfig jtc = openJumpTargetConfig(file);
    	return getCategoriesFromConfig(jtc);
    }

    /**
     * Issues from every category whose name does not start with "Tira Collection". Categories come
     * in name order from getCategoriesFromConfig, and issues keep their config order within each
     * category.
     */
    public static List<Issue> getNonTiraCollectionIssuesFromConfig(File file) {
    	
    	List<Issue> result = new ArrayList<Issue>();
    	
    	List<Category> categoriesFromConfig = getCategoriesFromConfig(file);
    	for (Category category : categoriesFromConfig) {
    		if (!category.getName().startsWith("Tira Collection")) {
    			result.addAll(category.getIssueList());
	    	}
		}
    	
    	return result;
    }

    /**
     * A null category selects the issues of every category.
     */
    public static List<Issue> getIssuesFromConfig(File file) {
    	return getIssuesFromConfig(file, null);
    }

    /**
     * Uses the editor-aware lookup, so an open TargetEditor supplies its live model.
     */
    public static List<Issue> getIssuesFromConfig(File file, String category) {
    	return getIssuesFromConfig(getJumpTargetConfig(file), category);
    }

    /**
     * Returns a copy sorted by name; sorting it does not reorder the config.
     */
    public static List<Category> getCategoriesFromConfig(JumpTargetConfig jtc) {
    	List<Category> configCategories = new ArrayList<Category>();

		for (Category category : jtc.getCategoryList()) {
			configCategories.add(category);
		}

		Collections.sort(configCategories, CATEGORY_COMBO_COMPARATOR);
		return configCategories;
	}

    /**
     * A null or empty cat takes every category. Otherwise only categories with that exact name
     * count, and the merged issues are sorted by synopsis across categories.
     */
    public static List<Issue> getIssuesFromConfig(JumpTargetConfig jtc, String cat) {
    	List<Issue> configIssues = new ArrayList<Issue>();

		for (Category category : jtc.getCategoryList()) {
			if (cat == null || cat.isEmpty() || category.getName().equals(cat)) {
				for (Issue issue: category.getIssueList()) {
					configIssues.add(issue);
				}
			}
		}

		Collections.sort(configIssues, ISSUES_COMBO_COMPARATOR);
		return configIssues;
	}

    /**
     * Every category with the given name and every issue with the given synopsis contributes, so
     * duplicate names merge their jumplets. Jumplets without a type are skipped.
     */
    public static List<Jumplet> getJumpletsFromConfig(JumpTargetConfig jtc, String categoryName, String synopsis, int jumpletType) {
        List<Jumplet> configJumplets = new ArrayList<Jumplet>();

        for (Category category : jtc.getCategoryList()) {
            if (!category.getName().equals(categoryName)) {
                continue;
            }
            for (Issue issue : category.getIssueList()) {
                if (!issue.getDescription().getSynopsis().equals(synopsis)) {
                    continue;
                }
                for (Jumplet jumplet : issue.getJumpletList()) {
                    if ((jumplet.getType() != null) && (jumplet.getType().intValue() == jumpletType)) {
                        configJumplets.add(jumplet);
                    }
                }
            }
        }

        Collections.sort(configJumplets, JUMPLET_COMBO_COMPARATOR);

        return configJumplets;
    }
   	
    /**
     * Same filter as above without the category and synopsis restriction; jumplets without a type
     * never match.
     */
    public static List<Jumplet> getJumpletsFromConfig(JumpTargetConfig jtc, int jumpletType) {
        List<Jumplet> configJumplets = new ArrayList<Jumplet>();

        for (Category category : jtc.getCategoryList()) {
            for (Issue issue : category.getIssueList()) {
                for (Jumplet jumplet : issue.getJumpletList()) {
                    if ((jumplet.getType() != null) && (jumplet.getType().intValue() == jumpletType)) {
                        configJumplets.add(jumplet);
                    }
                }
            }
        }

        Collections.sort(configJumplets, JUMPLET_COMBO_COMPARATOR);

        return configJumplets;
    }

    /**
     * Sorts the caller's list in place and returns that same list.
     */
    public static List<String> sortJumpletNames(List<String> jumpletNames) {
	    Collections.sort(jumpletNames, JUMPLET_NAMES_COMPARATOR);
	    return jumpletNames;
    }

    /**
     * Builds labels of the form "name - rev: revision", for example "Foo - rev: 3", and sorts them
     * as plain strings.
     */
    public static List<String> getJumpletNamesWithRevision(List<Jumplet> jumpletList) {
    	List<String> sortedSet = new ArrayList<String>();
    	for (Jumplet jumplet: jumpletList) {
            sortedSet.add(getNameWithRevision(jumplet));
    	}
        Collections.sort(sortedSet);
    	return sortedSet;
    }

    public static List<String> getCategoryNames(List<Category> categoryList) {
    	List<String> sortedSet = new ArrayList<String>();
    	for (Category category: categoryList) {
            sortedSet.add(getCategoryName(category));
    	}
        Collections.sort(sortedSet);
    	return sortedSet;
    }

    public static List<String> getIssueSynopsises(List<Issue> issueList) {
    	List<String> sortedSet = new ArrayList<String>();
    	for (Issue issue: issueList) {
            sortedSet.add(getIssueSynopsis(issue));
    	}
        Collections.sort(sortedSet);
    	return sortedSet;
    }

    private static String getCategoryName(Category category) {
		return category.getName();
	}

	private static String getIssueSynopsis(Issue issue) {
		return issue.getDescription().getSynopsis();
	}

	private static String getNameWithRevision(Jumplet jumplet) {
        return jumplet.getName() + " - rev: " + jumplet.getRevision();
    }

    /**
     * Maps the same labels back to their jumplets, so a label picked from a combo list finds its
     * jumplet. The map is an unordered HashMap, and when two jumplets share a label the last one
     * wins.
     */
    public static Map<String, Jumplet> getJumpletRevisionToJumpletMap(List<Jumplet> jumpletList) {
    	Map<String, Jumplet> sortedSet = new HashMap<String, Jumplet>();
    	for (Jumplet jumplet: jumpletList) {
    		sortedSet.put(getNameWithRevision(jumplet), jumplet);
    	}

    	return sortedSet;
    }

    /**
     * Returns null when the document cannot be opened, after printing the exception, so callers
     * must handle null.
     */
    public static JumpTargetConfig openJumpTargetConfig(File file) {
    	JumpTargetConfig config = null;
        try {
        	config = JumpDocumentManager.getInstance().openJumpTargetConfigDocument(file);
        } catch (JumpBaseException e) {
        	e.printStackTrace();
        }
        return config;
    }

    /** The package named by the .tacx manifest in the jumplet's root, whatever its file name; null without one. */
    public static String getJumpletPackageName(File jumpletRoot) {
    	File manifest = JumpletUtils.getJumpletFileByExtension(jumpletRoot, "tacx");
    	return manifest == null ? null : getJumpletPackageName(manifest.getPath());
    }

    /**
     * Opens the manifest as a control document and reads its package name. A missing file or an
     * open failure gives null.
     */
    public static String getJumpletPackageName(String pathName) {
	   	String packageName = null;
		ControlDocument.Control control = null;
		try {
			File controlFilePointer = new File(pathName);
			if (!controlFilePointer.exists()) {
				return null;
			}
			control = JumpDocumentManager.getInstance().openJumpletManifestDocument(controlFilePointer);
			packageName = control.getPackageName().getName();
		} catch (JumpBaseException e) {
			e.printStackTrace();
		}
		
		return packageName;

	}
    
    /**
     * Uses the raw location, so a linked resource resolves to its real file. A file that is not on
     * disk raises FileNotFoundException.
     */
    public static File getFile(IResource res) throws FileNotFoundException {  	
    	File file = res.getRawLocation().toFile();
    	if(file.exists()) {
    		return file;
    	}
    	throw new FileNotFoundException("Unable to locate resource "+res.getName());
    }
    
	public static JumpletNode createNewJumpletNode(IProject project, IssueNode issueNode) throws JumpBaseException {
		return createNewJumpletNode(project, issueNode, false);
	}
    /**
     * Optionally registers the project in the jumplet cache, then adds a new jumplet for it to the
     * issue through the id and revision overload. brandNew true skips the cache step.
     */
    public static JumpletNode createNewJumpletNode(IProject project, IssueNode issueNode, boolean brandNew) throws JumpBaseException {
    	
        IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(project);

        // If the jumplet isn't a brand new jumplet, then add it to the local cache
        IJumpletCacheManager cacheManager = JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager(); 
        
        String id = model.getId();
        String version = model.getVersion();
        String revision = model.getRevision();
        String name = model.getName();
        
        File root = project.getLocation().toFile();
        boolean isFromCache = false;
		try {
			// The project counts as coming from the cache when its location is the cache's own
			// root for this id and revision. In that case it is not added to the cache again; a
			// lookup failure leaves the flag false.
			File possibleJumpletRoot = cacheManager.getJumpletRootDirectory(id, revision);
			isFromCache = root.equals(possibleJumpletRoot);
		} catch (JumpBaseException e1) {
		}
        
        
        if (!brandNew && !isFromCache) {
        	try {
        		// A JumpBaseException from this call is treated as the jumplet already being
        		// cached, and an IOException aborts with an error dialog.
        		cacheManager.addJumpletToCacheAsShortcut(id, revision, root);
        	} catch (JumpBaseException e) {

        		// already cached: decide whether to overwrite
        		String overwriteAction = JumpDesktopUIPlugin.getDefault().getPreferenceStore().getString("jump.cache.overwrite");
        		// Preference "never" keeps the existing cache entry. "always" skips the question
        		// with answer false, which replaces the entry. Any other value asks the user, and
        		// a yes keeps the existing entry.
        		if (!overwriteAction.equals("never")) {
        			String title = JumpDesktopUIPlugin.getResourceString(JumpUtils.class, "jumpletExists.title");
            		String message = "Jumplet '" + name + " (" + version + "." + revision + ")";
        			message += (JumpDesktopUIPlugin.getResourceString(JumpUtils.class, "jumpletExists.message"));
        			
        			boolean answer = false;
        			if (!overwriteAction.equals("always")) {
        	    		answer = MessageDialog.openQuestion(AbstractJumpCommonUIPlugin.getActiveWorkbenchShell(), title, message);
        			}

        			if (!answer) {
        				// The old entry is deleted before the project is added again as a
        				// shortcut.
        				cacheManager.deleteJumplet(id, revision);
        				try {
		        			cacheManager.addJumpletToCacheAsShortcut(model.getId(), model.getRevision(), project.getLocation().toFile());
        				} catch (IOException e1) {
							MessageDialog.openError(AbstractJumpCommonUIPlugin.getActiveWorkbenchShell(), "Error", "Could not add jumplet to target.");
							throw new JumpBaseException(e);
        				}
        			} 
        		}
        		
			} catch (IOException e) {
				MessageDialog.openError(AbstractJumpCommonUIPlugin.getActiveWorkbenchShell(), "Error", "Could not add jumplet to target.");
				throw new JumpBaseException(e);
			}
        }
        
        // The node is built from the model looked up by id and revision, which after a cache
        // replacement points at this project.
        return createNewJumpletNode(id, revision, issueNode);
	}
	
    /**
     * Appends a new jumplet element to the issue's XML, fills it from the jumplet model, wraps it
     * in a node under the issue node and enables it according to the model's turn-on-by-default
     * flag.
     */
    public static JumpletNode createNewJumpletNode(String id, String revision, IssueNode issueNode) throws JumpBaseException {
        IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(id, revision);
        	
		Jumplet newJumplet = issueNode.getIssue().addNewJumplet();
    	model.populateTargetJumplet(newJumplet);

        JumpletNode node = new JumpletNode(issueNode, newJumplet);

		newJumplet.setDoIt(model.getTurnOnByDefault());

		return node;
	}


	/**
	 * The target build is the related jump entity of the config file's parent folder. Its
	 * classpath entries are refreshed from the reference Java project before the editor's model is
	 * written to the editor input's raw location.
	 */
	public static void saveJumpDocument(TargetEditor targetEditor) throws JumpBaseException {
		IFile targetConfigResource = IFileEditorInput.class.cast(targetEditor.getEditorInput()).getFile();
		IFolder targetBuildFolder = (IFolder) targetConfigResource.getParent();
		ITargetBuild targetBuild = (ITargetBuild) getRelatedJumpEntity(targetBuildFolder);
		addReferenceBuildPathEntriesToTargetBuild(targetBuild);
		
        JumpDocumentManager.getInstance().saveJumpTargetConfigDocument(
				targetEditor.getTarget().getJumpTargetConfig(), 
				IFileEditorInput.class.cast(targetEditor.getEditorInput()).getFile().getRawLocation().toFile(),
				targetBuild,
				JumpDesktopUIPlugin.getJumpPlatform(),
				JumpDesktopUIPlugin.getJumpletProperties(),
				true);
	}

	
	/**
	 * Opens the config from disk rather than from an open editor, appends a category at the end,
	 * refreshes the classpath entries and saves. A name already present is added again as a second
	 * category.
	 */
	public static void addCategoryToConfig(String configPath, String categoryName) throws JumpBaseException {
		File configIoFile = new File(configPath);
		IFile configResource = (IFile) WorkspaceUtils.findWorkspaceResource(configIoFile);
		
		IFolder targetBuildFolder = (IFolder) configResource.getParent();
		ITargetBuild targetBuild = (ITargetBuild) getRelatedJumpEntity(targetBuildFolder);

		JumpTargetConfig jtc = JumpUtils.openJumpTargetConfig(configIoFile);

		Category newCat = jtc.addNewCategory();
		newCat.setName(categoryName);

		addReferenceBuildPathEntriesToTargetBuild(targetBuild);
		
	    JumpDocumentManager.getInstance().saveJumpTargetConfigDocument(
	    	jtc, 
	    	configIoFile, 
	    	targetBuild,
			JumpDesktopUIPlugin.getJumpPlatform(),
			JumpDesktopUIPlugin.getJumpletProperties(),
			false);
	}


	/**
	 * Scans the target editors of the active page that are already created; getEditor(false) does
	 * not restore the others. It matches the editor input's file location against config and
	 * returns that editor's live model, so changes made to the result change the editor. With no
	 * match the file is opened from disk.
	 */
	private static JumpTargetConfig getJumpTargetConfig(File config) {
			
		JumpTargetConfig jtc = null;
		
		IEditorReference[] editorReferences = AbstractJumpCommonUIPlugin.getActiveWorkbenchPage().getEditorReferences();
		routine:
		for (IEditorReference editorReference : editorReferences) {
			if (editorReference.getEditor(false) instanceof TargetEditor) {
				IEditorInput editorInput;
				try {
					editorInput = editorReference.getEditorInput();
				} catch (PartInitException e) {
					continue;
				}
				if (editorInput instanceof IFileEditorInput && 
						IFileEditorInput.class.cast(editorInput).getFile().getLocation().toFile().equals(config)) {
					jtc = TargetEditor.class.cast(editorReference.getEditor(false)).getTarget().getJumpTargetConfig();
					break routine;
				}
			}
		}
		
		if (jtc == null) {
		    jtc = JumpUtils.openJumpTargetConfig(config);
		}
		
		return jtc;
	}

	
	/**
	 * True when an already-created TargetEditor on the active page shows this file, using the same
	 * match as getOpenTargetEditor.
	 */
	public static boolean isTargetEditorOpen(File config) {
        if (getOpenTargetEditor(config) != null) {
			return true;
		}
		return false;
    }
	
	/**
	 * Returns the first created TargetEditor on the active page whose input file location equals
	 * config, or null.
	 */
	public static TargetEditor getOpenTargetEditor(File config) {
		
		IEditorReference[] editorReferences = AbstractJumpCommonUIPlugin.getActiveWorkbenchPage().getEditorReferences();
		for (IEditorReference editorReference : editorReferences) {
			if (editorReference.getEditor(false) instanceof TargetEditor) {
				IEditorInput editorInput;
				try {
					editorInput = editorReference.getEditorInput();
				} catch (PartInitException e) {
					continue;
				}
				if (editorInput instanceof IFileEditorInput && 
						IFileEditorInput.class.cast(editorInput).getFile().getLocation().toFile().equals(config)) {
					return (TargetEditor) editorReference.getEditor(false);
				}
			}
		}
		
		return null;
	}

	
    /**
     * Adds an issue with the given id, description and synopsis to a category chosen in this
     * order: the requested name, "Inline JAL", "Other", then the first category not starting with
     * "Tira Collection". For example, with categories "Tira Collection A" and "Other" and a
     * request for "X", the issue goes into "Other".
     */
    public static Issue addIssueToConfig(String configPath, String repoId, String categoryName, String description, String synopsis) throws JumpBaseException {

		Issue result = null;
	    
	    File config = new File(configPath);
		File configIoFile = new File(configPath);
		IFile configResource = (IFile) WorkspaceUtils.findWorkspaceResource(configIoFile);
		
		IFolder targetBuildFolder = (IFolder) configResource.getParent();
		ITargetBuild targetBuild = (ITargetBuild) getRelatedJumpEntity(targetBuildFolder);

	    JumpTargetConfig jtc = JumpUtils.getJumpTargetConfig(config);

	    // An empty config only shows an error; the search below then finds no category, shows the
	    // error again and leaves result null.
	    if (jtc.getCategoryList().size() <= 0) {
	    	MessageUtils.openError(JumpUtils.class, "defaultCategoryError");
	    }
	    
	    Category category = getCategory(categoryName, jtc.getCategoryList());
	    if (category == null) {
	    	category = getCategory(INLINE_JAL_CATEGORY, jtc.getCategoryList());
	    }
		if (category == null) {
			category = getCategory(OTHER_CATEGORY, jtc.getCategoryList());
		}
		
		if (category == null) {
			category = getFirstNonTiraCollectionCategory(jtc.getCategoryList());
		}
		
		if (category != null) {
	        result = category.addNewIssue();
	        result.setId(repoId);
	        Description desc = result.addNewDescription();
	        desc.setStringValue(description);
	        desc.setSynopsis(synopsis);
		} else {
			MessageUtils.openError(JumpUtils.class, "defaultCategoryError");
		}
		
		// With the config open in an editor, jtc is that editor's model, so the new issue appears
		// after the tree is refreshed and the file is not written here. Otherwise the disk copy is
		// saved.
		if (isTargetEditorOpen(config)) {
			updateConfigTree(config);
		} else {
			addReferenceBuildPathEntriesToTargetBuild(targetBuild);
			JumpDocumentManager.getInstance().saveJumpTargetConfigDocument(
					jtc, 
					config,
					targetBuild,
					JumpDesktopUIPlugin.getJumpPlatform(),
					JumpDesktopUIPlugin.getJumpletProperties(),
					false);
	    }
	    
	    return result;
    }
	
	/**
	 * First category, in list order, whose name does not start with "Tira Collection"; null if all
	 * do.
	 */
	private static Category getFirstNonTiraCollectionCategory(List<Category> categoryList) {
    	for (Category cat : categoryList) {
    		if (!cat.getName().startsWith("Tira Collection")) {
    			return cat;
    		}
		}
    	
    	return null;
	}

	/**
	 * Exact name match, first in list order; a null name matches nothing.
	 */
	private static Category getCategory(String name, List<Category> categoryList) {
    	if (name == null) {
    		return null;
    	}
    	for (Category cat : categoryList) {
    		if (cat.getName().equals(name)) {
    			return cat;
    		}
		}
    	
    	return null;
	}

    /**
     * Rebuilds the open editor's tree and execution view after its model was edited directly; any
     * failure is shown in an error dialog.
     */
    private static void updateConfigTree(File config) {
    	try {
			TargetEditor editor = getOpenTargetEditor(config);
			if (editor != null) {
				editor.getTreePart().reset(true);
				editor.getDetailsPart().refreshExecutionView();
			}
		} catch (Exception e) {
			MessageUtils.openError(JumpUtils.class, "updateConfigTree.error", e);
		}
	}

	/**
	 * Adds the jumplet without naming a category, so the issue is searched for by id in every
	 * category.
	 */
	public static String addJumpletToConfig(String configPath, String issueId, String jumpletPath) throws JumpBaseException {
    	return addJumpletToConfig(configPath, null, issueId, jumpletPath);
	}

    /**
     * Adds the jumplet whose control file is at jumpletPath to the issue with id issueId, the
     * first one found in category order. It returns the jumplet's id, or null when the control
     * file cannot be read before the name is set.
     */
    public static String addJumpletToConfig(String configPath, String categoryName, String issueId, String jumpletPath) throws JumpBaseException {

    	String ret = null;
	    File config = new File(configPath);
		File configIoFile = new File(configPath);
		IFile configResource = (IFile) WorkspaceUtils.findWorkspaceResource(configIoFile);
		
		IFolder targetBuildFolder = (IFolder) configResource.getParent();
		ITargetBuild targetBuild = (ITargetBuild) getRelatedJumpEntity(targetBuildFolder);

	    JumpTargetConfig jtc = JumpUtils.getJumpTargetConfig(config);

	    // get issue in question
	    Issue issue = null;
	    routine:
	    for (Category cat : jtc.getCategoryList()) {
	    	if ((categoryName != null) && (categoryName != "") && (cat.getName().equals(categoryName))) {
	    	}
	    	for (Issue iss : cat.getIssueList()) {
	    		if (iss.getId().equals(issueId)) {
	    			issue = iss;
	    			break routine;
	    		}
	    	}
	    }
	    // Snapshot of the issue's jumplets taken before the new element is added.
	    List<Jumplet> jumplets = issue.getJumpletList();

	    // room for the existing jumplets plus the new one
	    Jumplet[] jumpletArray = new Jumplet[jumplets.size() + 1];

        // Counts the jumplets copied, so i ends at the index kept for the new one.
        int i = 0;
	    for (Jumplet jlet : jumplets) {
	    	jumpletArray[i] = jlet;
	    	i++;
	    }

	    Jumplet jumplet = null;
		try {
			// addNewJumplet appends an element to the issue's XML list; since the snapshot
			// excludes it, setJumpletArray later rewrites the list as the originals plus this one.
			jumplet = issue.addNewJumplet();
			File jumpletControl = new File(jumpletPath);
			ControlDocument jumpletDocument = ControlDocument.Factory.parse(jumpletControl);
	    	ControlDocument.Control ctrl = jumpletDocument.getControl();
		    
			jumplet.setId(ctrl.getId());
			ret = ctrl.getId();
			jumplet.setType(Type.SOURCE);
			// The name is the file name without its extension, with either slash kind accepted.
			// For example, "/x/y/MyJumplet.tacx" becomes "/x/y/MyJumplet" and then "MyJumplet".
			String tmpPath = jumpletPath.substring(0, jumpletPath.lastIndexOf('.'));
			jumplet.setName(tmpPath.substring(Math.max(tmpPath.lastIndexOf('\\'), tmpPath.lastIndexOf('/')) + 1));
			// A one-based order id that puts the new jumplet after the existing ones: with 2
			// existing jumplets it gets 3.
			jumplet.setOrderId(jumplets.size() + 1);
			jumplet.setDoIt(true);

	    	jumplet.setJumpletClass(ctrl.getPackageName().getName() + "." + ctrl.getJumpletClass());
	    	
			// The model is read from the control file's folder; its revision and type replace the
			// SOURCE type set above.
			IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(jumpletControl.getParentFile());
	    	
	    	jumplet.setRevision(model.getRevision());
			jumplet.setType(model.getTypeEnum());
        } catch (Exception e) {
            log.error("Cannot find Jumplet at " + jumpletPath, e);
            // When the failure came before a name was set, the issue's list is reset to the first
            // i originals, which drops the appended element. For example, 2 jumplets give an array
            // of 3 and copyOf(array, 2). A later failure keeps the jumplet with whatever fields
            // were set.
            if (jumplet == null || jumplet.getName() == null) {
                issue.setJumpletArray(Arrays.copyOf(jumpletArray, i));
                return null;
            }
        }

	    // attach to the originals
	    jumpletArray[i] = jumplet;

	    // update config
	    issue.setJumpletArray(jumpletArray);
		
		// Same choice as addIssueToConfig: refresh the open editor's tree, or refresh the
		// classpath entries and save to disk.
		if (isTargetEditorOpen(config)) {
			updateConfigTree(config);
		} else {
			addReferenceBuildPathEntriesToTargetBuild(targetBuild);
			JumpDocumentManager.getInstance().saveJumpTargetConfigDocument(
					jtc, 
					config,
					targetBuild,
					JumpDesktopUIPlugin.getJumpPlatform(),
					JumpDesktopUIPlugin.getJumpletProperties(),
					true);
	    }

		return ret;
    }

	/**
	 * Schedules a CheckZombiesJob for the project unless one is already queued or running for it.
	 */
	static void checkZombies(IProject project) {
		if (CHECK_ZOMBIES_INSTANCES.get(project) == null) {
			Job checkZombiesJob = new CheckZombiesJob(project);
			CHECK_ZOMBIES_INSTANCES.put(project, checkZombiesJob);
			checkZombiesJob.schedule();
		}
	}


    /**
     * The classpath entry's path is workspace-relative and starts with the project name; dropping
     * that segment and appending the rest to the project location gives an absolute folder. For
     * example, /proj/src with location /ws/proj gives /ws/proj/src, which is compared with each
     * source dir.
     */
    public static boolean sourceMatchesUserDefined(File[] sourceDirs, IJavaProject sourceJavaProject, IClasspathEntry cpe) {
		for (File sourceDir : sourceDirs) {
			if (sourceJavaProject.getProject().getLocation().append(cpe.getPath().removeFirstSegments(1)).equals(new Path(sourceDir.getPath()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A weaved-source project has a name starting with ".tira." and a related jump entity that
	 * WorkspaceUtils accepts as a weaved-source folder.
	 */
	public static boolean isWeavedSourceJavaProject(IProject project) {
    	Object relatedJumpEntity = getRelatedJumpEntity(project);
    	if (project != null &&
    			project.getName().startsWith(".tira.") &&
    			relatedJumpEntity != null) {
    		
    		if (WorkspaceUtils.isWeavedSourceFolder(relatedJumpEntity)) {
            	return true;
            }
    	}
    	
    	return false;
    }

	/**
	 * A ".tira." project is an orphan when it is inaccessible or when its .project declares
	 * another name than the workspace uses. A missing .project, or a CoreException, which is
	 * printed, counts as the names matching.
	 */
	public static boolean isWeavedSourceOrphan(IProject project) {
		
		boolean namesMatch = true;
		try {
			IPath projectDescriptionPath = project.getLocation().append(".project");
			if (projectDescriptionPath.toFile().exists()) {
				IProjectDescription desc = WorkspaceUtils.getWorkspace().loadProjectDescription(projectDescriptionPath); 
				namesMatch = desc.getName().equals(project.getName());
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}

		if (project.getName().startsWith(".tira.") &&
			(!project.isAccessible() ||	!namesMatch)) {
			return true;
		}
		
		return false;
	}

	/**
	 * A java.rmi UID string with its colons and hyphens removed.
	 */
	public static String getGUID() {
		return new UID().toString().replaceAll(":", "").replaceAll("-", "");
	}
	
	/**
	 * Collects every jumplet in config order, unsorted unlike getJumpletsFromConfig; a null config
	 * gives an empty collection.
	 */
	public static Collection<Jumplet> getAllJumplets(JumpTargetConfig jtc) {
		Collection<Jumplet> jumplets = new ArrayList<Jumplet>();
		if (jtc == null) {
			return jumplets;
		}
		
		for (Category cat : jtc.getCategoryList()) {
			for (Issue issue : cat.getIssueList()) {
				for (Jumplet jumplet : issue.getJumpletList()) {
					jumplets.add(jumplet);
				}
			}
		}

		return jumplets;
	}

	/**
	 * Removes every occurrence of removeProp, dedupes the rest and stores the result. It returns
	 * true when nothing is left: "a" minus "a" stores "" and returns true, while "a,b,a" minus "b"
	 * stores "a" and returns false.
	 */
	public static boolean removeFromPersistentProperty(IResource res, QualifiedName ppk, String removeProp) throws CoreException {
		String pp = res.getPersistentProperty(ppk);
		
		String newPP = removeFromPropertyString(pp, removeProp);
		res.setPersistentProperty(ppk, newPP);
		
		if (newPP == null || newPP.length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Skips the write when additionalPP is already an exact element. Otherwise it appends it after
	 * a comma, or stores it alone when the property is null or empty, and then dedupes.
	 */
	public static void appendToPersistentProperty(IResource res, QualifiedName ppk, String additionalPP) throws CoreException {
		String pp = res.getPersistentProperty(ppk);
		
		if (ppvContained(pp, additionalPP)) {
			return;
		}	
		
		String newPersistentProperty = (pp != null && (pp.length() != 0) ? 
				pp + "," + additionalPP : 
				additionalPP);
		
		res.setPersistentProperty(ppk, dedupePropertyString(newPersistentProperty));
	}

	/**
	 * Remove duplicate String elements from a comma-delimited String
	 * 
	 * @param string
	 * @return
	 */
	public static String dedupePropertyString(String string) {
		if (string == null || string.length() == 0) {
			return string;
		}		
		
		// The TreeSet only records which elements were seen; the output keeps first-seen order, so
		// "b,a,b" becomes "b,a".
		Set<String> dedupdedString = new TreeSet<String>();
		StringBuilder sb = new StringBuilder();
		for (String property : string.split(",")) {
			if (dedupdedString.add(property)) {
				sb.append(property + ",");
			}
		}
		
		removeLastComma(sb);
		
		return sb.toString();
	}
	
	/**
	 * Drops the trailing comma left by the append loop. A comma at index 0 is kept.
	 */
	private static void removeLastComma(StringBuilder sb) {
		int lastComma = sb.lastIndexOf(",");
		if (lastComma > 0) {
			sb.deleteCharAt(lastComma);
		}
	}
	
	/**
	 * Drops every element equal to removeProp and any repeats, keeping first-seen order: "a,b,a,c"
	 * minus "a" gives "b,c". A null or empty input is returned unchanged.
	 */
	public static String removeFromPropertyString(String propString, String removeProp) {
		
		if (propString == null || propString.length() == 0) {
			return propString;
		}

		Set<String> newProps = new TreeSet<String>();
		StringBuilder sb = new StringBuilder();
		for (String property : propString.split(",")) {
			if (!property.equals(removeProp)) {
				if (newProps.add(property)) {
					sb.append(property + ",");
				}
			}
		}
		
		removeLastComma(sb);

		return sb.toString();
	}

	/**
	 * Dispatches on what res is. A reference folder recurses into its version folders. An
	 * accessible version folder recurses into its target folders. A target folder reads its first
	 * .jfm file. A file inside a target folder is opened from disk. A JumpTargetConfig is
	 * flattened directly, and anything else gives an empty collection.
	 */
	public static Collection<Jumplet> getAllJumplets(Object res) throws CoreException {

		Collection<Jumplet> allJumplets = new ArrayList<Jumplet>();

		if (res instanceof IFolder) {
			IFolder container = (IFolder) res;
			if (WorkspaceUtils.isJumpReferenceFolder(container)) {
				for (IResource member : container.members()) {
					if (WorkspaceUtils.isJumpVersionFolder(member)) {
						allJumplets.addAll(getAllJumplets(member));
					}
				}
			} else if (container.isAccessible() && WorkspaceUtils.isJumpVersionFolder(container)) {
				for (IResource member : container.members()) {
					if (WorkspaceUtils.isJumpTargetFolder(member)) {
						allJumplets.addAll(getAllJumplets(member));
					}
				}
			} else if (WorkspaceUtils.isJumpTargetFolder(res)) {
			    // findTargetConfig returns a JumpTargetConfig, so this calls the config overload,
			    // and a folder without a .jfm file gives null and thus an empty result.
			    allJumplets.addAll(getAllJumplets(findTargetConfig((IFolder) res)));
			}
		} else if (res instanceof IFile) {
			if (isJumpTargetConfigFile(res)) {
				allJumplets.addAll(getAllJumplets(getJumpTargetConfig((IFile) res)));
			}
		} else if (res instanceof JumpTargetConfig) {
			allJumplets.addAll(getAllJumplets((JumpTargetConfig) res));
		}

		return allJumplets;
	}

	/**
	 * Flattens every reference version of every reference build of the project.
	 */
	public static Collection<IReferenceVersion> getAllReferenceVersions(IJumpProject jumpProject) {
		Collection<IReferenceVersion> refVers = new ArrayList<IReferenceVersion>();
		for (IReferenceBuild refBuild : jumpProject.getReferenceBuilds()) {
			for (IReferenceVersion refVer : refBuild.getReferenceVersions()) {
				refVers.add(refVer);
			}
		}
		return refVers;
	}

	/**
	 * Adds the workspace-relative target folder path of each build to the set held in the
	 * project's SPK_PROJECT_TO_TARGET session property. The set is created and stored on first use
	 * and then changed in place, so later additions show through the property. PATH_COMPARATOR
	 * keeps each path once.
	 */
	static void addLinkedTargetBuilds(IProject referencedJavaProject, Collection<ITargetBuild> relatedTargetBuilds) throws CoreException {
		Set<IPath> linkedTargetBuilds = (Set<IPath>) referencedJavaProject.getSessionProperty(SPK_PROJECT_TO_TARGET);
		if (linkedTargetBuilds == null) {
			linkedTargetBuilds = new TreeSet<IPath>(PATH_COMPARATOR);
			referencedJavaProject.setSessionProperty(SPK_PROJECT_TO_TARGET, linkedTargetBuilds);
		}

		for (ITargetBuild tarBuild : relatedTargetBuilds) {
			linkedTargetBuilds.add(WorkspaceUtils.getTargetFolderWorkspaceRelativePath(tarBuild));
		}
	}

		/**
		 * Finds the folder either as a workspace member or, when the path lies under the project's
		 * location, by the part after that location. For example, location /ws/p (2 segments) and
		 * path /ws/p/ref/v/t share 2 segments, so ref/v/t is looked up in the project.
		 */
		static JumpTargetConfig findTargetConfig(IProject jumpEclipseProject, String targetConfigContainerPath) throws CoreException {
	
			IResource resource = WorkspaceUtils.getMember(targetConfigContainerPath);

			if (resource == null) {
				IPath jumpEclipseProjectLocation = jumpEclipseProject.getLocation();
				IPath targetConfigPath = new Path(targetConfigContainerPath);
	
				int matchingFirstSegments = jumpEclipseProjectLocation.matchingFirstSegments(targetConfigPath);
				if (matchingFirstSegments > 0 && matchingFirstSegments == jumpEclipseProjectLocation.segmentCount()) {
					resource = jumpEclipseProject.findMember(targetConfigPath.removeFirstSegments(matchingFirstSegments));
				}
			}
			return JumpUtils.findTargetConfig((IContainer) resource);
		}
	

	/**
	 * Uses the first member with extension "jfm", in the order members() returns them, and null
	 * when there is none.
	 */
	private static JumpTargetConfig findTargetConfig(IContainer container) throws CoreException {
		IFile file = null;
		for (IResource res : container.members()) {
			if (res instanceof IFile && "jfm".equals(res.getFileExtension())) {
				file = (IFile) res;
				break;
			}
		}
		return (file == null) ? null : getJumpTargetConfig(file);
	}
	
	/**
	 * Opens the file from disk through its raw location; unlike the File overload it never
	 * consults an open editor.
	 */
	private static JumpTargetConfig getJumpTargetConfig(IFile file) {
	    return JumpUtils.openJumpTargetConfig(file.getRawLocation().toFile());
	}

	/**
	 * Exact element match in a comma-separated value, so "a,b" contains "b" but not "a,". A null
	 * value contains nothing.
	 */
	public static boolean ppvContained(String ppv, String filter) {
		if (ppv == null) { 
			return false;
		} 
		List<String> arrayList = Arrays.asList(ppv.split(","));

		return (arrayList.contains(filter));
	}

	/**
	 * The first row cannot move up, and required jumplets never move. Otherwise the graph judges
	 * the order with rows i and i-1 swapped.
	 */
	public static boolean canGoUp(List<JumpletNode> jumpletNodes, int i, JumpletNodeGraph graph) {
	    if (i <= 0) {
	        return false;
	    }

		if (isRequiredJumplet(jumpletNodes.get(i).getJumplet())) {
            return false;
        }

        List<JumpletNode> proposedOrder = JumpUtils.swapNodeOrder(jumpletNodes, i, i - 1);
        return graph.isAllowedOrder(proposedOrder);
	}

	/**
	 * The last row cannot move down, and required jumplets never move. Otherwise the graph judges
	 * the order with rows i and i+1 swapped.
	 */
	public static boolean canGoDown(List<JumpletNode> jumpletNodes, int i, JumpletNodeGraph graph) {
	    if ((i < 0) || (i == jumpletNodes.size() - 1)) {
	        return false;
	    }

		if (isRequiredJumplet(jumpletNodes.get(i).getJumplet())) {
            return false;
        }

        List<JumpletNode> proposedOrder = JumpUtils.swapNodeOrder(jumpletNodes, i, i + 1);
        return graph.isAllowedOrder(proposedOrder);
	}

	/**
	 * Walks the order through phases. Resource and source jumplets are allowed first. The
	 * compile-required jumplet ends source and allows bytecode, and the packaging-required jumplet
	 * ends resource and bytecode and allows packaging. For example, [source, compile-required,
	 * bytecode, packaging-required, packaging] passes, while a bytecode jumplet before
	 * compile-required fails.
	 */
	public static boolean isAllowedExecutionOrder(List<JumpletNode> jumpletNodes) {
	    AllowedExecutionOrderFlags flags = new AllowedExecutionOrderFlags();

	    for (JumpletNode jn : jumpletNodes) {
	    	Jumplet jumplet = jn.getJumplet();
	    	
	    	// first handle special cases
	    	if (flags.checkCompileRequiredReached(jumplet)
	    			|| flags.checkPackagingRequiredReached(jumplet)) {
	    		continue;
	    	}

    		// apply all the standard rules
        	if (!flags.testAllowed(jumplet)) {
        		return false;
		    }
        }

	    return true;
	}

	
	/**
	 * Refreshes on a workspace job instead of the caller's thread, retrying on failure.
	 */
	public static void asyncRefreshResource(IResource resource) {
		new RefreshResourceJob(resource).schedule();
	}

	/**
	 * Ids starting with "^^^" mark front jumplets and "^^-" marks end jumplets. Both also start
	 * with "^^", so both are required jumplets.
	 */
	public static boolean isFrontJumplet(Jumplet j) {
		return j.getId().startsWith("^^^");
	}

	public static boolean isEndJumplet(Jumplet j) {
	    return j.getId().startsWith("^^-");
	}
	
	public static boolean isRequiredJumplet(Jumplet jumplet) {
		return isRequiredJumplet(jumplet.getId());
	}

	/**
	 * Any id starting with "^^" is a required jumplet, which canGoUp and canGoDown never move.
	 */
	public static boolean isRequiredJumplet(String jumpletId) {
		return jumpletId.startsWith("^^");
	}

    /**
     * The required jumplet of type 2 is the compile marker that splits source jumplets from
     * bytecode jumplets in the ordering helpers.
     */
    public static boolean isCompileRequiredJumplet(Jumplet jumplet) {
        if (isRequiredJumplet(jumplet) && isSourceJumplet(jumplet)) {
            return true;
        }
        return false;
    }


    /**
     * Type 2 is the source type, the type addJumpletToConfig first sets as Type.SOURCE.
     */
    public final static boolean isSourceJumplet(Jumplet jumplet) {
    	if (jumplet.getType().intValue() == 2) {
        	return true;
        }
    	return false;
    }


	/**
	 * The required jumplet of type 4 is the packaging marker in the ordering helpers.
	 */
	public static boolean isPackagingRequiredJumplet(Jumplet jumplet) {
    	if (isRequiredJumplet(jumplet) && isPackagingJumplet(jumplet)) {
    	    return true;
    	}
    	return false;
	}


    public final static boolean isPackagingJumplet(Jumplet jumplet) {
    	if (jumplet.getType().intValue() == 4) {
    		return true;
    	}
    	return false;
    }


    /**
     * Builds a new list with rows row and targetRow exchanged and leaves currOrder untouched. For
     * example, [A, B, C] with row 2 and targetRow 1 gives [A, C, B].
     */
    public static List<JumpletNode> swapNodeOrder(List<JumpletNode> currOrder, int row, int targetRow) {

    	List<JumpletNode> testOrder = new ArrayList<JumpletNode>();
    	for (int i = 0; i < currOrder.size(); i++) {
    		if (i == targetRow) {
    			testOrder.add(i, currOrder.get(row));
    		} else if (i == row) {
    			testOrder.add(i, currOrder.get(targetRow));
    		} else {
    		    testOrder.add(i, currOrder.get(i));
    		}
    	}

	    return testOrder;
    }
	
    /**
     * Records the positions of the compile-required and packaging-required jumplets and stops once
     * both are found. For example, [compile-required, x, packaging-required] gives compile 0 and
     * packaging 2. A position not found stays null.
     */
    public static RequiredJumpletPositions getRequiredJumpletPositions(List<JumpletNode> currentList) {
        RequiredJumpletPositions rjp = new RequiredJumpletPositions();
        for (int i = 0; i < currentList.size() && !rjp.done(); i++) {
            Jumplet jumplet = (currentList.get(i)).getJumplet();
            if (isCompileRequiredJumplet(jumplet)) {
                rjp.compile = Integer.valueOf(i);
            } else {
                if (isPackagingRequiredJumplet(jumplet)) {
                	rjp.packaging = Integer.valueOf(i);
                }
            }
        }
        return rjp;
    }

    /**
     * Adds jn to the graph, rejecting it with the found cycle if that creates one, and then
     * searches for an allowed position. On success the graph keeps jn, and the returned list is a
     * new copy.
     */
    public static List<JumpletNode> addToExecutionOrder(List<JumpletNode> executionOrder, JumpletNode jn, JumpletNodeGraph graph) throws JddUiException {
		int insertionPoint = findInsertionPoint(executionOrder, jn);
   		
    	// attempt with original spot
		List<JumpletNode> testOrder = new ArrayList<JumpletNode>();
		testOrder.addAll(executionOrder);

		graph.insertNode(jn, testOrder);
		List<JumpletNode> cycle = graph.findCycle();
		
		// The node is taken out of the graph again before the exception, so a rejected insert
		// leaves the graph as it was.
		if (cycle != null && !cycle.isEmpty()) {
			graph.removeNode(jn);
	    	throw new JddUiException(JddUiException.JUMP_UI_TRY_EXCEPTION, "Cycle detected", cycle);
		}	

		boolean usingOriginal = false;
		// A one-based order id inside the current list is tried first at its own position; other
		// ids start at the type-based insertion point.
		if (jn.getOrderId() >= 1 && jn.getOrderId() <= executionOrder.size()) {
			testOrder.add(jn.getOrderId() - 1, jn);
			usingOriginal = true;
		} else {
			testOrder.add(insertionPoint, jn);
		}
		
		// loop on original spot++ if not allowed order
	    while (!graph.isAllowedOrder(testOrder)) {
	    	
	    	// After the original spot, the type-based point is tried next and then each later
	    	// index. For example, with 5 nodes and point 3, indexes 3, 4 and 5 are tried, and a
	    	// failure at 5 throws.
	    	if (insertionPoint >= executionOrder.size()) {
	    		throw new JddUiException(JddUiException.JUMP_UI_TRY_EXCEPTION, "Unable to insert");
	    	}
			testOrder.remove(jn);
			testOrder.add((usingOriginal ? insertionPoint: ++insertionPoint), jn);
			usingOriginal = false;
		}

		return testOrder;
    }


	/**
	 * Skips nodes already in the list, otherwise inserts at the type-based point without checking
	 * the graph.
	 */
	public static void insert(List<JumpletNode> jumpletNodes, JumpletNode jn) {

	    if (jumpletNodes.contains(jn)) {
	    	return;
	    }
	    
	    int insertionPoint = findInsertionPoint(jumpletNodes, jn);
		jumpletNodes.add(insertionPoint, jn);
	}

	/**
	 * Types 1 and 2, and unknown types, go to index 0. Type 3 goes right after the
	 * compile-required jumplet and type 4 right after the packaging-required one. For example,
	 * compile-required at 2 puts a type 3 jumplet at 3. getCompile and getPackaging unbox the
	 * positions, so types 3 and 4 need those jumplets in the list.
	 */
	private static int findInsertionPoint(List<JumpletNode> jumpletNodes, JumpletNode jn) {
	    int insertionPoint = 0;
		int jumpletType = jn.getJumplet().getType().intValue();

		switch (jumpletType) {
			case 1:
			case 2:
				insertionPoint = 0;
				break;
			case 3:
				insertionPoint = getRequiredJumpletPositions(jumpletNodes).getCompile() + 1;
				break;
			case 4:
				insertionPoint = getRequiredJumpletPositions(jumpletNodes).getPackaging() + 1;
				break;
		}
		return insertionPoint;
	}

	/**
	 * Index of the first node of the type, or -1 when there is none.
	 */
	public static int findFirstTypedJumpletIndexUnsafe(List<JumpletNode> currentList, int type) {
		int i = 0;
	        for (JumpletNode node : currentList) {
		        if (getNodeJumpletType(node) == type) {
		            return i;
		        }
		        i++;
	        }
		// means that there are no jumplets of the specified type
		return -1;
	}

	/**
	 * Like the unsafe variant, but a missing type throws JddRuntimeException instead of returning
	 * -1.
	 */
	public static int findFirstTypedJumpletIndex(List<JumpletNode> currentList, int type) {
		int i = findFirstTypedJumpletIndexUnsafe(currentList, type);

		if (i >= 0) {
			return i;
		} 

		throw new JddRuntimeException("array out of bounds");
	}

	/**
	 * Last index of the type; a missing type throws JddRuntimeException.
	 */
	public static int findLastTypedJumpletIndex(List<JumpletNode> currentList, int type) {
		int i = findLastTypedJumpletIndexUnsafe(currentList, type);

		if (i >= 0) {
			return i;
		} 

		throw new JddRuntimeException("array out of bounds");
	}
	
	/**
	 * Scans from the end, returning the last index of the type or -1.
	 */
	public static int findLastTypedJumpletIndexUnsafe(List<JumpletNode> currentList, int type) {
   		
	   		for (int i = currentList.size() - 1; i >= 0; i--) {
				if (getNodeJumpletType(currentList.get(i)) == type) {
					return i;
				}
			}
		// means that there are no jumplets of the specified type
	    return -1;
	}
	
	public static int getNodeJumpletType(JumpletNode jumpletNode) {
		return jumpletNode.getJumplet().getType().intValue();
	}

	/**
	 * Rebuilds the caller's list in place, with toDrop moved to targetIndex and order ids
	 * renumbered from 1. targetIndex counts positions in the list without toDrop. For example, [A,
	 * B, C, D] with B dropped at 2 becomes [A, C, B, D], numbered 1 to 4.
	 */
	public static boolean insertNode(List<JumpletNode> currJumpletNodes, int targetIndex, Node toDrop) {

		List<JumpletNode> jumpletNodes = new ArrayList<JumpletNode>();
		jumpletNodes.addAll(currJumpletNodes);
		currJumpletNodes.clear();

		List<JumpletNode> toDropList = new ArrayList<JumpletNode>();
		toDropList.add((JumpletNode) toDrop);

		jumpletNodes.remove(toDrop);

		int order = 1;
		if (targetIndex > 0) {
			for (JumpletNode node : jumpletNodes.subList(0, targetIndex)) {
				node.getJumplet().setOrderId(order++);
				currJumpletNodes.add((JumpletNode) node);
			}
		}

		for (Node nd : toDropList) {
			JumpletNode node = JumpletNode.class.cast(nd);
			node.getJumplet().setOrderId(order++);
			currJumpletNodes.add((JumpletNode) node);
		}

		for (JumpletNode node : jumpletNodes.subList(targetIndex, jumpletNodes.size())) {
			node.getJumplet().setOrderId(order++);
			currJumpletNodes.add((JumpletNode) node);
		}

		return true;
	}
	
	/**
	 * Any file directly inside a target build folder counts as a config file; its extension is not
	 * checked.
	 */
	public static boolean isJumpTargetConfigFile(Object e) {
		if (e instanceof IFile) {
			return WorkspaceUtils.isJumpTargetFolder(IFile.class.cast(e).getParent());
		}
		return false;
	}

	/**
	 * Walks up from the parent, so e itself is never returned, and gives the nearest reference
	 * folder or null once the top is passed.
	 */
	public static IFolder getReferenceFolder(IResource e) {
		IContainer ancestor = e.getParent();
	
		do {
			if (WorkspaceUtils.isJumpReferenceFolder(ancestor)) {
				return (IFolder)ancestor;
			}
		} while ((ancestor = ancestor.getParent()) != null); 
		return null;
	}

	static public String getRepositoryUrl() {
		return JumpDesktopUIPlugin.getDefault().getPreferenceStore().getString("jump.repository.url");
	}
	
	
	/**
	 * check each jumplet node against the Jumplet Repo to see if there are updates available
	 * 
	 * @param jumpletNodes
	 */
	public static boolean updateJumpletStatuses(JumpletNode[] jumpletNodes, IProgressMonitor monitor) {
		
		boolean updated = false;
		monitor.beginTask("Looking for New Jumplet Revisions", jumpletNodes.length);
		
		IJumpletCacheManager cache = JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager();

		for (JumpletNode node : jumpletNodes) {
			monitor.subTask(node.getName());
			if (node.isNew()) {
				continue;
			}
			try {
				String id = node.getId();
				boolean isUpToDate = node.isLatestRevision();
				// Only nodes still marked latest are checked, so a node already marked out of date
				// is not asked about again.
				if (isUpToDate) {
					
					int latestRevision = JumpRepositoryUIPlugin.getJumpletsOperations().getJumpletLatestRevision(id);
					// Revisions are compared as integers: latest 5 against current "3" marks the
					// node and its cache entry out of date. A non-numeric revision or a repository
					// failure is swallowed and leaves the node unchanged.
					int currentRevision = Integer.parseInt(node.getRevision());
					
					if (latestRevision > currentRevision) {
						cache.setJumpletOutOfDate(node.getId(), node.getRevision(), true);
						node.setLatestRevision(false);
						updated = true;
					}
				}
			} catch (Exception e) {
			}
			monitor.worked(1);
			
			// Cancellation takes effect after the current node, and the nodes checked so far keep
			// their new state.
			if (monitor.isCanceled()) {
				break;
			}
		}
		monitor.done();
		
		return updated;
	}
	

	/**
	 * Queues every jumplet's name, id and revision in one download operation. It returns true when
	 * at least one jumplet was downloaded.
	 */
	public static boolean checkoutMissingJumplets(Collection<Jumplet> jumplets, IProgressMonitor monitor) {

		// prepare operation
		GetJumpletDataOperation gjdo = new GetJumpletDataOperation();
		gjdo.setUnresolvedMode(true);
		
		for (Jumplet jumplet : jumplets) {
			String name = jumplet.getName();
			String id = jumplet.getId();
			String revision = jumplet.getRevision(); 

			gjdo.addJumplet(name, id, revision);
		}
	
		// execute operation
		try {
			if (gjdo.calculateJumpletsToDownload()) {
				if (monitor == null) {
					// Without a monitor the operation runs in a modal progress dialog that forks
					// and can be cancelled; otherwise it runs directly on the caller's monitor.
					new ProgressMonitorDialog(AbstractJumpCommonUIPlugin.getActiveWorkbenchShell()).run(true, true, gjdo);
				} else {
					gjdo.run(monitor);
				}
			}
		} catch (Exception e) {
			// failures are ignored here
		}
		
		if (gjdo.getDownloadedJumplets().size() > 0) {
			return true;
		} 
		
		return false;
	}
	
	/**
	 * The folder name is the revision unchanged: "7" gives "7", and the base revision folder is
	 * "0".
	 */
	public static String getRevisionFolderName(String revisionId) {
	    return "" + revisionId;
	}

	public static String getRevisionFolderName(Jumplet jumplet) {
		return getRevisionFolderName(jumplet.getRevision());
	}

	public static String getBaseRevisionFolder() {
		return getRevisionFolderName("0");
	}

	/**
	 * The prefix getRevisionFolderName("") is empty, so the folder name comes back unchanged as
	 * the revision.
	 */
	public static String getRevisionFromFolderName(String folderName) {
		return folderName.substring(getRevisionFolderName("").length());
	}
	

	/**
	 * WizardDialog.create builds the shell that the wizard's getShell then returns, and
	 * performFinish runs the import without the dialog ever being opened.
	 */
	public static void importProject(String path) {
		Wizard wizard = new ImportProjectWizard(path);
		WizardDialog dialog = new WizardDialog(AbstractJumpCommonUIPlugin.getActiveWorkbenchShell(), wizard);
		dialog.create();

		wizard.performFinish();
	}
	
	/**
	 * Looks at ".tira." projects whose related weaved-source folder lies under a target build with
	 * the same config file as targetBuild. Config files are compared instead of build objects, and
	 * a null targetBuild matches nothing.
	 */
	public static IProject findZombieWeavedSourceProject(ITargetBuild targetBuild) {
		for (IProject workspaceProject : WorkspaceUtils.getProjects()) {
			if (!workspaceProject.getName().startsWith(".tira.")) {
				continue;
			}
			Object relatedJumpEntity = getRelatedJumpEntity(workspaceProject);
			if (relatedJumpEntity != null && WorkspaceUtils.isWeavedSourceFolder(relatedJumpEntity)) {
				Object folderBuild = getRelatedJumpEntity(getTargetBuildAncestor((IFolder) relatedJumpEntity));
				if (targetBuild != null && folderBuild instanceof ITargetBuild
						&& targetBuild.getTargetConfigFile().equals(((ITargetBuild) folderBuild).getTargetConfigFile())) {
					return workspaceProject;
				}
			}
		}
		return null;
	}

	/**
	 * find weaved source projects without a raw location
	 * 
	 * @return
	 */
	public static Collection<IProject> findAllUnassociatedWeavedSourceProjects(IProject project) {

		Collection<IProject> orphans = new ArrayList<IProject>();

		for (IProject workspaceProject : WorkspaceUtils.getProjects()) {
			// Only projects whose names start with ".tira." are considered.
			if (!workspaceProject.getName().startsWith(".tira.")) {
				continue;
			}

			if (workspaceProject.getRawLocation() == null) {
				orphans.add(workspaceProject);
			}
		}

		return orphans;
	}
	
	/**
	 * Every workspace project whose related entity is a weaved-source folder inside the given
	 * project, whatever its name.
	 */
	public static Collection<IProject> findAllZombieWeavedSourceProjects(IProject project) {

		Collection<IProject> orphans = new ArrayList<IProject>();

		for (IProject workspaceProject : WorkspaceUtils.getProjects()) {
			Object linkedWeavedSourceFolder = getRelatedJumpEntity(workspaceProject);
			if (linkedWeavedSourceFolder != null && 
			    WorkspaceUtils.isWeavedSourceFolder(linkedWeavedSourceFolder) &&
			    IFolder.class.cast(linkedWeavedSourceFolder).getProject().equals(project)) {
					orphans.add(workspaceProject);
			}
		}
		
		return orphans;
	}

	/**
	 * Reference-counted links held in a jump project's SPK_RELATED_PROJECTS session property: the
	 * jumplet projects it references and the non-jump projects related to it. Adds and removes
	 * must pair, because a project stays linked until its count returns to zero.
	 */
	public static class JumpProjectReferences {
		private ProjectReferencesSet referencedJumpletProjects = new ProjectReferencesSet();
		private ProjectReferencesSet relatedNonJumpProjects = new ProjectReferencesSet();

		public void addJumpletProject(IProject project) {
			referencedJumpletProjects.addProject(project);
		}
		public void removeJumpletProject(IProject project) {
			referencedJumpletProjects.removeProject(project);
		}

		public void addNonJumpProject(IProject project) {
			relatedNonJumpProjects.addProject(project);
		}
		public void removeNonJumpProject(IProject project) {
			relatedNonJumpProjects.removeProject(project);
		}

		public boolean isReferencedBy(IProject nonJumpProject) {
			return relatedNonJumpProjects.projectRelated(nonJumpProject);
		}

		public boolean isReferencing(IProject jumpletProject) {
			return referencedJumpletProjects.projectRelated(jumpletProject);
		}

		/**
		 * Returns the map's live key set, not a copy.
		 */
		public Collection<IProject> referencing() {
			return referencedJumpletProjects.projectToCountMap.keySet();
		}
		
		@Override
		public String toString() {
			return "Referencing : " + referencedJumpletProjects + "; Referenced by : " + relatedNonJumpProjects;
		}
	}

	/**
	 * Counts how many times each project was added; a project counts as related while its count is
	 * above zero. For example, adding twice and removing once keeps it related, and a second
	 * removal drops it. Null projects are ignored.
	 */
	public static class ProjectReferencesSet {
		protected Map<IProject,Integer> projectToCountMap = new HashMap<IProject,Integer>();
		
		ProjectReferencesSet() {
		}
		
		public void addProject(IProject project) {
			if (project == null) {
				return;
			}

			// increase count if existing, simple set if not
			Integer count = projectToCountMap.get(project);
			if (count == null) {
				projectToCountMap.put(project, 1);
			} else {
				projectToCountMap.put(project, ++count);
			}
		}

		public void removeProject(IProject project) {
			if (project == null) {
				return;
			}
			
			// remove if count will be zero, lower count if not
			Integer count = projectToCountMap.get(project);
			// Removing a project that was never added does nothing; removing at count 1 deletes
			// the entry instead of storing 0.
			if (count == null || (count == 0)) {
				return;
			} else if (count - 1 == 0) {
				projectToCountMap.remove(project);
			} else {
				projectToCountMap.put(project, --count);
			}
		}

		public boolean projectRelated(IProject project) {
			return (projectToCountMap.keySet().contains(project) && projectToCountMap.get(project) > 0);
		}
		
		@Override
		public String toString() {
			// Names come in HashMap order, comma-separated.
			StringBuilder sb = new StringBuilder();
			for (IProject relatedProject : projectToCountMap.keySet()) {
				sb.append(relatedProject.getName() + ", ");
			}
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.lastIndexOf(","));
			}
			return sb.toString();
		}
	}

	/**
	 * Which jumplet types isAllowedExecutionOrder currently accepts. Before any marker, only
	 * resource and source jumplets are allowed.
	 */
	private static class AllowedExecutionOrderFlags {
		private boolean sourceAllowed = true;
		private boolean resourceAllowed = true;
		private boolean bytecodeAllowed = false;
		private boolean packagingAllowed = false;

		boolean checkCompileRequiredReached(Jumplet jumplet) {
			if (JumpUtils.isCompileRequiredJumplet(jumplet)) {
				sourceAllowed = false;
				bytecodeAllowed = true;
				return true;
			}
			return false;
		}

		boolean checkPackagingRequiredReached(Jumplet jumplet) {
			if (JumpUtils.isPackagingRequiredJumplet(jumplet)) {
				resourceAllowed = false;
				bytecodeAllowed = false;
				packagingAllowed = true;
				return true;
			}
			return false;
		}

		/**
		 * Type 1 checks resource, 2 source, 3 bytecode and 4 packaging; any other type is never
		 * allowed.
		 */
		boolean testAllowed(Jumplet jumplet) {
			switch (jumplet.getType().intValue()) {
				case 1:
					return resourceAllowed;
				case 2:
					return sourceAllowed;
				case 3:
					return bytecodeAllowed;
				case 4:
					return packagingAllowed;
				default:
					return false;
			}
		}
	}

	/**
	 * Positions found by getRequiredJumpletPositions. A field stays null when its jumplet is
	 * absent, and the int getters unbox, so they need the position to be set.
	 */
	public static class RequiredJumpletPositions {
		public Integer compile;
		public Integer packaging;

		public boolean done() {
			if (compile != null && packaging != null) {
				return true;
			}
			return false;
		}

		public int getCompile() {
			return compile;
		}

		public int getPackaging() {
			return packaging;
		}

		/**
		 * Valid only when both markers were found and compile comes before packaging.
		 */
		public boolean valid() {
			if (compile != null && packaging != null && compile.intValue() < packaging.intValue()) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Refreshes a resource and, on a CoreException, reschedules itself 10 ms later up to 10 times.
	 * The count lives in the job instance, so the retries share it. After the last retry an error
	 * is shown, and the job reports OK in every case.
	 */
	private static class RefreshResourceJob extends WorkspaceJob {
		int attemptCount = 0;
		IResource resource;

		public RefreshResourceJob(IResource resource) {
			super("Refreshing project : " + resource.getName());
			this.resource = resource;
		}

		public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
			try {
				WorkspaceUtils.refreshResource(resource);
			} catch (CoreException ex) {
				// retry a limited number of times before reporting the failure
				if (attemptCount < 10) {
					attemptCount++;
					schedule(10L);
				} else {
					MessageUtils.openError(JumpUtils.class, "refreshResourceFailed", ex);
				}
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Drives the workbench's project-import page without showing it: performFinish builds its
	 * control, lists the projects found under path and creates them.
	 */
	private static class ImportProjectWizard extends Wizard {
		WizardProjectsImportPage wpip = new WizardProjectsImportPage();
		String path;

		ImportProjectWizard(String path) {
			addPage(wpip);
			this.path = path;
		}

		@Override
		public boolean performFinish() {
			wpip.createControl(getShell());
			wpip.updateProjectsList(path);
			return wpip.createProjects();
		}
	}

	/**
	 * Maps ids to nodes, with later duplicates winning. For each antirequisite reference whose
	 * target is in the collection, both nodes go into the set: if A declares B as antirequisite
	 * and both are present, the result is {A, B}. An empty result is returned as null.
	 */
	public static Set<JumpletNode> getAntirequisiteSet(Collection<JumpletNode> jumpletNodes) {
		Set<JumpletNode> antireqs = new HashSet<JumpletNode>();

		Map<String,JumpletNode> jumpletNodeMap = new HashMap<String,JumpletNode>();
		for (JumpletNode jn : jumpletNodes) {
			jumpletNodeMap.put(jn.getJumplet().getId(), jn);
		}
		
		for (JumpletNode jn : jumpletNodes) {
			if (jn.getDependencies() == null) {
				continue;
			}
			for (Reference ref : jn.getDependencies()) {
				if (ref.getAntirequisite() && jumpletNodeMap.get(ref.getInclude()) != null) {
					antireqs.add(jn);
					antireqs.add(jumpletNodeMap.get(ref.getInclude()));
				}
			}
		}
		
		if (antireqs.isEmpty()) {
			return null;
		} 
		return (Set<JumpletNode>) antireqs;
	}

	/**
	 * Lists, for each node, its prerequisite references whose target id is not among the nodes.
	 * For example, A requiring an absent C gives {A: [reference to C]}. Returns null instead of an
	 * empty map.
	 */
	public static Map<JumpletNode,Collection<Reference>> getUnfulfilledPrerequisites(Collection<JumpletNode> jumpletNodes) {
		Map<String,JumpletNode> jumpletMap = new HashMap<String,JumpletNode>();
		
		for (JumpletNode jn : jumpletNodes) {
			jumpletMap.put(jn.getId(), jn);
		}
		
		HashMap<JumpletNode,Collection<Reference>> prereqs = new HashMap<JumpletNode,Collection<Reference>>();
		for (JumpletNode jn : jumpletNodes) {
			if (jn.getDependencies() == null) {
				continue;
			}
			
			Collection<Reference> deps = jn.getDependencies();
			if (deps != null && !deps.isEmpty()) {
				Collection<Reference> missingDeps = new ArrayList<Reference>();
				for (Reference ref : deps) {
					if (ref.getPrerequisite() && 
						!jumpletMap.keySet().contains(ref.getInclude())) {
						missingDeps.add(ref);
					}
				}
				if (!missingDeps.isEmpty()) {
					prereqs.put(jn, missingDeps);
				}
			}
		}
		
		if (prereqs.isEmpty()) {
			return null;
		}
		return (Map<JumpletNode, Collection<Reference>>) prereqs;
	}

	/**
	 * Folders whose names start with ".svn" or "CVS", by prefix, so a folder such as "CVSROOT"
	 * counts too.
	 */
	public static boolean isCodeRepositoryFolder(Object projectChild) {
		
		if (projectChild instanceof IFolder) {
			String resName = IResource.class.cast(projectChild).getName();
			if (resName.startsWith(SVN_PREFIX) || resName.startsWith(CVS_PREFIX)) {
				return true;
			}
		}
		
		return false;
	}	

	/**
	 * Base names with both <name>.jad and <name>.jar in the dist folder. For example, app.jad with
	 * app.jar gives "app", while a lone app.jad is skipped.
	 */
	private static List<String> getDistJadJarPairs(File distDir) {

		List<String> jadNames = new ArrayList<String>();
		
		for (File file : distDir.listFiles()) {
			if (file.getName().endsWith(JAD_EXT_SUFFIX) && file.exists()) {
				String jadName = file.getName().substring(0, file.getName().lastIndexOf(JAD_EXT_SUFFIX));
				File jarFile = new File(distDir, jadName + JAR_EXT_SUFFIX);
				if (jarFile.exists()) {
					jadNames.add(jadName);
				}
				
			}
		}
		
		return jadNames;
	}

	public static String JAR_EXT_SUFFIX = ".jar";
	public static String JAD_EXT_SUFFIX = ".jad";

	/**
	 * No pair gives null, and a single pair is returned without asking. Several pairs are sorted
	 * and offered in a dialog, where Cancel, or OK with nothing selected, gives null.
	 */
	public static String getDistJadJarSelection(ITargetBuild targetBuild) {
		List<String> pairNames = getDistJadJarPairs(targetBuild.getDistDirectory());

		if (pairNames.isEmpty()) {
			return null;
		}
		
		if (pairNames.size() == 1) {
			return pairNames.get(0);
		}
		
		Collections.sort(pairNames);
		
		SelectJadJarPairDialog dialog = new SelectJadJarPairDialog(pairNames);
		if (dialog.open() == Dialog.OK) {
			return dialog.getResult();
		}

		return null;
	}

	/**
	 * One radio button per pair name, none selected at first, with the name kept as the button's
	 * data.
	 */
	private static class SelectJadJarPairDialog extends Dialog {

		List<String> pairNames;
		Collection<Button> radioButtons = new ArrayList<Button>();
		String result;

		protected SelectJadJarPairDialog(List<String> pairNames) {
			super(AbstractJumpCommonUIPlugin.getActiveWorkbenchShell());
			
			this.pairNames = pairNames;
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);

			getShell().setText("Choose Build");
			
			Label label = new Label(composite, SWT.NONE);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			label.setLayoutData(gd);
			label.setText(JumpDesktopUIPlugin.getResourceString(JumpUtils.class, "multipleJadJarAvailable.title"));
			
			for (String pairName : pairNames) {
				Button button = new Button(composite, SWT.RADIO);
				button.setData(pairName);
				button.setSelection(false);
				button.setText(pairName + JAD_EXT_SUFFIX + " / " + pairName + JAR_EXT_SUFFIX);
				radioButtons.add(button);
			}
			return composite;
		}

		String getResult() {
			return result;
		}
		
		/**
		 * The selection is read before super.okPressed closes the dialog and disposes the buttons.
		 */
		@Override
		protected void okPressed() {
			
			result = null;
			for (Button button : radioButtons) {
				if (button.getSelection()) {
					result = (String) button.getData();
					break;
				}
			}
			super.okPressed();
		}
	}
	
	/**
	 * Reaches the jump project through the build's reference version and reference build.
	 */
	public static ApplicationProfile getApplicationProfile(ITargetBuild targetBuild) {
		return getApplicationProfile(targetBuild.getReferenceVersion().getReferenceBuild().getJumpProject());
	}

	public static ApplicationProfile getApplicationProfile(IJumpProject jumpProject) {
		
		// When the project has no friendly name, the first reference build in its set's iteration
		// order supplies one. The names are also copied onto the project, so the next call takes
		// the else branch. No reference build, or one without a name, gives null.
		if (ValidationUtils.isEmpty(jumpProject.getApplicationFriendlyName())) {
			Iterator<IReferenceBuild> refBuilds = jumpProject.getReferenceBuilds().iterator();
			if (!refBuilds.hasNext()) {
				return null;
			}
			IReferenceBuild refBuild = refBuilds.next();
			if (ValidationUtils.isEmpty(refBuild.getApplicationFriendlyName())) {
				return null;
			}
			jumpProject.setApplicationFriendlyName(refBuild.getApplicationFriendlyName());
			jumpProject.setApplicationPublisherFriendlyName(refBuild.getApplicationPublisherFriendlyName());
			
			ApplicationProfile ap = new ApplicationProfile();
			ap.setApplicationName(refBuild.getApplicationFriendlyName());
			ap.setPublisher(refBuild.getApplicationPublisherFriendlyName());
			
			return ap;
		} else {
			ApplicationProfile ap = new ApplicationProfile();
			ap.setApplicationName(jumpProject.getApplicationFriendlyName());
			ap.setPublisher(jumpProject.getApplicationPublisherFriendlyName());
			
			return ap;
		}
	}

	/**
	 * True only for an IFolder whose persistent property under folderType equals PPV_TRUE; a
	 * CoreException is printed and gives false.
	 */
	public static boolean isFolderType(QualifiedName folderType, Object element) {
		try {
			if (!(element instanceof IFolder)) {
				return false;
			}
			String string = IFolder.class.cast(element).getPersistentProperty(folderType);
			if (string != null && string.equals(PPV_TRUE)) {
				return true;
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Shows the jump explorer view and returns it. It returns null when there is no active page,
	 * when the explorer is already active, or when the view cannot be created.
	 */
	public static JumpProjectResourceNavigator openJumpExplorer() {
		try {
			IWorkbenchPage page = AbstractJumpCommonUIPlugin.getActiveWorkbenchPage();
			
			if (page == null) {
				return null;
			}

			if (JumpDesktopUIPlugin.isJumpExplorerActive()) {
			    return null;
			}
			
			return (JumpProjectResourceNavigator) page.showView("com.bralatro.jumpdesktop.ui.views.jumpExplorerView");

		} catch (PartInitException e) {
		    return null;
		}
	}
	
	

	/**
	 * Collects the other jump projects whose SPK_RELATED_PROJECTS references list the given
	 * project as a related non-jump project. Projects whose property cannot be read are skipped.
	 */
	public static List<IProject> findRelatedJumpProjects(IProject project) {
		
		List<IProject> matchedProjects = new ArrayList<IProject>();
		for (IProject res : WorkspaceUtils.getProjects()) {
			if (!isJumpProject(res) || res == project) {
				continue;
			}

			JumpProjectReferences references = null;
			try {
				references = (JumpProjectReferences) res.getSessionProperty(SPK_RELATED_PROJECTS);
			} catch (CoreException e) {
				continue;
			}
			
			if (references != null && references.isReferencedBy(project)) {
				matchedProjects.add(res);
			}
		}
		
		return matchedProjects;
	}

	public static Collection<IProject> getReferencedJumpletProjects(IProject jumpProject) {
		Collection<IProject> projectList = new ArrayList<IProject>();
		projectList.add(jumpProject);
		return getReferencedJumpletProjects(projectList);
	}
	
	/**
	 * Unions the referenced jumplet projects of the given jump projects, skipping inaccessible
	 * ones.
	 */
	public static Collection<IProject> getReferencedJumpletProjects(Collection<IProject> jumpProjects) {
		
		Set<IProject> matchedJumpletProjects = new HashSet<IProject>();
		JumpProjectReferences references;
		
		for (IProject project : jumpProjects) {
			
			try {
				if (!project.isAccessible()) {
					continue;
				}
				
				references = (JumpProjectReferences) project.getSessionProperty(SPK_RELATED_PROJECTS);

				// resync the session properties once if they are missing
				if (references == null) {
					JumpSyncUtils.syncWorkspaceJddProjectsSessionProperties(true);
					references = (JumpProjectReferences) project.getSessionProperty(SPK_RELATED_PROJECTS);
					if (references == null) {
						// Still missing after the resync counts as a failure like any other
						// exception below.
						throw new Exception("references is null");
					}
				}
				
				
			} catch (Exception e) {
	            MessageUtils.openError(JumpProjectResourceNavigator.class, "unableToRetrieveRelatedProjects", e);
	            // On any failure an error dialog is shown and only the projects gathered so far
	            // are returned; the remaining inputs are not processed.
	            return matchedJumpletProjects;
			}

			matchedJumpletProjects.addAll(references.referencing());
		}
		
		return matchedJumpletProjects;
	}

	/**
	 * Stores the related jump entity as a session property of the resource.
	 * 
	 * @param resource
	 * @param entity
	 * @throws CoreException
	 */
	public static void setRelatedJumpEntity(IResource resource, Object entity) throws CoreException {
		resource.setSessionProperty(SPK_RELATED_JUMP_ENTITY, entity);
	}

	/**
	 * Returns the related jump entity stored by setRelatedJumpEntity, or null.
	 * 
	 * @param resource
	 * @return
	 */
	public static Object getRelatedJumpEntity(IResource resource) {
		if (resource == null) {
			return null;
		}
		try {
			// A CoreException, for example on a resource that no longer exists, gives null like a
			// missing property.
			return resource.getSessionProperty(SPK_RELATED_JUMP_ENTITY);
		} catch (CoreException e) {
			// fall through
		}
		return null;
	}

	/**
	 * A reference version gives its reference device's friendly name, a target build gives its
	 * target device's, and any other entity gives null.
	 */
	public static String getDeviceName(IFolder folder) {
		
		Object jumpEntity = getRelatedJumpEntity(folder);
		
		if (jumpEntity != null) {
			if (jumpEntity instanceof IReferenceVersion) {
				return IReferenceVersion.class.cast(jumpEntity).getReferenceBuild().getReferenceDevice().getDevice().getFriendlyName();
			} else if (jumpEntity instanceof ITargetBuild) {
				return ITargetBuild.class.cast(jumpEntity).getTargetDevice().getDevice().getFriendlyName();
			}
		}
		return null;
	}

	public static boolean isJumpAssociated(IProject possibleReference) {
		return !findRelatedJumpProjects(possibleReference).isEmpty();
	}

	/**
	 * For each jump project, collects the workspace projects named by its reference sources' ids.
	 * Projects that fail to load, versions without a source and unresolved names are skipped, and
	 * the set removes duplicates.
	 */
	public static Collection<IProject> getReferenceJavaProjects(Collection<IProject> jumpEclipseProjects) {
		
		Set<IProject> referenceJavaProjects = new HashSet<IProject>();

		for (IProject jumpEclipseProject : jumpEclipseProjects) {
			IJumpProject jumpProject;
			try {
				jumpProject = JumpDesktopUIPlugin.getJumpProject(jumpEclipseProject);
			} catch (JddUiException e) {
				continue;
			}

			if (jumpProject == null) {
				continue;
			}

			for (IReferenceBuild refBuild : jumpProject.getReferenceBuilds()) {
				for (IReferenceVersion refVer : refBuild.getReferenceVersions()) {

					if (refVer.getReferenceSource() == null) {
						continue;
					}

					IProject project = WorkspaceUtils.findProject(refVer.getReferenceSource().getId());
					if (project != null) {
						referenceJavaProjects.add(project);
					}
				}
			}
		}
		
		return referenceJavaProjects;
	}

	/**
	 * Only a target build folder whose related entity is an ITargetBuild can qualify; the build
	 * then decides.
	 */
	public static boolean isLateralJumpable(IFolder targetBuildFolder) {
		if (!WorkspaceUtils.isJumpTargetFolder(targetBuildFolder)) {
			return false;
		}
		
		Object jumpEntity = getRelatedJumpEntity(targetBuildFolder);
		
		if (jumpEntity != null && jumpEntity instanceof ITargetBuild) {
			ITargetBuild targetBuild = ITargetBuild.class.cast(jumpEntity);
	
			if (isLateralJumpable(targetBuild)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * A lateral jump needs a "jump.context" folder in the target build root
	 * and a non-empty dist directory.
	 * 
	 * @param targetBuild
	 * @return true if lat jump is possible 
	 */
	public static boolean isLateralJumpable(ITargetBuild targetBuild) {
		
		boolean jumpDirExists = false;
		// Any entry named "jump.context" in the root directory counts, file or folder.
		for (File file : targetBuild.getRootDirectory().listFiles()) {
			if (file.getName().equals("jump.context")) { 
				jumpDirExists = true;
				break;
			}
		}

		if (!jumpDirExists) {
			return false;
		}
		
		if (targetBuild.getDistDirectory().exists()) {
			File[] distDirMembers = targetBuild.getDistDirectory().listFiles();
			
			// Any entry in the dist folder, file or subfolder, is enough.
			if (distDirMembers != null && distDirMembers.length > 0) {
				return true;
			} 
		}
		
		return false;
	}

	/**
	 * The result takes the runtime component type of a, so b's elements must fit it. For example,
	 * [1, 2] and [3] give [1, 2, 3].
	 */
	public static <T> T[] concat(T[] a, T[] b) {
		@SuppressWarnings("unchecked")
		T[] c = (T[]) Array.newInstance(a.getClass().getComponentType(), a.length + b.length);
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/**
	 * Refreshes a project and, when that fails with IllegalArgumentException, deletes the
	 * weaved-source projects linked to folders inside it.
	 */
	static class CheckZombiesJob extends WorkspaceJob {

		IProject _project;

		CheckZombiesJob(IProject project) {
			super("Checking for orphan weaved-source project");
			this._project = project;
			
	        this.addJobChangeListener(new JobChangeAdapter() {
	        	
		        @Override
				public void done(IJobChangeEvent event) {
		        	// Clears the job's entry when it ends, so checkZombies can schedule a new
		        	// check for the project.
		        	CHECK_ZOMBIES_INSTANCES.remove(((CheckZombiesJob)event.getJob())._project);
		        }
	             
	        });
		}
	
		public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
	
			try {
				WorkspaceUtils.refreshResource(_project);
			} catch (IllegalArgumentException e) {
				Collection<IProject> zombies = JumpUtils.findAllZombieWeavedSourceProjects(_project);
				for (IProject zombie : zombies) {
					// The flags keep the project contents on disk and force the delete through
					// resources that are out of sync.
					zombie.delete(IResource.NEVER_DELETE_PROJECT_CONTENT | IResource.KEEP_HISTORY | IResource.FORCE, new NullProgressMonitor());
				}
			}
			
			return Status.OK_STATUS;
		}
	}

	/**
	 * The reference source id is used as the name of the Java project. A missing reference source,
	 * or a missing or closed project, leaves the build's current classpath entries as they are, and
	 * failures are only printed.
	 */
	public static void addReferenceBuildPathEntriesToTargetBuild(ITargetBuild targetBuild) {
		try {
			if (targetBuild.getReferenceVersion().getReferenceSource() == null) {
				return;
			}
			IProject project = WorkspaceUtils.getWorkspaceRoot().getProject(targetBuild.getReferenceVersion().getReferenceSource().getId());
			
			if (!project.exists() || !project.isOpen()) {
				return;
			}
	        // JavaCore.create only wraps the project handle; it does not check for the Java
	        // nature.
	        IJavaProject javaProject = JavaCore.create(project);
	
			targetBuild.setBuildClassPathEntries(AntClassPathManager.getRawAbsoluteClassPathEntries(javaProject));
		} catch (JumpBaseException e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Builds "<reference device><to><target device> (<project id>)", with the localized "to" text
	 * from TargetEditor's resources, and prefixes "N. " when an index is given. For example, index
	 * 2 gives "2. A to B (p)". A null build gives null.
	 */
	public static String getActionLabelForTargetBuild(ITargetBuild targetBuild, Integer listActionIndex) {
		if (targetBuild != null) {
			String label =  
				targetBuild.getReferenceVersion().getReferenceBuild().getReferenceDevice().getDevice().getFriendlyName() + 
				JumpDesktopUIPlugin.getResourceString(TargetEditor.class, "to") +
				targetBuild.getTargetDevice().getDevice().getFriendlyName() + " (" + 
				targetBuild.getReferenceVersion().getReferenceBuild().getJumpProject().getId() + ")";

				return ((listActionIndex != null) ? listActionIndex + ". " + label : label);
		}
		
		return null;
	}

	/**
	 * A project is wrapped directly. A concrete workspace Folder gives the project stored as its
	 * related jump entity, and anything else gives null.
	 */
	public static IJavaProject getLinkedJavaProject(IResource weavedSrcFolderRes) {
		if (weavedSrcFolderRes != null) {
			if (weavedSrcFolderRes instanceof IProject) {
				return JavaCore.create((IProject) weavedSrcFolderRes);
			}
			if (weavedSrcFolderRes instanceof Folder) {
				try {
					IProject linkedProject = (IProject) weavedSrcFolderRes.getSessionProperty(SPK_RELATED_JUMP_ENTITY);
					return JavaCore.create(linkedProject);
				} catch (CoreException e) {
					return null;
				}
			}
		}
		return null;
	}
	
	/**
	 * The path set that addLinkedTargetBuilds stores; without one, a new empty list is returned
	 * and nothing is stored.
	 */
	public static Collection<IPath> getRelatedTargets(IProject project) throws CoreException {
		Object relatedPaths = project.getSessionProperty(SPK_PROJECT_TO_TARGET);
		if (relatedPaths != null) {
			return (Collection<IPath>) relatedPaths;
		}
		return new ArrayList<IPath>();
	}


	/**
	 * Reads the targets from the project's root build.xml; a project without one gives null.
	 */
	public static String[] getJ2MEPolishTargets(IProject eclipseProject) {
		IResource buildFile = eclipseProject.findMember("build.xml");
		if (buildFile != null && buildFile instanceof IFile) {
			return getJ2MEPolishTargets(IFile.class.cast(buildFile).getLocation().toFile());
		}
		return null;
	}
	
	private static final String J2ME_POLISH_DEVICES_XPATH_PRE_2_0 = "//project/target/j2mepolish/deviceRequirements/requirement[@name='Identifier']/@value";
	private static final String J2ME_POLISH_DEVICES_XPATH_2_0 = "//project/property[@name='devices']/@value";
	
	
	/**
	 * Evaluates both XPaths, joins all values with commas and splits them again, so a value such
	 * as "A/x,B/y" yields two devices. Entries starting with "${" and empty entries are dropped;
	 * the checks run before trimming. The rest are trimmed and deduped in comparator order, and
	 * any parse or XPath error is printed and gives null.
	 */
	static String[] getJ2MEPolishTargets(File buildFile) {

		try {
			javax.xml.parsers.DocumentBuilder builder = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
			org.w3c.dom.Document document = builder.parse(buildFile);
		 
			javax.xml.xpath.XPathFactory factory = javax.xml.xpath.XPathFactory.newInstance();
			javax.xml.xpath.XPath xpath = factory.newXPath();
			javax.xml.xpath.XPathExpression exprPre2 = xpath.compile(J2ME_POLISH_DEVICES_XPATH_PRE_2_0);
			javax.xml.xpath.XPathExpression expr2 = xpath.compile(J2ME_POLISH_DEVICES_XPATH_2_0);
			Object resultPre2 = exprPre2.evaluate(document, javax.xml.xpath.XPathConstants.NODESET);
			Object result2 = expr2.evaluate(document, javax.xml.xpath.XPathConstants.NODESET);
			org.w3c.dom.NodeList nodesPre2 = (org.w3c.dom.NodeList) resultPre2;
			org.w3c.dom.NodeList nodes2 = (org.w3c.dom.NodeList) result2;
			
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < nodesPre2.getLength(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(nodesPre2.item(i).getTextContent());
			}
			
			for (int i = 0; i < nodes2.getLength(); i++) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(nodes2.item(i).getTextContent());
			}
				
			
			// skip unresolved ${...} properties and empty entries; sort and dedupe
			String[] targets = sb.toString().split(",");
			Set<String> devices = new TreeSet<String>(POLISH_DEVICE_COMPARATOR);
			for (String target : targets) {
				if (!target.startsWith("${") && !target.isEmpty()) {
					devices.add(target.trim());
				}
			}
			return devices.toArray(new String[devices.size()]);
		} catch (Exception e) {
			e.printStackTrace();
		}
    
		return null;
	}
	
	/**
	 * Splits on the literal "////". Equal first parts where both sides have a second part compare
	 * by the second part; otherwise the first parts decide. So "A" and "A////y" compare as 0, and
	 * the TreeSet keeps only the first of them.
	 */
	public final static Comparator<String> POLISH_DEVICE_COMPARATOR = new Comparator<String>() {
		public int compare(String o1, String o2) {
			
			String[] o1Split = o1.split("////");
			String[] o2Split = o2.split("////");
			if (o1Split[0].equals(o2Split[0])) {
				if (o1Split.length > 1 && o2Split.length > 1) {
					return o1Split[1].compareTo(o2Split[1]);
				}
			}
			
			return o1Split[0].compareTo(o2Split[0]);
		}
   };

   
   /**
    * Java projects whose build.xml yields at least one J2ME Polish target.
    */
   public static Collection<IProject> getJ2mePolishProjects() {
	   Collection<IProject> j2mePolishProjects = new ArrayList<IProject>();
	   for (IProject project : WorkspaceUtils.getJavaProjects()) {
		   String[] polishTargets = JumpUtils.getJ2MEPolishTargets(project);
		   if (polishTargets != null && polishTargets.length > 0) {
			   j2mePolishProjects.add(project);  
		   }
	   }
	   
	   return j2mePolishProjects;
   }

   
   	/**
	 * Returns true only if the specified project carries the J2ME Polish jump project property.
	 * 
	 * @param project
	 * @return true if the specified project is a J2ME Polish jump project; otherwise, false
	 */
	public static boolean isPolishJumpProject(IProject project) {
		try {
			// Only the presence of the property counts, not its value; a CoreException, as on a
			// closed project, gives false.
			return project.getPersistentProperty(IJumpCommonUIMainConstants.PPK_POLISH_JUMP_PROJECT) != null;
		} catch (CoreException e) {
			return false;
		}
	}

	/**
	 * Return true if the referenced Java project cannot be found in the workspace
	 * 
	 * @param refVer
	 * @return
	 */
	public static boolean isUnresolvedReferenceVersion(IReferenceVersion refVer) {
		if (WorkspaceUtils.findProject(refVer.getReferenceSource().getId()) == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Tries three ways in turn. A target build folder returns itself, and a resource in a
	 * weaved-source project returns that project's related weaved-source folder. Otherwise it
	 * walks up from the parent to the first container related to an ITargetBuild, or null at the
	 * top.
	 */
	public static IFolder getTargetBuildAncestor(IResource resource) {

		try {
			if (WorkspaceUtils.isJumpTargetFolder(resource)) {
				return (IFolder)resource;
			}
		} catch (Exception e) {
			// fall through
		}
		
		try {
			if (isWeavedSourceJavaProject(resource.getProject())) {
				Object relatedJumpEntity = getRelatedJumpEntity(resource.getProject());
	
				if (relatedJumpEntity != null && WorkspaceUtils.isWeavedSourceFolder(relatedJumpEntity)) {
	    			return (IFolder)relatedJumpEntity;
	    		}
			}	
		} catch (Exception e) {
			// fall through
		}

		// walk up to the first container related to a target build
		IResource container = resource;
		Object relatedJumpEntity;
		do {
			if ( (container = container.getParent()) == null ) {
				return null;
			}
		} while ( 
				(relatedJumpEntity = getRelatedJumpEntity(container)) == null ||
				!(relatedJumpEntity instanceof ITargetBuild));
		
		return (IFolder) container;
	}

	/**
	 * Acts only when the active editor is a TargetEditor showing this target build (the same target
	 * config file: a refreshed project's model is a new object).
	 * If that editor is dirty and "jumpdesktop.saveonjump" is off, the user is asked, and Cancel
	 * returns false. The editor is then saved, even when it isn't dirty. A failed save shows an
	 * error and returns false.
	 */
	public static boolean checkSaveTargetEditorRequired(ITargetBuild targetBuild, Class clazz) {
	    IEditorPart editor = AbstractJumpCommonUIPlugin.getActiveWorkbenchPage().getActiveEditor();
		if (editor != null && 
			editor instanceof TargetEditor) {
			
			
			ITargetBuild editorBuild = TargetEditor.class.cast(AbstractJumpCommonUIPlugin.getActiveWorkbenchPage().getActiveEditor()).getTargetBuild();
			boolean match = editorBuild != null && targetBuild != null && targetBuild.getTargetConfigFile().equals(editorBuild.getTargetConfigFile());
			if (match) {
			    editor = AbstractJumpCommonUIPlugin.getActiveWorkbenchPage().getActiveEditor();

			    if (editor.isDirty()) {
			        IPreferenceStore prefStore = JumpDesktopUIPlugin.getDefault().getPreferenceStore();
			        // The preference can be set by the SaveQuestionDialog's remember checkbox,
			        // which stops the question for later jumps.
			        if (!prefStore.getBoolean("jumpdesktop.saveonjump")) {
			            SaveQuestionDialog dialog = new SaveQuestionDialog(clazz);
			            if (dialog.open() != Dialog.OK) {
			                return false;
			            }
			        }
			    }
				
				try {
					editor.doSave(new NullProgressMonitor());
				} catch (Exception e) {
					MessageUtils.openError(clazz, "jumpTarget.error");
					return false;
			    }
			}
		}
		return true;
	}

	/**
	 * Asks whether to save before jumping, with texts read from the given class's resources under
	 * "title", "message" and "doNotAsk.label".
	 */
	public static class SaveQuestionDialog extends Dialog {

		Button rememberDecisionButton;
		Class clazz;

		public SaveQuestionDialog(Class clazz) {
			super(AbstractJumpCommonUIPlugin.getActiveWorkbenchShell());
			this.clazz = clazz;
		}
		 
	    @Override
	    protected void createButtonsForButtonBar(Composite parent) {
	    	createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	   	    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	    }

	   @Override
	    protected Control createDialogArea(Composite parent) {
	        // Two columns: the question icon, then the message label.
	        Composite area = (Composite) super.createDialogArea(parent);
	        GridLayout dialogLayout = new GridLayout(2, false);
	        dialogLayout.horizontalSpacing = 10;
	        dialogLayout.verticalSpacing = 5;
	        dialogLayout.marginHeight = 10;
	        dialogLayout.marginWidth = 10;
	        
	        area.setLayout(dialogLayout);
	        
	        Label label = new Label(area, SWT.NONE);
	        label.setImage(parent.getDisplay().getSystemImage(SWT.ICON_QUESTION));

	        label = new Label(area, SWT.NONE);
	        label.setText(JumpDesktopUIPlugin.getResourceString(clazz, "message"));
	        GridData gd = new GridData();
	        gd.grabExcessHorizontalSpace = true;
	        gd.widthHint = 300;
	        label.setLayoutData(gd);
	        
	        // The checkbox area is added to the parent below the message area rather than inside
	        // it.
	        Composite decisionArea = new Composite(parent, SWT.NONE);
	        GridLayout layout = new GridLayout(1, false);
	        layout.marginHeight = 10;
	        layout.marginWidth = 15;
	        decisionArea.setLayout(layout);
	        GridData data = new GridData(GridData.FILL_BOTH);
	        decisionArea.setLayoutData(data);

	        rememberDecisionButton = new Button(decisionArea, SWT.CHECK);
	        rememberDecisionButton.setText(JumpDesktopUIPlugin.getResourceString(clazz, "doNotAsk.label"));
	        GridData checkboxGd = new GridData();
	        rememberDecisionButton.setLayoutData(checkboxGd);
	
	        return area;
	    }
	    
	   @Override
	    protected void configureShell(Shell newShell) {
	        super.configureShell(newShell);
	        newShell.setText(JumpDesktopUIPlugin.getResourceString(clazz, "title"));
	    }

	    @Override
	    protected void okPressed() {
	        // The checkbox is read before super.okPressed closes the dialog and disposes it.
	        // Cancel stores nothing, so the question comes back next time.
	        if (getRememberDecision()) {
	        	IPreferenceStore prefStore = JumpDesktopUIPlugin.getDefault().getPreferenceStore();
	        	prefStore.setValue("jumpdesktop.saveonjump", true);
	        }
	        super.okPressed();
	    }
	    
	    private boolean getRememberDecision() {
	    	return rememberDecisionButton.getSelection();
	    }
	}

}
