package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.avs.service.AvsService;
import com.bralatro.avs.types.DeviceData;
import com.bralatro.avs.types.VerificationResults;
import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.eclipse.core.util.FileUtils;
import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.eclipse.core.util.StringUtils;
import com.bralatro.jump.common.core.initialization.IInitializationListener;
import com.bralatro.jump.common.core.initialization.InitializationListenerManager;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.common.ui.jobs.JumpCommonUIProgressMonitorAdapter;
import com.bralatro.jump.devices.core.cache.JumpDevicesCacheManager;
import com.bralatro.jump.devices.core.exceptions.DeviceException;
import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpProject;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.bralatro.jumpdesktop.platform.internal.base.devices.TargetDevice;
import com.bralatro.jumpdesktop.ui.JddUiException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditor;
import com.bralatro.jumpdesktop.ui.utils.AbstractJumpProjectPlugin;
import com.bralatro.jumpdesktop.ui.utils.ActionUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Action that submits the JAD and JAR of a build to the Jump Auto Verification
 * Service.
 */
public class SubmitBuildToAVSAction implements IWorkbenchWindowActionDelegate, IViewActionDelegate, IActionDelegate2,
        IInitializationListener {
    /** Name of the AVS URI service. */
    public static final String AVS_URI = "AvsService";

    /** Current workbench window. */
    protected IWorkbenchWindow _window;

    /** Current selection. */
    protected ISelection _selection;

    /** Current action. */
    protected IAction _action;

    /** {@inheritDoc} */
    public void init(IWorkbenchWindow window) {
        _window = window;
    }

    /** {@inheritDoc} */
    public void dispose() {
        // Do nothing
    }

    /** {@inheritDoc} */
    public void selectionChanged(IAction action, ISelection selection) {
        _selection = selection;
    }

    /**
     * <p>
     * Run the action.
     * </P>
     * 
     * @param action
     *            Action being run.
     */
    public void run(IAction action) {

        // --------------------------------------------
        // First determine which build we're working with.
        ITargetBuild targetBuild = null;

        // An active TargetEditor is the first place to look for the build.
        TargetEditor targetEditor = getTargetEditor();
        // An active TargetEditor gives the first candidate build. A jumpable explorer selection
        // below replaces it, so the selection wins when both exist.
        if (targetEditor != null) {
            targetBuild = targetEditor.getTargetBuild();
        }

        // Next, see if there's a jump version/target selected in a file explorer
        // (Jump Explorer or Project Explorer viewer).
        try {
            // A selection that is not structured, or whose first element is not an IResource,
            // throws ClassCastException. That is ignored and any build from the editor is kept.
            IStructuredSelection selection = IStructuredSelection.class.cast(_selection);
            IResource resource = (IResource) selection.getFirstElement();

            if (ActionUtils.isResourceJumpable(resource)) {
                // Target and version manifest files stand for their folder, so the build lookup
                // uses the parent directory.
                if ((resource.getFileExtension() != null) && (resource.getFileExtension().equals("jump4") || resource.getFileExtension().equals("jfm"))) {
                    resource = resource.getParent();
                    // It's a target or version manifest file; use the
                    // containing directory.
                }
                IJumpProject jumpProject = JumpDesktopUIPlugin.getJumpProject(resource.getProject());
                targetBuild = WorkspaceUtils.findTargetBuild(jumpProject, resource);
            }
        } catch (ClassCastException ex) {
        } catch (JddUiException ex) {
            // Something weird selected.
        }

        // Neither the editor nor the selection yielded a build.
        if (targetBuild == null) {
            MessageUtils.openError(SubmitBuildToAVSAction.class, "noBuild");
            return;
        }

        // --------------------------------------------
        // Need to select a JAD/JAR to submit
        String jadJarName = JumpUtils.getDistJadJarSelection(targetBuild);
        if (jadJarName == null) {
            MessageUtils.openError(SubmitBuildToAVSAction.class, "noJadJar");
            return;
        }

        // --------------------------------------------
        // Locate the JAD and JAR files
        File jadFile = new File(targetBuild.getDistDirectory(), jadJarName + JumpUtils.JAD_EXT_SUFFIX);
        // The JAD and JAR share the chosen base name and the dist directory and differ only in
        // suffix.
        File jarFile = new File(targetBuild.getDistDirectory(), jadJarName + JumpUtils.JAR_EXT_SUFFIX);

        // --------------------------------------------
        // Connect to the service to get a list of available devices.
        List<DeviceData> target = new ArrayList<DeviceData>();
        TargetDevice targetDevice = targetBuild.getTargetDevice();

        // --------------------------------------------
        // Make the call via a runnable, with a progress monitor.
        GetDeviceListRunnable run = new GetDeviceListRunnable();
        try {
            // The action can run without init(IWorkbenchWindow) ever being called, as a view
            // action delegate, so fall back to the active workbench window.
            if (_window == null) {
                _window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            }
            // Forks the fetch off the UI thread and allows cancelling. A cancel arrives as
            // InterruptedException and ends quietly. Any other failure shows the noService error.
            _window.run(true, true, run);
        } catch (InterruptedException ex) {
            // If cancelled by the user, the exception is thrown. Return with
            // no error message
            return;
        } catch (Throwable t) {
            // InvocationTargetException thrown for all other cases.
            MessageUtils.openError(SubmitBuildToAVSAction.class, "noService", t);
            return;
        }

        // We'll get all devices back, and will need to keep only the devices
        // related to the one associated with the build.
        
        // Our local cache manager should know which devices are related to
        // the current target device. Populate the target list with the matching devices.
        boolean hasTargetDeviceId = (targetDevice != null) && (targetDevice.getDevice() != null)
                && (targetDevice.getDevice().getDeviceId() != null);
        try {
            // The service returns every device. Only the build's own target device and the devices
            // the cache manager relates to it are kept. This cache call runs on the UI thread with
            // a null monitor, so it shows no progress.
            Set<Device> relatedDevices = hasTargetDeviceId ? JumpDevicesUIPlugin.getCacheManager().getRelatedDevices(targetDevice.getDevice(), new JumpCommonUIProgressMonitorAdapter(new NullProgressMonitor())) : null;
            Set<String> deviceIds = new HashSet<String>();
            if (relatedDevices != null) {
                for (Device relatedDevice : relatedDevices) {
                    deviceIds.add(relatedDevice.getDeviceId());
                }
            }
            // Non-null here: the runnable always sets _devices before returning normally.
            Collection<DeviceData> devices = run.getDevices();
            for (DeviceData dd : devices) {
                // The target device itself is kept even when it is absent from the related set.
                if (deviceIds.contains(dd.getDeviceId()) || (hasTargetDeviceId && targetDevice.getDevice().getDeviceId().equals(dd.getDeviceId()))) {
                    target.add(dd);
                }
            }
        } catch (DeviceException ex) {
            MessageUtils.openError(SubmitBuildToAVSAction.class, "noDevices", ex);
            return;
        }
        

        // --------------------------------------------
        // If the setting to prompt before sending is on, or the build has no
        // valid target device, then prompt.
        boolean promptNeeded = JumpDesktopUIPlugin.getDefault().getPreferenceStore().getBoolean("avs.prompt");
        // The prompt lists every fetched device, not the filtered list. Whatever is picked
        // replaces the related devices, so exactly one device is submitted.
        if ((promptNeeded == true) || (targetDevice == null)
                || (targetBuild.getTargetDevice().getDevice() == null)
                || (StringUtils.isEmpty(targetBuild.getTargetDevice().getDevice().getDeviceId()))) {

            DeviceSelectionDialog dialog = new DeviceSelectionDialog(_window.getShell(), run.getDevices(),
                    new DeviceLabelProvider());
            // Cancelling or closing the dialog ends the action without submitting anything.
            if (dialog.open() != Window.OK) {
                return;
            }
            // Set the selection as the target device. We'll submit the build
            // to this selection since the user was prompted.
            target.clear();
            // Single selection is enforced, so the first result is the only one.
            target.add((DeviceData) dialog.getSelectedDevice());
        }

        // --------------------------------------------
        // Load the JAD and JAR contents
        byte[] jadBytes = null;
        byte[] jarBytes = null;
        try {
            // Both files are read fully into memory before submitting. A missing or unreadable JAD
            // or JAR gives the same noJadJar error as having no selection.
            jadBytes = FileUtils.loadFileAsBytes(jadFile);
            jarBytes = FileUtils.loadFileAsBytes(jarFile);
        } catch (IOException e) {
            MessageUtils.openError(SubmitBuildToAVSAction.class, "noJadJar");
            return;
        }
        
        try {
            SubmitBuildRunnable submit = new SubmitBuildRunnable(jadBytes, jarBytes, target);
            ProgressMonitorDialog dlg = new ProgressMonitorDialog(_window.getShell());
      
            // Show the wait dialog with no cancel option.
            dlg.run(true, false, submit);

            // Read after run returns, which blocks until the verify call has finished or failed.
            VerificationResults results = submit.getResults();
            if (results == null) {
                MessageUtils.openError(SubmitBuildToAVSAction.class, "badResponse");
            }
            else {
                // The short success message appears only when every device result passed.
                // Otherwise the HTML report is opened.
                if (allDevicesPassed(results)) {
                    MessageUtils.openInformation(SubmitBuildToAVSAction.class, "success");
                }
                else {
                    // An IOException writing or opening the report lands in the htmlProblem
                    // handler below.
                    showHTML(_window.getWorkbench(), submit.getResults().getHtmlResults());
                }
            }
        } catch (InterruptedException e) {
            // If cancelled, just exit gracefully.
            return;
        } catch (IOException e) {
            MessageUtils.openError(SubmitBuildToAVSAction.class, "htmlProblem");
            return;
        } catch (InvocationTargetException e) {
            // Failures from the service lookup or the verify call arrive here wrapped by
            // SubmitBuildRunnable.
            MessageUtils.openError(SubmitBuildToAVSAction.class, "noService");
            return;
        }
    }

    /**
     * Returns true when every device result passed. An empty result list also counts as passed,
     * since 0 == 0.
     */
    private boolean allDevicesPassed(VerificationResults results) {
        List<DeviceData> deviceList = new ArrayList<DeviceData>(results.getDeviceResults());
        int count = deviceList.size();
        int passed = 0;
        for (int i = 0; i < count; i++) {
            if (deviceList.get(i).isPassed()) {
                passed += 1;
            }
        }
        if (passed == count) {
            return true;
        }
        return false;
    }

    /**
     * <p>Show the HTML results in a browser.</P>
     * @param workbench Workbench.
     * @param htmlContent HTML content for the report.
     */
    private void showHTML(IWorkbench workbench, String htmlContent) throws IOException {
        // Put the HTML content out to a file.
        File file = new File(System.getProperty("user.dir"), "jump_avs_results.html");
        // The report goes to a fixed file name in the process working directory, replacing the
        // previous run's report, and is then opened by URL.
        FileUtils.writeTextFile(file, htmlContent);
        PluginUtils.showUrl(workbench, file.toURL().toString());
    }

    /**
     * Runnable that submits the build to the verification service.
     */
    private class SubmitBuildRunnable implements IRunnableWithProgress {
        private byte[] _jad;
        private byte[] _jar;
        private List<DeviceData> _target;
        /**
         * Stays null until verify returns. It is only set inside run.
         */
        private VerificationResults _results;

        public VerificationResults getResults() {
            return _results;
        }

        public SubmitBuildRunnable(byte[] jad, byte[] jar, List<DeviceData> target) {
            _jad = jad;
            _jar = jar;
            _target = target;
        }

        /**
         * The service lookup and verify run in the forked thread. Any failure is rethrown as
         * InvocationTargetException, and monitor.done runs on every path.
         */
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            try {
                AvsService service = getAvsService();
                
                // -1 is IProgressMonitor.UNKNOWN, giving an indeterminate progress bar.
                monitor.beginTask("Submitting build to Jump Auto Verification Service...", -1);
                
                // Only the JAD bytes, JAR bytes and device list are supplied; the other arguments
                // are passed as shown.
                _results = service.verify(_jad, _jar, null, _target, null, 0L, null);
            } catch (Throwable t) {
                t.getCause().printStackTrace();
                throw new InvocationTargetException(t);
            } finally {
                monitor.done();
            }
        }
    }

    /**
     * Runnable that retrieves the devices for use in a dialog.
     */
    private class GetDeviceListRunnable implements IRunnableWithProgress {
        /**
         * Null until run completes normally. It then holds the devices sorted by display label.
         */
        private Collection _devices;

        public Collection getDevices() {
            return _devices;
        }

        /**
         * Cancellation is checked only between steps. A cancel pressed during a service call takes
         * effect after that call returns.
         */
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            monitor.beginTask("Fetching device list...", -1);

            try {
                // Canceled before starting connection to the remote service.
                if (monitor.isCanceled()) {
                    throw new InterruptedException();
                }
                AvsService service = getAvsService();
                // Canceled during service call. Communication error will just
                // show that the results are bad, so treat same as any other bad
                // communication with the service, error dialog, then return.
                if (monitor.isCanceled()) {
                    throw new InterruptedException();
                }
                List devices = service.getDevices();
                // Canceled after offending call.
                if (monitor.isCanceled()) {
                    throw new InterruptedException();
                }

                // A null list from the service yields an empty set rather than a null one.
                int count = (devices == null) ? 0 : devices.size();
                // The TreeSet orders by display text. Two devices with identical
                // manufacturer-and-name text collapse into a single entry.
                _devices = new TreeSet<DeviceData>(new DeviceComparator(new DeviceLabelProvider()));
                for (int i = 0; i < count; i++) {
                    _devices.add(devices.get(i));
                }
            } catch (InterruptedException ex) {
                throw new InterruptedException();
                // Other exceptions will be wrapped in an InvocationTargetException
            } catch (Throwable t) {
                throw new InvocationTargetException(t);
            } finally {
                monitor.done();
            }
        }
    }

    /**
     * Looks up a service proxy by the AVS_URI name. Each runnable fetches its own proxy.
     */
    public AvsService getAvsService() throws IOException {
        return (AvsService)ServicePreferencePlugin.getServiceProxy(AVS_URI, AvsService.class);
    }

    /**
     * <p>
     * Provide text output for devices.
     * </p>
     */
    private class DeviceLabelProvider extends LabelProvider {
        public DeviceLabelProvider() {
            super();
        }

        public Image getImage(Object element) {
            return null;
        }

        /**
         * Elements must be DeviceData. An empty manufacturer gives only the name; "Maker" with
         * "M1" gives "Maker M1".
         */
        public String getText(Object element) {
            DeviceData device = (DeviceData) element;
            if (StringUtils.isEmpty(device.getManufacturer())) {
                return device.getName();
            } else {
                return device.getManufacturer() + " " + device.getName();
            }
        }
    }

    /**
     * Helper class to sort devices by name, via vendor name and model name.
     */
    private class DeviceComparator implements Comparator {
        private ILabelProvider _labels;

        public DeviceComparator(ILabelProvider labels) {
            _labels = labels;
        }

        /**
         * Compares display text, so equal labels compare as 0 and the sorted set treats them as
         * duplicates.
         */
        public int compare(Object o1, Object o2) {
            String s1 = _labels.getText(o1);
            String s2 = _labels.getText(o2);
            return s1.compareTo(s2);
        }
    }

    /**
     * Dialog that selects a target device for test.
     */
    private class DeviceSelectionDialog extends ElementListSelectionDialog {
        /**
         * Constructor, sets the devices.
         * 
         * @param shell
         *            Parent shell for the dialog.
         * @param devices
         *            Collection of device data objects.
         * @param labelProvider
         *            Label provider.
         */
        public DeviceSelectionDialog(Shell shell, Collection devices, ILabelProvider labelProvider) {
            super(shell, labelProvider);
            setTitle("Jump Auto Verification Service");
            setMessage("Please select a device for testing:");
            setMultipleSelection(false);
            // The collection must hold only DeviceData, or the array copy fails.
            setElements(devices.toArray(new DeviceData[0]));
        }

        /**
         * Get the selected device. Returns null if none selected.
         * 
         * @return Selected device, or null.
         */
        public Object getSelectedDevice() {
            // getResult is null after a cancel, and empty when nothing was chosen.
            Object[] result = getResult();
            int count = (result == null) ? 0 : result.length;
            if (count >= 1) {
                return result[0];
            }
            return null;
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.ui.dialogs.ElementListSelectionDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
         */
        @Override
        protected Control createDialogArea(Composite parent) {
            Composite contents = (Composite) super.createDialogArea(parent);
            // Attaches this action's help context to the dialog area, so context help in the
            // dialog shows it.
            ContextHelpManager.setContextHelp(contents,
                    "SubmitBuildToAVSAction");
            return contents;
        }
    }

    /**
     * Returns null when the active editor is not a TargetEditor, including when there is no active
     * editor.
     */
    static TargetEditor getTargetEditor() {
        if (TargetEditor.class.isInstance(AbstractJumpProjectPlugin.getActiveWorkbenchPage().getActiveEditor())) {
            return (TargetEditor) AbstractJumpProjectPlugin.getActiveWorkbenchPage().getActiveEditor();
        }
        return null;
    }

    public void init(IViewPart view) {
    }

    /** {@inheritDoc} */
    public void init(IAction action) {
        _action = action;
        // Stays disabled until the device cache reports initialization through devicesInitialized.
        _action.setEnabled(false);
        InitializationListenerManager.getInstance().addListener(JumpDevicesCacheManager.class, this);
    }

    /** {@inheritDoc} */
    public void runWithEvent(IAction action, Event event) {
        run(action);
    }

    /** {@inheritDoc} */
    public void devicesInitialized() {
        // The enabled state is changed on the UI thread; syncExec blocks the notifying thread
        // until that is done.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                if (_action != null) {
                    // Enables unconditionally, without regard to the current selection.
                    _action.setEnabled(true);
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
