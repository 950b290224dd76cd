/*
 * Runs jumps for one or more target builds as a workspace job, then brings the weaved source
 * output into the IDE. Construction resolves each target's build class path from its reference
 * source project and writes a .classpath into the weaved source directory when none exists.
 * runInWorkspace launches one ant-based jump per target in turn. Then, for every target, it syncs
 * project properties, refreshes the output resources, and either creates a Java project for the
 * weaved source or clean-builds the existing one. After each build, the weaver is queried over a
 * cajo remote call on the port read during the run, and each reported change becomes a text
 * marker.
 */
package com.bralatro.jumpdesktop.ui.jobs;

import com.bralatro.jal.model.WeavedSourceChange;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jumpdesktop.platform.core.antengine.AntClassPathManager;
import com.bralatro.jumpdesktop.platform.core.util.EclipseClassPathUtil;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.JumpType;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.shortcuts.TiraAntLaunchShortcut;
import com.bralatro.jumpdesktop.ui.utils.JumpSyncUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.target.CreateWeavedSourceProjectWorkspaceRunnable;

import gnu.cajo.invoke.Remote;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.texteditor.MarkerUtilities;

public class BuildJumpProjectJob extends WorkspaceJob {
	static Logger logger = Logger.getLogger(BuildJumpProjectJob.class);
	
	/**
	 * Marker type id used both to delete the previous weaved source markers and to create the new
	 * ones, so both operations touch only this kind of marker.
	 */
	public static final String WEAVED_SOURCE_MARKER_TYPE = "com.bralatro.jumpdesktop.ui.weavedSourceMarker";
	/**
	 * Targets to jump, filled by a constructor and iterated twice by runInWorkspace: once to
	 * launch the jumps and once to refresh and build.
	 */
	Set<ITargetBuild> targets;
	/**
	 * Null when the single-target constructor is used, which makes the refresh step use the
	 * target's root directory instead of the editor's resource.
	 */
	TargetEditor editor;
	private JumpType jumpType = JumpType.FULL_JUMP;
	/**
	 * Parsed at the start of runInWorkspace and kept in a field because markWeavedSource connects
	 * to this port, including when it is reached through the creation monitor.
	 */
	int _weaverPort;

	/**
	 * The job is titled with the editor title, and the given set is stored by reference, not
	 * copied.
	 */
	public BuildJumpProjectJob(TargetEditor editor, Set<ITargetBuild> targets, JumpType jumpType){
		super(editor.getTitle());
		this.jumpType = jumpType;
		this.targets = targets;
		this.editor = editor;
		initClasspath();
	}
	
	/**
	 * Wraps the single target in a new set and leaves the editor null.
	 */
	public BuildJumpProjectJob(ITargetBuild target, JumpType jumpType){
		super(getJobName(target));
		this.jumpType = jumpType;
		this.targets = new HashSet<ITargetBuild>();
		this.targets.add(target);
		initClasspath();
	}

	/**
	 * For each target, looks up the workspace project named by the reference source id, takes its
	 * raw absolute class path entries and stores them on the target; a JumpBaseException is logged
	 * and the remaining targets still proceed.
	 */
	private void initClasspath() {
		for (ITargetBuild target : targets) {
			try {
				IJavaProject javaProject = JavaCore
						.create(WorkspaceUtils.getWorkspaceRoot().getProject(target
								.getReferenceVersion().getReferenceSource().getId()));
				target.setBuildClassPathEntries(AntClassPathManager.getRawAbsoluteClassPathEntries(javaProject));
				// Must follow setBuildClassPathEntries, because the .classpath file is written
				// from those stored entries.
				createWeavedSrcClasspathIfMissing(target);	
			} catch (JumpBaseException e) {
				logger.error("error setting app classpath from target build");
			}
		}
	}
	
	/**
	 * Creates the .classpath file of the weaved source directory
	 * if it doesn't exist yet.
	 * 
	 * @param target ITargetBuild object to check/update
	 */
	private void createWeavedSrcClasspathIfMissing(ITargetBuild target) {
		File weavedSourceDirectory = target.getWeavedSourceDirectory();
		File classPathFile = new File(weavedSourceDirectory, ".classpath");
		// An existing .classpath is left untouched, so its entries are written only when the file
		// is absent.
		if (!classPathFile.exists()) {
			List<File> buildClassPathEntries = target.getBuildClassPathEntries();
			List<String> entries = new ArrayList<String>();
			for (File file : buildClassPathEntries) {
				entries.add(file.getAbsolutePath());
			}
			EclipseClassPathUtil.updateEclipseClassPathFile(weavedSourceDirectory, "", "bin", entries);
		}	
	}

	/**
	 * Builds a title such as "Jumping : P. DeviceA to DeviceB" from the jump project id and the
	 * friendly names of the reference and target devices.
	 */
	private static String getJobName(ITargetBuild targetBuild) {
		StringBuilder sb = new StringBuilder("Jumping : ");
		sb.append(targetBuild.getReferenceVersion().getReferenceBuild()
				.getJumpProject().getId()).append(". ");
		sb.append(
				targetBuild.getReferenceVersion().getReferenceBuild()
						.getReferenceDevice().getDevice().getFriendlyName())
				.append(" to ");
		sb.append(targetBuild.getTargetDevice().getDevice().getFriendlyName());
		return sb.toString();
	}

	@Override
	public IStatus runInWorkspace(final IProgressMonitor monitor)  {
		IStatus status = Status.OK_STATUS;

		// Port and timeout are parsed before the try block, so a missing or non-numeric property
		// leaves this method as a NumberFormatException rather than becoming the ERROR status.
		_weaverPort = Integer.parseInt(JumpDesktopUIPlugin.getJumpPlatform()
				.getJumpEnvironment().getProperty("jump.weaver.port"));
		int _weaverTimeOut = Integer.parseInt(JumpDesktopUIPlugin
				.getJumpPlatform().getJumpEnvironment().getProperty("jump.weaver.timeout"));
		try {

			final boolean clearConsole = JumpDesktopUIPlugin.getDefault()
					.getPreferenceStore()
					.getBoolean("jump.platform.clearConsole");
			// The console is cleared only when an appender exists and the clear-console preference
			// is set.
			if (JumpDesktopUIPlugin.getDefault().getMessageConsoleAppender() != null && clearConsole) {
				JumpDesktopUIPlugin.getDefault().getMessageConsoleAppender()
						.clearConsole();
			}
			
		
			System.out.println("Jumping total of " + targets.size() + " target(s)");
		
			// Jumps run one after another on the job thread; an exception from any target ends
			// this loop, skipping the later targets, and becomes the ERROR status returned at the
			// end.
			for(Iterator iter = targets.iterator(); iter.hasNext();){
		        ITargetBuild target = (ITargetBuild) iter.next();
				// The debug flag is true only for DEBUG_JUMP; the jump type, target, port and
				// timeout are passed on to the shortcut.
				final TiraAntLaunchShortcut antLaunchShortcut = new TiraAntLaunchShortcut(
						getJumpType() == JumpType.DEBUG_JUMP, JumpDesktopUIPlugin
								.getJumpPlatform(), getJumpType(), target,
								JumpDesktopUIPlugin.getJumpletProperties(), _weaverPort, _weaverTimeOut);
					antLaunchShortcut.performJump(monitor);
			}
				

		} catch (Exception e) {
			logger.error(JumpDesktopUIPlugin
					.getResourceString(this,
							"jumpFailed.message"), e);
			status = new Status(IStatus.ERROR, JumpDesktopUIPlugin
					.getDefault().getId(), IStatus.ERROR, JumpDesktopUIPlugin
					.getResourceString(this, "jumpFailed.message")
					+ " : "
					+ e.getLocalizedMessage(), e);
		}
		
		//refresh output directory
		for(Iterator iter = targets.iterator(); iter.hasNext();){
			// This loop runs for every target even after a jump failed above, so output already
			// produced is still refreshed and built.
			ITargetBuild target = (ITargetBuild) iter.next();
			try {
				// A failed property sync is printed and the refresh of this target continues.
				JumpSyncUtils.syncProjectProperties(WorkspaceUtils.findProject(target.getReferenceVersion().getReferenceBuild()
						.getJumpProject().getId()));
			} catch (JddUiException e1) {
			
				e1.printStackTrace();
			}
			IResource weavedSourceRes;
			try {
				// With an editor, each member of its target resource is refreshed except the
				// weaved source folder; without one, the target root directory is refreshed only
				// if it maps to a workspace resource.
				if(editor != null)
					for(IResource targetMember : editor.getTargetResource().members()){
						if(!WorkspaceUtils.isWeavedSourceFolder(targetMember)){
							try{
								targetMember.refreshLocal(IResource.DEPTH_INFINITE, monitor);
							} catch (IllegalArgumentException iae) {
								iae.printStackTrace();
							}
						}
					}
				else {
					IResource localTarget = WorkspaceUtils.findResource(new Path(target.getRootDirectory().toString()));
					if(localTarget != null)
						try{
							localTarget.refreshLocal(IResource.DEPTH_INFINITE, monitor);
						} catch (IllegalArgumentException iae) {
							iae.printStackTrace();
						}
				}
				weavedSourceRes = WorkspaceUtils.findResource(new Path(target.getWeavedSourceDirectory().getPath()));
				IJavaProject linkedProject = JumpUtils.getLinkedJavaProject(weavedSourceRes);
				if(linkedProject == null){ //no linked java project for the weaved source yet, so create it here
					// A project is created only when the weaved source directory resolves to a
					// workspace folder; otherwise nothing is built or marked for this target.
					if(weavedSourceRes instanceof IFolder) {
						WeavedSourceProjectCreationMonitor creationMonitor = new WeavedSourceProjectCreationMonitor(weavedSourceRes);
						// JavaCore.run performs the creation as one workspace operation; the
						// creation monitor's done() then clean-builds and marks the new project.
						JavaCore.run(new CreateWeavedSourceProjectWorkspaceRunnable((IFolder)weavedSourceRes), WorkspaceUtils.getWorkspaceRoot(), 
								creationMonitor);
						// The Eclipse 4 workspace no longer calls done() on the caller's monitor.
						creationMonitor.done();
					}
				}else {
					buildAndMarkWeavedSource(monitor, linkedProject);								
				}
			} catch (NullPointerException e){
				e.printStackTrace();
			} catch (CoreException e) {
				e.printStackTrace();
			}
			
		}
		

		// OK unless a jump threw; failures in the refresh loop do not change the returned status.
		return status;
	}
	
	
	/**
	 * Clean-builds before marking, so markers are placed on the rebuilt project; the monitor is
	 * null when this is called from the creation monitor.
	 */
	private void buildAndMarkWeavedSource(IProgressMonitor monitor,
			IJavaProject linkedProject) throws CoreException {
		linkedProject.getProject().build(
				IncrementalProjectBuilder.CLEAN_BUILD,
				monitor);
		markWeavedSource(linkedProject.getProject());
	}
	
	/**
	 * Progress monitor whose done() builds and marks the Java project linked to the weaved source
	 * folder given at construction.
	 */
	private class WeavedSourceProjectCreationMonitor extends NullProgressMonitor {
		private IResource _project;
		
		public WeavedSourceProjectCreationMonitor(IResource project){
			this._project = project;
		}
		public void done(){
			try {
				buildAndMarkWeavedSource(null, JumpUtils.getLinkedJavaProject(_project));
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Replaces the weaved source markers on the project with the changes reported by the weaver.
	 */
	private void markWeavedSource(IProject project){
		
		Map<String,List<WeavedSourceChange>> weavedSourceChanges = new HashMap<String,List<WeavedSourceChange>>();
		try {
			// Looks up the remote jumpWeaver object on localhost at the stored port; any lookup or
			// invocation failure returns before deletion, so the previous markers stay.
			Object object = Remote.getItem("//localhost:" + _weaverPort + "/jumpWeaver");
			weavedSourceChanges = (Map) Remote.invoke(object, "getWeavedSourceChanges", null);		
		} catch (Exception e){
			e.printStackTrace();
			return;
		}
			
		// Deletion covers the whole project tree and only this marker type, with subtypes
		// excluded, and happens only after the weaver answered.
		try {
			//clear previous markers
			project.deleteMarkers(WEAVED_SOURCE_MARKER_TYPE, false, IResource.DEPTH_INFINITE);
			for(Map.Entry<String,List<WeavedSourceChange>> entry : weavedSourceChanges.entrySet()){
				// Keys are fully qualified class names resolved against the project root; for
				// example, a.b.Foo becomes a/b/Foo.java.
				String className = entry.getKey();
				//convert class package name into a file name
				IResource res = project.getFile(className.replaceAll("\\.", "/") + ".java");
				List<WeavedSourceChange> wscList = entry.getValue();
				for(WeavedSourceChange weavedSourceChange : wscList){
					Map<String,Object> map = new HashMap<String,Object>();
					// Each change becomes one marker from start to start+length with an exclusive
					// end; start 120 and length 30 give charStart 120 and charEnd 150.
					int start = weavedSourceChange.getStart();
					int length = weavedSourceChange.getLength();
					MarkerUtilities.setCharStart(map, start);
					MarkerUtilities.setCharEnd(map, start+length);
					MarkerUtilities.setMessage(map, "Weaved Source change");					
					MarkerUtilities.createMarker(res, map, WEAVED_SOURCE_MARKER_TYPE);
				}
			}
		} catch (CoreException e){
			e.printStackTrace();
		}
	}

	public JumpType getJumpType() {
		return this.jumpType;
	}
	
	/**
	 * Takes effect only if called before runInWorkspace reads the jump type.
	 */
	public void setJumpType(JumpType jumpType){
		this.jumpType = jumpType;
	}
}
