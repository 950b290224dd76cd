/*
 * Lets the user pick a directory in an older adjust layout, shows its contents as a checkable
 * tree, and on finish imports the checked items into the project's src folder. A chosen path goes
 * through a verify listener that rewrites it to the nearest enclosing directory whose name starts
 * with the version prefix, and that directory becomes the tree's input. harvest marks the checked
 * nodes as selected, then runs a cancellable background task: it adds a compatibility jar to the
 * classpath, lets the version node harvest into src, injects a runOldAdjust method and a call to
 * it into the project's aspect class, and refreshes the project. The cancel and errorMessage
 * fields carry the task's outcome back to harvest once run returns.
 */
package com.bralatro.jumpdesktop.ui.wizards.importadjust;

import com.bralatro.jal.astpointcutimpl.ASTAdjustment;
import com.bralatro.jal.astsrcdom.ProjectHelper;
import com.bralatro.jal.exceptions.AdjustException;
import com.bralatro.jal.pointcut.IAdjustment;
import com.bralatro.jal.pointcut.IClassPointcut;
import com.bralatro.jal.pointcut.IMethodPointcut;
import com.bralatro.jump.common.ui.AbstractJumpCommonUIPlugin;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.utils.AbstractJumpDesktopUIPluginWizardPage;
import com.bralatro.jumpdesktop.ui.utils.ClasspathUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.wizards.importadjust.adjustnode.AbstractAdjustNode;
import com.bralatro.jumpdesktop.ui.wizards.importadjust.adjustnode.VersionAdjustNode;
import com.bralatro.jumpdesktop.ui.wizards.importadjust.providers.AdjustStructureLabelProvider;
import com.bralatro.jumpdesktop.ui.wizards.importadjust.providers.AdjustStructureTreeContentProvider;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

/**
 * Wizard page to import an old jump adjust class to this project.
 */
public class ImportAdjustWizardPage extends AbstractJumpDesktopUIPluginWizardPage {

	/**
	 * The generated runOldAdjust body looks up these jumplet argument names with getArgs. Their
	 * values override the device name and the adjust class name, and both names are quoted in its
	 * instantiation error message.
	 */
	private static final String DEVICE_NAME_ARG_NAME = "Device Name";

	private static final String ADJUST_FILE_ARG_NAME = "Adjust File";

	/**
	 * A version directory is what the tree is built from. An app directory may hold version
	 * children that updateTargetTree looks for.
	 */
	private static final String VERSION_PREFIX = "ver_";
	private static final String APP_PREFIX = "app_";
	
	private static final String ADJUST_FILE_TEXT_KEY = "adjustFile.text";

	private IJavaProject jumpletProject;
	private CheckboxTreeViewer treeViewer;
	/**
	 * The background task sets this when the monitor reports cancellation, and harvest returns its
	 * negation.
	 */
	private boolean cancel;
	/**
	 * Holds a resource key when the classpath or method-injection step failed. harvest then shows
	 * an error dialog unless the run was cancelled.
	 */
	private String errorMessage;
	
	public ImportAdjustWizardPage(AbstractJumpCommonUIPlugin plugin, 
		String id, IDialogSettings settings, IJavaProject jumpletProject) {
		super(plugin, id, settings, Text.LIMIT);
		this.jumpletProject = jumpletProject;
	}
	
	@Override
	protected void addWidgets(Composite control) {
		((GridLayout) control.getLayout()).numColumns = 3;
		((GridLayout) control.getLayout()).marginWidth = 10;
		((GridLayout) control.getLayout()).marginTop = 10;

		// The field is read-only, so text only arrives through the browse button or the prefill
		// below. The verify listener swaps the incoming text for the resolved version directory
		// path, or leaves it unchanged when none is found.
		Text adjustFileText = addTextField(control, ADJUST_FILE_TEXT_KEY, true);
		adjustFileText.setEditable(false);
		adjustFileText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				e.text = updateTargetTree(e.text);
			}});
		putControl(ADJUST_FILE_TEXT_KEY, adjustFileText);
		SelectionAdapter browseAdapter = getDirBrowseSelectionAdapter(
			getResourceString("adjustFile.browse"), adjustFileText);
		addPushButton(control, "adjustFile.button", browseAdapter);
		
		addTargetTree(control);
		
		addTargetTreeButtons(control);
		
		Preferences uiPreferences = JumpDesktopUIPlugin.getDefault().getPluginPreferences();
		String lastDir = uiPreferences.getString("jump.importold.lastdir");
		
		// The last imported directory is restored only if it is still an existing version
		// directory. This has to run after the tree is built, because setText fires the verify
		// listener, which writes into treeViewer.
		if (isValidDirectory(VERSION_PREFIX, new File(lastDir))) {
			adjustFileText.setText(lastDir);
		}
	}

	private void addTargetTree(Composite control) {
		Label l = addLabel(control, "targets", SWT.LEFT);
		((GridData) l.getLayoutData()).horizontalSpan = 3;
		((GridData) l.getLayoutData()).verticalIndent = 10;
		
		// A ContainerCheckedTreeViewer keeps parent and child check states in step, so checking a
		// node also checks its subtree.
		treeViewer = new ContainerCheckedTreeViewer(control, SWT.BORDER
			| SWT.V_SCROLL | SWT.H_SCROLL);
		
		treeViewer.setContentProvider(new AdjustStructureTreeContentProvider());

		treeViewer.setLabelProvider(new AdjustStructureLabelProvider());

		// Page completeness is recomputed on tree selection events. pageValid needs at least one
		// checked element.
		treeViewer.getTree().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				setPageComplete(pageValid());
			}
		});
		
		// The tree spans all three columns, takes the spare space and asks for a height of 200
		// pixels.
		GridData treeLayoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
		treeLayoutData.horizontalSpan = 3;
		treeLayoutData.heightHint = 200;
		treeViewer.getTree().setLayoutData(treeLayoutData);
		
	}

	/**
	 * Two equal-width columns, aligned right under the tree, hold buttons that check or uncheck
	 * every tree element.
	 */
	private void addTargetTreeButtons(Composite control) {
		Composite buttonComposite = new Composite(control, SWT.NONE);
		
		GridLayout layout = new GridLayout(2, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonComposite.setLayout(layout);
		
		GridData data = new GridData(SWT.RIGHT, SWT.TOP, false, false);
		data.horizontalSpan = 3;
		buttonComposite.setLayoutData(data);

		SelectionListener listener = new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				treeViewer.setAllChecked(true);
			}};
		Button selectAll = addPushButton(buttonComposite, "selectAll.button", listener);
		((GridData) selectAll.getLayoutData()).horizontalIndent = 0;
		((GridData) selectAll.getLayoutData()).horizontalAlignment = SWT.RIGHT;
		
		
		listener = new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				treeViewer.setAllChecked(false);
			}};
		Button deselectAll = addPushButton(buttonComposite, "deselectAll.button", listener);
		((GridData) deselectAll.getLayoutData()).horizontalIndent = 0;
	}

	/**
	 * Resolves a chosen path to a version directory, loads it into the tree and returns the text
	 * the field should show. An app directory is first tried for a ver_1.0.0 child, then a ver_1.0
	 * child. After that the path and its parents are tested until one is a version directory, so
	 * /x/ver_2/src/a resolves to /x/ver_2. If no ancestor qualifies, an error is shown, the tree
	 * keeps its previous input and the original text is returned.
	 */
	private String updateTargetTree(String directoryName) {
		File directory = new File(directoryName);
		if (isValidDirectory(APP_PREFIX, directory)) {
			File newDirectory = new File(directory, "ver_1.0.0");
			if (isValidDirectory(VERSION_PREFIX, newDirectory)) {
				directory = newDirectory;
			} else {
				newDirectory = new File(directory, "ver_1.0");
				if (isValidDirectory(VERSION_PREFIX, newDirectory)) {
					directory = newDirectory;
				}
			}
		} 
		
		// Walk up the parents until a version directory is found
		while (true) {
			if (isValidDirectory(VERSION_PREFIX, directory)) {
				setErrorMessage(null);
				treeViewer.setInput(new VersionAdjustNode(directory));
				// Every node starts checked after a load.
				treeViewer.setAllChecked(true);
				break;
			}
			
			directory = directory.getParentFile();
			if (directory == null) {
				setErrorMessage(getResourceString("badAppDirectory.error"));
				return directoryName;
			}
	    }
		
		return directory.getAbsolutePath();
	}

	/**
	 * Only the last path segment is compared with the prefix, so a prefix in a parent's name does
	 * not count. The name test comes before the file-system checks, and all three must pass.
	 */
	private boolean isValidDirectory(String prefix, File dir) {
		if (!dir.getName().startsWith(prefix)) {
			return false;
		}
		
		if (!dir.exists()) {
			return false;
		}
		
		if (!dir.isDirectory()) {
			return false;
		}
		
		return true;
	}

	protected void setContextHelp() {
		ContextHelpManager.setContextHelp(getControl(), this);
	}

	public boolean canFinish() {
		return pageValid();
	}
	
	public boolean pageValid() {
		if (treeViewer.getCheckedElements().length > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns false when no directory has been loaded or run threw, and otherwise true unless the
	 * user cancelled. Failures recorded in errorMessage still return true after the error dialog.
	 */
	public Object harvest() 
   {
		// Cleared so that a previous call's outcome does not carry into this run.
		cancel = false;
		errorMessage = null;
		
		// The target is the src folder under the project's file-system location. The AST edits and
		// the node harvest write there on disk, outside the workspace API.
		final File srcRoot = jumpletProject.getProject().getLocation().append("src").toFile();

		final VersionAdjustNode node = (VersionAdjustNode) treeViewer.getInput();

		if (node == null) {
			return false;
		}
		
		// Check state is pushed into the nodes before the task starts, because the task runs on a
		// worker thread and reads the node model, not the viewer. The count sizes the progress
		// bar.
		final int numChecked = treeViewer.getCheckedElements().length;
		for (Object item : treeViewer.getCheckedElements()) {
			((AbstractAdjustNode) item).setSelected(true);
		}
		
      try 
      {
          // fork=true runs the task off the UI thread, and cancelable=true enables Cancel. run
          // blocks until the task ends, so cancel and errorMessage are read only afterwards.
          getContainer().run(true, true, new IRunnableWithProgress() 
          {
              public void run(IProgressMonitor monitor) 
              throws InvocationTargetException, InterruptedException 
              {
                  // Total work is one unit per checked node plus six. The classpath, adjust-call
                  // and refresh steps each report one unit, and node.harvest gets the monitor for
                  // its own reporting.
                  monitor.beginTask("", numChecked + 6);
                  
                  monitor.subTask(getResourceString("finishTask.classpath"));

                  try {
						// Locates the compatibility bundle's root on disk and adds its
						// jump-compatibility.jar as a library entry. Any failure here is recorded
						// and the import goes on.
						String compatibilityPluginId = "com.bralatro.jumpdesktop.platform.compatibility";
			        	URL compatibilityRootURL = FileLocator.find(Platform.getBundle(compatibilityPluginId), new Path("/"), null);
			        	IPath compatibilityRootPath = new Path(FileLocator.toFileURL(compatibilityRootURL).getFile());
						IClasspathEntry entry = JavaCore.newLibraryEntry(
								compatibilityRootPath.append("jump-compatibility.jar"), 
								null, null);
						ClasspathUtils.addToClasspath(jumpletProject, entry);
                  } catch (Exception e) {
                	  errorMessage = "classpath.error";
                  }
                  monitor.worked(1);
                  // Cancellation is checked only between steps. A started step runs to its end,
                  // later steps are skipped, and the last-directory preference is not saved.
                  if (monitor.isCanceled()) {
                      cancel = true;
                      return;
                  }
                  
                  monitor.subTask(getResourceString("finishTask.copying"));
                  node.harvest(srcRoot, monitor);
                  if (monitor.isCanceled()) {
                      cancel = true;
                      return;
                  }

                  monitor.subTask(getResourceString("finishTask.adjustcall"));
                  try {
                	  // The package name comes from the version node's full name with slashes
                	  // turned into dots and then lowercased, so A/B becomes a.b.
                	  addCallToOldAdjust(srcRoot,
							  node.getFullName().replace('/', '.').toLowerCase(),
							  jumpletProject);
                  } catch (AdjustException e) {
                	  errorMessage = "addReference.error";
                  }
                  monitor.worked(1);
                  if (monitor.isCanceled()) {
                      cancel = true;
                      return;
                  }
                  
                  monitor.subTask(getResourceString("finishTask.refreshing"));
                  try {
                	  // Refreshes the whole project so the workspace picks up files written
                	  // straight to disk. Refresh failures are ignored.
                	  jumpletProject.getProject().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
                  } catch (Exception e) { }
                  monitor.worked(1);
                  if (monitor.isCanceled()) {
                      cancel = true;
                      return;
                  }
                  
                  Preferences uiPreferences = JumpDesktopUIPlugin.getDefault().getPluginPreferences();
                  // Saved only when every step ran without a cancel. addWidgets reads it back to
                  // prefill the field.
                  uiPreferences.setValue("jump.importold.lastdir", node.getRoot().getAbsolutePath());
              }
          });
      }
      catch (Exception e)
      {
         // Exceptions from run are printed and reported, and the import is treated as failed.
         e.printStackTrace();
         MessageUtils.openError(this.getClass(), "addReference.error");
         return false;
      }
      
      // Errors recorded by the task are reported only when the run was not cancelled.
      if (!cancel && errorMessage != null) {
    	  MessageUtils.openError(this.getClass(), "addReference.error");
      }
      
      return (!cancel);
	}

	/**
	 * Edits the project's aspect class source through the AST adjustment API. It adds imports,
	 * defines or replaces runOldAdjust, makes execute call it, and then saves. The singleton is
	 * reset first so getInstance builds one for this project's src root.
	 */
	private void addCallToOldAdjust(File srcRoot, String packageName, IJavaProject javaProject) throws AdjustException {
        ASTAdjustment.resetInstance();
        ProjectHelper.getInstance().setProject(javaProject);
		IAdjustment adj = ASTAdjustment.getInstance(srcRoot.getAbsolutePath());
		
		String className = getAspectClass(javaProject.getProject());
		
		IClassPointcut cpc = adj.getClassPointcut(className);
		cpc.addImport("com.solviza.coreserv.transformation.IJumpAdjustment");
		cpc.addImport("com.solviza.coreserv.transformation.ISRCAdjustment");
		cpc.addImport("com.solviza.coreserv.transformation.adjustment.AdjustmentException");
		cpc.addImport("com.solviza.coreserv.transformation.adjustment.javaSource.SRCAdjustment");
		cpc.addImport("com.bralatro.jumpdesktop.platform.sdk.ISourceContext");
		cpc.addImport("com.bralatro.jumpdesktop.platform.sdk.jumplets.IJumpletArgs");
		cpc.addImport("com.bralatro.jumpdesktop.platform.sdk.devices.IDeviceTransformationProperty");

		// At run time the generated code builds the class name package.device.adjust from the
		// jumplet arguments or the device property, then dispatches on the adjust interface it
		// implements. For example, with packageName app.ver_1, no arguments and a DeviceName
		// property Foo, it loads app.ver_1.foo.Adjust.
		String methodBody = new StringBuilder()
			.append("String adjustName;")
			.append("IJumpletArgs adjArg = getArgs(\"").append(ADJUST_FILE_ARG_NAME).append("\");")
			.append("if (adjArg != null && adjArg.getValue() != null && adjArg.getValue().length() > 0) {")
			.append("\t\tadjustName = adjArg.getValue();")
			.append("} else {")
			.append("\t\tadjustName = \"Adjust\";")
			.append("\t\t}")
			.append("String deviceName;")
			.append("IJumpletArgs deviceArg = getArgs(\"").append(DEVICE_NAME_ARG_NAME).append("\");")
			.append("if (deviceArg != null && deviceArg.getValue() != null && deviceArg.getValue().length() > 0) {")
			.append("\tdeviceName = deviceArg.getValue();")
			.append("} else {")
			.append("\tIDeviceTransformationProperty property = getJumpContext().getTargetProperties().getProperty(\"DeviceName\");")
			.append("\tif (property == null) throw new AdjustException(\"Target Device name not found in device properties\");")
			.append("\tdeviceName = property.getStringValue().toLowerCase();")
			.append("}")
			.append("String className = \"").append(packageName).append("." ).append("\" + deviceName + \".\" + adjustName;")
			.append("Object adjustObject;")
			.append("try {")
			.append("\tadjustObject = Class.forName(className).newInstance();")
			.append("} catch (Exception e) {")
			.append("\tthrow new AdjustException(\"Unabled to instatiate adjust class: \" + className + \". Try using the '")
			.append(ADJUST_FILE_ARG_NAME).append("' or '").append(DEVICE_NAME_ARG_NAME)
			.append("' jumplet arguments to override.\");")
			.append("}")
			.append("if (adjustObject instanceof IJumpAdjustment) {")
			.append("\tSRCAdjustment wrapper = new SRCAdjustment((ISourceContext) getJumpContext());")
			.append("\ttry {")
			.append("\t\t((IJumpAdjustment) adjustObject).adjustIt(wrapper);")
			.append("\t} catch (AdjustmentException e) {")
			.append("\t\terror(\"Exception while executing adjust class\", e);")
			.append("\t\tthrow new AdjustException(e);")
			.append("\t}")
			.append("} else if (adjustObject instanceof ISRCAdjustment) {")
			.append("\t((ISRCAdjustment) adjustObject).adjustIt(adj);")
			.append("} else {")
			.append("\tthrow new AdjustException(\"Unrecognized adjust type: \" + adjustObject.getClass());")
			.append("}")
			.toString();
		
		try {
			// An AdjustException from this lookup is treated as the method being absent, and the
			// method is then added with the same body. An existing runOldAdjust has its body
			// replaced, so a repeated import does not add a copy.
			IMethodPointcut mpc = adj.getMethodPointcut(className, "private void runOldAdjust(IAdjustment adj)");
			mpc.getBody().replace(methodBody);
		} catch (AdjustException e) {
			String newMethod = new StringBuilder()
				.append("private void runOldAdjust(IAdjustment adj) throws AdjustException {")
				.append(methodBody)
				.append("}")
				.toString();
			cpc.addMethod(newMethod);
		}
		
		try {
			// The call is inserted at the start of execute only when the lookup for an existing
			// runOldAdjust call fails, so a second import does not add a second call.
			adj.getMethodCallPointcut(className,  "public void execute(IAdjustment adj)",
					"runOldAdjust", "");
		} catch (AdjustException e) {
			IMethodPointcut mpc = adj.getMethodPointcut(className, "public void execute(IAdjustment adj)");
			mpc.getBody().insertAfter("runOldAdjust(adj);");
		}
			
		// None of the edits above reach disk until saveAll.
		adj.saveAll();
        ASTAdjustment.resetInstance();
	}

	/**
	 * Reads the fully qualified aspect engine class from the jumplet model acquired for the
	 * project.
	 */
	private String getAspectClass(IProject project) {
		IJumpletModel jumplet = JumpletModelManager.getInstance().acquireJumplet(project);
		return jumplet.getFullyQualifiedAspectEngineClass();
	}

}
