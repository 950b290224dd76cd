/*
 * Generates the Jump Ant build files through the platform, finds them in the workspace and runs
 * them as Ant launches. Before each run, the matching Ant launch configuration is copied and given
 * new VM arguments. In debug mode, performJump first starts a headless Weaver, then runs Ant with
 * a suspended JDWP agent on a free port and attaches a socket debugger to it. After that it polls
 * console names until the Ant console shows as terminated, stops the Weaver and refreshes the
 * explorer tree. The fields carry state between steps: performJump picks _antDebugPort before
 * launch reads it, and launch records _antLaunchConfigName and _antLaunchConfiguration, which
 * performJump reads afterwards.
 */
package com.bralatro.jumpdesktop.ui.shortcuts;

import com.bralatro.jumpdesktop.platform.core.util.WorkspaceUtils;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpPlatform;
import com.bralatro.jumpdesktop.platform.internal.base.ITargetBuild;
import com.bralatro.jumpdesktop.platform.internal.base.JumpType;
import com.bralatro.jumpdesktop.platform.sdk.exceptions.JumpProcessException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ant.internal.ui.launchConfigurations.AntLaunchConfigurationMessages;
import org.eclipse.ant.internal.ui.launchConfigurations.AntLaunchShortcut;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.IInternalDebugUIConstants;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jdt.internal.launching.SocketAttachConnector;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.SocketUtil;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.externaltools.internal.launchConfigurations.ExternalToolsUtil;
import org.eclipse.ui.progress.UIJob;

/**
 * Needed because the class uses Eclipse internal packages such as the Ant, debug UI and JDT
 * launching internals.
 */
@SuppressWarnings("restriction")
public class TiraAntLaunchShortcut extends AntLaunchShortcut {

	/**
	 * Launch group opened by the configuration dialog for any mode other than "debug".
	 */
	public static final String ID_EXTERNAL_TOOLS_LAUNCH_GROUP = "org.eclipse.ui.externaltools.launchGroup";
	/**
	 * When true, the private launch opens the launch configuration dialog instead of launching,
	 * and a renamed target configuration is saved.
	 */
	private boolean fShowDialog = false;

	/*
	 * Constants
	 */
	public static final String DEBUG_TIMEOUT = "3000";
	/**
	 * Used both in the JDWP address written into the VM arguments and as the attach host, so the
	 * two always agree.
	 */
	public static final String DEBUG_HOST = "localhost";
	public static final String DEFAULT_WEAVER_MODE = "-cajo";
	/**
	 * Weaver heap used when the platform environment has no jump.weaver.maxHeap property.
	 */
	public static final String WEAVER_MAX_HEAP = "256m";

	/*
	 * The debug mode variable is used to construct the Weaver arguments
	 */
	private boolean _debugMode = false;

	private IJumpPlatform _jumpPlatform = null;
	private JumpType _jumpType = null;

	private String _antLaunchConfigName = null;

	private ITargetBuild _targetBuild = null;
	private Map<String, String> _userDefinedProperties = null;

	/*
	 * Ant debug parameters
	 */
	private ILaunchConfiguration _antLaunchConfiguration = null;
	/**
	 * Stays -1 until performJump picks a free port; launch writes it into the JDWP address and the
	 * attach step connects to it.
	 */
	private int _antDebugPort = -1;

	private int _weaverPort = 20080;

	/*
	 * Weaver time out, always set to the default
	 */
	private int _weaverTimeOut = WEAVER_TIMEOUT_DEFAULT;
	private static final int WEAVER_TIMEOUT_DEFAULT = 300;
	private static final int MAX_TARGET_APPEND_LENGTH = 30;

	/**
	 * The property map is stored by reference and handed to the platform each time a build file is
	 * generated.
	 */
	public TiraAntLaunchShortcut(boolean debugMode,
			IJumpPlatform jumpPlatform, JumpType jumpType,
			ITargetBuild targetBuild, Map<String, String> userDefinedProperties,
			int weaverPort, int weaverTimeOut) {
		super();

		_debugMode = debugMode;
		_jumpPlatform = jumpPlatform;
		_jumpType = jumpType;
		_targetBuild = targetBuild;
		_userDefinedProperties = userDefinedProperties;
		_weaverPort = weaverPort;

		/*
		 * The weaverTimeOut argument is ignored, the default is used instead
		 */
		_weaverTimeOut = WEAVER_TIMEOUT_DEFAULT;
	}

	/**
	 * Returns once the launch call has returned on the UI thread; unlike performJump, it does not
	 * wait for the Ant console to terminate.
	 */
	public void performCleanJumplet(String jumpletId) {
		// Generated before the lookup, as performJump does, so that the first clean finds its file.
		_jumpPlatform.createCleanJumpletBuildFile(_targetBuild,
				_userDefinedProperties, jumpletId);

		final IResource localTargetBuildFile = getLocalTargetBuildFile(
				new File(_targetBuild.getAntDirectory(), "build-clean-jumplet.xml"));
		// If the file is not in the workspace even after a refresh, nothing is launched.
		if (localTargetBuildFile != null) {
			// The launch path opens dialogs and calls DebugUITools, so it runs on the display
			// thread, and syncExec blocks the caller until it is done.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					// The clean build has no debugger attached, so it runs without the debug VM
					// arguments.
					boolean debugMode = _debugMode;
					// The finally block restores the flag even when launch throws, so a later
					// performJump still sees debug mode.
					_debugMode = false;
					try {
						launch((IFile) localTargetBuildFile, "run", null);
					} finally {
						_debugMode = debugMode;
					}
					
				}
			});
		}
	}

	/**
	 * Maps a file-system file to its workspace resource, refreshing the whole workspace and
	 * looking once more on a miss; returns null if it is still missing or the refresh fails.
	 */
	private IResource getLocalTargetBuildFile(File file) {
		IResource localTargetBuildFile = WorkspaceUtils
		.getAntFileResource(file);
		if (localTargetBuildFile == null) {
			// Try refreshing files with eclipse
			try {
				// Depth 2 is IResource.DEPTH_INFINITE, so newly generated files anywhere below the
				// root become visible; the null monitor reports no progress.
				ResourcesPlugin.getWorkspace().getRoot().refreshLocal(2, null);
				localTargetBuildFile = WorkspaceUtils
				.getAntFileResource(file);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return localTargetBuildFile;
	}

	/**
	 * Blocks until the Ant console terminates or the monitor is canceled, then stops the Weaver
	 * and schedules a tree refresh; throws JumpProcessException if the generated build file cannot
	 * be found.
	 */
	public void performJump(IProgressMonitor monitor) {
		_jumpPlatform.createJumpBuildFile(_targetBuild, _jumpType,
				_userDefinedProperties);

		SocketAttachConnector antAttachConnector = null;

		final IResource localTargetBuildFile = getLocalTargetBuildFile(_targetBuild.getJumpBuildFile());
		if (localTargetBuildFile != null) {

			// The port must be chosen before launch, because launch embeds it in the VM arguments
			// of the suspended Ant JVM.
			_antDebugPort = SocketUtil.findFreePort();

			ExternalHeadlessWeaverLauncher weaverLauncher = null;
			if (_debugMode) {

				/*
				 * Invoke Weaver in debug mode, this has to be done before
				 * Eclipse invokes Ant
				 */
				File jumpPlatformPluginRootDirectory = null;
				try {
					// If this throws, the directory stays null and is still passed to the
					// launcher.
					jumpPlatformPluginRootDirectory = JumpDesktopUIPlugin
							.getJumpPlatform().getJumpPlatformResourceManager()
							.getJumpPlatformPluginRootDirectory();
				} catch (IOException e) {
					e.printStackTrace();
				}

				/*
				 * Check if there is a custom jump.weaver.maxHeap
				 */
				String weaverHeapProperty = _jumpPlatform
						.getJumpEnvironment().getProperty(
								"jump.weaver.maxHeap");

				weaverLauncher = new ExternalHeadlessWeaverLauncher(
						_weaverPort,
						TiraAntLaunchShortcut.DEFAULT_WEAVER_MODE,
						_weaverTimeOut, jumpPlatformPluginRootDirectory,
						weaverHeapProperty != null ? weaverHeapProperty
								: TiraAntLaunchShortcut.WEAVER_MAX_HEAP,
						ILaunchManager.DEBUG_MODE);

				/*
				 * Make sure that there is no Weaver instance running
				 */
				if (weaverLauncher.isWeaverRunning()) {
					// The one-second pause gives the stopped instance time to go down before a new
					// one is launched.
					weaverLauncher.stopWeaver();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				weaverLauncher.launch(monitor);
			}

			/*
			 * Set the wait-for-build preference to never while Ant is
			 * launched, the old value is restored afterwards
			 */
			final IPreferenceStore store = DebugUIPlugin.getDefault()
					.getPreferenceStore();
			// The old value is read first so that it can be written back once the build has
			// finished.
			String waitPrefOld = store
					.getString(IInternalDebugUIConstants.PREF_WAIT_FOR_BUILD);
			store.setValue(IInternalDebugUIConstants.PREF_WAIT_FOR_BUILD,
					"never");
			
			// This call sets _antLaunchConfigName and _antLaunchConfiguration, which the lines
			// below depend on.
			launch((IFile) localTargetBuildFile, "run", null);

			try {
				/*
				 * Let Eclipse build the launch configuration
				 */
				Thread.sleep(1000);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}

			String launchConfigName = getLaunchConfigName();
			if (_debugMode) {
				ILaunchManager launchManager = DebugPlugin.getDefault()
						.getLaunchManager();
				// If several launches use the same configuration, the loop keeps the last match.
				ILaunch[] launches = launchManager.getLaunches();
				ILaunch currentLaunch = null;
				for (ILaunch launch : launches) {
					if (launch.getLaunchConfiguration().equals(
							_antLaunchConfiguration)) {
						currentLaunch = launch;
					}
				}
				if (currentLaunch != null) {

					// The source locator is attached to the launch before the debugger connects,
					// so lookups for the new debug target go through the jumplet path computer.
					AbstractSourceLookupDirector sourceLocator = new JumpletsSourceLocatorDirector();

					JumpletsSourcePathComputerDelegate delegate = new JumpletsSourcePathComputerDelegate(
							null);

					((AbstractSourceLookupDirector) sourceLocator)
							.setSourcePathComputer(delegate);

					try {
						((AbstractSourceLookupDirector) sourceLocator)
								.initializeDefaults(_antLaunchConfiguration);
					} catch (CoreException e) {
						e.printStackTrace();
					}

					currentLaunch.setSourceLocator(sourceLocator);

					// The hostname, port and timeout keys are the connection arguments of JDT's
					// socket attach connector; the timeout is in milliseconds.
					antAttachConnector = new SocketAttachConnector();
					Map<String, String> antAttachArguments = new HashMap<String, String>();
					antAttachArguments.put("hostname", DEBUG_HOST);
					antAttachArguments.put("port",
							String.valueOf(_antDebugPort));
					antAttachArguments.put("timeout", DEBUG_TIMEOUT);

					/*
					 * Attach the debugger to the Ant JVM, retrying a few times
					 */
					int retry = 5;

					// At most five attempts, one second apart; on success, setting retry to 0 ends
					// the loop, and after five failures the build continues without a debugger.
					while (retry > 0) {

						try {

							antAttachConnector.connect(antAttachArguments,
									monitor, currentLaunch);

							/*
							 * Connected so now lets get out of this loop
							 */
							retry = 0;
						} catch (CoreException e1) {
							System.err
									.println("Failed to connect debugger to Ant JVM");
							e1.printStackTrace();
							retry--;
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

				} else {
					System.err
							.println("Cannot find correct Launch Configuration, thus could not connect debugger");
				}
			}

			/*
			 * Wait for the Ant Launcher to finish
			 */
			waitForBuild(launchConfigName, monitor, "build.xml");

			// weaverLauncher is only created in debug mode, so this stops only the Weaver this
			// call started.
			if (_debugMode && weaverLauncher != null) {
				/*
				 * We need to kill the launch
				 */
				weaverLauncher.killWeaverLaunch();
			}

			/*
			 * Launch a UI refresh
			 */
			new UIJob("") {

				// The explorer tree is a widget, so it is refreshed in a UIJob on the UI thread
				// rather than on the calling thread.
				public IStatus runInUIThread(IProgressMonitor monitor) {

					JumpDesktopUIPlugin.getJumpExplorer().refreshTree();
					return Status.OK_STATUS;
				}
			}.schedule();

			/*
			 * Restore the old preference value after the launch of Ant
			 */
			store.setValue(IInternalDebugUIConstants.PREF_WAIT_FOR_BUILD,
					waitPrefOld);

		} else {
			// Raised only when the build file is missing even after the workspace refresh.
			throw new JumpProcessException("Cannot find target build file");
		}
	}

	/**
	 * Polls every 500 ms and stops only on cancellation or on a console whose name contains "[Ant
	 * Build]", the build file name and the configuration name, and starts with "<terminated>".
	 * With no such console and no cancellation it keeps polling. launchConfigName must be
	 * non-null, so call this after launch.
	 */
	public void waitForBuild(String launchConfigName,
			IProgressMonitor monitor, String buildFilename) {

		boolean done = false;

		while (!done) {

			if (monitor != null && monitor.isCanceled()) {
				break;
			}
			/*
			 * Check if Ant launch is finished
			 */
			IConsole[] consoles = ConsolePlugin.getDefault()
					.getConsoleManager().getConsoles();
			for (int i = 0; i < consoles.length; i++) {
				String name = consoles[i].getName();
				// These are substring tests: for configuration "jump", a console named
				// "<terminated> jump2 [Ant Build] /x/build.xml" also ends the wait.
				if (name.contains("[Ant Build]")
						&& name.contains(buildFilename)
						&& name.contains(launchConfigName)
						&& name.startsWith("<terminated>")) {
					/*
					 * Able to find the build
					 */
					done = true;
					break;
				}
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * For "jump" and port 8000 this gives "jump at localhost 8000".
	 */
	private String renderDebugTarget(String launchConfigName, int port) {

		StringBuilder buffer = new StringBuilder();
		buffer.append(launchConfigName).append(" at ").append(DEBUG_HOST)
				.append(" ").append(port);

		return buffer.toString();
	}

	/**
	 * Uses the first configuration located at this file, or else creates a default one. It then
	 * copies that configuration, optionally retargets it, and replaces its VM arguments with the
	 * encoding flag and, in debug mode, the JDWP agent. Apart from the dialog case, the edited
	 * copy is launched without being saved.
	 */
	public void launch(IFile file, String mode, String targetAttribute) {

		ILaunchConfiguration configuration = null;
		List existingConfigurations = findExistingLaunchConfigurations(file);
		if (existingConfigurations != null && !existingConfigurations.isEmpty()) {
			int count = existingConfigurations.size();
			if (count >= 1) {
				configuration = (ILaunchConfiguration) existingConfigurations
						.get(0);
			} else if (configuration == null) {
				return;
			}
		} else {
			configuration = createDefaultLaunchConfiguration(file);
		}

		if (configuration == null) {
			antFileNotFound();
		}

		try {
			// The copy is a working copy, which the setAttribute casts below depend on.
			configuration = configuration.copy(configuration.getName());
		} catch (CoreException e2) {
			e2.printStackTrace();
		}
		try {
			// A new copy is made only when the requested targets differ from the stored ones, so
			// unchanged targets keep the configuration name.
			if (targetAttribute != null) {
				if (!targetAttribute
						.equals(configuration
								.getAttribute(
										"org.eclipse.ui.externaltools.ATTR_ANT_TARGETS", //$NON-NLS-1$
										""))) {
					String projectName = null;
					try {
						projectName = configuration
								.getAttribute(
										IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME,
										(String) null);
					} catch (CoreException e) {
					}
					String newName = getNewLaunchConfigurationName(
							file.getFullPath(), projectName, targetAttribute);
					configuration = configuration.copy(newName);
					((ILaunchConfigurationWorkingCopy) configuration)
							.setAttribute(
									"org.eclipse.ui.externaltools.ATTR_ANT_TARGETS", //$NON-NLS-1$
									targetAttribute);

					/*
					 * Save the launch configuration when the dialog is shown
					 */
					if (fShowDialog) {
						configuration = ((ILaunchConfigurationWorkingCopy) configuration)
								.doSave();
					}
				}

			}
		} catch (CoreException exception) {
			reportError(
					MessageFormat
							.format(
									"An exception occurred while launching {0}", //$NON-NLS-1$
									new String[] { file.getName() }),
					exception);

			return;
		}

		/*
		 * Pass the javac encoding of the jumplets, if set, to the Ant JVM
		 */

		String fileEncoding = "";
		// With jump.javac.encoding=UTF-8 this becomes " -Dfile.encoding=UTF-8"; the leading space
		// separates it from the JDWP options it may follow.
		Map<String, String> jumpletProperties = JumpDesktopUIPlugin
				.getJumpletProperties();
		if (jumpletProperties
				.containsKey("jump.javac.encoding")) {
			fileEncoding = fileEncoding
					+ " -Dfile.encoding="
					+ jumpletProperties
							.get("jump.javac.encoding");
		}

		// Recorded before the debug copy, which keeps the same name, so that console matching in
		// removeOldConsoles and waitForBuild uses the launched name.
		_antLaunchConfigName = configuration.getName();
		if (this._debugMode) {
			try {
				configuration = configuration.copy(this._antLaunchConfigName);

				/*
				 * Store the debugging port of Ant
				 */
				((ILaunchConfigurationWorkingCopy) configuration)
						.setAttribute(
								IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS,
								"-Xdebug -Xrunjdwp:transport=dt_socket,address="
										+ DEBUG_HOST
										+ ":"
										+ _antDebugPort
										+ ",suspend=y,server=y"
										+ fileEncoding);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		} else {
			((ILaunchConfigurationWorkingCopy) configuration)
					.setAttribute(
							IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS,
							fileEncoding);

		}
		launch(mode, configuration);
	}

	/**
	 * Records the configuration for performJump's launch search. It also removes old Ant consoles
	 * for this name first, because a leftover "<terminated>" console would make waitForBuild
	 * return at once.
	 */
	private void launch(String mode, ILaunchConfiguration configuration) {
		_antLaunchConfiguration = configuration;
		removeOldConsoles(_antLaunchConfigName);
		if (this.fShowDialog) {
			if (!DebugUITools.saveBeforeLaunch()) {
				return;
			}
			IStatus status = new Status(IStatus.INFO, "org.eclipse.ant.ui",
					1000, "", null);
			// "debug" maps to the debug launch group, and every other mode, including "run", maps
			// to the external tools group.
			if (mode.equals("debug")) {
				mode = IDebugUIConstants.ID_DEBUG_LAUNCH_GROUP;
			} else {
				mode = ID_EXTERNAL_TOOLS_LAUNCH_GROUP;
			}
			DebugUITools
					.openLaunchConfigurationDialog(
							JumpDesktopUIPlugin.getActiveWorkbenchWindow()
									.getShell(), configuration, mode, status);
		} else {
			DebugUITools.launch(configuration, mode);
		}
	}

	/**
	 * Only shows the error dialog and returns normally.
	 */
	private void antFileNotFound() {
		TiraAntLaunchShortcut.reportError(
				"Unable to find an Ant file to run.", null);
	}

	/**
	 * For a CoreException its own status is shown and the message is not used; otherwise an ERROR
	 * status is built from the message. ErrorDialog needs the SWT UI thread.
	 */
	protected static void reportError(String message, Throwable exception) {
		IStatus status = null;
		if ((exception instanceof CoreException)) {
			status = ((CoreException) exception).getStatus();
		} else {
			status = new Status(IStatus.ERROR,
					"com.bralatro.jumpdesktop.ui",
					IStatus.OK, message, exception);
		}
		ErrorDialog.openError(
				JumpDesktopUIPlugin.getActiveWorkbenchWindow().getShell(),
				"Error",
				"Build Failed", status);
	}

	public String getLaunchConfigName() {
		return this._antLaunchConfigName;
	}

	/**
	 * Matches by file-system location, the same form that ExternalToolsUtil.getLocation returns
	 * for a configuration.
	 */
	public static List findExistingLaunchConfigurations(IFile file) {
		IPath filePath = file.getLocation();
		return findExistingLaunchConfigurations(filePath);
	}

	/**
	 * Passes the workspace-relative full path and the owning project to the superclass helper.
	 */
	public static ILaunchConfiguration createDefaultLaunchConfiguration(
			IFile file) {
		return createDefaultLaunchConfiguration(file.getFullPath(), file
				.getProject());
	}

	/**
	 * Finds the Ant launch configurations whose location is the given file
	 * path.
	 */
	public static List findExistingLaunchConfigurations(
			IPath filePath) {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = manager
				.getLaunchConfigurationType("org.eclipse.ant.AntLaunchConfigurationType"); //$NON-NLS-1$

		List validConfigs = new ArrayList();
		if (type != null) {
			ILaunchConfiguration[] configs = null;
			try {
				configs = manager.getLaunchConfigurations(type);
			} catch (CoreException e) {
				TiraAntLaunchShortcut.reportError(
						AntLaunchConfigurationMessages.AntLaunchShortcut_3, e);
			}
			if ((configs != null) && (configs.length > 0)) {
				if (filePath == null) {
					TiraAntLaunchShortcut
							.reportError(
									JumpDesktopUIPlugin.getResourceString(TiraAntLaunchShortcut.class, "buildFileMissing"), //$NON-NLS-1$
									null);
				} else {
					for (int i = 0; i < configs.length; i++) {
						ILaunchConfiguration configuration = configs[i];
						try {
							IPath location = ExternalToolsUtil
									.getLocation(configuration);
							if (filePath.equals(location)) {
								validConfigs.add(configuration);
							}
						} catch (CoreException e) {
						}
					}
				}
			}
		}
		return validConfigs;
	}

	/**
	 * A null name removes every Ant console. Otherwise, a console is removed when its name
	 * contains the given name, so "jump" also removes consoles for "jump-clean".
	 */
	public void removeOldConsoles(String configName) {
		IConsole[] consoles = ConsolePlugin.getDefault().getConsoleManager()
				.getConsoles();
		ArrayList<IConsole> antConsoles = new ArrayList<IConsole>();

		for (int i = 0; i < consoles.length; i++) {
			if (configName != null) {
				if ((consoles[i].getName().contains("[Ant Build]") && consoles[i]
						.getName().contains(configName))
						|| (consoles[i].getName().contains("[Ant Build]") && (configName == null))) {
					antConsoles.add(consoles[i]);
				}
			} else {
				if (consoles[i].getName().contains("[Ant Build]")) {
					antConsoles.add(consoles[i]);
				}
			}
		}

		/*
		 * Convert to Array and remove
		 */
		ConsolePlugin.getDefault().getConsoleManager()
				.removeConsoles(
						(IConsole[]) antConsoles.toArray(new IConsole[antConsoles
						                                              .size()]));

	}


}
