/*
 * Welcome-page action that opens a walkthrough PDF in the external browser, then imports a
 * prebuilt sample as two workspace projects and opens the sample's target configuration in a
 * dedicated editor. run tries the PDF first and ignores any failure there. It then stops with an
 * information dialog if the source project already exists. Otherwise it closes the intro, copies
 * both precreated project folders from the install's samples directory into the workspace root,
 * imports the source project and then the target project, syncs the target's properties and opens
 * its config file. Failures in the import steps are reported through debug.
 */
package com.bralatro.jumpdesktop.ui.actions.intro;

import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.JumpSyncUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class WelcomeImportProject implements IIntroAction {
    private IWorkbenchWindow window;

    /**
     * The source project name is the only thing checked to detect a prior import; the target
     * project's presence is not checked.
     */
    private final String SAMPLE_REF = "Tira Tiles - Sample Src";
    private final String SAMPLE_TARGET = "Tira Tiles - Sample_jump";
    /**
     * Path of the configuration file inside the copied target project folder, appended after a
     * separator to build the file that is opened after import.
     */
    private final String SAMPLE_CONFIG = "//SonyEricsson K700//_default//SonyEricsson W900i//target.config.jfm";

    /**
     * Shows the text in an information dialog on the intro site's shell; it is used both for the
     * already-imported notice and for import errors.
     */
    public void debug(IIntroSite site, String in) {
        MessageDialog.openInformation(site.getShell(),
                "Problem importing sample application", in);
    }

    public void run(IIntroSite site, Properties params) {
        
        // Failures here are swallowed, so a missing PDF or an unavailable browser never blocks the
        // import below.
        try{
            // Open the walkthrough pdf from the branding plugin in the external browser
            URL brandingPluginRoot = FileLocator.find(Platform.getBundle("com.bralatro.jumpdesktop.ui.branding"), new Path("/"),null);
            // toFileURL resolves the bundle root to a local file URL, so the PDF can be addressed
            // as a file on disk.
            File folderRoot = new File(FileLocator.toFileURL(brandingPluginRoot).getFile());
            File pdfWorkshop = new File(folderRoot, "welcome/content/content/Jump Developer Desktop 4.5 Your First Jump.pdf");
            IWebBrowser webBrowser = JumpDesktopUIPlugin.getWorkbenchBrowserSupport().getExternalBrowser();
            webBrowser.openURL(pdfWorkshop.toURI().toURL());
        }catch(Exception e){}

        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(SAMPLE_REF);
        // An existing source project ends the action before the intro is closed or anything is
        // copied, which leaves the workspace untouched.
        if (project.exists()){
                debug(site, "The Tira Tiles Sample project is already in your workspace.  To reimport this sample application, please delete the existing sample project");
                return;
        }
        // The intro is closed only once the import is about to be attempted.
        PlatformUI.getWorkbench().getIntroManager().closeIntro(PlatformUI.getWorkbench().getIntroManager().getIntro());
        try{

            File eclipseBaseDir = new File(FileLocator.toFileURL(Platform.getInstallLocation().getURL()).getFile());
            File sampleBaseDir = new File(eclipseBaseDir, "../" + "samples/" + "Tira Tiles Sample");
            // The samples folder is looked for first one level above the install directory, then
            // under jdd inside it; the second location is used without an existence check, so a
            // missing sample surfaces as a copy error.
            if (!sampleBaseDir.exists()){
                    sampleBaseDir = new File(eclipseBaseDir, "jdd" + "/" + "samples/" + "Tira Tiles Sample");
            }

            File precreatedProjectFolder = new File(sampleBaseDir, "precreated_project");
            File importSrcDir = new File(precreatedProjectFolder, "Tira Tiles - Sample Src");
            File importTargetDir = new File(precreatedProjectFolder, "Tira Tiles - Sample_jump");

            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            // Both folders are copied into the workspace root under the project names, so the
            // imported projects live in the workspace's own directory and do not reference the
            // install.
            FileUtils.copyDirectory(importTargetDir, new File(workspace.getRoot().getLocation().toString() + File.separator + "Tira Tiles - Sample_jump"));
            FileUtils.copyDirectory(importSrcDir, new File(workspace.getRoot().getLocation().toString() + File.separator + "Tira Tiles - Sample Src"));

            importSrcDir = null;
            importTargetDir = null;

            // The variables are rebuilt as paths to the copies in the workspace, and the import
            // calls use these paths.
            importSrcDir = new File(workspace.getRoot().getLocation().toPortableString() + File.separator + "Tira Tiles - Sample Src");
            importTargetDir = new File(workspace.getRoot().getLocation().toPortableString() + File.separator +  "Tira Tiles - Sample_jump");
            // The source project is imported before the target project. Only the target's result
            // is kept, because it is the project whose properties are synced and whose config is
            // opened.
            JumpUtils.importProjectIntoWorkspace(importSrcDir);
            IProject jumpEclipseProject = JumpUtils.importProjectIntoWorkspace(importTargetDir);
            JumpSyncUtils.syncProjectProperties(jumpEclipseProject);

            // Locate the sample's target configuration so it can be opened in the editor
            IResource temp = WorkspaceUtils.findWorkspaceResource(new File(workspace.getRoot().getLocation().toPortableString() + File.separator + "Tira Tiles - Sample_jump" + File.separator + SAMPLE_CONFIG));

            IFile targetConfig = null;
            // A CoreException from the lookup is only printed, so execution continues to the
            // editor step with targetConfig still null.
            try{
                targetConfig = WorkspaceUtils.findTargetConfig(temp);
            }catch(CoreException ce){
                ce.printStackTrace();
            }

            final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

            // The editor id is given explicitly, so the file opens in the target editor rather
            // than the default editor for its type.
            IDE.openEditor(page, targetConfig, "com.bralatro.jumpdesktop.ui.editors.targetEditor");

        }catch(Exception e){
            // Any exception from copying, importing, syncing or opening ends up here and is shown
            // with its toString text; steps that already succeeded, such as copied folders, are
            // not undone.
            debug(site, "Error importing project: " + e);
        }
    }

    /**
     * Resolves the platform install location to a local directory, the same way run does inline.
     */
    private File getEclipseInstallDir() throws IOException {
        URL eclipseRootURL = Platform.getInstallLocation().getURL();
        return new File(FileLocator.toFileURL(eclipseRootURL).getFile());
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
        this.window = window;
    }
}
