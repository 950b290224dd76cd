/*
 * Supplies the Jump explorer tree by wrapping the viewer's original content provider. For the Java
 * model root, outside a JumpletExplorer, it groups workspace Jump projects by application name,
 * merges groups that have several projects, syncs the unassociated Java project set and lists the
 * groups followed by that set. Explorer nodes answer their own children, and package fragment
 * roots keep only non-empty children. Other elements go through getJumpChildren, which flattens
 * version folders, maps weaved source folders to Java content and applies the explorer's hide
 * list. getParent, hasChildren, dispose and inputChanged delegate to the base provider.
 */
package com.bralatro.jumpdesktop.ui.views;

import static com.bralatro.jumpdesktop.ui.views.JumpExplorerLabelProvider.getVersionFolderDisplayName;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.views.JumpExplorerNodes.ApplicationGroup;
import com.bralatro.jumpdesktop.ui.views.JumpExplorerNodes.JumpExplorerTreeNode;
import com.bralatro.jumpdesktop.ui.views.JumpExplorerNodes.ProjectSet;
import com.bralatro.jumpdesktop.ui.views.JumpExplorerNodes.ProjectSetType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.JarPackageFragmentRoot;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

@SuppressWarnings("unchecked")
public class JumpExplorerTreeContentProvider implements ITreeContentProvider, IJumpCommonUIMainConstants {
	/**
	 * Read from the viewer in the constructor, so this provider must be created while the viewer
	 * still holds its original provider.
	 */
	ITreeContentProvider baseProvider;
	
	JumpProjectResourceNavigator jumpExplorer;
	/**
	 * Created lazily on the first top-level build. ApplicationGroup.getChildren also adds projects
	 * to it.
	 */
	ProjectSet unassociatedJavaProjectSet;
	
	public JumpExplorerTreeContentProvider(JumpProjectResourceNavigator jumpExplorer) {
		baseProvider = (ITreeContentProvider) jumpExplorer.getTreeViewer().getContentProvider();
		this.jumpExplorer = jumpExplorer;
	}
	
	@Override
	public Object[] getChildren(Object parentElement) {
		
		if(parentElement instanceof JumpExplorerTreeNode) {
			
			return JumpExplorerTreeNode.class.cast(parentElement).getChildren();

		} else if(parentElement instanceof IPackageFragmentRoot) {
			// Only children that have descendants are kept, judged by the base provider, so empty
			// entries under a root are hidden.
			Collection<Object> childrenWithDescendants = new ArrayList<Object>();

			Object[] children = baseProvider.getChildren(parentElement);
			
			for(Object child: children) {
				if(hasChildren(child)) {
					childrenWithDescendants.add(child);
				}
			}
			
				
			return childrenWithDescendants.toArray();
		}
		else {
			// Code repository folders are collected first and removed afterwards rather than
			// during iteration.
			Collection svn = new ArrayList();
						
			Collection jumpChildren = getJumpChildren(parentElement);
			for(Object res: jumpChildren) {
				if(JumpUtils.isCodeRepositoryFolder(res)) svn.add(res);
			}
			jumpChildren.removeAll(svn);
						
			return jumpChildren.toArray();
		}
	}
	
	
	/**
	 * Groups are stored on the explorer and reused across calls, so repeated refreshes add
	 * projects to existing groups instead of rebuilding them.
	 */
	private Object[] getTopLevelChildren(IJavaModel model) {
				
		if(jumpExplorer.applicationGroups == null) {
			jumpExplorer.applicationGroups = new TreeMap<String, ApplicationGroup>();
		}
		
		for(IProject jumpEclipseProject: WorkspaceUtils.getJumpProjects()) {
			if(!jumpEclipseProject.isAccessible()) continue;
			
			try {
				IJumpProject jumpProject;
				jumpProject = JumpDesktopUIPlugin.getJumpProject(jumpEclipseProject);
				String appName = jumpProject.getApplicationFriendlyName();
				
				ApplicationGroup ag = jumpExplorer.applicationGroups.get(appName);
				// The first project carrying a given application name creates the group, and later
				// ones with the same name join its aggregated set.
				if(ag == null) {
					ag = new ApplicationGroup(jumpEclipseProject);
					jumpExplorer.applicationGroups.put(appName, ag);
				}
				else {
					ag.aggregatedJumpProjectSet.addProject(jumpEclipseProject);
				}
				
			} catch (JddUiException e) {
				// eat the exception
			}
		}
		
		for(ApplicationGroup ag : jumpExplorer.applicationGroups.values()) {
			// Groups with more than one Jump project are merged into one project. A failure is
			// logged as a warning and the group stays as it was.
			if(ag.aggregatedJumpProjectSet.projectSet.size() > 1) {
				try {
					ag.aggregatedJumpProjectSet.aggregateJumpProjects();
				} catch (Exception e) {
					JumpDesktopUIPlugin.printWarningToErrorLog(JumpDesktopUIPlugin.getDefault().getBundle(), e, "Unable to aggregate Jump Project for " + ag.getLabel());
				}
			}
		}
		
		// Runs after the groups are final so the filter combo sees the merged set.
		jumpExplorer.initProjectFilterCombo();
		
		if(unassociatedJavaProjectSet == null) {
			unassociatedJavaProjectSet = new ProjectSet(ProjectSetType.JAVA);
		}
		
		// Syncs the unassociated set. With visible {X,Y}, X referenced by a group and a previous
		// set of {X,Z}, X is removed, Y is added and Z is dropped as no longer visible, which
		// leaves {Y}.
		List<IProject> visibleNonJumpProjects = new ArrayList<IProject>();
		for(IProject nonJumpProject : WorkspaceUtils.getVisibleNonJumpProjects()) {
			visibleNonJumpProjects.add(nonJumpProject);
			if(!isJumpAssociated(nonJumpProject)) {
				unassociatedJavaProjectSet.addProject(nonJumpProject);
			}
			else {
				unassociatedJavaProjectSet.removeProject(nonJumpProject);
			}
		}
		// Iterates a copy because removeProject changes the underlying set.
		for(Object shownProject : new ArrayList<Object>(unassociatedJavaProjectSet.projectSet)) {
			if(shownProject instanceof IProject && !visibleNonJumpProjects.contains(shownProject)) {
				unassociatedJavaProjectSet.removeProject((IProject) shownProject);
			}
		}
		
		List<Object> topLevelChildren = new ArrayList<Object>();

		// TreeMap keys come out alphabetically, so groups are listed by application name and the
		// unassociated set always comes last.
		for(String key: jumpExplorer.applicationGroups.keySet()) {
			ApplicationGroup ag = jumpExplorer.applicationGroups.get(key);
			
			topLevelChildren.add(ag);
		}
		
		topLevelChildren.add(unassociatedJavaProjectSet);
		
		return topLevelChildren.toArray();
	}
		
	/**
	 * Checks the reference sets as last computed by ApplicationGroup.getChildren, matching by
	 * project name.
	 */
	boolean isJumpAssociated(IProject nonJumpProject) {
		for(ApplicationGroup ag : jumpExplorer.applicationGroups.values()) {
			if(ag.referenceProjectSet.projectSet.contains(nonJumpProject)) {
				return true;
			}
		}
		
		return false;
	}
	
	private Collection getJumpChildren(Object parentElement) {
		
		if(WorkspaceUtils.isJumpProjectFolder(parentElement)) {
			// A Jump project is flattened one level: top-level files that carry the target-type
			// property, plus the children of each non-repository child. Items sort by version
			// display name, and entries with equal names collapse into one.
			Collection<IResource> projectChildren = new TreeSet(VERSION_FOLDER_COMPARATOR);
			for(Object projectChild: baseProvider.getChildren(IResource.class.cast(parentElement))) {
				if(!JumpUtils.isCodeRepositoryFolder(projectChild)) {
					try {
						// The cast fails for folders and the exception is ignored, so folders are
						// never added at this level themselves.
						if(IFile.class.cast(projectChild).getPersistentProperty(PPK_JUMP_CONFIG_TARGET_TYPE) != null)
							projectChildren.add((IFile) projectChild);
					} catch(Exception ignore) {}
					
					for(Object versionFolder: baseProvider.getChildren(IResource.class.cast(projectChild))) {
						if(!JumpUtils.isCodeRepositoryFolder(versionFolder))
							projectChildren.add((IResource) versionFolder);
					}
				}								
			}
			return projectChildren;
		}
		else if(WorkspaceUtils.isWeavedSourceFolder(parentElement)) {
			// A weaved source folder shows the Java roots of its related project, skipping jar
			// roots and empty roots.
			IProject weavedSourceProject = (IProject) JumpUtils.getRelatedJumpEntity((IResource) parentElement);
			Collection<Object> weavedSourceChildren = new ArrayList<Object>();
			if(weavedSourceProject != null) {
				IJavaProject javaProject = JavaCore.create(weavedSourceProject);
				Object[] rawWeavedSourceChildren = baseProvider.getChildren(javaProject);
				for(Object child: rawWeavedSourceChildren) {
					if(!(child instanceof JarPackageFragmentRoot) && hasChildren(child))
						weavedSourceChildren.add(child);
				}
				return weavedSourceChildren;
			}
			else {
				// A placeholder string is shown until the related project can be found.
				weavedSourceChildren.add("Loading...");
				return weavedSourceChildren;
			}
		}
		else {
			// Resources whose name appears in the explorer's hide list are dropped; non-resource
			// children always pass.
			List<Object> children = new ArrayList<Object>();
			for(Object child: baseProvider.getChildren(parentElement)) {
				if(!(child instanceof IResource)
					||
					!jumpExplorer.hideList.contains(IResource.class.cast(child).getName())
					) {
					children.add(child);
				}
			}
			return children;
		}
	}

	/**
	 * Folders compare by version display name and files by plain name. Mixed pairs compare a
	 * folder's display name against a file's name.
	 */
	private Comparator<IResource> VERSION_FOLDER_COMPARATOR = new Comparator<IResource>() {
		private int compare(IFolder o1, IFolder o2) {
						
			return getVersionFolderDisplayName(IFolder.class.cast(o1)).compareTo(getVersionFolderDisplayName(IFolder.class.cast(o2)));
		}
		public int compare(IResource o1, IResource o2) {
			boolean o1IsFolder = o1 instanceof IFolder;
			boolean o2IsFolder = o2 instanceof IFolder;
			
			if(o1IsFolder && o2IsFolder) return compare((IFolder) o1, (IFolder) o2);
			else {
				String o1Name = o1IsFolder ? getVersionFolderDisplayName((IFolder) o1) : o1.getName();
				String o2Name = o2IsFolder ? getVersionFolderDisplayName((IFolder) o2) : o2.getName();

				return o1Name.compareTo(o2Name);
			}
		}
	};
	
	@Override
	public Object getParent(Object element) {
		return baseProvider.getParent(element);
	}

	@Override
	public boolean hasChildren(Object element) {
		return baseProvider.hasChildren(element);
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The grouped top level is built only for the Java model in a non-jumplet explorer. A
		// ProjectSet input lists its projects, and anything else goes to the base provider.
		if(!(jumpExplorer instanceof JumpletExplorer)
			&&
			inputElement instanceof IJavaModel
		) {
			return getTopLevelChildren((IJavaModel) inputElement);
		}else if(inputElement instanceof ProjectSet) {
			return ProjectSet.class.cast(inputElement).getProjects();
		}
		else {
			return baseProvider.getElements(inputElement);
		}		
	}

	@Override
	public void dispose() {
		baseProvider.dispose();
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		baseProvider.inputChanged(viewer, oldInput, newInput);
	}

	public ITreeContentProvider getBaseProvider() {
		return baseProvider;
	}
	
}
