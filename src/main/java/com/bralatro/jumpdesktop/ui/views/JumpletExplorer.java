/*
 * Tree view of jumplet projects that shows either every jumplet project in the workspace or only
 * those related to the Jump Explorer's selection. A toolbar toggle chooses between the two, and
 * its state is read from and saved to the plugin preference store. setInput resolves a selected
 * object to a containing entity, turns it into a ProjectSet through getRelatedJumplets and keeps
 * it in _currentContext, so selecting the same context again does not rebuild the tree. A text
 * combo narrows the shown projects by jumplet name through a ResourcePatternFilter.
 */
package com.bralatro.jumpdesktop.ui.views;

import com.solviza.jump.doc.config.xml.Jumplet;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.jobs.ImportJumpletProjectsIntoWorkspaceJob;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;
import com.bralatro.jumpdesktop.ui.utils.UIUtils;
import com.bralatro.jumpdesktop.ui.utils.ValidationUtils;
import com.bralatro.jumpdesktop.ui.views.JumpExplorerNodes.JumpExplorerTreeNode;
import com.bralatro.jumpdesktop.ui.views.JumpExplorerNodes.JumpletAncestor;
import com.bralatro.jumpdesktop.ui.views.JumpExplorerNodes.ProjectSet;
import com.bralatro.jumpdesktop.ui.views.JumpExplorerNodes.ProjectSetType;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.ui.actions.AbstractToggleLinkingAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.views.navigator.ResourcePatternFilter;

public class JumpletExplorer extends JumpProjectResourceNavigator implements IJumpCommonUIMainConstants {

    /**
     * When checked, the view follows the Jump Explorer selection; when unchecked, it shows all
     * workspace jumplets.
     */
    private final FilterBasedOnJumpExplorerSelectionAction _filterBasedOnJumpExplorerSelectionAction = new FilterBasedOnJumpExplorerSelectionAction();
    /**
     * Entity that produced the current tree input; null means none, and the workspace root marks
     * show-all mode.
     */
    private Object _currentContext = null;
    
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);

		// The view relies on the Jump Explorer's selection, so that view is opened if it is not
		// already active.
		if (! JumpDesktopUIPlugin.isJumpExplorerActive()) {
		    JumpUtils.openJumpExplorer();
		}
		
		GridLayout gridLayout = new GridLayout(1, false);
		UIUtils.zeroSpacing(gridLayout);
		parent.setLayout(gridLayout);

		// on the composite holding the tree and the empty-workspace text (StackLayout)
		getTreeViewer().getTree().getParent().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		// A fresh, empty pattern filter is installed here; filterList later fills it or removes
		// it.
		filter = getResourcePatternFilter();
		getTreeViewer().addFilter(filter);
		getTreeViewer().addFilter(new JumpletProjectFilter());
		getTreeViewer().setSorter(new JumpletExplorerElementSorter());
		// The first input is built from all workspace jumplet projects, whatever the toggle state.
		setInput(allWorkspaceJumplets());
		ImportJumpletProjectsIntoWorkspaceJob.scheduleIfNecessary(false);
	}

	@Override
	protected ResourcePatternFilter getResourcePatternFilter() {
		return new ResourcePatternFilter();
	}

	/**
	 * Hides IProject elements that are not jumplet projects; elements of any other type always
	 * pass.
	 */
	private class JumpletProjectFilter extends ViewerFilter {

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
		    
		    if ((element instanceof IProject) && (! WorkspaceUtils.isJumpletProject((IProject) element))) {
		        return false;
		    }
		    
			return true;
		}
		
	}
	
	@Override
	public void setFocus() {
		// nothing to do
	}
	
	@Override
	public void refreshTree() {
		if (!getTreeViewer().getTree().isDisposed())
			getTreeViewer().refresh();
	}

	public void selectionChanged(SelectionChangedEvent event) {
		
		// Only selection events raised by the Jump Explorer are considered.
		if (event.getSource() != JumpDesktopUIPlugin.getJumpExplorer())
			return;
		
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		@SuppressWarnings("unused") Object selectedNode = selection.getFirstElement();
	}

	private boolean showAllJumplets() {
	    return !_filterBasedOnJumpExplorerSelectionAction.isChecked();
	}
	
	/**
	 * Called with a Jump Explorer selection; it is ignored in show-all mode so the full list is
	 * not replaced.
	 */
	public void setInputFromJumpExplorer(Object object) {

		if (! showAllJumplets())
			setInput(object);
	}
	
	private void setInput(Object element) {
	    
		if (getTreeViewer() == null) {
		    return;
		}
		// Expanded nodes are captured before the input changes and restored at the end, so nodes
		// still present stay open.
		Object[] expanded = getTreeViewer().getExpandedElements();
		
		Object jumpletContainingEntity;
		if ((jumpletContainingEntity = getJumpletContainingEntity(element)) != null) {
		    // In follow mode the tree is rebuilt only when the resolved entity differs from
		    // _currentContext; an unchanged context just keeps the current tree.
		    if (! showAllJumplets() && contextChanged(jumpletContainingEntity)) {
		        JumpExplorerNodes.ProjectSet projectSet = getRelatedJumplets(jumpletContainingEntity);
		        getTreeViewer().setInput(projectSet);
		        // The filter combo is refilled with exactly the names of the projects now in the
		        // tree.
		        projectFilterCombo.removeAll();
		        for (IProject project : projectSet.projectSet) {
		            projectFilterCombo.add(project.getName());
		        }
		        refreshTree();
		    }
		    else if (showAllJumplets()) {
		        getTreeViewer().setInput(allWorkspaceJumplets());
                jumpletContainingEntity = WorkspaceUtils.getWorkspaceRoot();
		    }
		    _currentContext = jumpletContainingEntity;
		}
		else {
			// An element that resolves to no entity empties the tree and forgets the context.
			getTreeViewer().setInput(null);
			_currentContext = null;
		}
		
		getTreeViewer().setExpandedElements(expanded);
	}

	/**
	 * Returns true when there is no current context, so the first selection always rebuilds;
	 * otherwise the entities are compared with equals.
	 */
	private boolean contextChanged(Object selection) {
	    if ((_currentContext != null) && selection.equals(_currentContext)) {
	        return false;
	    }
	    
	    return true;
	}

	/**
	 * Forgetting the context makes the next follow-mode setInput rebuild the tree even for the
	 * same selection.
	 */
	public void clearContext() {
	    _currentContext = null;
	}
	
	/**
	 * A Jump project yields the jumplets it references. Any other project yields those referenced
	 * by its related Jump projects. Other entities collect the project of each jumplet found under
	 * them, skipping jumplets that have no project. Every unmatched case ends with an empty
	 * ProjectSet, never null.
	 */
	private ProjectSet getRelatedJumplets(Object selection) {
	    if (selection instanceof JumpletAncestor) {
	        return JumpletAncestor.class.cast(selection).getRelatedJumplets();
	    }
	    else if (selection instanceof IProject) {
	        if (JumpUtils.isJumpProject((IResource)selection)) {
    	        Collection<IProject> jumpProjects = new ArrayList<IProject>();
    	        jumpProjects.add((IProject) selection);
                return new ProjectSet(JumpUtils.getReferencedJumpletProjects(jumpProjects), ProjectSetType.JUMPLET);
	        }
	        
	        Collection<IProject> relatedJumpProjects = JumpUtils.findRelatedJumpProjects((IProject) selection);
	        if ((relatedJumpProjects != null) && (relatedJumpProjects.size() > 0)) {
                return new ProjectSet(JumpUtils.getReferencedJumpletProjects(relatedJumpProjects), ProjectSetType.JUMPLET);
	        }
	    }
	    else {
	        Object jumpletContainingEntity;
	        if ((jumpletContainingEntity = getJumpletContainingEntity(selection)) != null) {
	            ProjectSet set = new ProjectSet(ProjectSetType.JUMPLET);
	            
	            try {
	                for (Jumplet jumplet : JumpUtils.getAllJumplets(jumpletContainingEntity)) {
	                    IProject project = JumpletUtils.getJumpletProject(jumplet);
	                    if (project != null)
	                        set.addProject(project);
	                }
	                
	            } catch (CoreException e) {
	                // keep whatever was collected before the failure
	                e.printStackTrace();
	            }
	            
	            return set;
	        }
	    }
	    
	    return new ProjectSet(ProjectSetType.JUMPLET);
	}
	
	/**
	 * Maps a selection to the entity whose jumplets are shown, or returns null. IProject is tested
	 * before IResource, so a project that is not a Jump project returns null rather than being
	 * treated as a folder.
	 */
	private static Object getJumpletContainingEntity(Object selection) {
	    
	    // If the selection is a tree node, return the node.
	    if (selection instanceof JumpExplorerTreeNode) {
	        return selection;
	    }
	    
	    // If the selection is a Jump project, return the project.
	    if (selection instanceof IProject) {
	        if (JumpUtils.isJumpProject((IProject) selection))
	            return selection;
	    }
	    // If the selection is a jump reference or version folder, return it; if the selection
	    // is inside a target build folder, return that folder
	    else if (selection instanceof IResource) {
	        
	        if (WorkspaceUtils.isJumpReferenceFolder(selection) || WorkspaceUtils.isJumpVersionFolder(selection)) {
	            return selection;
	        }
	        
	        IFolder targetFolder = JumpUtils.getTargetBuildAncestor((IResource)selection);
	        if (targetFolder != null) {
	            return targetFolder;
	        }
	    }
	    // If the selection is a Java element inside a target build folder, resolve from that folder
	    else if (selection instanceof IJavaElement) {
	        // A Java element is reduced to its resource, and the enclosing target build folder is
	        // then resolved again by the IResource rules above.
	        IResource selectedResource = IJavaElement.class.cast(selection).getResource();
            IFolder weavedSourceFolder = JumpUtils.getTargetBuildAncestor(selectedResource);
            if (weavedSourceFolder != null) {
                return getJumpletContainingEntity((Object) weavedSourceFolder);
            }
	    }
	    return null;
    }

    @Override
	void initToolBarManager() {

		removeMenuBar();
		IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
		// The toolbar is trimmed to the actions chosen in removeFrameListActions.
		removeFrameListActions(toolBarManager);
	}
	
	@Override
	void removeFrameListActions(IToolBarManager toolBarManager) {
	    
		// Collapse-all is matched by simple class name and link toggles by type; every other
		// contributed item is dropped.
		Collection<ActionContributionItem> keepThese = new ArrayList<ActionContributionItem>(); 
		for (IContributionItem item : toolBarManager.getItems()) {
			if (item instanceof ActionContributionItem) {
				IAction action = ActionContributionItem.class.cast(item).getAction();
				if (action.getClass().getSimpleName().equals("CollapseAllAction") || (action instanceof AbstractToggleLinkingAction))
					keepThese.add((ActionContributionItem) item);
			}
		}

		// Everything is removed before the kept actions are added back, so they come first and the
		// filter toggle always comes last.
		toolBarManager.removeAll();
		
		for (ActionContributionItem keepThis : keepThese) {
			toolBarManager.add(keepThis.getAction());
		}

		toolBarManager.add(_filterBasedOnJumpExplorerSelectionAction);
	}
	
	private ProjectSet allWorkspaceJumplets() {
	    return new ProjectSet (
	            WorkspaceUtils.getJumpletProjects(), ProjectSetType.JUMPLET, true);
	}
	
    /**
     * Its starting checked state comes from the preference that dispose writes.
     */
    private class FilterBasedOnJumpExplorerSelectionAction extends Action {
        /**
         * Field initializers run before the constructor body, so the store is ready when
         * setChecked reads it.
         */
        IPreferenceStore _prefStore = JumpDesktopUIPlugin.getDefault().getPreferenceStore();
        
        private FilterBasedOnJumpExplorerSelectionAction() {
            super("filterOnJumpExplorerSelection", 
                    JumpCommonUIMainImageUtils.getImageDescriptor(JumpletExplorer.class,"/icons-cache/jumplet_group.gif"));
            setChecked(_prefStore.getBoolean("jump.jumpletExplorer.linkEditor"));
        }
        
        @Override
        public String getToolTipText() {
            return JumpDesktopUIPlugin.getResourceString(JumpletExplorer.class, "showAllJumpletsAction.toolTip");
        }
        
        @Override
        public void run() {
            // Switching to show-all loads every workspace jumplet. Switching to follow uses the
            // Jump Explorer's first selected element, or null when that view is closed or nothing
            // is selected.
            if (! isChecked()) {
                setInput(allWorkspaceJumplets());
            }
            else {
                JumpProjectResourceNavigator jumpExplorer = JumpDesktopUIPlugin.getJumpExplorer();
                ITreeSelection selection = (jumpExplorer == null) ? null : (ITreeSelection) 
                            jumpExplorer.getTreeViewer().getSelection();
                setInput((selection == null) ? null : selection.getFirstElement());
            }
        }
    }

	@Override
	void addSelectionChangedListener() {
		
		// Do not listen to changes in the Jump Explorer tree
	}
	
	@Override
	protected void filterList() {
		String value = projectFilterCombo.getText();
		// Empty text removes the pattern filter, so every project in the current input is shown
		// again.
		if (ValidationUtils.isEmpty(value)) {
			if (filter != null)
				getTreeViewer().removeFilter(filter);
			filter = null;
			refreshTree();
			return;
		}
		
		// Projects whose jumplet name does not contain the text, ignoring case, are hidden by
		// project name through the pattern filter; projects without a jumplet model are never
		// hidden. Example: the text "pay" keeps a project modelled as "Payments" and hides one
		// modelled as "Orders".
		Collection<String> unmatchedNames = new ArrayList<String>();
		// The tree input is a ProjectSet here, or null when the tree is cleared.
		ProjectSet projectSet = ProjectSet.class.cast(getTreeViewer().getInput());
		if (projectSet != null)
		for (IProject project : projectSet.projectSet) {
			String jumpletProjectName = getJumpletProjectName(project);
			if (jumpletProjectName != null) {
				if (! jumpletProjectName.toUpperCase().contains(value.toUpperCase()))
					unmatchedNames.add(project.getName());
			}
		}
		
		// The filter is recreated when an earlier empty text removed it.
		if (filter == null) {
			filter = new ResourcePatternFilter();
			getTreeViewer().addFilter(filter);
		}
		ResourcePatternFilter.class.cast(filter).setPatterns(unmatchedNames.toArray(new String[unmatchedNames.size()]));
		// The text is written back and the cursor moved to its end, for example to position 3 for
		// "pay".
		projectFilterCombo.setText(value);
		contentAdapter.setCursorPosition(projectFilterCombo, value.length());
		refreshTree();
	}
	
	/**
	 * Returns the jumplet model's string form, or null when the manager has no model for the
	 * project.
	 */
	String getJumpletProjectName(IProject project) {
		IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(project);
		if (model != null)
			return model.toString();
		else
			return null;
	}
	
	@Override
	void clearProjectFilter() {
		
		// Clearing the combo makes filterList take its empty-text branch, which removes the
		// filter.
		contentAdapter.setControlContents(projectFilterCombo, "", 0);
		filterList();
	}
	
	@Override
	public void resetTree() {
		
        // In follow mode the Jump Explorer's first selected element is applied again; an empty
        // ProjectSet is used when nothing is selected or that view is closed. In show-all mode the
        // full list is reloaded.
        JumpProjectResourceNavigator jumpExplorer = JumpDesktopUIPlugin.getJumpExplorer();
        Object selectedElement = null;
        if (jumpExplorer != null) {
	        IStructuredSelection sel = (IStructuredSelection)jumpExplorer.getTreeViewer().getSelection();
	        if (sel != null) {
	        	selectedElement = sel.getFirstElement();
	        }
        }
    	if (! showAllJumplets()) {
	    		if (selectedElement == null) {
	    			selectedElement = new ProjectSet(new ArrayList<IProject>(), ProjectSetType.JUMPLET, true);
	    		}
	    		setInput(selectedElement);
    	} else {
    		setInput(allWorkspaceJumplets());
    	}		
		
		refreshTree();
	}
	
	@Override
	protected void setExplorerToPlugin() {
		JumpDesktopUIPlugin.getDefault().setJumpletExplorer(this);
	}

	protected boolean isDisallowedProjectType(IProject resource) throws CoreException {
	    
		// Weaved-source Java projects are the disallowed type for this view.
		return JumpUtils.isWeavedSourceJavaProject(resource);	
	}
	
	@Override
	public void removeApplicationGroup(String appGroupLabel) {
	}

	@Override
	public void dispose() {
	    // The toggle state is saved under the key the action constructor reads, so the next
	    // instance opens in the same mode.
	    JumpDesktopUIPlugin.getDefault().getPreferenceStore().setValue("jump.jumpletExplorer.linkEditor", _filterBasedOnJumpExplorerSelectionAction.isChecked());
		super.dispose();
	}
	
	@Override
	protected IPartListener getPartListener() {
		return null;
	}
}
