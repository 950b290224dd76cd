/*
 * Builds the node types of the Jump explorer tree: application groups, the set of Jump projects
 * behind one application, and sets of Java, Jump or jumplet projects. Nodes sort by rank and then
 * by label through JumpExplorerTreeNode.compareTo. An ApplicationGroup owns a JAVA reference set
 * and an AggregatedJumpProjectSet. Each call to its getChildren rebuilds the reference set from
 * the Jump projects and moves projects that are no longer referenced into the content provider's
 * unassociated set. aggregateJumpProjects merges several Jump projects of one application into the
 * first accessible one and closes the rest.
 */
package com.bralatro.jumpdesktop.ui.views;

import com.solviza.jump.doc.config.xml.Jumplet;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;
import com.bralatro.jumpdesktop.ui.JddRuntimeException;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.graphics.Image;

@SuppressWarnings("unchecked")
public class JumpExplorerNodes implements IJumpCommonUIMainConstants {
	/**
	 * Images are loaded once when the class initializes, and every node of the matching kind
	 * shares them.
	 */
	static Image applicationGroupImage = JumpCommonUIMainImageUtils.getImage(JumpProjectResourceNavigator.class, "/icons-cache/application_group.png");
	
	static Image jumpGroupImage = JumpCommonUIMainImageUtils.getImage(JumpProjectResourceNavigator.class, "/icons-cache/jump-nature-overlay.gif");
	static Image jumpletGroupImage = JumpCommonUIMainImageUtils.getImage(JumpProjectResourceNavigator.class, "/icons-cache/jumplet_group.gif");
	static Image jumpProjectSetImage = JumpCommonUIMainImageUtils.getImage(JumpProjectResourceNavigator.class, "/icons-cache/jump_group.gif");
	static Image unassociatedProjectSetImage = JumpCommonUIMainImageUtils.getImage(JumpProjectResourceNavigator.class, "/icons-cache/project_set.gif");

	
	/**
	 * The set type picks the label key, the image, and whether getProjects returns raw IProjects
	 * (JUMP) or Java project handles (JAVA, JUMPLET).
	 */
	enum ProjectSetType {JUMP, JAVA, JUMPLET};
	
	public static class ApplicationGroup extends JumpExplorerTreeNode implements JumpletAncestor, IAdaptable {
		IJumpProject jumpProject;
    	public final IProject eclipseResource;

		ProjectSet referenceProjectSet;
		AggregatedJumpProjectSet aggregatedJumpProjectSet;
		
		/**
		 * Throws JddRuntimeException when the project is not a Jump project or its Jump model
		 * cannot be opened. The group starts with an empty reference set and an aggregated set
		 * holding only this project; the content provider adds later projects with the same
		 * application name.
		 */
		ApplicationGroup(IProject project) {
			if(!JumpUtils.isJumpProject(project)) {
				throw new JddRuntimeException("Not a valid eclipse project");
			}
			
			try {
				jumpProject = JumpDesktopUIPlugin.getJumpProject(project);
			} catch (JddUiException e) {
				throw new JddRuntimeException("Unable to open/located Jump project", e);				
			}
			
			eclipseResource = project;
			
			referenceProjectSet = new ProjectSet(ProjectSetType.JAVA);
			aggregatedJumpProjectSet = new AggregatedJumpProjectSet(null, this);
						
			aggregatedJumpProjectSet.addProject(project);
		}
		
		public String getLabel() {
			return jumpProject.getApplicationFriendlyName();
		}

		/**
		 * Rank 1 sorts application groups ahead of project sets, which have rank 3.
		 */
		int getRank() {
			return 1;
		}
		
		Image getImage() {
			return applicationGroupImage;
		}
		
		/**
		 * This has side effects on every expansion: it recomputes the referenced Java projects
		 * from the current Jump projects and hands any dropped ones back to the top-level
		 * unassociated set.
		 */
		Object[] getChildren() {
			Collection<IProject> dereferencedProjects = new ArrayList<>();
			
			// Old references are snapshotted and the set is rebuilt. The difference is what was
			// dereferenced: old {A,B} and new {B,C} leave A.
			dereferencedProjects.addAll(referenceProjectSet.projectSet);
			referenceProjectSet.projectSet.clear();
			referenceProjectSet.addAll(JumpUtils.getReferenceJavaProjects(aggregatedJumpProjectSet.projectSet));
			dereferencedProjects.removeAll(referenceProjectSet.projectSet);
			
			if(!dereferencedProjects.isEmpty()) {
				// Dereferenced projects go back to the explorer's unassociated Java set so they
				// remain visible at top level.
				JumpDesktopUIPlugin.getJumpExplorer().getJumpExplorerContentProvider().unassociatedJavaProjectSet.addAll(dereferencedProjects);
			}
			
			// One slot is added for the aggregated Jump set. With 2 referenced projects the result
			// is [java1, java2, aggregatedSet], the Java handles in name order and the Jump set
			// last.
			int applicationGroupSize = referenceProjectSet.getProjects().length + 1;
			Object[] children = new Object[applicationGroupSize];
			int i = 0;
			for(Object child: referenceProjectSet.getProjects()) {
				children[i++] = child;
			}
			children[applicationGroupSize - 1] = aggregatedJumpProjectSet;
			
			return children;
		}
		
		public ProjectSet getRelatedJumplets() {
			return aggregatedJumpProjectSet.getRelatedJumplets();
		}
		
		@Override
		public boolean equals(Object o) {
			// Equality and hashCode both use the application friendly name, which matches how
			// groups are keyed by that name in the explorer's applicationGroups map.
			if(o instanceof ApplicationGroup) return ApplicationGroup.class.cast(o).getLabel().equals(getLabel());
			else return false;
		}

		@Override
		public int hashCode() {
			return getLabel().hashCode();
		}

		public IJumpProject getJumpProject() {
			return jumpProject;
		}

		public IProject getJumpProjectEclipseResource() {
			return eclipseResource;
		}

		/**
		 * Only IResource is supported, and it yields the Eclipse project this group was built
		 * from; any other type gets null.
		 */
		@Override
		public Object getAdapter(Class type) {
			if(IResource.class.equals(type)) {
				return eclipseResource;
			}
			else {
				return null;
			}
		}
	}
	
	/**
	 * A JUMP-typed set holding every Jump project of one application. It adapts through its parent
	 * group.
	 */
	public static class AggregatedJumpProjectSet extends ProjectSet implements IAdaptable {
		ApplicationGroup parent;
		
		AggregatedJumpProjectSet(Collection<IProject> jumpProjects, ApplicationGroup ag) {
			super(ProjectSetType.JUMP);
			// Only accessible projects are checked, and an inaccessible one passes silently.
			// ApplicationGroup passes null here, so nothing is checked in that case.
			if(jumpProjects != null) for(IProject jumpEclipseProject: jumpProjects) {
				if(jumpEclipseProject.isAccessible()) {
					if(!JumpUtils.isJumpProject(jumpEclipseProject)) {
						throw new RuntimeException("Invalid project type");
					}
				}
			}
			parent = ag;
		}
		
		/**
		 * The content provider's children for each Jump project (its version folders), flattened
		 * in project-name order.
		 */
		Object[] getChildren() {
			Collection<Object> referenceVersions = new ArrayList<>();
			for(IProject project: projectSet) {
				referenceVersions.addAll((Collection) Arrays.asList(JumpDesktopUIPlugin.getJumpExplorer().getJumpExplorerContentProvider().getChildren(project)));
			}
			return referenceVersions.toArray();
		}

		/**
		 * The first accessible project in name order becomes the base. Every folder of each other
		 * accessible project is copied into the base directory, and its reference build is
		 * registered on the base Jump model. Afterwards every non-base member is closed, and the
		 * set holds only the base. If no member is accessible, the base stays null and the set
		 * ends holding only null.
		 */
		IProject aggregateJumpProjects() throws JddUiException, CoreException, JumpBaseException, IOException {
			IProject baseProject = null;
			IJumpProject baseJumpProject = null;
			boolean touched = false;
			
			for(IProject project : projectSet) {
				
				if(!project.isAccessible()) continue;
				
				if(baseProject == null) {
					baseProject = project;
					baseJumpProject = JumpDesktopUIPlugin.getJumpProject(project);
				}
				else {
					
					IJumpProject jumpProject = JumpDesktopUIPlugin.getJumpProject(project);	
					
					for(IResource refBuildResource: project.members()) {
						if(refBuildResource instanceof IFolder) {
							// copyDirectoryToDirectory creates a folder of the same name under the
							// base project's directory.
							FileUtils.copyDirectoryToDirectory(WorkspaceUtils.getIoFile(refBuildResource), WorkspaceUtils.getIoFile(baseProject));
							
							IReferenceBuild refBuild = WorkspaceUtils.findReferenceBuild(jumpProject, (IFolder) refBuildResource);
							
							baseJumpProject.addReferenceBuild(refBuild);
							touched = true;
						}
					}
				}
			}
						
			if(touched) {
				// Refreshing first makes the workspace see the copied folders before the updated
				// Jump model is saved.
				baseProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
				JumpDesktopUIPlugin.saveJumpProject(baseProject, baseJumpProject);
			}
			
			for(IProject project : projectSet) {
				// Inaccessible members are closed too, because only the base is skipped.
				if(project == baseProject) continue;
				
				project.close(new NullProgressMonitor());
			}

			projectSet.clear();
			projectSet.add(baseProject);
			
			return baseProject;
		}

		/**
		 * Jumplets from all version folders are gathered into a HashSet, which drops duplicates,
		 * and each is mapped to its latest-revision project. Folders that fail to read are printed
		 * and skipped, and jumplets with no project are left out.
		 */
		public ProjectSet getRelatedJumplets() {
			ProjectSet set = new ProjectSet(ProjectSetType.JUMPLET);
			Set<Jumplet> relatedJumplets = new HashSet<Jumplet>();
						
			for(Object refVerFolder: getChildren()) {
				try {
					relatedJumplets.addAll(JumpUtils.getAllJumplets(refVerFolder));
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
			
			for(Jumplet jumplet: relatedJumplets) {
				IProject project = JumpletUtils.getJumpletProjectLatestRevision(jumplet);
				
				if(project != null) set.addProject(project);
			}
			
			return set;
		}


		public ApplicationGroup getParent() {
			return parent;
		}

		@Override
		public Object getAdapter(Class type) {
			// Delegates to the parent, so a set without a parent adapts to nothing.
			return parent == null ? null : parent.getAdapter(type);
		}


	}
	
	/**
	 * Implemented by nodes that can list their related jumplet projects.
	 */
	interface JumpletAncestor {
		public ProjectSet getRelatedJumplets();
	}
	
	abstract static class JumpExplorerTreeNode implements Comparable {
		abstract String getLabel();
		abstract int getRank();
		abstract Image getImage();
		abstract Object[] getChildren();
		
		/**
		 * Rank decides first and label breaks ties: an ApplicationGroup (1) against a ProjectSet
		 * (3) gives -2. The ranks are small, so the subtraction cannot overflow.
		 */
		public final int compareTo(Object o) {
			JumpExplorerTreeNode rle = (JumpExplorerTreeNode) o;
			int result = this.getRank() - rle.getRank();
			if(result == 0) return getLabel().compareTo(rle.getLabel());
			else return result;
		}
	}

	static class ProjectSet extends JumpExplorerTreeNode implements JumpletAncestor {
		SortedSet<IProject> projectSet;
		ProjectSetType type;
		boolean allProjects = false;
		
		ProjectSet(ProjectSetType type) {
			this.type = type;
			// Projects are ordered and identified by name, so two projects with the same name
			// count as one, and contains and remove match by name. A null entry sorts as an empty
			// name.
			this.projectSet = new TreeSet(new Comparator<IProject>() {
				
				@Override
				public int compare(IProject o1, IProject o2) {
					String o1Name = o1 == null ? "" : o1.getName();
					String o2Name = o2 == null ? "" : o2.getName();
					return o1Name.compareTo(o2Name);
				}
			});
		}
		
		ProjectSet(Collection<IProject> projects, ProjectSetType type) {
			this(projects, type, false);
		}

		ProjectSet(Collection<IProject> projects, ProjectSetType type, boolean allProjects) {
			this(type);
			addAll(projects);
			// Set after addAll; the flag only changes the label key.
			this.allProjects = allProjects;
		}
				
		/**
		 * Non-JUMP sets wrap each project with JavaCore.create so the JDT base provider can expand
		 * them as Java projects.
		 */
		Object[] getProjects() {
			
			if(type == ProjectSetType.JUMP) return projectSet.toArray();
			else {
				Collection<Object> projects = new ArrayList<Object>();
				for(IProject project: projectSet) {
					projects.add(JavaCore.create(project));
				}
			
				return projects.toArray();
			}
		}
		
		void addProject(IProject project) {
			// Null projects are ignored.
			if(project != null && !projectSet.contains(project)) {				
				projectSet.add(project);
			}
		}
		
		void removeProject(IProject project) {
			if(project != null && projectSet.contains(project)) {				
				projectSet.remove(project);
			}
		}

		void addAll(Collection<IProject> projects) {
			for(IProject project: projects) {
				addProject(project);			
			}
		}
		
		/**
		 * The key is chosen by type and prefixed for all-project sets, so JAVA with allProjects
		 * looks up "all-unassociatedJavaProjects.label".
		 */
		public String getLabel() {
			String key = null;
			switch(type) {
				case JUMP : key = "jumpGroup.label";
					break;
				case JAVA : key = "unassociatedJavaProjects.label";
					break;
				case JUMPLET : key = "jumpletGroup.label";
					break;
				default : return null;
			}
						
			if(allProjects) key = "all-" + key;
			
			return JumpDesktopUIPlugin.getResourceString(JumpProjectResourceNavigator.class, key);
		}
		
		/**
		 * Rank 3 places project sets after application groups (rank 1).
		 */
		public int getRank() {
			return 3;
		}

		/**
		 * JAVA sets fall through to the default project-set image.
		 */
		Image getImage() {
			switch(type) {
				case JUMP : return jumpProjectSetImage;
				case JUMPLET : return jumpletGroupImage;
				default : return unassociatedProjectSetImage;
			}
		}
		
		Object[] getChildren() {
			return getProjects();
		}
		
		/**
		 * A JUMPLET set returns itself, a JUMP set builds a new set of its referenced jumplet
		 * projects, and a JAVA set has none and returns null.
		 */
		public ProjectSet getRelatedJumplets() {
			if(type == ProjectSetType.JUMPLET)	return this;
			else if(type == ProjectSetType.JUMP) {
				return new ProjectSet(JumpUtils.getReferencedJumpletProjects(projectSet), ProjectSetType.JUMPLET);
			} else {
				return null;
			}
		}
	}

}
