/*
 * Adds target builds to an existing reference version, given by its version folder. addPages finds
 * the reference version for that folder and builds a target-selection page. It places a
 * device-mapping page before it for polish projects whose reference source is not a weaved source
 * Java project. performFinish takes one of two paths. Without the mapping page, it creates each
 * enabled target in the tree one by one. With it, it creates all polish target builds in one
 * platform call, marks the project, and then, on the UI thread, adds the builds to the page tree
 * through ReferenceTargetWizardPageHandler. Both paths then refresh and sync the workspace and run
 * the plugin-issues operation. Last, the first created target's config file is selected in the
 * explorer.
 */
package com.bralatro.jumpdesktop.ui.wizards.newproject;

import com.bralatro.eclipse.core.util.DialogSettingsUtils;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.jobs.JumpCommonUIProgressMonitorAdapter;
import com.bralatro.jump.devices.core.exceptions.DeviceException;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.exceptions.JumpProjectCreateException;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.jobs.GetPluginIssuesAndJumpletsOperation;
import com.bralatro.jumpdesktop.ui.utils.JumpSyncUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.J2mePolishDeviceMappingWizardPage;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.ReferenceTargetWizardPage;
import com.bralatro.jumpdesktop.ui.wizards.newproject.pages.ReferenceTargetWizardPage.ReferenceTargetNode;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Wizard that adds target builds to an existing reference version.
 */
public class AddNewTargetWizard extends AddNewReferenceWizard
{
    // /////////////////////////////////////
    // Static Data
    // /////////////////////////////////////
    public static final String PAGE_IDENTIFIER = "targetSelectionWizardPage"; //$NON-NLS-1$

    // /////////////////////////////////////
    // Instance Data
    // /////////////////////////////////////
    IFolder versionFolder;
    /**
     * Set by makeTargetBuild to the first non-null build created during finish; the finally block
     * of performFinish reads it to select that target in the explorer.
     */
    ITargetBuild targetBuildToShow;
    /**
     * Resolved in addPages and null before then; page construction, isLateralJumpReferenceVersion,
     * applyWizardSpecificSettings and performFinish all read it.
     */
    IReferenceVersion refVer;

    /**
     * Constructor for adding targets to an existing reference build of an application.
     */
    public AddNewTargetWizard( IJumpProject jumpProject, IFolder versionFolder )
    {
        // The implicit super() runs the parent's no-argument constructor, not the two-argument
        // one, so this constructor sets the shared fields itself.
        this.jumpProject = jumpProject;
        this.versionFolder = versionFolder;
        // The inherited project field is taken from the version folder, so the inherited property
        // syncs act on the enclosing project.
        this.project = versionFolder.getProject();

        setWindowTitle( JumpDesktopUIPlugin.getResourceString( this, "title" ) ); //$NON-NLS-1$
        setNeedsProgressMonitor( true );
    }

    /**
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    @Override
    public void addPages()
    {
        JumpUtils.openJumpExplorer();

        // This must come before the pages are built, because the mapping page and
        // isLateralJumpReferenceVersion both use refVer.
        refVer = WorkspaceUtils.findReferenceVersion( jumpProject, versionFolder );

        // The target page and the mapping page share PAGE_IDENTIFIER and the same dialog settings
        // section, WIZARD_SETTINGS_KEY plus pageIndex.
        referenceTargetWizardPage = new ReferenceTargetWizardPage( PAGE_IDENTIFIER, //$NON-NLS-1$
                                                                   DialogSettingsUtils.getSection( JumpDesktopUIPlugin.getDefault(),
                                                         WIZARD_SETTINGS_KEY + pageIndex ),
                                                                   48,
                                                                   null );

        // Short-circuit evaluation means the reference source lookup runs only for polish
        // projects.
        if ( JumpUtils.isPolishJumpProject( versionFolder.getProject() ) && !isLateralJumpReferenceVersion() )
        {
            polishDeviceMappingPage = new J2mePolishDeviceMappingWizardPage( PAGE_IDENTIFIER,
                                                                             DialogSettingsUtils.getSection( JumpDesktopUIPlugin.getDefault(),
                                                         WIZARD_SETTINGS_KEY + pageIndex ),
                                                                             48,
                                                                             refVer );

            // Added before the target page, so the mapping page is shown first.
            addPage( polishDeviceMappingPage );
        }

        addPage( referenceTargetWizardPage );
    }


    /**
     * @return true if the reference version is weaved.
     */
    protected boolean isLateralJumpReferenceVersion()
    {
        // Looks up the workspace project named by the reference source id; the result is true when
        // that project is a weaved source Java project.
        IProject referenceProject = WorkspaceUtils.findProject( refVer.getReferenceSource().getId() );
        return JumpUtils.isWeavedSourceJavaProject( referenceProject );
    }


    /**
     * Left empty on purpose. The parent's version casts getPages()[0] to
     * AddNewReferenceWizardPage, which this wizard never adds.
     */
    @Override
    protected void trySetInitialSelection()
    {
    }


    /**
     * This is overridden so that the wizard finishing code is over-ridden for AddNewTargetWizard usage.
     */
    @Override
    @SuppressWarnings("all")
    public boolean performFinish()
    {
        try
        {
            // Forked (true) and not cancelable. Work that touches page widgets must therefore go
            // through the display, as the syncExec below does.
            getContainer().run( true, false, new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {
                    JumpDesktopUIPlugin.workspaceStopListening();
                    try
                    {
                        if ( polishDeviceMappingPage == null )
                        {
                            // The harvested root's first child is taken as the reference node, and
                            // its children are the target devices. At least one child is required.
                            ReferenceTargetNode refTarTree = (ReferenceTargetNode)referenceTargetWizardPage.harvest();

                            // Now extract just the target devices
                            ReferenceTargetNode referenceNode = ReferenceTargetNode.class.cast( refTarTree.getChildren()[0] );
                            Iterator<ReferenceTargetNode> targets = referenceNode.getChildIterator();

                            // A total of -1 tells the monitor the amount of work is unknown.
                            if ( monitor != null ) monitor.beginTask( JumpDesktopUIPlugin.getResourceString( AddNewTargetWizard.class,
                                                                                                             "creatingTargets.job.name" ), //$NON-NLS-1$
                                                                      -1 ); // unknown length

                            while ( targets.hasNext() )
                            {
                                ReferenceTargetNode rtn = targets.next();
                                if ( !rtn.isEnabled() ) // disabled items are already created, don't create again
                                    continue;

                                monitor.subTask( ": " + rtn.getDevice().getFriendlyName() ); //$NON-NLS-1$
                                makeTargetBuild( refVer, rtn, monitor );
                            }
                        }
                        else
                        {
                            Collection<ITargetBuild> targetBuilds = null;
                            try
                            {
                                // Creates every mapped polish target build in one call, instead of
                                // one makeTargetBuild per target.
                                targetBuilds = JumpDesktopUIPlugin.getJumpPlatform().addNewPolishTargetBuilds( refVer,
                                                                                                               polishDeviceMappingPage.harvest(),
                                                                                                               null,
                                                                                                               monitor );

                                // set up transformation properties for each new target build
                                JumpCommonUIProgressMonitorAdapter monitorAdapter = new JumpCommonUIProgressMonitorAdapter( monitor );
                                // Each new build gets its transformation properties through the
                                // inherited helper. A single adapter wraps the same monitor for
                                // all builds.
                                for ( ITargetBuild targetBuild : targetBuilds )
                                {
                                    setupTransformationProperties( targetBuild, monitorAdapter );
                                }
                            }
                            catch ( JumpProjectCreateException e )
                            {
                                throw new InvocationTargetException( e );
                            }

                            // finally, mark the project as polishified
                            try
                            {
                                String polishDeviceMarker = versionFolder.getProject()
                                    .getPersistentProperty( IJumpCommonUIMainConstants.PPK_POLISH_JUMP_PROJECT );

                                JumpDesktopUIPlugin.addJumpPolishResourceMarker( versionFolder.getProject(),
                                                                              polishDeviceMarker + "," +
                                                                                  polishDeviceMappingPage.getMarkerString() );
                            }
                            catch ( CoreException e )
                            {
                                e.printStackTrace();
                            }

                            // The handler changes the target page's tree, so it runs on the UI
                            // thread. syncExec blocks until it finishes, which makes _exception
                            // safe to read right after.
                            ReferenceTargetWizardPageHandler runnable = new ReferenceTargetWizardPageHandler( targetBuilds );

                            getShell().getDisplay().syncExec( runnable );

                            // Rethrown here, the handler's error reaches the catch below, which
                            // prints it.
                            if ( runnable._exception != null ) throw new InvocationTargetException( runnable._exception );
                        }
                        // Runs after both branches, so new files are in the workspace before the
                        // project properties are synced.
                        WorkspaceUtils.getWorkspaceRoot().refreshLocal( IResource.DEPTH_INFINITE, monitor );
                        JumpSyncUtils.syncProjectProperties( project );
                    }
                    catch ( Exception e )
                    {
                        // Any failure in either branch is only printed; listening resumes and the
                        // explorer refreshes in the finally block.
                        e.printStackTrace();
                    }
                    finally
                    {
                        JumpDesktopUIPlugin.workspaceResumeListening();
                        JumpDesktopUIPlugin.refreshJumpExplorer();
                    }
                }
            } );

            try
            {
                // Reached only when the first run returns without throwing; an exception from that
                // run goes straight to the outer catch.
                getContainer().run( true, false, new GetPluginIssuesAndJumpletsOperation( jumpProject,
                                                                                         getRtwp().getReferenceTargetTree() ) );
            }
            catch ( Exception e )
            {
                AbstractJumpCommonUIPlugin.printToErrorLog( JumpDesktopUIPlugin.getDefault().getBundle(),
                                                   e,
                                                   JumpDesktopUIPlugin.getResourceString( NewJumpProjectWizard.class,
                                                                                          "getPluginIssuesAndJumplets.message" ) ); //$NON-NLS-1$
                // The error dialog is queued on the display with asyncExec rather than opened
                // directly.
                getShell().getDisplay().asyncExec( new Runnable()
                {
                    public void run()
                    {
                        MessageUtils.openError( NewJumpProjectWizard.class,
                                                "getPluginIssuesAndJumplets",
                                                JumpDesktopUIPlugin.getResourceString( NewJumpProjectWizard.class,
                                                                                       "seeErrorLog.details" ) ); //$NON-NLS-1$
                    }
                } );
            }
        }
        catch ( Exception e1 )
        {
            // This also catches an InvocationTargetException from the first container run, which
            // then skips the plugin-issues step.
            e1.printStackTrace();
        }
        finally
        {
            try
            {
                // The finally block always refreshes the project and attempts the explorer
                // selection, whatever happened before.
                WorkspaceUtils.refreshProjects( project );
            }
            catch ( CoreException e )
            {
                e.printStackTrace();
            }
            if ( targetBuildToShow != null )
            {
                try
                {
                    // Builds the path from the version folder, the target's root directory name
                    // and target.config.jfm. For example, folder /App/v1 with root directory T1
                    // gives /App/v1/T1/target.config.jfm.
                    IPath workspaceRelativePath = WorkspaceUtils.getWorkspaceRelativePath( versionFolder )
                        .append( targetBuildToShow.getRootDirectory().getName() ).append( "target.config.jfm" ); //$NON-NLS-1$
                    JumpDesktopUIPlugin.getJumpExplorer().showPathAsSelected( workspaceRelativePath );
                }
                catch ( Exception ex )
                {
                    // failing to select the new target in the explorer is ignored
                }
            }
        }

        return true;
    }

    /**
     * Runs on the UI thread after polish target builds are created. It adds the polish reference
     * device and its mapped targets to the page tree, then links each tree node to its build.
     */
    class ReferenceTargetWizardPageHandler implements Runnable
    {
        Collection<ITargetBuild> _targetBuilds;
        /**
         * Set when adding the reference device throws DeviceException; performFinish reads it
         * after syncExec returns.
         */
        Exception    _exception;


        ReferenceTargetWizardPageHandler( Collection<ITargetBuild> targetBuilds )
        {
            _targetBuilds = targetBuilds;
        }


        public void run()
        {
            ReferenceTargetNode refNode;
            try
            {
                // The inherited polish device becomes the reference node, with an empty label.
                refNode = referenceTargetWizardPage.addReferenceDevice( getJ2mePolishDevice(), "" ); //$NON-NLS-1$
            }
            catch ( DeviceException e )
            {
                _exception = e;
                return;
            }

            // Adds one target node for each device mapping harvested from the mapping page.
            ReferenceTargetWizardPage.addTargets( refNode, polishDeviceMappingPage.harvest().values() );

            // Each target node is linked to the first build whose device id matches its own. A
            // node with no match keeps no build.
            for ( final Object targ : refNode.getChildren() )
            {
                ReferenceTargetNode targetNode = (ReferenceTargetNode)targ;
                for ( ITargetBuild targetBuild : _targetBuilds )
                {
                    if ( targetNode.getDevice()
                        .getDeviceId()
                        .equals( targetBuild.getTargetDevice().getDevice().getDeviceId() ) )
                    {
                        targetNode.setTargetBuild( targetBuild );
                        break;
                    }
                }
            }
        }
    }

    /**
     * Adds the reference device of the selected version, with its existing targets shown disabled.
     */
    @Override
    public void applyWizardSpecificSettings()
    {
        // Runs only without the mapping page; in the polish path, the tree is filled after finish
        // by ReferenceTargetWizardPageHandler.
        if ( polishDeviceMappingPage == null )
        {
            ReferenceTargetNode rtn = referenceTargetWizardPage.addReferenceDevice( refVer.getReferenceBuild()
                .getReferenceDevice()
                .getDevice(), refVer.getAppVersion().toString() );

            // Each existing target is shown disabled and removed from the available list. The
            // finish loop skips disabled nodes, so existing targets are never created again.
            for ( ITargetBuild build : refVer.getTargetBuilds() )
            {
                ReferenceTargetWizardPage.addDisabledTarget( rtn, build.getTargetDevice().getDevice() );
                referenceTargetWizardPage.removeTargetFromList( build.getTargetDevice().getDevice() );
            }

            // The viewer is refreshed before the selection so that the new reference node is
            // present to select.
            referenceTargetWizardPage.refreshTargetsTreeViewer();
            referenceTargetWizardPage.selectItem( rtn );
        }
    }


    /**
     * Creates, saves and syncs for one target. Each step has its own catch, so a failure opens an
     * error dialog and the next step still runs. Each step that succeeds reports one unit, so a
     * target reports up to three.
     */
    private void makeTargetBuild(IReferenceVersion refVer, ReferenceTargetNode rtn, IProgressMonitor progressMonitor)
    {
        try
        {
            ITargetBuild targetBuild = createTargetBuild( refVer, rtn, progressMonitor );
            // Only the first non-null build of a finish is kept, since that is the one selected
            // after creation.
            if ( targetBuild != null && targetBuildToShow == null )
            // we only want the first one in a Finish operation...this is what is shown after creation
            {
                targetBuildToShow = targetBuild;
            }
            progressMonitor.worked( 1 );
        }
        catch ( JddUiException e )
        {
            MessageUtils.openError( AddNewTargetWizard.class, "targetBuild", e );
        }

        // First, save JumpProject
        try
        {
            // The whole project is saved and synced after each target, not once after the loop.
            JumpDesktopUIPlugin.getJumpPlatform().saveJumpProject( jumpProject );
            progressMonitor.worked( 1 );
        }
        catch ( JumpBaseException e )
        {
            MessageUtils.openError( AddNewTargetWizard.class, "saveJumpProject", e );
        }

        try
        {
            JumpSyncUtils.syncProjectProperties( project );
            progressMonitor.worked( 1 );
        }
        catch ( JddUiException e )
        {
            MessageUtils.openError( AddNewTargetWizard.class, "jumpProjectToWorkspaceSync", e );
        }
    }
}
