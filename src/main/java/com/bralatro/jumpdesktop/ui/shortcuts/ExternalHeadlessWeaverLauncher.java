package com.bralatro.jumpdesktop.ui.shortcuts;

import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import gnu.cajo.invoke.Remote;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.JavaLaunchDelegate;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * Starts the weaver in its own JVM through the Eclipse launcher with the weaver as the
 * application, and reaches it over cajo on localhost at the weaver port.
 */
public class ExternalHeadlessWeaverLauncher {
  public static final String ECLIPSE_MAIN_CLASS_NAME = "org.eclipse.core.launcher.Main"; //$NON-NLS-1$
  public static final String WEAVER_MAIN_CLASS_NAME = "com.bralatro.jumpdesktop.platform.weaver.JumpWeaver"; //$NON-NLS-1$
  /**
   * In megabytes; 'm' is appended when the argument is built, giving "-Xms64m".
   */
  public static final int MIN_VM_HEAP_SIZE = 64;
  
  //properties
  private int _weaverPort = 20080;
  private String _weaverRunMode = "-cajo"; //$NON-NLS-1$
  private int _weaverTimeout = 300;
  private File _jumpPlatformPluginHome = null;
  private String _maxVMHeapSize = "256m"; //$NON-NLS-1$
  private ILaunch _launch = null;
  private String _weaverLaunchMode;

  private File _weaverJar = null;
  private File _workingDir = null;

  public ExternalHeadlessWeaverLauncher(int weaverPort,
                                        String weaverRunMode,
                                        int weaverTimeout,
                                        File jumpPlatformPluginHome,
                                        String maxVMHeapSize,
                                        String weaverLaunchMode) {
    this._weaverPort = weaverPort;
    this._weaverRunMode = weaverRunMode;
    this._weaverTimeout = weaverTimeout;
    this._jumpPlatformPluginHome = jumpPlatformPluginHome;
    this._maxVMHeapSize = maxVMHeapSize;
    this._weaverLaunchMode = weaverLaunchMode;

    // The jar and the working directory both sit under the plugin home. With a null home,
    // File(null, child) resolves relative to the current directory.
    _weaverJar = new File(_jumpPlatformPluginHome, "jump-weaver/startup.jar"); //$NON-NLS-1$
    _workingDir = new File(_jumpPlatformPluginHome, "jump-weaver"); //$NON-NLS-1$

  }


  /**
   * Launches the headless weaver as a Java application, using a newly
   * created launch configuration and a source locator for jumplets.
   */
  protected void launch(IProgressMonitor progressMonitor) {
    if (progressMonitor == null) {
      progressMonitor = new NullProgressMonitor();
    }

    ILaunchConfigurationWorkingCopy config = null;
    config = createConfiguration();

    if (config != null) {
      //Setup source locator to only search for external jumplets
      AbstractSourceLookupDirector sourceLocator = new JumpletsSourceLocatorDirector();
      JumpletsSourcePathComputerDelegate delegate = new JumpletsSourcePathComputerDelegate(null);
      sourceLocator.setSourcePathComputer(delegate);
      try {
        // A failure here is only printed, and the launch goes on with the locator as it stands.
        sourceLocator.initializeDefaults(config);
      } catch (CoreException e) {
        e.printStackTrace();
      }

      JavaLaunchDelegate javaLaunchDelegate = new JavaLaunchDelegate();
      // Registered with the launch manager before the delegate runs, so the processes and targets
      // it adds land on a launch the manager already knows. killWeaverLaunch later reads that same
      // launch.
      _launch = new Launch(config,
                                       _weaverLaunchMode,
                                       sourceLocator);
      DebugPlugin.getDefault().getLaunchManager().addLaunch(_launch);
      try {

        javaLaunchDelegate.launch(config,
                                  _weaverLaunchMode,
                                  _launch,
                                  progressMonitor);
      } catch (CoreException e) {
        e.printStackTrace();
      }

    } else {
      JumpDesktopUIPlugin.printToErrorLog(JumpDesktopUIPlugin.getDefault().getBundle(),
                                          null,
                                          "Cannot create launch configuration to launch weaver"); //$NON-NLS-1$   
    }

  }


  /** Creates and saves the Java application launch configuration for the weaver. */
  protected ILaunchConfigurationWorkingCopy createConfiguration() {
    ILaunchConfigurationWorkingCopy wc = null;
    try {
      ILaunchConfigurationType configType = getConfigurationType();

      // A null container makes this a local configuration rather than a file in a project.
      wc = configType.newInstance(null,
                                  "Jump Desktop Weaver"); //$NON-NLS-1$
      wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME,
                      ECLIPSE_MAIN_CLASS_NAME);

      try {
        // If the path cannot be resolved, the working directory attribute is left unset.
        wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY,
                        _workingDir.getCanonicalPath());
      } catch (IOException e) {
        e.printStackTrace();
      }

      //VM heap size arguments
      StringBuilder vmArguments = new StringBuilder();
      // No unit is added to the maximum, so _maxVMHeapSize must carry its own suffix. With the
      // defaults this gives "-Xms64m -Xmx256m".
      vmArguments.append("-Xms").append(ExternalHeadlessWeaverLauncher.MIN_VM_HEAP_SIZE).append('m').append(' ');
      vmArguments.append("-Xmx").append(_maxVMHeapSize);
      wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS,
                      vmArguments.toString());

      //Weaver program arguments
      StringBuilder progArguments = new StringBuilder();
      // With the defaults this gives "-application
      // com.bralatro.jumpdesktop.platform.weaver.JumpWeaver -cajo 20080 300". Run mode, port
      // and timeout follow in that order.
      progArguments.append("-application").append(' '); //$NON-NLS-1$
      progArguments.append(WEAVER_MAIN_CLASS_NAME).append(' ');
      progArguments.append(_weaverRunMode).append(' ');
      progArguments.append(_weaverPort).append(' ');
      progArguments.append(_weaverTimeout);

      wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS,
                      progArguments.toString());

      wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_ALLOW_TERMINATE,
                      true);

      // Default classpath is off so only the explicit entries below are used.
      wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_DEFAULT_CLASSPATH,
                      false);

      List<String> finalRuntimeClasspathEntryMemento = new ArrayList<String>();

      // jre - use VM implied by the launch configuration's VM settings
      IRuntimeClasspathEntry runtimeClasspathEntry = JavaRuntime.computeJREEntry(wc);
      // on a Java 9+ VM the entry comes for the module path, which puts the JRE's jrt-fs.jar on -p and stops the VM
      runtimeClasspathEntry.setClasspathProperty(IRuntimeClasspathEntry.STANDARD_CLASSES);
      // The JRE entry comes first, then startup.jar.
      finalRuntimeClasspathEntryMemento.add(runtimeClasspathEntry.getMemento());

      String weaverLauncherJar = null;
      try {
        weaverLauncherJar = _weaverJar.getCanonicalPath();
      } catch (IOException e) {
        e.printStackTrace();
      }
      // If the jar path cannot be resolved, the classpath holds only the JRE entry.
      if (weaverLauncherJar != null) {
        IPath weaverJarPath = new Path(weaverLauncherJar);
        IRuntimeClasspathEntry weaverJarPathEntry = JavaRuntime.newArchiveRuntimeClasspathEntry(weaverJarPath);
        finalRuntimeClasspathEntryMemento.add(weaverJarPathEntry.getMemento());
      }

      wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_CLASSPATH,
                      finalRuntimeClasspathEntryMemento);
      // On a CoreException before this point, wc may be partly set, or null if newInstance failed.
      // It is returned either way, and launch checks only for null.
      wc.doSave();

    } catch (CoreException exception) {
      exception.printStackTrace();
    }
    return wc;
  }

  protected ILaunchConfigurationType getConfigurationType() {
    return getLaunchManager().getLaunchConfigurationType(IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION);
  }

  protected ILaunchManager getLaunchManager() {
    return DebugPlugin.getDefault().getLaunchManager();
  }

  /**
   * Returns the first configuration of this type whose main class is the Eclipse launcher, or
   * null. Any such configuration matches, not only one made here.
   */
  protected ILaunchConfiguration findLaunchConfiguration(ILaunchConfigurationType configType) {
    List candidateConfigs = Collections.EMPTY_LIST;
    ILaunchConfiguration retLaunchConfiguration = null;
    try {
      ILaunchConfiguration[] configs = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(configType);
      candidateConfigs = new ArrayList(configs.length);
      for (int i = 0; i < configs.length; i++) {
        ILaunchConfiguration config = configs[i];
        if (config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME,
                                "").equals(ECLIPSE_MAIN_CLASS_NAME)) //$NON-NLS-1$   
        {
          candidateConfigs.add(config);
        }
      }
    } catch (CoreException e) {
      e.printStackTrace();
    }

    if (candidateConfigs.size() > 0) {
      retLaunchConfiguration = (ILaunchConfiguration)candidateConfigs.get(0);      
    }

    return retLaunchConfiguration;

  }

  /**
   * This does not kill the actual Java processes like the variants 
   * below, but rather issues a poison command through the exported
   * network API of the running weaver.
   */
  public void stopWeaver() {
    stopWeaver(_weaverPort);
  }
  /**
   * This does not kill the actual Java processes like the variants 
   * below, but rather issues a poison command through the exported
   * network API of the running weaver.
   * 
   * This method can be used if no weaver properties object is available
   */  
  public static void stopWeaver(int weaverPort) {
    Object object = null;
    try {
      // Every failure is swallowed, so stopping a weaver that is not running does nothing.
      object = Remote.getItem("//localhost:" + weaverPort + "/jumpWeaverControl");//$NON-NLS-1$ //$NON-NLS-2$
      Remote.invoke(object, "stop", 1L); //$NON-NLS-1$
    } catch (Exception e) {

    }
  }  
  
  public boolean isWeaverRunning(){
    boolean ret=true;
    try {
      // Running means only that the remote control item can be looked up; nothing is invoked on
      // it.
      Remote.getItem("//localhost:" + _weaverPort + "/jumpWeaverControl");//$NON-NLS-1$ //$NON-NLS-2$
    }
    catch (Exception e) {
      ret=false;
    }
    return ret;
  }

  public void killWeaverLaunch() {
    // Only targets and processes of a launch started by this instance are terminated, and terminate
    // failures are ignored.
    if (_launch != null) {
      IDebugTarget[] debugTargets = _launch.getDebugTargets();
      if (debugTargets != null) {
        for (int i = 0; i < debugTargets.length; i++) {
          IDebugTarget target = debugTargets[i];
          try {
            target.terminate();
          } catch (DebugException e) {}
        }
      }
      IProcess[] processes = _launch.getProcesses();
      for (int i = 0; i < processes.length; i++) {
        try {
          processes[i].terminate();
        } catch (DebugException e) {}
      }
    }
  }
}
