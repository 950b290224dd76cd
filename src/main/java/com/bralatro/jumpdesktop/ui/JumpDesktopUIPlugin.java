/*
 * Eclipse UI plug-in activator and static helper hub for Jump desktop projects, reachable through
 * the singleton set in its constructor. The constructor registers four workspace resource
 * listeners, two perspective listeners on one captured window and a preference listener; when its
 * own bundle reports STARTED, bundleChanged sets up logging, the classpath container initializer
 * and the SSL trust store. The Jump platform is built lazily from the merged preferences of this
 * plug-in and the service preference plug-in, and is dropped and rebuilt when the service URL
 * preference changes. Static helpers add and remove project natures, turn an IProject into a
 * cached IJumpProject, and refresh the explorer views that register themselves through the
 * setters. perspectiveChanged swaps editors opened on weaved source projects into the weaved
 * source editor.
 */
package com.bralatro.jumpdesktop.ui;

import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.eclipse.core.IPluginContext;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.preferences.pages.AbstractJumpListPreferencePage;
import com.bralatro.jumpdesktop.platform.core.JumpPlatformEclipsePlugin;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpPlatform;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpletProject;
import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectOpenException;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.editors.weavedsrceditor.WeavedSourceEditor;
import com.bralatro.jumpdesktop.ui.listeners.workspace.JumpProjectsResourceChangeListener;
import com.bralatro.jumpdesktop.ui.listeners.workspace.JumpReferenceResourceChangedListener;
import com.bralatro.jumpdesktop.ui.listeners.workspace.JumpletProjectResourceChangeListener;
import com.bralatro.jumpdesktop.ui.listeners.workspace.JumpletProjectsAddedListener;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.utils.WeavedSourceProjectManager;
import com.bralatro.jumpdesktop.ui.views.JumpProjectResourceNavigator;
import com.bralatro.jumpdesktop.ui.views.JumpletExplorer;
import com.bralatro.jumpdesktop.ui.wizards.newjumplet.JumpClasspathContainerInitializer;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Preferences.IPropertyChangeListener;
import org.eclipse.core.runtime.Preferences.PropertyChangeEvent;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.part.FileEditorInput;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.SynchronousBundleListener;

/**
 * The main plugin class to be used in the desktop.
 */
public class JumpDesktopUIPlugin extends AbstractJumpCommonUIPlugin implements IJumpCommonUIMainConstants, 
	IPerspectiveListener, IPluginContext, SynchronousBundleListener, IPropertyChangeListener, IPageListener
{
	public static final String WEAVED_SRC_FOLDER = "weaved-src";
	/**
	 * Editor id that perspectiveChanged passes to openEditor when it reopens a weaved source file.
	 */
	public static final String WEAVED_SRC_EDITOR_ID = "com.bralatro.jumpdesktop.ui.editors.weavedSourceEditor";

	//---------- static class variables
	//The shared instance.
	private static JumpDesktopUIPlugin plugin;

	//---------- member variables
	private IJumpPlatform jumpPlatform; 
	/**
	 * Replaced on each setupLogging call; the previous instance is taken off the root logger
	 * before the new one is added.
	 */
	private MessageConsoleAppender messageConsoleAppender; 
	/**
	 * Stays null until initializePlugin runs from the bundle STARTED event.
	 */
	private JumpClasspathContainerInitializer jumpContainerInit;
	private static boolean deviceSyncModelsInProgress = false;
	private static boolean deviceSyncPropertiesInProgress = false;

	//listens for any resource changes
	private final JumpProjectsResourceChangeListener resChangeListener = new JumpProjectsResourceChangeListener();

	//listens for added Jumplet projects
	private final JumpletProjectsAddedListener jumpletProjectsAddedListener = new JumpletProjectsAddedListener();

	//listens for any changes to the jump reference library
	private final JumpReferenceResourceChangedListener jumpReferenceResourceChangedListener = new JumpReferenceResourceChangedListener();

	/**
	 * Registered in the constructor; workspaceJumpletsStopListening and
	 * workspaceJumpletsResumeListening remove and re-add it together with
	 * jumpletProjectsAddedListener.
	 */
	private final JumpletProjectResourceChangeListener jumpletProjectResourceChangedListener = new JumpletProjectResourceChangeListener();

	/**
	 * Registered on the same window as this plug-in, and always added or removed together with it
	 * by the start and stop methods.
	 */
	private IPerspectiveListener _weavedSourceProjectManager = new WeavedSourceProjectManager();
	/**
	 * Set by the view through setJumpExplorer; until then getJumpExplorer returns null and the
	 * refresh helpers do nothing.
	 */
	private JumpProjectResourceNavigator _jumpExplorer;
	private JumpletExplorer _jumpletExplorer;
	/**
	 * The one window used for every add and remove of the perspective listeners and for the page
	 * listener added in bundleChanged, so adds and removes always pair up.
	 */
	private IWorkbenchWindow _workbenchWindowWithPerspectiveListener;

	//---------- methods
	//returns the shared instance
	public static JumpDesktopUIPlugin getDefault()
	{
		// Null until the constructor has run.
		return plugin;
	}

	//constructor
	public JumpDesktopUIPlugin()
	{
		// Assigned first, so getDefault works for any code reached from the rest of the
		// constructor.
		plugin = this; 
		_pluginId = "com.bralatro.jumpdesktop.ui";
		this.setResourceBundle("com.bralatro.jumpdesktop.ui.locale.en.messages");

		// All four listeners are added here; workspaceStopListening removes only
		// resChangeListener, and the jumplet pair has its own stop and resume methods.
		IWorkspace workspace = WorkspaceUtils.getWorkspace();
		workspace.addResourceChangeListener( resChangeListener );
		workspace.addResourceChangeListener( jumpletProjectsAddedListener );
		workspace.addResourceChangeListener( jumpReferenceResourceChangedListener);
		workspace.addResourceChangeListener( jumpletProjectResourceChangedListener);
		// The window is captured once, so stopPerspectiveListeners removes from the same window
		// even if another becomes active. Off the UI thread (the startup hook activates the plug-in
		// when no Jump view was restored) there is no active window: the first window is taken.
		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Needs at least one workbench window, because indexing the window array at 0 fails when
		// it is empty.
		_workbenchWindowWithPerspectiveListener = activeWindow != null ? activeWindow
				: PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		startPerspectiveListeners();
		// Any change to the service preference plug-in's preferences reaches propertyChange, which
		// rebuilds the platform only for the service URL key.
		ServicePreferencePlugin.getDefault().getPluginPreferences().addPropertyChangeListener(this);
	}
	
	/**
	 * perspectiveChanged calls this after closing an editor, so the replacement editor's open
	 * event is seen again.
	 */
	public void startPerspectiveListeners() {
		_workbenchWindowWithPerspectiveListener.addPerspectiveListener(_weavedSourceProjectManager);
		_workbenchWindowWithPerspectiveListener.addPerspectiveListener(this);
	}
	/**
	 * Lets perspectiveChanged close an editor without the close events reaching this plug-in or
	 * the weaved source manager.
	 */
	public void stopPerspectiveListeners() {
		_workbenchWindowWithPerspectiveListener.removePerspectiveListener(_weavedSourceProjectManager);
		_workbenchWindowWithPerspectiveListener.removePerspectiveListener(this);
	}

	/**
	 * @see AbstractUIPlugin#start(BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception
	{
		// Added before super.start, so the STARTED event for this bundle, which OSGi fires after
		// start returns, reaches bundleChanged and triggers initializePlugin.
		context.addBundleListener(this);
		super.start(context);
	}

	/**
	 * Throws IOException if the core bundle cannot be turned into a file URL; bundleChanged
	 * catches and prints it, leaving jumpContainerInit null.
	 */
	private void initializePlugin() throws IOException {
		setupLogging();

		jumpContainerInit = new JumpClasspathContainerInitializer();

		// Point the SSL trust store at the keystore shipped in the platform core bundle
		URL bundleUrl = FileLocator.find(Platform.getBundle("com.bralatro.jumpdesktop.platform.core"), 
				new Path(""), null);

		// Example: if the core bundle resolves to /p/core/, the trust store becomes
		// /p/core/config/keystore.
		File jumpGroupDomain = new File(new File(FileLocator.toFileURL(bundleUrl).getFile()), 
				"config" + File.separator + "keystore");
		System.setProperty("javax.net.ssl.trustStore", jumpGroupDomain.toString());
	}
	
	/**
	 * Holds the workspace auto-build flag read on INSTALLED, so STARTED can put it back.
	 */
	private boolean auto = false;

	public void bundleChanged(BundleEvent event)
	{
		try {
			Bundle bundle = event.getBundle();
			// The listener sees events for every bundle; only this plug-in's own bundle is
			// handled.
			if (bundle.equals(this.getBundle())) {
				int type = event.getType();
				switch (type) {
					case BundleEvent.INSTALLED: {
						auto = ResourcesPlugin.getWorkspace().getDescription().isAutoBuilding();
						ResourcesPlugin.getWorkspace().getDescription().setAutoBuilding(false);
						break;
						}
					case BundleEvent.STARTED: {
						ResourcesPlugin.getWorkspace().getDescription().setAutoBuilding(auto);
						initializePlugin();
						// Page events come from the captured window, so pageActivated can refresh
						// target editors there.
						_workbenchWindowWithPerspectiveListener.addPageListener(this);
						break;
						}
				}
			}
		}
		catch (Exception e) {
			// Errors are printed and not rethrown, so a failed initialization does not stop the
			// bundle event dispatch.
			e.printStackTrace();
		}
	}

	/**
	 * @see AbstractUIPlugin#stop(BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception
	{	
		super.stop(context);

		// Undoes the trust store path set in initializePlugin.
		System.setProperty("javax.net.ssl.trustStore", "");

	}

	/**
	 * Later arrays override earlier ones for the same key, both for defaults and for current
	 * values. Example: if both plug-ins set key k, initPlatform's order makes the UI plug-in's
	 * value win.
	 */
	private static Preferences combinePreferences(Preferences[] pluginPreferences) {
		Preferences combinedPreferences = new Preferences();
		for (Preferences pluginPreference : pluginPreferences) {
			// default properties
			for (String key : pluginPreference.defaultPropertyNames()) {
				combinedPreferences.setDefault(key, pluginPreference.getDefaultString(key));
			}
			for (String key : pluginPreference.propertyNames()) {
				combinedPreferences.setValue(key, pluginPreference.getString(key));
			}
		}
		return combinedPreferences;
	}

	/**
	 * Stores the platform on the plug-in as well as returning it, so getJumpPlatform reuses it
	 * until cleanPlatform clears the field.
	 */
	private static IJumpPlatform initPlatform(JumpDesktopUIPlugin uiPlugin)
	{
		IJumpPlatform jumpPlatform; 
		//get the general jump settings from the preferences page
		Preferences combinedPreferences;
		Preferences[] pluginPreferences = new Preferences[] {
				ServicePreferencePlugin.getDefault().getPluginPreferences(),
				uiPlugin.getPluginPreferences()
		};
		combinedPreferences = combinePreferences(pluginPreferences);
		jumpPlatform = JumpPlatformEclipsePlugin.getDefault().getJumpPlatform(combinedPreferences, true);

		uiPlugin.jumpPlatform = jumpPlatform;
		return jumpPlatform;
	}

	/**
	 * Only drops the cached platform; the next getJumpPlatform call builds a new one.
	 */
	public static void cleanPlatform() {
		plugin.jumpPlatform = null;
	}

	/**
	 * Lazy: the first call, or the first call after cleanPlatform, builds the platform from the
	 * current preferences.
	 */
	public static IJumpPlatform getJumpPlatform()
	{
		IJumpPlatform platform = plugin.jumpPlatform;
		if (platform == null) {
			platform = initPlatform(plugin);
		}
		return platform;
	}
	
	public static String getResourceString(Object obj, String key)
	{		
		// Uses the runtime class of obj; a call that passes a Class literal binds to the more
		// specific Class overload below instead.
		return getDefault().getResourceBundleString(obj.getClass(), key);	  		
	}

	/**
	 * Does nothing for a null project or one that already has the nature. The new nature is put
	 * first: natures [a, b] become [natureId, a, b]. The monitor advances by one only when the
	 * description changes.
	 */
	public static void addProjectNature(IProject project, String natureId, IProgressMonitor progressMonitor) 
	throws CoreException {
		if (project != null)
		{
			if (!project.hasNature(natureId)) 
			{			
				IProjectDescription desc = project.getDescription();
				String[] oldNatures = desc.getNatureIds();
				String[] newNatures = new String[oldNatures.length + 1];
				newNatures[0] = natureId;
				if (oldNatures.length > 0) {
					System.arraycopy(oldNatures, 0, newNatures, 1, oldNatures.length);
				}
				desc.setNatureIds(newNatures);
				project.setDescription(desc, progressMonitor);
				if (progressMonitor != null)
					progressMonitor.worked (1);
			} 
		}					
	}

	public static void addJumpPolishResourceMarker(IProject project, String deviceMapping) throws CoreException {
		// Persistent properties outlive workspace restarts, unlike the session property set in
		// setSessionProperties.
		project.setPersistentProperty(PPK_POLISH_JUMP_PROJECT, deviceMapping);
	}

	public static void addJumpProjectNature(IProject project, IProgressMonitor monitor) 
	throws CoreException
	{
		addProjectNature (project, "com.bralatro.jumpdesktop.ui.jumpProjectNature", monitor);
	}
	
	public static void addJumpletProjectNature(IProject project, IProgressMonitor monitor) 
	throws CoreException {
		addProjectNature (project, "com.bralatro.jumpdesktop.ui.jumpletProjectNature", monitor);
	}
	
	/**
	 * Assumes the nature occurs exactly once, since the new array is one shorter. Example: [a,
	 * jump, b]: i=2 puts b at 1, i=1 is skipped, i=0 puts a at 0, giving [a, b].
	 */
	public static void removeJumpProjectNature(IProject project, IProgressMonitor progressMonitor) 
	throws CoreException
	{
		if(project != null && project.exists() 
				&& project.hasNature("com.bralatro.jumpdesktop.ui.jumpProjectNature")) 
		{			
			// Markers of this type, including subtypes, are deleted from the project and every
			// resource under it before the nature goes.
			project.deleteMarkers("com.bralatro.jumpdesktop.ui.markers.jumpProjectMarker", true, IResource.DEPTH_INFINITE);
			IProjectDescription desc = project.getDescription();
			String[] oldNatures = desc.getNatureIds();
			String[] newNatures = new String[oldNatures.length - 1];
			for (int i = oldNatures.length - 1, j = oldNatures.length - 2; i >= 0; i--) {
				if (!oldNatures[i].equals("com.bralatro.jumpdesktop.ui.jumpProjectNature"))
				{
					// count down to preserve sequence
					newNatures[j--] = oldNatures[i];
				}
			}
			desc.setNatureIds(newNatures);
			project.setDescription(desc, progressMonitor);
		}
	}

	/**
	 * Clears the cached Jump entity so the next getJumpProject opens the project again; a
	 * CoreException is ignored.
	 */
	public static void removeJumpProject(IProject project) {
		try {
			JumpUtils.setRelatedJumpEntity(project, null);
		}
		catch (CoreException e) {
		}
	}
	
	/**
	 * Shows nothing when the status is null or OK. The dialog runs later on the display thread,
	 * and the status is cleared first so the same warning is not shown twice.
	 */
	public static void displayProjectImportStatusDialog(final IJumpProject jumpProject) {
		final MultiStatus creationStatus = jumpProject.getCreationStatus();
		if (creationStatus != null) {
			if (!creationStatus.isOK()) {
				getActiveWorkbenchShell().getDisplay().asyncExec(
						new Runnable() {
							public void run() {
								jumpProject.clearCreationStatus();
								ErrorDialog.openError(getActiveWorkbenchShell(),
										"Jump Import Warning",
										"The Jump project " + jumpProject.getFriendlyName() +
										" could not be imported in its entirety", creationStatus);
							}
						});
			}
		}
	}

	
	/**
	 * It is ASSUMED that the project instance supplied contains as project properties
	 * all the needed attributes of the project  
	 * 
	 * @param project
	 * @return the JumpProject as obtained 
	 * @throws JddUiException
	 */
	public static IJumpProject getJumpProject(IProject project) throws JddUiException {

		// A cached entity is returned at once; otherwise the project is opened from disk and
		// cached for later calls.
		Object jumpProj;
		try {
			jumpProj = JumpUtils.getRelatedJumpEntity(project);
			// Reference and weaved source projects carry other related entities (their folders).
			if (jumpProj instanceof IJumpProject) {
				return (IJumpProject) jumpProj;
			}
			//	A missing project, or an open project without the Jump nature, is not a Jump project.
			//	A closed project cannot be checked for the nature, so it is opened below.
			if(project == null || (project.isOpen() && !project.hasNature("com.bralatro.jumpdesktop.ui.jumpProjectNature"))) {
				// The Class overload of getResourceString is chosen, so the key looked up is
				// JumpDesktopUIPlugin.notJumpProject.error.
				throw new JddUiException(JddUiException.JUMP_NATURE_EXCEPTION,
						getResourceString(JumpDesktopUIPlugin.class, "notJumpProject.error"));
			}
		}

		catch (CoreException e) {
			throw new JddUiException(e);
		}

		IJumpProject jumpProject;
		try {
			IPath projectLocation = project.getLocation();
			// A project with no local file system location yields null instead of an exception.
			if(projectLocation == null) {
				return null;
			}
			jumpProject = getJumpPlatform().openJumpProject(projectLocation.toFile());
		}

		catch (JumpProjectOpenException fe) {
			throw new JddUiException(fe);
		}

		try {
			// If caching fails the opened project is still returned; it will just be opened again
			// on the next call.
			JumpUtils.setRelatedJumpEntity(project, jumpProject);
		}
		catch (CoreException e1) {
		}
		return jumpProject;
	}
	
	public static void setSessionProperties (IProject project, IJumpletProject jumpletProject) 
	throws CoreException
	{
		// Session properties last only while the workspace is running.
		project.setSessionProperty (SPK_JUMPLET_PROJECT, jumpletProject);
	}

	//Get a managed value id
	public static QualifiedName getKey(String key)
	{
		// Qualifies the key with this plug-in's id, so equal keys from other plug-ins do not
		// clash.
		return new QualifiedName("com.bralatro.jumpdesktop.ui", key);		
	}

	public static boolean isJumpProject(IResource entity){
		// isAccessible requires the project to exist and be open, since hasNature fails on a
		// closed project.
		if(entity instanceof IProject && ((IProject)entity).isAccessible()){
			try {
				return((IProject)entity).hasNature("com.bralatro.jumpdesktop.ui.jumpProjectNature");
			} catch (CoreException ce) {
				return false;
			}		
		}
		return false;
	}

	public static String getResourceString(Class<?> c, String token)
	{
		// Builds the key as SimpleClassName.token, e.g. JumpDesktopUIPlugin.notJumpProject.error.
		return getDefault().getResourceBundleString( 
				new StringBuilder()
				.append(c.getSimpleName())
				.append('.')
				.append(token)
				.toString()
				);
	}

	public static JumpletExplorer getJumpletExplorer() {
		return getDefault()._jumpletExplorer;
	}
	
	public static void refreshJumpExplorer() {
		JumpProjectResourceNavigator jExplore = getJumpExplorer();
		if(jExplore != null){
			jExplore.refreshTree();
		}
	}

	/**
	 * Returns the registered JumpExplorer view
	 * @return the JumpExplorer, or null if none has been set
	 */
	public static JumpProjectResourceNavigator getJumpExplorer() {
		return getDefault()._jumpExplorer;
	}

	public static boolean isJumpExplorerActive() {
		IWorkbenchPage activePage = getActiveWorkbenchPage();
		if (activePage != null) {
			if(activePage.isPartVisible(JumpDesktopUIPlugin.getJumpExplorer())){
				return true;
			}
		}
		return false;
	}

	/**
	 * See if the JumpletExplorer is active in the active Workbench
	 * Page
	 * 
	 * @return true if it is , if not or no Views active return false
	 */
	public static boolean isJumpletExplorerActive() {
		IWorkbenchPage activePage = getActiveWorkbenchPage();
		if (activePage != null) {
			if(activePage.isPartVisible(JumpDesktopUIPlugin.getJumpletExplorer())){
				return true;
			}
		}
		return false;
	}

	public MessageConsoleAppender getMessageConsoleAppender()
	{
		return messageConsoleAppender;
	}

	public void setMessageConsoleAppender(
			MessageConsoleAppender messageConsoleAppender)
	{
		this.messageConsoleAppender = messageConsoleAppender;
	}


	public JumpClasspathContainerInitializer getJumpContainerInit() {
		return jumpContainerInit;
	}

	/**
	 * Needs both explorers registered; the JumpletExplorer is fed the first element of the
	 * JumpExplorer's selection, or null when nothing is selected.
	 */
	public static void refreshJumpletExplorerInput(){
		
		JumpletExplorer jExplore = getJumpletExplorer();
		JumpProjectResourceNavigator jtExplore = getJumpExplorer();
		//if both explorers exist
		if(jExplore != null && jtExplore != null) {
			//use the JumpExplorer's selection as the input to the Tree
			
			jExplore.setInputFromJumpExplorer(IStructuredSelection
					.class.cast(jtExplore.getTreeViewer().getSelection()).getFirstElement());
		}
	}
	
	public static void refreshJumpletExplorer() {
		refreshJumpletExplorer(false);
	}

	/**
	 * Responsible for resetting the JumpletExplorer Tree,
	 * optionally clearing its context
	 */
	public static void refreshJumpletExplorer(boolean collapse) {
		JumpletExplorer jletExplore = getJumpletExplorer();
		//if the JumpletExplorer exists
		if(jletExplore != null){
			//reset the Tree
			jletExplore.resetTree();
			// With collapse set, the context is cleared after the tree is reset.
			if(collapse){
				jletExplore.clearContext();
			}
		}
	}

	/**
	 * If saving throws, the exception propagates and the cached entity is left unchanged; a
	 * failure while caching is only printed.
	 */
	public static void saveJumpProject(IProject project, IJumpProject jumpProj) throws JumpBaseException {
		getJumpPlatform().saveJumpProject(jumpProj);
		try {
			JumpUtils.setRelatedJumpEntity(project, jumpProj);
		}
		catch (CoreException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Nothing is done on activation; only editor-open changes are handled.
	 */
	public void perspectiveActivated(IWorkbenchPage page,
			IPerspectiveDescriptor perspective) {
	}

	/**
	 * This method provides a handler for Perspective's {@code editorOpen} event
	 * to automatically handle the opening of the weaved-src file. 
	 */
	@Override
	public void perspectiveChanged(IWorkbenchPage page,
			IPerspectiveDescriptor perspective, String changeId) {
		
		// If debugging then there is nothing to do
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null && PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId().equals("org.eclipse.debug.ui.DebugPerspective")) {
			return;
		}

		// editorOpen is the change id the workbench sends when an editor is opened on the page.
		if ("editorOpen".equals(changeId)) {
			
			IEditorPart editor = PlatformUI.getWorkbench().
					getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			final IEditorInput editorInput = editor.getEditorInput();

			// Excluding WeavedSourceEditor stops the loop: reopening the file fires another
			// editorOpen, which this test then ignores.
			if (editor instanceof CompilationUnitEditor && !(editor instanceof WeavedSourceEditor)) {
				if (editorInput instanceof FileEditorInput) {
					
					// Test for weaved-src folder
					try {
						FileEditorInput fileEditorInput = (FileEditorInput)editorInput;

						if (JumpUtils.isWeavedSourceJavaProject(fileEditorInput.getFile().getProject())) {
							// Listeners are paused only around the close, so closing sends no
							// events here; they are back before openEditor so the new editor's
							// open is still observed.
							stopPerspectiveListeners();
							page.closeEditor(editor, false);
							startPerspectiveListeners();
							// The closed editor's own input is reused, so the same file opens in
							// the weaved source editor and is activated.
							page.openEditor(editor.getEditorInput(),
									JumpDesktopUIPlugin.WEAVED_SRC_EDITOR_ID, true);
						}
						
					} catch (PartInitException e1) {
						MessageUtils.openError(this.getClass(),
								"openError");
					}
				}
			}
		}
	}
	
	/**
	 * Order matters: the cache is cleared before getJumpPlatform rebuilds from current
	 * preferences, then the log level is re-read.
	 */
	public static void resetJumpEnvironment() {
		cleanPlatform();
		getJumpPlatform();
		setupLoggingLevel();
	}

	/**
	 * Joins current and default keys that share the prefix; the set keeps a key found in both only
	 * once.
	 */
	public static Set<String> getListPreferenceKeys(String preferencePrefix, Preferences pref) {
		Set<String> preferenceKeys = new HashSet<String>(); 
		for (String prefKey : pref.propertyNames()) {
			 if (prefKey.startsWith(preferencePrefix)) {
				 preferenceKeys.add(prefKey);
			 }
		}
		for (String prefKey : pref.defaultPropertyNames()) {
			 if (prefKey.startsWith(preferencePrefix)) {
				 preferenceKeys.add(prefKey);
			 }
		}

		return preferenceKeys;
	}

	public static void setupLoggingLevel() {
		// log4j's Level.toLevel falls back to DEBUG when the preference is empty or not a level
		// name.
		Level prefLevel = Level.toLevel(getDefault().getPluginPreferences()
				.getString("jump.platform.consoleVerbosity"));
		Logger.getRootLogger().setLevel(prefLevel);
	}

	public static void setupLogging() {
		setupLoggingLevel();

		// The new appender is recorded on the plug-in before the logger swap, so the next call
		// removes it as the old one.
		MessageConsoleAppender appender = MessageConsoleAppender.getAppender();
		MessageConsoleAppender oldAppender = getDefault().getMessageConsoleAppender();
		getDefault().setMessageConsoleAppender(appender);

		Logger.getRootLogger().removeAppender(oldAppender);
		Logger.getRootLogger().addAppender(appender);

	}

	/**
	 * Each value has its list prefix removed; put only replaces values of keys already in the map,
	 * so the loop changes no keys.
	 */
	public static Map<String, String> getJumpletProperties() {
		Map<String, String> jumpleProperties = getDefault()  
				.getListPreferences("_preference.prefix._jumpletProperties.");
		// Cleanup values
		for(Map.Entry<String, String> item : jumpleProperties.entrySet()) {
			String value =  item.getValue();
			String newValue = AbstractJumpListPreferencePage.removePrefix(value);
			// Put back value into map
			jumpleProperties.put(item.getKey(), newValue);
		}

		return jumpleProperties;
	}


	public static IWorkbenchBrowserSupport getWorkbenchBrowserSupport() {
		return PlatformUI.getWorkbench().getBrowserSupport();
	}

	public boolean isDeviceSyncModelsInProgress(){
		return deviceSyncModelsInProgress;
	}
	
	public boolean isDeviceSyncPropertiesInProgress(){
		return deviceSyncPropertiesInProgress;
	}

	public static JumpProjectsResourceChangeListener getJumpProjectsResourceChangeListener() {
		return getDefault().resChangeListener;
	}

	public static JumpletProjectResourceChangeListener getJumpletProjectResourceChangeListener() {
		return getDefault().jumpletProjectResourceChangedListener;		
	}
	
	public void setJumpExplorer(JumpProjectResourceNavigator jumpExplorer) {
		_jumpExplorer = jumpExplorer;
	}
	
	public void setJumpletExplorer(JumpletExplorer jumpletExplorer) {
		_jumpletExplorer = jumpletExplorer;
	}

	/**
	 * Reports whether the editor area of the explorer's page is visible, and false when no
	 * explorer is registered.
	 */
	public static boolean isJumpExplorerVisible() {
		JumpProjectResourceNavigator jumpExplorer = getJumpExplorer();
		if(jumpExplorer != null){
			IWorkbenchPage page = jumpExplorer.getSite().getPage();
			return page.isEditorAreaVisible();
		}
		return false;
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Only the service URL key rebuilds the Jump environment; other preference changes are
		// ignored.
		if (event.getProperty().equals("service.url.pref")) {
			resetJumpEnvironment();
		}		
	}

	/**
	 * Add JumpProjectResourceChangeListener to the Workspace
	 */
	public static void workspaceResumeListening() {
		// Adding a listener that is already registered has no effect in the Eclipse workspace, so
		// a repeated resume is harmless.
		WorkspaceUtils.getWorkspace().addResourceChangeListener(
				JumpDesktopUIPlugin.getJumpProjectsResourceChangeListener());
	}

	/**
	 * Remove JumpProjectResourceChangeListener from the Workspace
	 */
	public static void workspaceStopListening() {
		WorkspaceUtils.getWorkspace().removeResourceChangeListener(
				JumpDesktopUIPlugin.getJumpProjectsResourceChangeListener());
	}

	/**
	 * Add the Jumplet project listeners to the Workspace
	 */
	public static void workspaceJumpletsResumeListening() {
		// Both jumplet listeners are resumed together, mirroring workspaceJumpletsStopListening.
		IWorkspace workspace = WorkspaceUtils.getWorkspace();
		workspace.addResourceChangeListener(getDefault().jumpletProjectsAddedListener);
		workspace.addResourceChangeListener(getDefault().jumpletProjectResourceChangedListener);
	}

	/**
	 * Remove the Jumplet project listeners from the Workspace
	 */
	public static void workspaceJumpletsStopListening() {
		IWorkspace workspace = WorkspaceUtils.getWorkspace();
		workspace.removeResourceChangeListener(getDefault().jumpletProjectsAddedListener);
		workspace.removeResourceChangeListener(getDefault().jumpletProjectResourceChangedListener);
	}
	
	@Override
	public void pageActivated(IWorkbenchPage page) {
		
		IEditorReference[] editors = page.getEditorReferences();
		for (IEditorReference ref : editors) {
			// Passing true restores editors not yet created, so every open TargetEditor is
			// refreshed, not only those already shown.
			IEditorPart editor = ref.getEditor(true);
			if (editor instanceof TargetEditor) {
				// Refresh the tree part whenever we get focus
				((TargetEditor)editor).getTreePart().refreshAll();
			}
		}
	}

	/**
	 * Required by IPageListener; closing a page needs no action.
	 */
	@Override
	public void pageClosed(IWorkbenchPage part) {
	}

	/**
	 * Required by IPageListener; only activation triggers the target editor refresh.
	 */
	@Override
	public void pageOpened(IWorkbenchPage part) {
	}
}
