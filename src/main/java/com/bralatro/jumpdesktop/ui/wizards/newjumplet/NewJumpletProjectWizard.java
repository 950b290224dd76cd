package com.bralatro.jumpdesktop.ui.wizards.newjumplet;

import com.bralatro.eclipse.core.util.DialogSettingsUtils;
import com.bralatro.jump.common.core.utils.JumpCommonCoreStringUtils;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpletProject;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.ClasspathUtils;
import com.bralatro.jumpdesktop.ui.wizards.newjumplet.pages.AddNewJumpletPage;
import com.bralatro.jumpdesktop.ui.wizards.newjumplet.pages.JumpletWizardMainPage;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPage;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;

/**
 * The NewJumpletProjectWizard class is the main entry point of the New Jumplet wizard.
 * This wizard is is a sequence of selection pages for the wizard.
 *
 * When the wizard finishes, a Java project with the jumplet nature is created and added to the workspace.
 */
public class NewJumpletProjectWizard extends Wizard implements INewWizard {

	/**
	 * Sentinel meaning "no error". performFinish compares errorMessage against this exact value.
	 */
	private static final String OK=JumpDesktopUIPlugin.getResourceString(NewJumpletProjectWizard.class,"ok.message");

	private static final String JDD_JUMPLET_WIZARD_PAGE_0 = "JumpletProjectWizardPage0"; //$NON-NLS-1$
	private static final String JDD_JUMPLET_WIZARD_PAGE_1 = "JumpletProjectWizardPage1"; //$NON-NLS-1$
	private static String WIZARD_SETTINGS_KEY = "NewJumpletProjectWizard";

	// If needed the manifest location of the created jumplet, to be inserted at a new application
	private ArrayList<String> returnJumpletIdentifier;

	// Pages
	private AddNewJumpletPage jumpletPage1;

	private JumpletWizardMainPage mainPage;

	private NewJavaProjectWizardPage wizardPage;

	// True if the selection per type is needed to be disabled (fomr example in case of creation new application)
	private boolean disableTypeSelection;

	// Error messages
	private String errorMessage;

	public void setDisableTypeSelection(boolean disableTypeSelection) {
		this.disableTypeSelection=disableTypeSelection;
	}

	/**
	 * Constructor
	 */
	public NewJumpletProjectWizard() {
		this.setNeedsProgressMonitor(true);
	}

	/**
	 * The extra constructors which is used to insert the returning jumplet identifier
	 * @param jumpletIdentifier
	 */
	public NewJumpletProjectWizard(ArrayList<String> jumpletIdentifier) {
		this.setNeedsProgressMonitor(true);
		// The caller owns this list. When it is not null, createJumpletProject appends the created
		// manifest's file path to it.
		this.returnJumpletIdentifier=jumpletIdentifier;
	}

	// The jump information
	private IJumpletProject jumpletProject;
	private IJavaProject javaProject;


	/**
	 * The location of the java project
	 * @return
	 */
	public IPath getJavaProjectRoot(){
		if(javaProject==null){
			return null;
		}
		return javaProject.getResource().getLocation();
	}

	/**
	 * The java project name
	 * @return
	 */
	public String getJavaProjectName(){
		if(javaProject==null){
			return null;
		}
		return javaProject.getElementName();
	}

	/**
	 * Method performed by the wizard
	 */
	@Override
	public boolean performFinish() {
		// Reset to OK before each run. Any exception replaces it with its message, and that
		// message may be null.
		this.errorMessage=OK;
		try{
			// Runs in the UI thread and cannot be cancelled. Exceptions thrown by the project
			// creation are caught inside the runnable.
			getContainer().run(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor){
					try{
						createJumpletProject(monitor);
					}
					catch(Exception e){
						e.printStackTrace();
						errorMessage=e.getMessage();
					}
				}
			});
		}
		catch(Exception e){
			e.printStackTrace();
			this.errorMessage=e.getMessage();
		}
		// A null message is replaced by the unknown-error text. Returning false keeps the wizard
		// open with the error shown on the current page.
		if(this.errorMessage==null || !this.errorMessage.equals(OK)){
			if(errorMessage==null){
				errorMessage=JumpDesktopUIPlugin.getResourceString(NewJumpletProjectWizard.class,"unknownError.message");
			}
			String title=JumpDesktopUIPlugin.getResourceString(NewJumpletProjectWizard.class,"error.message");
			IWizardPage currentPage=getContainer().getCurrentPage();
			if(currentPage instanceof WizardPage){
				((WizardPage)currentPage).setErrorMessage(title+errorMessage);
			}
			return false;
		}
		return true;
	}

	/**
	 * This method actually creates a new jumplet project
	 *
	 * @param monitor
	 */
	public void createJumpletProject(IProgressMonitor monitor) throws Exception{
        // The Java project page's runnable must run first, as a workspace operation, so that
        // getNewJavaProject below returns the created project.
        IRunnableWithProgress op= new WorkspaceModifyDelegatingOperation(wizardPage.getRunnable());
        getContainer().run(false, true, op);

		if(monitor!=null){
			monitor.beginTask(JumpDesktopUIPlugin.getResourceString(NewJumpletProjectWizard.class,"creatingJumpletProject.job.name"), 7);
		}

		// 1) Generate standard java project
		javaProject = wizardPage.getNewJavaProject();

 		// harvest must return an IJumpletProject, or this cast throws.
 		jumpletProject=(IJumpletProject)jumpletPage1.harvest();

		if(monitor!=null){
			monitor.worked(1);
		}

		// 2) Add the jumplet nature
		JumpDesktopUIPlugin.addJumpletProjectNature(javaProject.getProject(), new NullProgressMonitor());

		if(monitor!=null){
			monitor.worked(1);
		}

		// 3) Set the output for bin folder
		IPath projectPath=javaProject.getPath();
		IPath pathBin=projectPath.append("bin");
        // The output folder becomes <project>/bin, for example /MyApp/bin.
        javaProject.setOutputLocation(pathBin, null);

        // 4)  Now edit the classpath  (first generate the src folder and then add it)
        IFolder srcFolder = javaProject.getProject().getFolder("src");
        if(!srcFolder.exists()){
        	srcFolder.create(true, true, null);
        }

        IPackageFragmentRoot srcRoot = javaProject.getPackageFragmentRoot(srcFolder);

        // 5) Generate the package and create the java class file for the new jumplet
        IPackageFragment pkgFragment = srcRoot.createPackageFragment(jumpletProject.getPackageName(), true, null);
        // With force false, creation fails if the file already exists. The name is the main class
        // name plus ".java", for example Main.java.
        pkgFragment.createCompilationUnit(new StringBuilder(String.valueOf(jumpletProject.getMainClassName())).append(".java").toString(), jumpletProject.getMainClassContents(), false, null);

		if(monitor!=null){
			monitor.worked(1);
		}

		// 6) In case of wityh aspects generate standard holders
		if(jumpletProject.getType()==2){
			IPackageFragment aspectsPkgFragment = srcRoot.createPackageFragment(jumpletProject.getAspectsPackageName(), true, null);
			aspectsPkgFragment.createCompilationUnit(new StringBuilder(String.valueOf(jumpletProject.getAspectEngineClassName())).append(".java").toString(), jumpletProject.getAspectEngineClassContents(), false, null);
		}

 		if(monitor!=null){
			monitor.worked(1);
		}

        // 7) Set classpath
        IClasspathEntry ce = JavaCore.newSourceEntry(srcFolder.getFullPath());
        // The container entry resolves through the container initializer, which step 8 calls with
        // this same path.
        IPath containerPath = new Path("com.bralatro.jumpdesktop.JumpLibrary");
        IClasspathEntry ce2 = JavaCore.newContainerEntry(containerPath);

        // First remove the local source entry (if any)
        ClasspathUtils.removeFromClasspath(javaProject, projectPath);

        // Now add the inner source folder
        ClasspathUtils.addToClasspath(javaProject, ce2);
        ClasspathUtils.addToClasspath(javaProject, ce);

		if(monitor!=null){
			monitor.worked(1);
		}

		// 8) Now link the container class
        JumpDesktopUIPlugin.getDefault().getJumpContainerInit().initialize(containerPath, javaProject);

		if(monitor!=null){
			monitor.worked(1);
		}

		// 9) Now refresh the resources
        javaProject.getResource().refreshLocal(IProject.DEPTH_INFINITE, null);

		if(monitor!=null){
			monitor.worked(1);
		}

		// 10) In case of new application or jumplet aded to an existing ap return the manifest location
		IFile jumpletManifestFile=(IFile)(javaProject.getProject().findMember(jumpletProject.getManifestFilename()));
		if(this.returnJumpletIdentifier!=null){
			this.returnJumpletIdentifier.add(jumpletManifestFile.getRawLocation().toFile().toString());
		}

		if(monitor!=null){
			monitor.worked(1);
		}

        // 11) Refresh jumplet expolorer applications view
        JumpDesktopUIPlugin.refreshJumpletExplorer();
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	/**
	 * Adds all the needed pages to the  wizard
	 */
	public void addPages() {
		// Set wizard title
		setWindowTitle(JumpDesktopUIPlugin.getResourceString(this,"title"));

		// Genertaethe new package id
		String id=JumpCommonCoreStringUtils.generateNewGUID();

		// 1) Main page
		mainPage = new JumpletWizardMainPage(JDD_JUMPLET_WIZARD_PAGE_0, id);
		mainPage.setTitle(JumpDesktopUIPlugin.getResourceString(JumpletWizardMainPage.class,"title"));
		mainPage.setDescription(JumpDesktopUIPlugin.getResourceString(JumpletWizardMainPage.class,"description"));
		mainPage.setInitialProjectName(""); //$NON-NLS-1$
		addPage(mainPage);

		// 2) Java project page and jumplet page
		wizardPage= new NewJavaProjectWizardPage(WorkspaceUtils.getWorkspaceRoot(), mainPage);
		// The settings section key is WIZARD_SETTINGS_KEY plus 1, giving
		// "NewJumpletProjectWizard1".
		jumpletPage1 = new AddNewJumpletPage(JDD_JUMPLET_WIZARD_PAGE_1, DialogSettingsUtils.getSection(JumpDesktopUIPlugin.getDefault(),WIZARD_SETTINGS_KEY+1), 1, id);
		// The jumplet page is the final page. The Java project page is created here but never
		// added with addPage.
		jumpletPage1.setIsLastPage(true);

		// In case of used for app creation diable the select type
		jumpletPage1.setDisableTypeSelection(disableTypeSelection);

		// Add the page to wizard
		addPage(jumpletPage1);
	}

	/**
	 * Determines if the wizard pages have been filled properly and whether the wizard can finish
	 * @return TRue if the application can be created
	 */
	@Override
	public boolean canFinish() {
		// Before addPages runs, both pages are null, so the wizard cannot finish.
		if ((mainPage != null) && (jumpletPage1 != null)) {
			if (getMainPage().validatePage() && jumpletPage1.canFinish()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the main jumplet page
	 */
	public JumpletWizardMainPage getMainPage(){
		return mainPage;
	}
}
