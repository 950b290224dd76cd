package com.bralatro.jumpdesktop.ui.views;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.editors.weavedsrceditor.WeavedSourceEditor;
import com.bralatro.jumpdesktop.ui.utils.JumpSyncUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.ValidationUtils;
import com.bralatro.jumpdesktop.ui.views.JumpExplorerNodes.AggregatedJumpProjectSet;
import com.bralatro.jumpdesktop.ui.views.JumpExplorerNodes.ApplicationGroup;
import com.bralatro.jumpdesktop.ui.views.JumpExplorerNodes.ProjectSet;
import com.bralatro.jumpdesktop.ui.views.JumpExplorerNodes.ProjectSetType;
import com.bralatro.jumpdesktop.ui.views.listeners.JumpExplorerTreeViewListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.core.PackageFragment;
import org.eclipse.jdt.internal.ui.packageview.PackageExplorerPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.framelist.BackAction;
import org.eclipse.ui.views.framelist.ForwardAction;
import org.eclipse.ui.views.framelist.UpAction;
import org.eclipse.ui.views.navigator.ResourcePatternFilter;

public class JumpProjectResourceNavigator extends PackageExplorerPart
		implements IJumpCommonUIMainConstants {

	// files or directories with these patterns will not be shown in the explorer
	static final String[] JUMP_EXPLORER_HIDDEN_FILTERS = { ".tira.*", "*.cache.xml", "*.meta.xml",
			"*.device.property", "app.properties", "*.jfm.tmp", ".*", "j2me_polish.properties", "svnIgnore.bat" };

	private final ResourcePatternFilter jumpExplorerResourcePatternFilter;
	Set<IProject> displayProjects = new TreeSet<>();
	ViewerFilter filter;

	Combo projectFilterCombo;
	ComboContentAdapter contentAdapter = new ComboContentAdapter();
	JumpExplorerLabelProvider treeLabelProvider;
	JumpExplorerTreeContentProvider jumpExplorerContentProvider;
	Collection<String> hideList = Arrays.asList(new String[] { "device.property" });

	TreeItem currentlyHighlighted;
	SortedMap<String, ApplicationGroup> applicationGroups;

	public JumpProjectResourceNavigator() {

		super();

		setExplorerToPlugin();

		setPartName(JumpDesktopUIPlugin.getResourceString(
				JumpProjectResourceNavigator.class, "jumpExplorer.partName"));
		setContentDescription(JumpDesktopUIPlugin.getResourceString(
				JumpProjectResourceNavigator.class, "jumpExlporer.part.description"));

		// This filter reads jumpExplorerContentProvider in select(), and that field is only
		// assigned in createPartControl. The filter must therefore not be added to the viewer
		// before the content provider is set (see addNameFilter in createPartControl).
		jumpExplorerResourcePatternFilter = getResourcePatternFilter();
		jumpExplorerResourcePatternFilter.setPatterns(JUMP_EXPLORER_HIDDEN_FILTERS);
	}

	protected ResourcePatternFilter getResourcePatternFilter() {
		return new ResourcePatternFilter() {
			
			public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
                // This runs before any parent check, so jumplet and weaved source projects are
                // hidden wherever they appear in the tree.
                if ( isDisallowedProjectType( element ) ) {
                    return false;
                }

				// hide projects in workspace - under workspace root
				if( parentElement instanceof IJavaModel ){
					// allow only jump panel and java projects
					if( !((element instanceof ApplicationGroup) || 
						  (element instanceof ProjectSet)) ){
						return false;
					}				
				}
				else if( parentElement instanceof IFolder ){
					// do not show the subfolders of 'weaved source' folder,
					// this is done to prevent creating useless Java objects
					// form folders inside weaved source folder when these 
					// folders are expanded
					boolean inWeavedSourceFolder = WorkspaceUtils.isWeavedSourceFolder((IFolder) parentElement);
					// Inside a weaved source folder, only package fragments that adapt to a weaved
					// source Java project are accepted directly. Everything else continues to the
					// checks below.
					if( inWeavedSourceFolder ){
						if (element instanceof PackageFragment) {
							// verify it is directly under 'weaved source' folder
							try{
								IAdaptable adaptable = (IAdaptable) element;
								IResource resource = (IResource) adaptable.getAdapter(IResource.class);
								if( (resource instanceof IProject) && JumpUtils.isWeavedSourceJavaProject( (IProject) resource ) ){
									return true;
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
					else if( WorkspaceUtils.isJumpTargetFolder(element) ){
						// a target folder is shown only if it is related to a target build
                        Object rel = JumpUtils.getRelatedJumpEntity((IResource) element );
						// A target folder tied to a target build is not accepted outright; it
						// falls through to the remaining checks.
						if( rel != null && (rel instanceof ITargetBuild) ){
						}
						else{
							// not under target build
							return false;
						}
					}	        					
		        }
				else if( parentElement == jumpExplorerContentProvider.unassociatedJavaProjectSet ){
					// When the element resolves to a project, the result is decided here. Only
					// other children of the unassociated set continue to the checks below.
					IProject project = null;
					if( element instanceof IJavaProject ){
						project = IJavaProject.class.cast(element).getProject();						
					}
					else if( element instanceof IProject ){
						project = (IProject) element;
					}
					if( project != null ){
						// show all the projects that are not
						// jump associated
						return !jumpExplorerContentProvider.isJumpAssociated(project);
					}
		        }
		        
				// This is evaluated on every refresh, so the set appears or disappears as its
				// children change.
				if( element == jumpExplorerContentProvider.unassociatedJavaProjectSet ){
					// show only if have children
					if( jumpExplorerContentProvider.unassociatedJavaProjectSet.getChildren().length != 0 ){
						return true;
					}
					else{
						return false;
					}	
				}
				else if ( parentElement == jumpExplorerContentProvider.unassociatedJavaProjectSet ) {
					IProject project = null;
		        	if( element instanceof IProject ){
			        	project = (IProject) element;	        	
		        	}
		        	else if( element instanceof IJavaProject ){
		        		project = IJavaProject.class.cast(element).getProject();
		        	}
		        	if( project != null ){
				        // hide  jumplet projects
				        if( WorkspaceUtils.isJumpletProject(project) ){
				        	return false;
				        }
		        	}
		        }
				
				// The same restriction as for the Java model, for when the tree root is the
				// workspace root.
				if( parentElement instanceof IWorkspaceRoot ){
					// hide everything except application groups and project sets
					if( !(element instanceof ApplicationGroup) && 
						!(element instanceof ProjectSet) ){
						return false;
					}
				}				
				
				if( parentElement instanceof AggregatedJumpProjectSet ){
					// only reference version folders directly under
					// the aggregated jumplet folders' project set
					// like 'jumps' are allowed, all other subfolders
					// or files are excluded, only reference version is allowed.
					if( element instanceof IFolder ){
						IFolder res = (IFolder) element;
						
						Object refVerCandidate = JumpUtils.
												 getRelatedJumpEntity(res);
						Object folderPanel = JumpUtils.
											 getRelatedJumpEntity(res.getParent());	  
						// A reference version folder is not accepted outright; it still goes
						// through the name patterns in super.select.
						if( // this folder represents a Jumplet -> allowed
							refVerCandidate != null && (refVerCandidate instanceof IReferenceVersion)               
						 ){
												
						}
						else{
							// not a reference version folder
							return false;
						}				
					}
				}
				
				// This applies JUMP_EXPLORER_HIDDEN_FILTERS to resource names, after all the
				// structural checks above.
				return super.select(viewer, parentElement, element);
			}
			
		};
	}

	/**
	 * This is called from the constructor, so an override runs before subclass fields are
	 * initialised.
	 */
	protected void setExplorerToPlugin() {
		
		// set reference to Jump explorer part in important 
		// to know that projects resources changed and
		// view should be updated in the explorer
		JumpDesktopUIPlugin.getDefault().setJumpExplorer(this);
		
	}

	
	private SelectionListener comboSelectionListener = new SelectionListener() {

		public void widgetDefaultSelected(SelectionEvent e) {
			filterList();
		}

		public void widgetSelected(SelectionEvent e) {
			filterList();
		}
	};

	private KeyListener comboKeyListener = new KeyListener() {

		public void keyPressed(KeyEvent e) {
		}

		// Re-filters on every key release; keys can arrive before the tree viewer exists.
		public void keyReleased(KeyEvent e) {
			if (projectFilterCombo == null || getTreeViewer() == null) {
				return;
			}
			filterList();
		}
	};

    private Action        clearAction;

	
    protected void filterList() {
    	
        String value = projectFilterCombo.getText();
        // Empty text leaves any existing filter in place; only clearProjectFilter removes it.
        if (ValidationUtils.isEmpty(value)) {
        	return;
        }
        
        // remove from display the elements according to filter
        
        final Collection<String> unmatchedNames = new ArrayList<String>();
        // The match is case-insensitive substring containment; for example, typing "calc" keeps a
        // group named "MyCalculator". Names are collected now, so groups added later are not in
        // unmatchedNames and stay visible. applicationGroups must already be populated, since it
        // is used here without a null check.
        for( String applicationName : applicationGroups.keySet() ){
        	if( !applicationName.toUpperCase().contains(value.toUpperCase()) ){
        		unmatchedNames.add(applicationName);
        	}
        }
        
        // custom filter, according to which we hide all unmatching parts
        if( filter != null ){
        	// Viewer filters are combined, so the previous name filter is removed first. Otherwise
        	// each keystroke would stack another filter on top.
        	getTreeViewer().removeFilter(filter);
        }
        
        filter = new ViewerFilter() {          
        	
        	public boolean select(Viewer viewer, Object parentElement, Object element) {
        		if( element instanceof ApplicationGroup ){
        			return !unmatchedNames.contains(ApplicationGroup.class.cast(element).getLabel());        			
        		}
        		else if( element instanceof ProjectSet &&
        				 parentElement instanceof IJavaModel ){
        			// value is never empty at this point, so the project set under the Java model
        			// is always hidden while a name filter is active.
        			if( !ValidationUtils.isEmpty(value) ){
        				// filter is not empty hide the unasocciated project
        				// project set
        				return false;
        			}
        		}
        		if( element instanceof IJavaProject ){
        			try {
						if( IJavaProject.class.cast(element).getProject().hasNature(
								"com.bralatro.jumpdesktop.ui.jumpletProjectNature") ){
							// hide jumplets
							return false;
						}
					} catch (CoreException e) {
						e.printStackTrace();
						// If the nature cannot be read, the project stays visible.
						return true;
					}
        		}
        		return true;
        	}
        };
        
        getTreeViewer().addFilter(filter);
        
        projectFilterCombo.setText(value);
        
        refreshTree();
    }
    
    /**
     * Resets the explorer tree.
     */
    public void resetTree(){
        // Expanded elements are captured before the groups are cleared. Restoring them after the
        // rebuild works only for elements that compare equal to the new ones.
        Object[] expandedElements = getTreeViewer().getExpandedElements();
    	
    	applicationGroups.clear();
        getJumpExplorerContentProvider().unassociatedJavaProjectSet.projectSet
        									.clear();
    	refreshTree();
    	
    	getTreeViewer().setExpandedElements(expandedElements);
    }

    /**
     * Refreshes the tree.
     */
    public void refreshTree(){
    	try{	    	    	
	        // remember expanded first
	        TreeViewer treeViewer = getTreeViewer();
	        // Expanded paths and the selection are read before refresh() and put back afterwards.
	        // Restoring the selection fires the selection listeners again.
	        TreePath[] expandedTreePaths = treeViewer.getExpandedTreePaths();
	    	ISelection selection = treeViewer.getSelection();

	        // do changes such that refresh expands only expanded objects
	        treeViewer.refresh();     	        
	        
	        // restore expanded after refresh
	        treeViewer.setExpandedTreePaths(expandedTreePaths);
	        treeViewer.setSelection(selection);
    	}catch(Exception e){
    		// do nothing, swallow exception - for GUI error isn't so important
    	}
    }
	
	@Override
	public void createPartControl(Composite parent) {
		
		// sync the workspace (associate session properties for each accessible
		// project) except for Jumplet explorer
		if( !(this instanceof JumpletExplorer) ){
			JumpSyncUtils.syncWorkspaceJddProjectsSessionProperties(false);
		}

		// layout of the filter bar above the tree
		GridLayout parentLayout = new GridLayout(1, true);
		parentLayout.marginWidth = 0;
		parentLayout.marginTop = 0;
		parentLayout.marginBottom = 0;
		parentLayout.marginHeight = 0;
		parentLayout.verticalSpacing = 0;
				
		parent.setLayout(parentLayout);
		
        // This is created before super.createPartControl so that it takes the first row of the
        // one-column layout, above the tree.
        Composite filterComposite = new Composite(parent, SWT.NONE);
        filterComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout filterLayout = new GridLayout(3, false);
        filterLayout.marginWidth = 2;
        filterLayout.marginTop = 2;
        filterLayout.marginBottom = 2;
        filterLayout.marginHeight = 2;
        filterComposite.setLayout(filterLayout);
		
        this.projectFilterCombo = new Combo(filterComposite, SWT.NONE);
        // listen to text change
        projectFilterCombo.addSelectionListener(comboSelectionListener);
        projectFilterCombo.addKeyListener(comboKeyListener);
        projectFilterCombo.setVisibleItemCount(10);
        projectFilterCombo.setToolTipText(JumpDesktopUIPlugin.getResourceString(
        								  this, "projectFilter.toolTip"));
        projectFilterCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        ToolBar toolBar = new ToolBar(filterComposite, SWT.FLAT | SWT.RIGHT);
        ToolBarManager manager = new ToolBarManager(toolBar);
        
        this.clearAction = new Action(JumpDesktopUIPlugin.getResourceString(
                              this, "clearFilter.toolTip"), IAction.AS_PUSH_BUTTON) {

            @Override
            public void run() {
                clearProjectFilter();
            }
        };
        clearAction.setImageDescriptor(JumpCommonUIMainImageUtils.getImageDescriptor(getClass(), 
                                       "/icons-cache/clear.gif"));
        
        manager.add(clearAction);
        
        manager.update(true);
        toolBar.pack();
		
        super.createPartControl(parent);
		
		// The tree only exists after super.createPartControl, so its layout data is set here, on the
		// composite that holds it and the empty-workspace text (a StackLayout since Eclipse 4.x).
		Control treeControl = getTreeViewer().getTree().getParent();
		treeControl.setLayoutData(new GridData(GridData.FILL_BOTH
				| GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL));

		// set Jump explorer content provider
		jumpExplorerContentProvider = new JumpExplorerTreeContentProvider(this);
		getTreeViewer().setContentProvider(jumpExplorerContentProvider);

		getTreeViewer().setSorter(new JumpExplorerElementSorter());
		
		addSelectionChangedListener();


		
		treeLabelProvider = new JumpExplorerLabelProvider();
		getTreeViewer().setLabelProvider(treeLabelProvider);
		
		getTreeViewer().addTreeListener(new JumpExplorerTreeViewListener());
		
		// This must stay after the content provider is assigned, because the pattern filter's
		// select() reads jumpExplorerContentProvider.unassociatedJavaProjectSet.
		addNameFilter(jumpExplorerResourcePatternFilter);
		
		initToolBarManager();
		
		IPartListener partListener = getPartListener();
		// A subclass may return null to register no part listener.
		if( getPartListener() != null ){
			getSite().getPage().addPartListener(partListener);
		}
		
		ContextHelpManager.setContextHelp(getTreeViewer().getTree(), this);
	}

	protected IPartListener getPartListener() {

		return new IPartListener() {
			
			public void partOpened(IWorkbenchPart part) {
				
				partActivated(part);
			}
			
			public void partDeactivated(IWorkbenchPart part) {
				
			}
			
			public void partClosed(IWorkbenchPart part) {
				
			}
			
			public void partBroughtToTop(IWorkbenchPart part) {
				
			}
			
			public void partActivated(IWorkbenchPart part) {
				
				// The editor-to-tree linking applies only while "Link with editor" is on.
				if( !isLinkingEnabled() ){
					return;
				}
				
				try{
					if( part instanceof TargetEditor ){
						// expand, in the explorer, the target of the
						// editor
						
						TargetEditor targetEditor = (TargetEditor) part;
						
						IFileEditorInput fileEditorInput = (IFileEditorInput) targetEditor.getEditorInput();
						IFile file = fileEditorInput.getFile();
						
						IProject jumpProjectEclipseResource = file.getProject();

						// get ref version and target build
						IJumpProject jumpProject = (IJumpProject) JumpUtils.getRelatedJumpEntity(jumpProjectEclipseResource);
						String appName = jumpProject.getApplicationFriendlyName();
						ApplicationGroup ag = applicationGroups.get(appName);
						getTreeViewer().setExpandedState(ag, true);
						Object[] appGroupChildren = ag.getChildren();
						// get jumps
						AggregatedJumpProjectSet aggJumpProjectSet = (AggregatedJumpProjectSet) appGroupChildren[appGroupChildren.length-1];
						getTreeViewer().setExpandedState(aggJumpProjectSet, true);
						// get jumplet
						Object[] refVerFolders = aggJumpProjectSet.getChildren();
						IReferenceVersion refVer = targetEditor.getTargetBuild().getReferenceVersion();
						IFolder folder = null;
						for( Object refVerFolder : refVerFolders ){
							folder = (IFolder) refVerFolder;
							
							IReferenceVersion refVerCandidate = (IReferenceVersion) JumpUtils.
																			getRelatedJumpEntity(folder);
							// Reference versions are compared by identity, so the entity returned
							// for the folder must be the same instance the target build holds.
							if( refVer == refVerCandidate ){
								// found
								getTreeViewer().setExpandedState(folder, true);
								break;
							}
						}
						
						// folder is null here only when the aggregated set has no children.
						if( folder == null ){
							return;
						}
						
						// get target build
						IResource[] refVerChildren = folder.members();
						for( IResource refVerChild : refVerChildren ){
							Object rel = JumpUtils.getRelatedJumpEntity(refVerChild);
							if( rel == targetEditor.getTargetBuild() ){
								// found
								getTreeViewer().setExpandedState(refVerChild, true);
								return;
							}
						}
					}
					else if( part instanceof WeavedSourceEditor ){
						
					}
				}
				catch(Exception e){
					// do nothing
				}			
			}
		};
	}

	void addSelectionChangedListener(){
		// set from where the tree content changes are processed
		getTreeViewer().addSelectionChangedListener(new ISelectionChangedListener() {							
			private void clearHighlight() {
				if( currentlyHighlighted != null ){
					if( !currentlyHighlighted.isDisposed() ){
						// Display.getCurrent() is non-null only on the UI thread, so this must run
						// there. syncExec then runs the reset immediately. The item is reset to
						// plain white rather than to the tree's own background.
						Display.getCurrent().syncExec(new Runnable() {
							
							@Override
							public void run() {
								currentlyHighlighted.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));								
							}
						});
					}
					// The reference is dropped even when the item is already disposed, so a later
					// selection never touches a dead item.
					currentlyHighlighted = null;
				}
			}
			
			public void selectionChanged(SelectionChangedEvent event) {

				// An empty selection returns before the jumplet explorer is touched, so its input
				// stays as it was.
				if( event.getSelection() instanceof ITreeSelection &&
					ITreeSelection.class.cast(event.getSelection()).getPaths().length == 0 ){
					return;
				}
				JumpletExplorer jumpletExplorer = JumpDesktopUIPlugin.getJumpletExplorer();	
				if (!checkSelectionValid(event)) {
					// clear highlights and inform Jumplet explorer that selected project is no jumplets
					clearHighlight();
					if( jumpletExplorer != null){
						// For any invalid selection, the jumplet explorer receives an empty
						// jumplet project set.
						jumpletExplorer.setInputFromJumpExplorer(new ProjectSet(ProjectSetType.JUMPLET));
					}
					return;
				}
				
				final ITreeSelection sel = (ITreeSelection) event.getSelection();
				// This cast is valid because checkSelectionValid has confirmed that the first
				// segment is an ApplicationGroup.
				ApplicationGroup appGroup = (ApplicationGroup) sel.getPaths()[0].getFirstSegment();

				// The jumplet explorer input changes only for exactly one selected element.
				if( jumpletExplorer != null && sel.size()==1 ){
					// only in case of exactly one element selected
					jumpletExplorer.setInputFromJumpExplorer(sel.getFirstElement());
				}


				
				// clear previous highlights
				clearHighlight();

				// highlight if is a selection of an element under a weaved source
				Object firstElement = sel.getFirstElement();
				if( firstElement instanceof IFolder ){

					if( WorkspaceUtils.isJumpVersionFolder(firstElement) ){
						Object refVer = JumpUtils.getRelatedJumpEntity((IFolder) firstElement);
						if( refVer instanceof IReferenceVersion ){
							if( JumpUtils.isUnresolvedReferenceVersion((IReferenceVersion) refVer) ){
								// issue warning to user
								if( !JumpProjectResourceNavigator.isUnresolvedWarned((IFolder) firstElement) ){
									JumpSyncUtils.warnUnresolvedReference((IFolder) firstElement);
								}
							}
						}
 					}
					else if( (WorkspaceUtils.isJumpTargetFolder(firstElement)) ||
						(WorkspaceUtils.isJumpTargetFolder((IFolder.class.cast(firstElement)).getParent())) ){
						// a jump target folder
						IFolder folder = IFolder.class.cast(firstElement);
						IProject project = folder.getProject();
						highlightApplicationGroupElement(getReferenceProject(folder, project), appGroup);
					}
				}
				else if( firstElement instanceof IFile ){
					IFile file = (IFile) firstElement;
					if( JumpUtils.isJumpTargetConfigFile(file) ){
						IProject project = file.getProject();
						highlightApplicationGroupElement(getReferenceProject((IFolder) file.getParent(), project), 
									appGroup);
					}
				}
				else if( firstElement instanceof IJavaElement ){
					// check selection is inside weaved source java project
					IJavaElement javaElement = (IJavaElement) firstElement;
					IProject javaProjectRoot = javaElement.getJavaProject().getProject();  ;
					if( JumpUtils.isWeavedSourceJavaProject(javaProjectRoot) ){
						// get the target build
						IResource targetBuildFolder = WorkspaceUtils.findWorkspaceResource(javaProjectRoot.getLocation());
						// Walks up from the project's location to the nearest target folder. The
						// result is null if none is found before the root.
						while( targetBuildFolder != null &&
							  !WorkspaceUtils.isJumpTargetFolder(targetBuildFolder) ){
							targetBuildFolder = targetBuildFolder.getParent();
						}
						if( targetBuildFolder != null ){
							highlightApplicationGroupElement(getReferenceProject((IFolder) targetBuildFolder, targetBuildFolder.getProject()), 
									appGroup);
						}
					}
				}
			}

			private boolean checkSelectionValid(SelectionChangedEvent event) {
				// allow only single selected element, which is not Java project or an element of Java project
				if( !(event.getSelection() instanceof ITreeSelection) ){
					return false;
				}
				ITreeSelection sel = ITreeSelection.class.cast(event.getSelection());
				if( sel.size() != 1 ){
					return false;
				}
				TreePath selectedTreePath = sel.getPaths()[0];
				if( selectedTreePath == null ){					
					return false;
				}
				Object applicationGroup = selectedTreePath.getFirstSegment();
				if( !(applicationGroup instanceof ApplicationGroup) ){
					return false;
				}
				// A selected group alone (one segment) is valid, as is anything below a
				// non-Java-project child. Anything under a Java project child is rejected.
				Object appGroupChild = selectedTreePath.getSegmentCount() > 1 ? 
											selectedTreePath.getSegment(1) : null;
				if( appGroupChild == null || !(appGroupChild instanceof IJavaProject) ){
					return true;
				}
				else{
					return false;
				}
				
			}

			/**
			 * 
			 * @param selectedElement
			 * @param jumpProjectResource
			 * @return the reference project's java project or folder containing the target build 
			 */
			private Object getReferenceProject(IFolder selectedElement, IProject jumpProjectResource) {
				// The result is the reference project when it is not a weaved source project,
				// otherwise the target folder that encloses it. It is null if no reference version
				// or reference source is found, or if lookup fails.
				if( JumpUtils.isJumpProject(jumpProjectResource) ){
					// look for reference version representing the
					// selected resource
					IReferenceVersion refVer = null;
					try {
						refVer = WorkspaceUtils.findReferenceVersion(
								JumpDesktopUIPlugin.getJumpProject(jumpProjectResource),
								selectedElement);
					} catch (JddUiException e) {
						e.printStackTrace();
					}
					if( refVer != null ){
						if( refVer.getReferenceSource() != null ){
							String refSourceId = refVer.getReferenceSource().getId();

							IProject refProject = WorkspaceUtils.findProject(refSourceId); 
							
							if( !JumpUtils.isWeavedSourceJavaProject(refProject) ){
								return refProject;
							}
							else{
								// get the java project target folder
								IResource targetBuildFolder = WorkspaceUtils.findResource(refProject.getLocation());
								while( targetBuildFolder != null &&
									  !WorkspaceUtils.isJumpTargetFolder(targetBuildFolder) ){
									targetBuildFolder = targetBuildFolder.getParent();
								}
								return targetBuildFolder;								
							}								
						}
					}
				}
				return null;
			}

			/**
			 * 
			 * @param refProjectOrFolder is either a IProject, representing a java project, or
			 * 		  an IFolder representing a target build.
			 * @param appGroup
			 */
			private void highlightApplicationGroupElement(
					Object refProjectOrFolder, final ApplicationGroup appGroup) {
				// find item in the tree
				for( TreeItem	treeItem : getTreeViewer().
												getTree().getItems() ){
					if( treeItem.getData() == appGroup ){
						for(TreeItem appGroupChild : treeItem.getItems() ){ 
							if( refProjectOrFolder instanceof IProject && 
								appGroupChild.getData() instanceof IJavaProject ){
								if( IJavaProject.class.cast(appGroupChild.getData())
										.getProject() == refProjectOrFolder ){
									// verify is the java project
									// highlight
									treeItem.setExpanded(true);
									appGroupChild.setBackground(new Color(Display.getDefault(), DEFAULT_COLORS[4]));	
									currentlyHighlighted = appGroupChild;
									return;
								}
							}
							else if( refProjectOrFolder instanceof IFolder &&
									 appGroupChild.getData() instanceof AggregatedJumpProjectSet ){
								IFolder targetFolder = (IFolder) refProjectOrFolder;
								IFolder refVerFolder = (IFolder) targetFolder.getParent();
								// is jump target - expand to root
								for( TreeItem jumpsChild : appGroupChild.getItems() ){									
									if( refVerFolder.equals(jumpsChild.getData()) ){
										// Expanding a collapsed reference version item does not
										// create its child items at once, so nothing can be
										// highlighted yet. refreshTree() ends with setSelection,
										// which fires selectionChanged again; on that second pass
										// this item is already expanded and the else branch
										// highlights the target folder.
										if( !jumpsChild.getExpanded() ){
											// reference version not recently expanded
											// expand it and update tree so it's children
											// will show up and re run the selection callback
											// 1. expand
											jumpsChild.setExpanded(true);
											// 2. refresh tree	
											refreshTree(); 
											// 3. step out
											return;									
										}
										else{
											// ref version remained expanded, highlight
											// model folder
											for( TreeItem refVerChild : jumpsChild.getItems() ){
												if( targetFolder.equals(refVerChild.getData()) ){								
													refVerChild.setBackground(new Color(Display.getDefault(), DEFAULT_COLORS[4]));
													currentlyHighlighted = refVerChild;
													return;										
												}
											}								
										}
									}
								}
							}
						}
					}
				}						
			}
		});
		
	}
	
	void initToolBarManager(){
		// remove menu bar
		removeMenuBar();
		
		IToolBarManager toolBarManager = getViewSite().getActionBars().
														getToolBarManager();
		removeFrameListActions(toolBarManager);		
	}
	
	void removeFrameListActions(IToolBarManager toolBarManager){
		// remove the tab management actions, and only leave main actions
		// (like Sort and Link with editor actions)
		for( IContributionItem item : toolBarManager.getItems() ){
			if( item instanceof ActionContributionItem ){
				IAction action = ActionContributionItem.class.cast(item).getAction();
				if( action instanceof BackAction ||
					action instanceof ForwardAction || 
					action instanceof UpAction ){
					toolBarManager.remove(item);
				}
			}
		}
	}

    void clearProjectFilter() {
        // The text must be emptied first, because initProjectFilterCombo reads it back and
        // restores it.
        this.contentAdapter.setControlContents(this.projectFilterCombo, "", 0); //$NON-NLS-1$
        initProjectFilterCombo();
        if( filter != null ){
        	getTreeViewer().removeFilter(filter);
        	// The field is reset so that filterList does not try to remove a filter that is
        	// already gone.
        	filter = null;
        }
        refreshTree();
    }


    private void initProjectFilterCombo(String matched) {
        // The typed text is saved before removeAll and put back afterwards, with the cursor at its
        // end.
        String value = this.projectFilterCombo.getText();
        this.projectFilterCombo.removeAll();
        if( applicationGroups != null ){
        	for( String visibleGroup : applicationGroups.keySet() ){
	            // When matched is given, a group is kept only if its name is a substring of
	            // matched.
	            if( matched != null && !matched.contains(visibleGroup) ){
	            	// matched is set, add only the groups that match this name
	            	continue;
	            }
        		this.projectFilterCombo.add(visibleGroup);
        	}
        }
        if (value != null) {
            this.projectFilterCombo.setText(value);
            this.contentAdapter.setCursorPosition(this.projectFilterCombo, value.length());        	
        }
    }

	void initProjectFilterCombo(){
		
		initProjectFilterCombo(null);
	}
	
    /**
     * Adds the given resource pattern filter to the tree viewer.
     *
     * @param rpf
     */
	private void addNameFilter(ResourcePatternFilter rpf) {
		getTreeViewer().addFilter(rpf);
	}

	/**
	 * Show the path, as selected. Scroll to its location.
	 *
	 * @param workspaceRelativePath
	 *            the workspace relative path to expand
	 */
	public void showPathAsSelected(IPath workspaceRelativePath) {
		// findMember yields null for a path that does not exist in the workspace.
		IResource res = WorkspaceUtils.getWorkspaceRoot().
										findMember(workspaceRelativePath);
		StructuredSelection selection = new StructuredSelection(res);
		getTreeViewer().setSelection(selection);
		getTreeViewer().getTree().showSelection();
	}
	
	/**
	 * Exposes the explorer's tree viewer publicly.
	 */
	@Override
	public TreeViewer getTreeViewer() {
		return super.getTreeViewer();
	}
	
	JumpExplorerTreeContentProvider getJumpExplorerContentProvider(){
		return jumpExplorerContentProvider;
	}
	
	JumpExplorerLabelProvider getTreeLabelProvider(){
		return treeLabelProvider;
	}
	
	/**
     * Removes menu bar
     */
    protected void removeMenuBar() {
        getViewSite().getActionBars().getMenuManager().removeAll();
        getViewSite().getActionBars().getMenuManager().setVisible(false);
	}

	public String[] getApplications() {
		// get from groups
		if( applicationGroups == null ){
			return new String[0];
		}
		else{
			// Names come out in the sorted key order of the map.
			return applicationGroups.keySet().toArray(new String[applicationGroups.size()]);
		}
	}
	
	public IJumpProject getJumpProject(String applicationName){
		ApplicationGroup ag = null;
		if( applicationGroups != null ){
			ag = applicationGroups.get(applicationName);
		}
		if( ag == null ){
			return null;
		}
		return ag.jumpProject;
	}
	
	public void removeApplicationGroup(String appGroupLabel){
		
		// The label must exist, since appGroup is dereferenced without a check.
		final ApplicationGroup appGroup = applicationGroups.get(appGroupLabel);
		
		for( IProject project : appGroup.referenceProjectSet.projectSet ){
			// The related entity is cleared only on accessible projects; a failure is printed and
			// the group is still removed.
			if( project.isAccessible() ){
				try {
					JumpUtils.setRelatedJumpEntity(project, null);
				} catch (CoreException e) {
					// not critical, however do print stack trace
					e.printStackTrace();
				}
			}
		}
		
		applicationGroups.remove(appGroupLabel);
	}

    /**
     * Indicates if the given element is a project that must not be shown.
     * 
     * Not allowed:
     * <ul>
     * <li>Jumplet projects
     * <li>Java projects that are jump weaved sources projects
     * </ul>
     * 
     * @param element
     *            the element to check
     * @return <tt>true</tt> if the element is a disallowed project
     */
    protected boolean isDisallowedProjectType(final Object element) {

    	if (element instanceof IProject ){
    		if( WorkspaceUtils.isJumpletProject((IProject) element) || 
    			JumpUtils.isWeavedSourceJavaProject((IProject) element) ){    	
    			return true;
    		}
    		else{
    			return false;
    		}
    	} 
    	else {
    		return false;
    	}
    }
    

    
    /**
     * Checks if the specific folder already warned (via dialog) to the user, about
     * unresolved reference to other versions
     * @param folder is a folder representing a jumplet, its children are the targets of the
     * 		  jumplet (which are also the targets of its extended feature), so if it's unresolved,
     * 		  collections of the targets will be emply
     * @return true if folder in its session properties includes a marker that it was already warned,
     * 		   false otherwise.
     */
    private static boolean isUnresolvedWarned(IFolder folder) {
        Object object = null; 
        try{
            // Only a Boolean TRUE marker counts as warned; a missing value, another type, or a
            // read failure counts as not warned.
            object = folder.getSessionProperty(SPK_UNRESOLVED_PROJECT_WARNED);
            if( object == null ||
            	!(object instanceof Boolean) ){
            	// not yet warned
            	return false;
            }
            else{
            	return (Boolean) object;
            }
        }
        catch(CoreException e){
        	// marker cannot be read, treat as not warned
        	return false;
        }
    }

    /**
     * {@inheritDoc}
     * 
     * Selects the converted selection in the tree if the tree control is available.
     */
    @Override
    public void selectReveal( final ISelection selection) {

        // sanity check
        final Control ctrl = getTreeViewer().getControl();
        // Once the control is disposed, the call returns quietly instead of failing.
        if (ctrl == null || ctrl.isDisposed() ) {
            return;
        }

        final ISelection javaSelection = convertSelection( selection);
        // The second argument set to true scrolls the tree to reveal the selection.
        getTreeViewer().setSelection(javaSelection, true);
    }

}
