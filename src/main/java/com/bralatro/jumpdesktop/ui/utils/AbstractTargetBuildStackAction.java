/* Missing own class of the plug-in: a workbench window pulldown action that builds the target build of
 * the selected resource and keeps the recently built target builds in its menu (most recent first). */
package com.bralatro.jumpdesktop.ui.utils;

import com.bralatro.jump.common.ui.utils.JumpCommonUIMessageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.actions.BuildJumpProjectAction;

import java.util.LinkedList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

public abstract class AbstractTargetBuildStackAction implements IWorkbenchWindowPulldownDelegate2 {
	/** Target build folders built last, most recent first; shared by all the jump actions. */
	private static final LinkedList<IFolder> _stack = new LinkedList<IFolder>();

	/**
	 * Set by init; without it, run cannot fall back to the active editor.
	 */
	private IWorkbenchWindow _window;
	/**
	 * Recomputed on every selection change; null when the first element is not a resource and does
	 * not adapt to one.
	 */
	private IResource _selectedResource;
	/**
	 * The toolbar menu and the menu-bar submenu are tracked separately, so each can be disposed
	 * and rebuilt alone.
	 */
	private Menu _menu;
	private Menu _subMenu;

	public AbstractTargetBuildStackAction() {
	}

	/**
	 * Values below one are treated as one by build.
	 */
	protected abstract int getMaxStackSize();

	protected abstract boolean isActionableResource(IResource resource);

	public abstract boolean checkPreferences(IFolder targetBuildFolder);

	protected abstract BuildJumpProjectAction getTargetBuildAction(IFolder targetBuildFolder);

	protected abstract BuildJumpProjectAction getIndexedTargetBuildAction(IFolder targetBuildFolder, int index);

	public void init(IWorkbenchWindow window) {
		_window = window;
	}

	/** Builds the target build of the selection, else of the active editor's file, else the last one built. */
	public void run(IAction action) {
		IResource resource = _selectedResource;
		if (resource == null && _window != null && _window.getActivePage() != null) {
			IEditorPart editor = _window.getActivePage().getActiveEditor();
			if (editor != null) {
				// The editor input must adapt to IFile; otherwise resource stays null and the most
				// recently built folder is used.
				resource = editor.getEditorInput().getAdapter(IFile.class);
			}
		}
		IFolder folder = null;
		// A resource that is present but not actionable also falls back to the most recent folder.
		if (resource != null && isActionableResource(resource)) {
			folder = JumpUtils.getTargetBuildAncestor(resource);
		} else if (!_stack.isEmpty()) {
			folder = _stack.getFirst();
		}
		// Reached with an empty stack and no usable resource, or when the ancestor lookup gives
		// null.
		if (folder == null) {
			JumpCommonUIMessageUtils.openError(JumpDesktopUIPlugin.getDefault(),
					AbstractTargetBuildStackAction.class, "targetBuild.error"); //$NON-NLS-1$
			return;
		}
		build(folder, getTargetBuildAction(folder));
	}

	private void build(IFolder folder, BuildJumpProjectAction buildAction) {
		// A refused preference check leaves the stack unchanged and starts no build.
		if (!checkPreferences(folder)) {
			return;
		}
		// Removing before adding keeps each folder at most once and moves a rebuilt folder to the
		// front.
		_stack.remove(folder);
		_stack.addFirst(folder);
		// With a maximum of 3 and stack [A, B, C], building D gives [D, A, B]; building B then
		// gives [B, D, A].
		while (_stack.size() > Math.max(1, getMaxStackSize())) {
			_stack.removeLast();
		}
		// The stack is updated before the build runs, so a failed build still counts as recent.
		buildAction.run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// A non-structured or empty selection leaves no selected resource.
		_selectedResource = null;
		if (selection instanceof IStructuredSelection) {
			Object first = ((IStructuredSelection) selection).getFirstElement();
			if (first instanceof IResource) {
				_selectedResource = (IResource) first;
			} else if (first instanceof IAdaptable) {
				_selectedResource = ((IAdaptable) first).getAdapter(IResource.class);
			}
		}
	}

	/** The toolbar's pulldown; the menu bar's submenu is kept apart, so that filling one leaves the other. */
	public Menu getMenu(Control parent) {
		if (_menu != null) {
			// Only one toolbar menu lives at a time; the previous one is disposed before a new one
			// is made.
			_menu.dispose();
		}
		return _menu = fillMenu(new Menu(parent));
	}

	/** The menu bar's submenu: the workbench asks for it once and then shows it itself, so it is refilled each time it is shown. */
	public Menu getMenu(Menu parent) {
		if (_subMenu != null) {
			_subMenu.dispose();
		}
		_subMenu = fillMenu(new Menu(parent));
		// The lambda refills the menu being shown with the stack as it stands at that moment.
		_subMenu.addListener(SWT.Show, event -> fillMenu((Menu) event.widget));
		return _subMenu;
	}

	private Menu fillMenu(Menu menu) {
		// Old items are disposed first, so refilling a menu that is shown again does not duplicate
		// entries.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		int index = 1;
		// The loop walks a copy of the stack, so removing deleted folders from the stack does not
		// disturb it.
		for (IFolder folder : _stack.toArray(new IFolder[_stack.size()])) {
			// Folders that no longer exist are dropped from the shared stack for good, and they do
			// not consume a menu index.
			if (!folder.exists()) {
				_stack.remove(folder);
				continue;
			}
			final IFolder target = folder;
			// Menu numbering starts at 1 and has no gaps: with [A, deleted, C], A is 1 and C is 2.
			final BuildJumpProjectAction buildAction = getIndexedTargetBuildAction(folder, index++);
			new ActionContributionItem(new org.eclipse.jface.action.Action(buildAction.getText()) {
				public void run() {
					// A menu choice goes through build as well, so it passes the preference check
					// and moves its folder to the front.
					build(target, buildAction);
				}
			}).fill(menu, -1);
		}
		return menu;
	}

	public void dispose() {
		// Both menus are disposed, but the static stack of folders outlives this action.
		if (_menu != null) {
			_menu.dispose();
		}
		if (_subMenu != null) {
			_subMenu.dispose();
		}
	}
}
