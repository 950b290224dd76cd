/*
 * Rebuilds a jumplet's aspect engine after a clean build by comparing two temporary source trees.
 * runInWorkspace backs up the aspect engine source, fills the target's class path, runs and waits
 * for the clean-jumplet ant build, and stubs the post-execute block through the AST adjustment
 * API. getDiffs pairs the compilation units of the tmp-baseline and tmp-current folders under the
 * given folder and diffs their ASTs. getChosenAdvices turns those diffs into advices, and
 * InsertAdvicesRunnable applies them. Both temporary folders are deleted and the folder is
 * refreshed on every exit path.
 */
package com.bralatro.jumpdesktop.ui.jobs;

import com.solviza.jump.doc.config.xml.JumpTargetConfig;
import com.bralatro.jal.astpointcutimpl.ASTAdjustment;
import com.bralatro.jal.astsrcdom.ProjectHelper;
import com.bralatro.jal.exceptions.AdjustException;
import com.bralatro.jal.inline.advice.GenerateAdviceRunnable;
import com.bralatro.jal.inline.advice.IAdvice;
import com.bralatro.jal.inline.advice.IAdviceSet;
import com.bralatro.jal.inline.astdiff.ASTDiffManager;
import com.bralatro.jal.inline.astdiff.IDiff;
import com.bralatro.jal.pointcut.IBlockPointcut;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jumpdesktop.platform.core.antengine.AntClassPathManager;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.weavedsrceditor.ChosenAdvice;
import com.bralatro.jumpdesktop.ui.editors.weavedsrceditor.InsertAdvicesRunnable;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.model.JumpletNode;
import com.bralatro.jumpdesktop.ui.shortcuts.TiraAntLaunchShortcut;
import com.bralatro.jumpdesktop.ui.utils.JALMethodTypeEnum;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;
import com.bralatro.jumpdesktop.ui.wizards.newaspect.ast.ASTHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Job that runs the clean jumplet ant build, stubs the post execute block
 * of the aspect engine and re-inserts advices generated from the diffs
 * between the baseline and the current sources.
 *
 */
public class CleanJumpletInlineJalJob extends WorkspaceJob {
	/**
	 * The model id of this jumplet names the clean build target, and the model id and revision
	 * locate the jumplet project.
	 */
	private JumpletNode _jumpletNode;
	private IProject _jumpletProject;
	private JumpTargetConfig _targetConfig;
	private ITargetBuild _targetBuild;
	/**
	 * Refreshed after the ant build and used as the parent of the tmp-baseline and tmp-current
	 * folders.
	 */
	private IFolder _folder;
	
	
	
	public CleanJumpletInlineJalJob(JumpletNode jumpletNode, JumpTargetConfig targetConfig, ITargetBuild targetBuild, IFolder folder) {
		super(JumpDesktopUIPlugin.getResourceString(CleanJumpletInlineJalJob.class, "name"));
		this._jumpletNode = jumpletNode;
		// Resolved once here; every later step reads the jumplet model and its files from this
		// project.
		this._jumpletProject = JumpletUtils.getJumpletProject(this._jumpletNode.getJumpletModel().getId(), jumpletNode.getJumpletModel().getRevision());
		this._targetConfig = targetConfig;
		this._targetBuild = targetBuild;
		this._folder = folder;
	}
	
	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

		try {
			IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(_jumpletProject);		
			String aspectEngineClass = model.getFullyQualifiedAspectEngineClass();
			File projectLocation = new File(_jumpletProject.getLocation().toString());
			// The path is src plus the class name with dots turned into slashes; for example,
			// a.b.Engine gives src/a/b/Engine.java under the project location.
			File aeFile = new File(projectLocation.toString() + File.separator + "src" + File.separator + 
			aspectEngineClass.replaceAll("\\.", "/") + ".java");
			// Copies the source to a .bak file beside it before the post-execute block is stubbed;
			// an existing backup is overwritten.
			FileUtils.copyFile(aeFile, new File(aeFile.getPath() + ".bak"));
			
			//Initialize class path

			initClassPath();

			TiraAntLaunchShortcut antLaunchShortcut = getAntLaunchShortcut(getWeaverPort(), getWeaverTimeout());
			
			// The folder refresh and the diff steps run only after waitForBuild returns for the
			// launch configuration and build-clean-jumplet.xml.
			antLaunchShortcut.performCleanJumplet(_jumpletNode.getJumpletModel().getId());
			antLaunchShortcut.removeOldConsoles(antLaunchShortcut.getLaunchConfigName());
			antLaunchShortcut.waitForBuild(antLaunchShortcut.getLaunchConfigName(), null, "build-clean-jumplet.xml");
			//Reload folder which ant build output has changed
			_folder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			try {
				// If stubbing throws an AdjustException, the job ends as OK without diffing or
				// inserting advices; the finally block still deletes the temporary folders.
				this.clearPostExecute();
			} catch(AdjustException e) {
				return Status.OK_STATUS;
			}

			List<IDiff> diffs = getDiffs();
			// Null means one of the temporary folders is missing, which also ends the job as OK.
			if(diffs == null)
				return Status.OK_STATUS;
			List<ChosenAdvice> chosenAdvices = getChosenAdvices(diffs);
			InsertAdvicesRunnable iar = new InsertAdvicesRunnable(chosenAdvices);
			iar.run(monitor);
			
		} catch (Throwable e) {			
			return new Status(IStatus.ERROR, JumpDesktopUIPlugin.getDefault().getId(),
					IStatus.ERROR, JumpDesktopUIPlugin.getResourceString(this.getClass(),
							"astdiff.error"), e);
		} finally {
			System.gc();
			try {
				// Runs on every exit path, including the early OK returns; an IOException is
				// printed, and the inner finally still refreshes the folder.
				FileUtils.deleteDirectory(new File(getTempBaselineFolder().getLocation().toOSString()));
				FileUtils.deleteDirectory(new File(getTempCurrentFolder().getLocation().toOSString()));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				_folder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			}

		}
		return Status.OK_STATUS;

	}

	/**
	 * The location starts as the workspace directory joined with the project's full path and is
	 * replaced by the raw location when the project has one, so a project stored outside the
	 * workspace directory is still found.
	 */
	private void clearPostExecute() throws AdjustException  {
		File projectLocation = new File(
				WorkspaceUtils.getWorkspaceAsFile(), _jumpletProject.getFullPath().toString());
		if (_jumpletProject != null &&
				_jumpletProject.getRawLocation() != null){
			projectLocation =_jumpletProject.getRawLocation().toFile();
		}
		
		IJumpletModel model = JumpletModelManager.getInstance().acquireJumplet(_jumpletProject);		
		String aspectEngineClass = model.getFullyQualifiedAspectEngineClass();
		// The helper is pointed at the project before the adjustment is created for its src
		// directory.
		ProjectHelper.getInstance().setProject(projectLocation);  
		ASTAdjustment adj = ASTAdjustment.getInstance(
			new File(projectLocation, "src").getAbsolutePath());

		// Gets the aspect engine's post-execute block by the method signature from the JAL method
		// type enum; stub and saveAll apply the change, and the model is then told that the aspect
		// engine changed.
		IBlockPointcut bpc = adj.getBlockPointcut(aspectEngineClass,
			JALMethodTypeEnum.POST_EXECUTE.getMethodSignature(),
			"1");
		bpc.stub();
		adj.saveAll(false);

		model.aspectEngineActionPerformed();
	}
	
	/**
	 * Gets a list of chosen advices which can potentially be
	 * added to a file in order to update the current source with new or 
	 * updated advices.
	 * 
	 * @param diffs diffs to generate the advices from
	 * @return the first advice of each non-empty advice set
	 */
	private List<ChosenAdvice> getChosenAdvices(List<IDiff> diffs){
		// Advice sets whose list is null or empty are skipped, so the result can hold fewer
		// entries than there are sets, kept in set order.
		List<ChosenAdvice> result = new ArrayList<ChosenAdvice>();
		// run() is called directly, so the advice sets are read only after generation returns.
		GenerateAdviceRunnable gar = new GenerateAdviceRunnable(diffs);
		gar.run();
		List<IAdviceSet> adviceSets = gar.getAdviceSets();
		for(IAdviceSet adviceSet : adviceSets){
			if(adviceSet.getAdvices() == null || adviceSet.getAdvices().isEmpty())
				continue;
			result.add(new ChosenAdvice((IAdvice)adviceSet.getAdvices().get(0), 
					_jumpletProject, JALMethodTypeEnum.POST_EXECUTE));
		}
		return result;
	}
	/**
	 * Calculates baseline AST and current AST and returns the diffs between them
	 * 
	 * @return the diffs, or null if a temporary folder doesn't exist
	 * @throws CoreException
	 * @throws IOException
	 */
	private List<IDiff> getDiffs() throws CoreException, IOException {
		// An empty list is returned when both folders exist but no paired files differ.
		List<IDiff> result = new ArrayList<IDiff>();
		IFolder baselineFolder = getTempBaselineFolder();
		if(baselineFolder.exists() == false)
			return null;
		List<IJavaElement> baselineJavaElements = ASTHelper.getJavaElements(baselineFolder, ASTHelper.JavaElementType.COMPILATION_UNIT);

		IFolder currentFolder = getTempCurrentFolder();
		if(currentFolder.exists() == false)
			return null;
		List<IJavaElement> currentJavaElements = ASTHelper.getJavaElements(currentFolder, ASTHelper.JavaElementType.COMPILATION_UNIT);

		// Every baseline unit is compared with every current unit, and a pair is used only when
		// both paths have the same depth and differ in exactly one segment;
		// /P/f/tmp-baseline/a/B.java and /P/f/tmp-current/a/B.java have 5 segments, 4 of them
		// matching, so they pair.
		for(IJavaElement baselineJavaElement : baselineJavaElements){
			IPath baselinePath = baselineJavaElement.getPath();
			for(IJavaElement currentJavaElement : currentJavaElements){
				IPath currentPath = currentJavaElement.getPath();
				if((baselinePath.segmentCount() != currentPath.segmentCount())  || 
						matchingSegments(baselinePath, currentPath) != (baselinePath.segmentCount()-1))
					continue;
				// Joins the parent of the project location with the element's workspace path,
				// which starts with the project name; this resolves to the file when the project
				// folder is named after the project.
				char[] baselineChars = getChars(baselineFolder.getProject().getLocation().
						removeLastSegments(1).toOSString() + baselineJavaElement.getPath().toOSString());
				char[] currentChars = getChars(currentFolder.getProject().getLocation().
						removeLastSegments(1).toOSString() + currentJavaElement.getPath().toOSString());
				// Identical contents give no diffs; otherwise the manager, built on the baseline
				// AST and both texts, visits the current AST, and its diffs are appended.
				if(!Arrays.equals(baselineChars, currentChars)){
					ASTDiffManager diffManager = 
						new ASTDiffManager(ASTHelper.getAST(baselineChars), String.valueOf(currentChars), 
							String.valueOf(baselineChars));
					ASTHelper.getAST(currentChars).accept(diffManager);
					result.addAll(diffManager.getDiffs());
				}
			}
		}
		return result;
	}

	private IFolder getTempCurrentFolder() {
		// FilenameUtils.getName keeps only the last path part, so this is the folder tmp-current
		// directly inside _folder.
		return _folder.getFolder(FilenameUtils.getName("${basedir}/../tmp-current"));
		
	}
	private IFolder getTempBaselineFolder() {
		// Likewise resolves to the folder tmp-baseline directly inside _folder.
		return _folder.getFolder(FilenameUtils.getName("${basedir}/../tmp-baseline"));
	}

	

	/**
	 * Counts the positions where both paths hold the same segment; the caller first checks that
	 * the segment counts are equal, so every index of path2 is in range.
	 */
	private int matchingSegments(IPath path1, IPath path2){
		int count = 0;
		for(int i=0;i<path1.segmentCount();i++){
			if(path1.segment(i).equals(path2.segment(i)))
				count++;
		}
		return count;
	}


	protected char[] getChars(String path) throws CoreException, IOException {
		InputStreamReader isr =  new InputStreamReader(new FileInputStream(path));
		try {
			// The array is sized by the file length in bytes, filled using the platform default
			// charset, and trimmed to the number of chars actually decoded.
			char[] chars = new char[(int) new File(path).length()];
			int count = 0;
			int n;
			// Stops when the array is full or when read returns 0 or -1 at end of stream.
			while (count < chars.length && (n = isr.read(chars, count, chars.length - count)) > 0)
				count += n;
			return Arrays.copyOf(chars, count);
		} finally {
			isr.close();
		}
	}

	/**
	 * Looks up the reference source project and stores its raw absolute class path entries on the
	 * target; a JumpBaseException is printed and the job continues.
	 */
	private void initClassPath() {
		try {
			IJavaProject javaProject = JavaCore.create(WorkspaceUtils.getWorkspaceRoot().getProject(
					_targetBuild.getReferenceVersion().getReferenceSource().getId()));
			_targetBuild.setBuildClassPathEntries(
					AntClassPathManager.getRawAbsoluteClassPathEntries(javaProject));
		} catch (JumpBaseException e) {
			e.printStackTrace();
		}
	}
	private TiraAntLaunchShortcut getAntLaunchShortcut(final int weaverPort,
			int weaverTimeOut) {
		// Creates the shortcut without debug mode and with no jump type; only the clean-jumplet,
		// console and build-wait calls use it here.
		TiraAntLaunchShortcut antLaunchShortcut = new TiraAntLaunchShortcut(false,
				JumpDesktopUIPlugin.getJumpPlatform(), null, this._targetBuild,
				JumpDesktopUIPlugin.getJumpletProperties(), weaverPort, weaverTimeOut);
		return antLaunchShortcut;
	}



	/**
	 * Read from the platform environment properties at run time; a missing or non-numeric value
	 * throws NumberFormatException inside runInWorkspace's try, which reports it as an ERROR
	 * status.
	 */
	private int getWeaverTimeout() {
		return Integer.parseInt(JumpDesktopUIPlugin.getJumpPlatform()
				.getJumpEnvironment().getProperty("jump.weaver.timeout"));
	}

	private int getWeaverPort() {
		return Integer.parseInt(JumpDesktopUIPlugin.getJumpPlatform()
				.getJumpEnvironment().getProperty("jump.weaver.port"));
	}

}
