/*
 * Refreshes the device property file for a selected reference-version or target-build folder, plus
 * one file per related device, through the devices cache manager. selectionChanged records the
 * selected folder and whether it qualifies. init disables the action and registers for the cache
 * manager's initialization, so devicesInitialized can later enable it from the remembered answer.
 * run turns the folder into a project entity and calls updateDeviceProperties inside a cancellable
 * progress dialog. It then refreshes the workspace resource and explorer and reports success or
 * the caught error.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jump.common.core.initialization.IInitializationListener;
import com.bralatro.jump.common.core.initialization.InitializationListenerManager;
import com.bralatro.jump.common.ui.jobs.JumpCommonUIProgressMonitorAdapter;
import com.bralatro.jump.devices.core.cache.IJumpDevicesCacheManager;
import com.bralatro.jump.devices.core.cache.JumpDevicesCacheManager;
import com.bralatro.jump.devices.core.exceptions.DeviceException;
import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpEntity;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.IReferenceVersion;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.platform.internal.base.devices.ReferenceDevice;
import com.bralatro.jumpdesktop.platform.internal.base.devices.TargetDevice;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.preferences.JumpPreferencesCheck;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.views.JumpProjectResourceNavigator;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class UpdateDeviceProperties implements IViewActionDelegate, IActionDelegate2, IInitializationListener {
    /**
     * Set by selectionChanged only when the first selected element is a version or target folder;
     * otherwise reset to null.
     */
    IResource selectedResource;
    /**
     * Remembers the selection-based answer so devicesInitialized can apply it later. It is false
     * before any selection arrives.
     */
    private boolean _shouldBeEnabled = false;
    /**
     * Becomes true once devicesInitialized runs. selectionChanged ANDs it with the selection test,
     * so the action stays disabled until the device cache is ready.
     */
    private boolean _devicesReady;
    private IAction _action;

    public void run(IAction action) {
        // If Jump preferences are broken, ask if user wants to fix them
        if (!JumpPreferencesCheck.openPreferencePageIfPreferencesInvalid()) {
            return;
        }

        // ---------------------------------------------
        boolean success = true;
        // Holds whichever checked exception was caught so the error dialog can show it.
        Exception exception = null;
        try {
            IJumpProject jumpProject = JumpDesktopUIPlugin.getJumpProject(selectedResource.getProject());
            IJumpEntity jumpEntity = getJumpEntity(jumpProject, selectedResource);
            // If the entity is null or neither type, no properties are fetched, and the code still
            // refreshes and reports success.
            if (jumpEntity instanceof IReferenceVersion) {
                IReferenceVersion referenceVersion = (IReferenceVersion) jumpEntity;
                ReferenceDevice referenceDevice = referenceVersion.getReferenceBuild().getReferenceDevice();
                File referenceDevicePropertyFile = referenceVersion.getReferenceDevicePropertyFile();
                // Update the properties for the device.
                updateDeviceProperties(referenceDevice.getDevice(), referenceDevicePropertyFile);
            } else if (jumpEntity instanceof ITargetBuild) {
                ITargetBuild targetBuild = (ITargetBuild) jumpEntity;
                TargetDevice targetDevice = targetBuild.getTargetDevice();
                File targetDevicePropertyFile = targetBuild.getTargetDevicePropertyFile();
                // Update the properties for the device.
                updateDeviceProperties(targetDevice.getDevice(), targetDevicePropertyFile);
            }

            // Refreshes after the files are written so the workspace and explorer show the new or
            // replaced property files. A CoreException here is only printed and does not change
            // the reported outcome.
            try {
                selectedResource.refreshLocal(IResource.DEPTH_INFINITE, null);
                JumpProjectResourceNavigator jumpExplorer = JumpDesktopUIPlugin.getJumpExplorer();
                if (jumpExplorer != null) {
                    JumpDesktopUIPlugin.refreshJumpExplorer();
                }    
            } catch (CoreException e) {
                e.printStackTrace();
            }
        } catch (DeviceException e) {
            exception = e;
            e.printStackTrace();
            success = false;
        } catch (JddUiException e) {
            exception = e;
            e.printStackTrace();
            success = false;
        }
        
        if (success) {
            MessageUtils.openInformation(getClass(), "success");
        }
        else {
            MessageUtils.openError(getClass(), "failure", exception);           
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // Cleared first so a folder from an earlier selection is never reused when the new
        // selection does not qualify.
        selectedResource = null;
        if (selection instanceof IStructuredSelection) {
            Object element = IStructuredSelection.class.cast(selection).getFirstElement();

            boolean enabled = WorkspaceUtils.isJumpVersionFolder(element) || WorkspaceUtils.isJumpTargetFolder(element);

            // Both conditions are needed. Before the cache is ready the action stays disabled, but
            // the selection answer is still saved in _shouldBeEnabled.
            action.setEnabled(enabled && _devicesReady);
            _shouldBeEnabled = enabled;
            if (enabled) {
                selectedResource = (IResource) element;
            }
        } else {
            action.setEnabled(false);
            _shouldBeEnabled = false;
        }
    }

    /**
     * <p>
     * Get a jump entity associated with the resource. This will be an ITargetBuild or IReferenceVersion object. May
     * return null if unable to find resource.
     * </p>
     * 
     * @param jumpProject
     *            Jump project.
     * @param resource
     *            Resource to look up.
     * @return Entity if found, else null.
     */
    private static IJumpEntity getJumpEntity(IJumpProject jumpProject, IResource resource) {
        // A null resource yields null, and run then skips the property update.
        if (resource == null) {
            return null;
        }

        Object o = null;

        if (WorkspaceUtils.isJumpVersionFolder(resource)) {
            o = WorkspaceUtils.findReferenceVersion(jumpProject, (IFolder) resource);
        } else if (WorkspaceUtils.isJumpTargetFolder(resource)) {
            o = WorkspaceUtils.findTargetBuild(jumpProject, resource);
        }

        // Holds a reference version for a version folder, a target build for a target folder, or
        // null when the resource is neither.
        return (IJumpEntity) o;
    }

    /**
     * Runs the fetch in a ProgressMonitorDialog and blocks until it finishes. Cancellation, I/O
     * and device errors all reach the caller as a DeviceException, which run then reports.
     */
    private static void updateDeviceProperties(Device dev, File file) throws DeviceException {
        // The device properties are fetched through the local cache manager.
        IJumpDevicesCacheManager jumpDeviceManager = JumpDevicesUIPlugin.getCacheManager();

        // Final copies so the anonymous runnable below can capture the arguments.
        final File propertyFile = file;
        final Device device = dev;

        //
        // Fetch the properties and save to a file.
        //

        IRunnableWithProgress progress = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                // The adapter passes this dialog's monitor to the cache manager calls, so their
                // progress and cancellation use the same dialog.
                JumpCommonUIProgressMonitorAdapter monitorAdapter = new JumpCommonUIProgressMonitorAdapter(monitor);
                try {
                    // Get related devices so that we can update all at the same time.
                    Set<Device> relatedDevices = jumpDeviceManager.getRelatedDevices(device, monitorAdapter);
                    
                    // The label counts related devices. For a device named X with 2 related
                    // devices it reads "Refreshing device properties for X and 2 related devices";
                    // with a null or empty set it has no suffix. The total of -1 makes the work
                    // amount unknown, so the bar is indeterminate.
                    monitor.beginTask("Refreshing device properties for " + device.getFriendlyName() +
                        ((relatedDevices == null || relatedDevices.size() < 1) ? "" : " and " + relatedDevices.size() + " related devices"), -1);
                    // Any existing file is deleted first so the save writes the refreshed
                    // properties from scratch.
                    if (propertyFile.exists()) {
                        // File exists; we'll overwrite the file with the
                        // refreshed info. 
                        FileUtils.forceDelete(propertyFile);
                    }
                    
                    // Update the primary device
                    monitor.subTask("Downloading " + device.getFriendlyName() + " properties");
                    // The primary device's file is written before the related devices are fetched,
                    // so it is saved even if a related download fails later.
                    jumpDeviceManager.saveTransformationPropertiesToFile(device, propertyFile, monitorAdapter);
                    
                    // If no related devices, then just get out
                    if (relatedDevices == null) {
                        // Only a null set returns early; an empty set simply skips the loop.
                        return;
                    }
                    
                    // If we have related devices, write them out to files within the parent file's directory.
                    for (Device relatedDevice : relatedDevices) {
                        // Each related device gets "<friendlyName>.device.property" beside the
                        // primary file. resolvePropertyFile throws if that name resolves outside
                        // the directory.
                        File newFile = resolvePropertyFile(propertyFile.getParentFile(), relatedDevice.getFriendlyName() + "." + "device.property");
                        if (newFile.exists()) {
                            FileUtils.forceDelete(newFile);
                        }
                        monitor.subTask("Downloading " + relatedDevice.getFriendlyName() + " properties");
                        jumpDeviceManager.saveTransformationPropertiesToFile(relatedDevice, newFile, monitorAdapter);
                    }
                } catch (IOException e) {
                    // Both failure kinds leave the runnable as InterruptedException carrying the
                    // message. The dialog rethrows it, and the code below wraps it in
                    // DeviceException.
                    throw new InterruptedException(e.getLocalizedMessage());
                } catch (DeviceException e) {
                    throw new InterruptedException(e.getLocalizedMessage());
                }
            }
        };

        try {
            // fork=true runs the runnable off the UI thread, and cancelable=true lets the user
            // stop it through the monitor.
            new ProgressMonitorDialog(JumpDesktopUIPlugin.getActiveWorkbenchShell()).run(true, true, progress);
        } catch (InvocationTargetException e) {
            throw new DeviceException(e);
        } catch (InterruptedException e) {
            throw new DeviceException(e);
        }
    }

    /**
     * Compares canonical paths. For directory /a/b and name "../c.device.property", the file
     * resolves to /a/c.device.property, which does not start with "/a/b/", so an IOException is
     * thrown. Appending the separator stops a sibling such as /a/bc from passing as inside /a/b.
     */
    private static File resolvePropertyFile(File directory, String fileName) throws IOException {
        // A null directory makes File(null, name) relative to the working directory, so "." is
        // used as the matching base.
        File base = (directory == null) ? new File(".") : directory;
        File file = new File(directory, fileName);
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("Invalid device property file name: " + fileName);
        }
        return file;
    }

    public void init(IViewPart view) {
    }

    /** {@inheritDoc} */
    public void dispose() {
    }

    /** {@inheritDoc} */
    public void init(IAction action) {
        _action = action;
        // Stays disabled until the device cache signals it is initialized.
        _action.setEnabled(false);
        // Registers with the listener manager keyed by the cache manager class, so
        // devicesInitialized is called once devices are ready.
        InitializationListenerManager.getInstance().addListener(JumpDevicesCacheManager.class, this);
    }

    /** {@inheritDoc} */
    public void runWithEvent(IAction action, Event event) {
        run(action);
    }

    /** {@inheritDoc} */
    public void devicesInitialized() {
        // Set before the UI update so any later selectionChanged can enable the action directly.
        _devicesReady = true;
        // The enabled state is changed on the UI thread via syncExec, which blocks the notifying
        // thread until it is applied. The last remembered selection answer decides the state.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                if (_action != null) {
                    _action.setEnabled(_shouldBeEnabled);
                }
            }
        });
    }

    /** {@inheritDoc} */
    public void userAuthenticated() {
        // Ignore
    }

    /** {@inheritDoc} */
    public void userSignedOut() {
        // Ignore
    }
   
}
