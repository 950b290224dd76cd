/*
 * Adds the next reference version to an existing Jump project, then saves it and brings the
 * workspace up to date. performFinish runs three steps through the wizard container, one after
 * another. The first step creates the versions with workspace listening suspended, then refreshes
 * the workspace and syncs the project properties. Next, AddNewReferenceOperation saves the
 * project, syncs its properties, refreshes the explorer and sets the default reference label.
 * Last, GetPluginIssuesAndJumpletsOperation runs on the chosen reference target tree. The shared
 * state is the inherited jumpProject and the project field, which trySetInitialSelection may
 * replace before finish.
 */
package com.bralatro.jumpdesktop.ui.wizards.newproject;

import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jumpdesktop.platform.core.EclipseProjectLink;
import com.bralatro.jumpdesktop.platform.core.JumpProjectLink;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceBuild;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceSource;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.jobs.GetPluginIssuesAndJumpletsOperation;
import com.bralatro.jumpdesktop.ui.utils.JumpSyncUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.AddNewReferenceWizardPage;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.AddNewReferenceWizardPage.ProjectType;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.ReferenceTargetWizardPage.ReferenceTargetNode;

import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

/**
 * This wizard adds a new reference version to the current reference build.
 */
public class AddNewReferenceWizard extends NewJumpProjectWizard
{
    // /////////////////////////////////////
    // Instance Data
    // /////////////////////////////////////
    IProject          project;

    // /////////////////////////////////////
    // Initialization
    // /////////////////////////////////////
    protected AddNewReferenceWizard()
    {
        // performFinish reports its work through getContainer().run, so the container must show a
        // progress monitor.
        setNeedsProgressMonitor( true );
    }


    /**
     * Constructor.
     *
     * @param jumpProject JumpProject to add the reference version to
     * @param projectFolder the location of where the current reference version is located
     */
    public AddNewReferenceWizard(IJumpProject jumpProject, IProject projectFolder)
    {
        // Runs the protected constructor first, so the progress monitor is enabled before the
        // fields are set.
        this();
        this.jumpProject = jumpProject;
        this.project     = projectFolder;

        JumpUtils.getApplicationProfile( jumpProject );

        setWindowTitle( JumpDesktopUIPlugin.getResourceString( this, "title" ) ); //$NON-NLS-1$
    }


    /**
     * Calculate the number of unit of work needed for the progress
     * monitor so that it can estimate and show the progress bars accurately.
     *
     * @return the number of units of work it takes to get all reference targets
     */
    private int countUnitsOfWorkFromReferenceTargets()
    {
        int units = 0;
        // Each reference node counts one unit plus one per child. For example, nodes with 3 and 1
        // children give (1+3)+(1+1) = 6, then 6 * 2 * 5 = 60, and beginTask adds 8 for a total of
        // 68.
        for ( ReferenceTargetNode rtn : referenceTargetWizardPage.getReferenceNodes() )
        {
            units++;
            units += rtn.getChildCount();
        }
        return units * 2 * 5;
    }


    /**
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    @Override
    public boolean performFinish()
    {
        try
        {
            // The first argument false runs this step in the UI thread, and the second argument
            // false makes it not cancelable.
            getContainer().run( false, false, new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {
                    // Set once the in-try sync succeeds, so the finally block syncs only when that
                    // sync was not reached.
                    boolean synced = false;
                    // Paired with workspaceResumeListening in the finally block, so listening
                    // resumes even when creation throws.
                    JumpDesktopUIPlugin.workspaceStopListening();
                    if ( monitor != null ) monitor.beginTask( JumpDesktopUIPlugin.getResourceString( AddNewReferenceWizard.class,
                                                                                                    "creatingNewReference.job.name" ), //$NON-NLS-1$
                                                              8 + countUnitsOfWorkFromReferenceTargets() );
                    try
                    {
                        //First, create the new reference version
                        try
                        {
                            getAllNextReferenceVersions( monitor, 0 );

                            // The whole workspace is refreshed to depth infinite so the newly
                            // created files are present before the properties are synced.
                            WorkspaceUtils.getWorkspaceRoot().refreshLocal( IResource.DEPTH_INFINITE, monitor );

                            JumpSyncUtils.syncProjectProperties( project );
                            synced = true;
                        }
                        catch ( JddUiException e )
                        {
                            // Wrapping lets the container rethrow the error as
                            // InvocationTargetException, where the outer catch logs it.
                            throw new InvocationTargetException( e );
                        }
                        catch ( CoreException e )
                        {
                            // A failed refresh is only printed; synced stays false, so the finally
                            // block still tries the sync.
                            e.printStackTrace();
                        }
                    }
                    
                    finally
                    {
                        JumpDesktopUIPlugin.workspaceResumeListening();
                        JumpDesktopUIPlugin.refreshJumpExplorer();
                        try
                        {
                            System.err.println( "Error occurred while refreshing...trying to sync project properties anyway." ); //$NON-NLS-1$
                            // Skips a second sync when the one in the try block already succeeded.
                            if (!synced)
                            {
                                JumpSyncUtils.syncProjectProperties( project );
                            }
                        }
                        catch ( JddUiException e )
                        {
                            throw new InvocationTargetException( e );
                        }
                    }
                }
            } );
        }
        catch ( Exception e )
        {
            // Logged with the exception class name. Returning true closes the wizard, and the two
            // later steps do not run.
            JumpDesktopUIPlugin.printToErrorLog( JumpDesktopUIPlugin.getDefault().getBundle(),
                                                 e,
                                                 JumpDesktopUIPlugin.getResourceString( AddNewReferenceWizard.class,
                                                                                        "addReferenceFailed.message" ) //$NON-NLS-1$
                                                     + " : " + e.getClass().getName() );
            return true;
        }

        try
        {
            // The second step is forked (true) and not cancelable; its monitor is separate from
            // the first step's.
            getContainer().run( true, false, new AddNewReferenceOperation() );
        }
        catch ( Exception e )
        {
            JumpDesktopUIPlugin.printToErrorLog( JumpDesktopUIPlugin.getDefault().getBundle(),
                                                 e,
                                                 JumpDesktopUIPlugin.getResourceString( AddNewReferenceWizard.class,
                                                                                        "addReferenceFailed.message" ) //$NON-NLS-1$
                                                     + " : " + e.getClass().getName() );
            return true;
        }

        try
        {
            // Runs only when both earlier steps returned normally. Its failure is logged and shown
            // in a dialog, but finish still returns true.
            getContainer().run( true, false, new GetPluginIssuesAndJumpletsOperation( jumpProject,
                                                                                     getRtwp().getReferenceTargetTree() ) );
        }
        catch ( Exception e )
        {
            AbstractJumpCommonUIPlugin.printToErrorLog( JumpDesktopUIPlugin.getDefault().getBundle(),
                                               e,
                                               JumpDesktopUIPlugin.getResourceString( NewJumpProjectWizard.class,
                                                                                      "getPluginIssuesAndJumplets.message" ) ); //$NON-NLS-1$
            MessageUtils.openError( NewJumpProjectWizard.class, "getPluginIssuesAndJumplets", JumpDesktopUIPlugin.getResourceString( this.getClass(),
                                                                                                                    "seeErrorLog.details" ) ); //$NON-NLS-1$
        }
        return true;
    }

    
    /**
     * Any exception from the explorer refresh is printed and swallowed, so
     * AddNewReferenceOperation goes on to set labels and refresh the project.
     */
    protected static void refreshTree(IResource resource)
    {
        try
        {
            JumpDesktopUIPlugin.refreshJumpExplorer();
        }
        catch ( Exception ex1 )
        {
            ex1.printStackTrace();
        }
    }

    /*
     * Initialize the wizard for the workbench.
     *
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
     * org.eclipse.jface.viewers.IStructuredSelection)
     */
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        // Only the title is set; jumpProject and project come from the constructor, not from the
        // selection.
        setWindowTitle( JumpDesktopUIPlugin.getResourceString( this, "title" ) ); //$NON-NLS-1$
    }


    /*
     * Add all wizard pages.
     *
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    @Override
    public void addPages()
    {
        // pageIndex is reset to 0 so the inherited page group is built from the first settings
        // index.
        JumpUtils.openJumpExplorer();
        pageIndex = 0;

        addReferenceTargetPageGroup( false );
    }


    @Override
    public void createPageControls(Composite pageContainer)
    {
        // The initial selection needs the page widgets, which exist only after super has created
        // the controls.
        super.createPageControls( pageContainer );
        trySetInitialSelection();
    }


    protected void trySetInitialSelection()
    {
        // Only the first reference build and its first version, in Set iteration order, decide the
        // selection.
        Set<IReferenceBuild> refBuilds = jumpProject.getReferenceBuilds();
        if ( refBuilds == null || refBuilds.isEmpty() ) return;

        Set<IReferenceVersion> refVers = refBuilds.iterator().next()
            .getReferenceVersions();
        if ( refVers == null || refVers.isEmpty() ) return;

        // This code requires that the first page is an AddNewReferenceWizardPage; if it is not,
        // the cast throws ClassCastException.
        AddNewReferenceWizardPage wizardPage = (AddNewReferenceWizardPage)getPages()[0];
        IReferenceSource refSource = refVers.iterator().next().getReferenceSource();
        // For an Eclipse source, an EclipseME project is checked before the plain Java check, so a
        // project that matches both is selected as ECLIPSE_ME.
        if ( refSource instanceof EclipseProjectLink )
        {
            if ( project == null ) return;

            if ( WorkspaceUtils.isEclipseMEProject( project ) ) {
                wizardPage.attemptSetSelection( project, ProjectType.ECLIPSE_ME );
                wizardPage.updateSources();
            }
            else if ( WorkspaceUtils.isJavaProject( project ) ) {
                wizardPage.attemptSetSelection( project, ProjectType.JAVA );
                wizardPage.updateSources();
            }
        }
        else if ( refSource instanceof JumpProjectLink )
        {
            // For a weaved source Java project, the project field is replaced by the project of
            // its related folder. Later property syncs in performFinish then use that project.
            if ( JumpUtils.isWeavedSourceJavaProject( project ) ) {
                final IFolder weavedSourceFolder = (IFolder)JumpUtils.getRelatedJumpEntity( project );
                project = weavedSourceFolder.getProject();
            }
            wizardPage.attemptSetSelection( project, ProjectType.JUMP );
        }
    }


    // /////////////////////////////////////
    // Protected classes
    // /////////////////////////////////////
    protected class AddNewReferenceOperation implements IRunnableWithProgress
    {
        /*
         * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
         */
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
        {
            // First, save JumpProject
            try
            {
                // The project is saved first, then the project properties and the workspace
                // session properties are synced. Any failure in these calls is wrapped, and the
                // rest of the operation is skipped.
                JumpDesktopUIPlugin.getJumpPlatform().saveJumpProject( jumpProject );
                monitor.worked( 1 );
                JumpSyncUtils.syncProjectProperties( project );
                monitor.worked( 2 );
                JumpSyncUtils.syncWorkspaceJddProjectsSessionProperties( true );
                monitor.worked( 2 );
            }
            catch (Exception e)
            {
                throw new InvocationTargetException( e );
            }
            refreshTree( project );

            monitor.worked( 2 );

            // Runs after the explorer refresh; the worked units reported through this operation
            // add up to 8.
            setPersistentPropertiesForDefaultReferenceLabel( project );
            monitor.worked( 1 );

            try {
				// NullProgressMonitor keeps this final refresh from reporting to the operation's
				// monitor; a CoreException is only printed.
				project.refreshLocal( IResource.DEPTH_INFINITE, new NullProgressMonitor() );
			} catch (CoreException e) {
				e.printStackTrace();
			}
        }
    }


    @Override
    public IWizardPage getPreviousPage(IWizardPage page)
    {
        // Returning null disables Back on the first page, AddNewReferenceWizardPage.
        if ( page instanceof AddNewReferenceWizardPage )
        {
            return null;
        }

        return super.getPreviousPage( page );
    }


    @Override
    public String getApplicationName()
    {
        return jumpProject.getApplicationFriendlyName();
    }

}
