/*
 * Turns the text selected in the active editor into pointcut expressions and hands them to the
 * user. run first harvests them inside a busy indicator through HarvestPointcutRunnable, which
 * reads the editor's syntax tree and its text selection. When the "jump.jal.quick.confirm"
 * preference is off, the first pointcut goes straight to the clipboard. Otherwise QuickJALDialog
 * offers the list, and InsertPointcutRunnable inserts the chosen pointcut into the chosen jumplet.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.eclipse.core.util.ClipboardUtils;
import com.bralatro.jal.utilimpl.ExtractPointcutRunnable;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.dialogs.QuickJALDialog;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

public class QuickJALAction 
	extends JALAssistAction
{
	@Override
	public void run(IAction action)
	{
		Shell shell = JumpDesktopUIPlugin.getActiveWorkbenchShell();

		HarvestPointcutRunnable harvestRunnable =
				new HarvestPointcutRunnable(getActiveEditor());
		BusyIndicator.showWhile(shell.getDisplay(), harvestRunnable);
		List<String> pointcuts = harvestRunnable.getPointcuts();
		// The harvester leaves its list null when there is no selection or nothing was extracted,
		// so null and empty both lead to the same error.
		if (pointcuts == null || pointcuts.isEmpty()) {
			MessageUtils.openError(getClass(), "noPointcuts");
			return;
		}
		boolean prompt = JumpDesktopUIPlugin.getDefault()
				.getPreferenceStore().getBoolean(
						"jump.jal.quick.confirm");
		if (!prompt) {
			ClipboardUtils.copyTo(shell.getDisplay(), pointcuts.get(0));
			return;
		}

		QuickJALDialog dialog = new QuickJALDialog(shell);
		dialog.setPointcuts(pointcuts);

		dialog.create();
		if (dialog.open() == Window.OK)
		{
			InsertPointcutRunnable insertRunnable =
				new InsertPointcutRunnable(dialog.getSelectedPointcut(),
								dialog.getSelectedJumplet());
			try {
				insertRunnable.run(new NullProgressMonitor());
				// An insertion failure can come back as a stored throwable after run returns or as
				// an InvocationTargetException, and both open the same error message.
				if (insertRunnable.getThrowable() != null) {
					MessageUtils.openError(getClass(), "noAutoInsertPointcut", insertRunnable.getThrowable());
				}
			} catch (InvocationTargetException e) {
				MessageUtils.openError(getClass(),
						"noAutoInsertPointcut", e);
			} catch (InterruptedException e) {
				// OK, do nothing
			}
		}
	}

	private class HarvestPointcutRunnable
		implements Runnable
	{
		private IEditorPart _activeEditor;
		/**
		 * Stays null until run finds at least one pointcut, so it must be read only after run has
		 * finished.
		 */
		private List<String> _pointcuts;
		public HarvestPointcutRunnable(IEditorPart activeEditor) {
			_activeEditor = activeEditor;
		}

		public List<String> getPointcuts() {
			return _pointcuts;
		}
		public void run()
		{
			CompilationUnit root = getAST(_activeEditor, null, null);
			ITextSelection sel = getTextSelection();
			if (sel != null)
			{
				int selOffset = sel.getOffset();
				int selLength = sel.getLength();
		
				ExtractPointcutRunnable epr =
						new ExtractPointcutRunnable(root, selOffset, selLength);
				epr.run();
				ArrayList<String> pointcuts = epr.getPointcuts();
				if (pointcuts == null || pointcuts.isEmpty())
					return;

				_pointcuts = new ArrayList<String>();
				for (String pointcut : pointcuts)
				{
					// Each pointcut gets a trailing semicolon when it lacks one, e.g. "execution(*
					// foo())" becomes "execution(* foo());".
					if (!pointcut.endsWith(";"))
						pointcut += ";";
					_pointcuts.add(pointcut);
				}
			}
		}
	}
}
