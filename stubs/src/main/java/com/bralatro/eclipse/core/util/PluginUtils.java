/* Stand-in for the maker's Eclipse helper plug-in (com.bralatro.eclipse.core.util): selection, job and message helpers for plug-ins. */
package com.bralatro.eclipse.core.util;

import com.bralatro.eclipse.core.IPluginContext;

import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

public class PluginUtils {
	/** The selected resource; with no structured selection, the file of the active editor; else null. */
	public static IResource getActiveResource(ISelection selection, IWorkbenchWindow window) {
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			Object first = ((IStructuredSelection) selection).getFirstElement();
			return first instanceof IResource ? (IResource) first : null;
		}
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		IEditorPart editor = page == null ? null : page.getActiveEditor();
		return editor == null ? null : editor.getEditorInput().getAdapter(IFile.class);
	}

	/** The first selected element as a resource (directly or by adapter), else null. */
	public static IResource getResourceFromSelection(ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}
		Object first = ((IStructuredSelection) selection).getFirstElement();
		if (first instanceof IResource) {
			return (IResource) first;
		}
		return first instanceof IAdaptable ? ((IAdaptable) first).getAdapter(IResource.class) : null;
	}

	/** Schedules the job through the view's progress service (busy view), or plainly. */
	public static void scheduleViewSiteJob(IViewSite site, Job job, boolean useHalfBusyCursor) {
		IWorkbenchSiteProgressService service = site == null ? null
				: site.getService(IWorkbenchSiteProgressService.class);
		if (service != null) {
			service.schedule(job, 0L, useHalfBusyCursor);
		}
		else {
			job.schedule();
		}
	}

	public static void showUrl(IWorkbench workbench, String url) {
		try {
			// The workbench browser: an editor, or the external browser when so chosen in the preferences.
			workbench.getBrowserSupport().createBrowser(null).openURL(new URL(url));
		}
		catch (PartInitException e) {
			e.printStackTrace();
		}
		catch (java.net.MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public static void showError(IPluginContext plugin, Shell shell, String message) {
		showError(plugin, shell, getName(plugin), message);
	}

	public static void showError(IPluginContext plugin, Shell shell, String title, String message) {
		MessageDialog.openError(shell, title, message);
	}

	public static void showWarning(IPluginContext plugin, Shell shell, String message) {
		MessageDialog.openWarning(shell, getName(plugin), message);
	}

	public static void showInformation(IPluginContext plugin, Shell shell, String message) {
		MessageDialog.openInformation(shell, getName(plugin), message);
	}

	/** Logs the exception in the plug-in's log and shows it with its details. */
	public static void showException(IPluginContext plugin, Shell shell, String title, String message, Throwable e) {
		String id = plugin.getBundle().getSymbolicName();
		String detail = e == null ? message : (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
		IStatus status = new Status(IStatus.ERROR, id, IStatus.ERROR, detail, e);
		plugin.getLog().log(new Status(IStatus.ERROR, id, IStatus.ERROR, message, e));
		ErrorDialog.openError(shell, title, message, status);
	}

	private static String getName(IPluginContext plugin) {
		Object name = plugin.getBundle().getHeaders().get("Bundle-Name");
		return name == null ? plugin.getBundle().getSymbolicName() : name.toString();
	}
}
