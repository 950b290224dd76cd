/*
 * Opens the JAL javadoc index shipped inside an installed plugin bundle. run finds the bundle by
 * id, resolves its root to a local file path, appends the doc folder and index.html, and hands the
 * resulting file URL to PluginUtils.showUrl. A missing bundle is turned into an IOException, so
 * every failure ends in the same error dialog.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.osgi.framework.Bundle;

public class ViewJALJavadocsAction implements IWorkbenchWindowActionDelegate {
	/**
	 * Set by init and used by run for the workbench and shell, so init must be called before run.
	 */
	protected IWorkbenchWindow _window;

	public ViewJALJavadocsAction() {
		
	}

	/* (non-Javadoc)
	 * 			@see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		_window = window;
	}

	/* (non-Javadoc)
	 			 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
			 */
	public void run(IAction action) {
		String jalPluginId = "com.bralatro.common.jal";

		Bundle bundle = Platform.getBundle(jalPluginId);
		try {
			// A missing bundle shows the "not installed" message too.
			if (bundle == null) {
				throw new FileNotFoundException(jalPluginId);
			}
			// FileLocator.toFileURL throws IOException when the bundle root cannot be made
			// available as a local file, which also ends in the error dialog.
			URL jalRootURL = FileLocator.find (bundle, new Path ("/"), null);
			IPath jalRootPath = new Path(FileLocator.toFileURL (jalRootURL).getFile());
			// The doc folder is expected directly below the bundle root, with index.html
			// concatenated onto this string below.
			String javadocLocation = jalRootPath.append(File.separator + "doc" + File.separator).toOSString();
			
			PluginUtils.showUrl(_window.getWorkbench(), "file://" + javadocLocation + "index.html");
		} catch (IOException e) {
			String title = JumpDesktopUIPlugin.getResourceString(ViewJALJavadocsAction.class, "title");
			String message =  JumpDesktopUIPlugin.getResourceString(ViewJALJavadocsAction.class, "message");
			// This dialog is shown for any IOException, whether the bundle is absent or its files
			// cannot be located.
			MessageDialog.openError(_window.getShell(), title, message); 
		}		
	}

	/* (non-Javadoc)
	 			 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
			 */
	public void selectionChanged(IAction action, ISelection selection) {
		//No adjustment needed
	}

	/* (non-Javadoc)
	 			 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
			 */
	public void dispose() {
		//Nothing to dispose
	}
}
