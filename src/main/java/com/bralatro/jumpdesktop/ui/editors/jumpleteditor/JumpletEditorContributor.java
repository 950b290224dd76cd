/*
 * Binds the workbench's global revert, delete and select-all commands to actions that forward to
 * whichever JumpletEditor is active. setActiveEditor records that editor, or null for any other
 * editor. updateActions, called from the editor with its current selection, refreshes action
 * enablement and does nothing while no JumpletEditor is active.
 */
package com.bralatro.jumpdesktop.ui.editors.jumpleteditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

public class JumpletEditorContributor extends MultiPageEditorActionBarContributor {
    /**
     * Null while a non-jumplet editor is active; the actions' run methods call through it.
     */
    private JumpletEditor _editor;
    private SelectAllAction _selectAllAction;
    private DeleteAction _deleteAction;
    private RevertAction _revertAction;

    @Override
    public void init(IActionBars bars, IWorkbenchPage page) {
        // The actions must exist before they are registered as global handlers, so creation comes
        // first.
        this.createActions(page.getWorkbenchWindow());
        bars.setGlobalActionHandler(ActionFactory.REVERT.getId(), _revertAction);
        bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), _deleteAction);
        bars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), _selectAllAction);
        bars.updateActionBars();
        super.init(bars, page);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void setActiveEditor(IEditorPart targetEditor) {
        if (targetEditor instanceof JumpletEditor) {
            _editor = (JumpletEditor) targetEditor;
            // For a form page that is not itself an editor this is likely null; setActivePage
            // ignores its argument anyway.
            IEditorPart page = _editor.getActiveEditor();
            this.setActivePage(page);
        } else {
            _editor = null;
        }
        super.setActiveEditor(targetEditor);
    }

    public void setActivePage(IEditorPart part) {
    }

    private void createActions(IWorkbenchWindow window) {
        _revertAction = new RevertAction(window);
        _selectAllAction = new SelectAllAction(window);
        _deleteAction = new DeleteAction(window);
    }

    public void addClipboardActions(IMenuManager manager) {
        manager.add(_deleteAction);
        manager.add(_selectAllAction);
    }

    public void addFileActions(IMenuManager manager) {
        manager.add(_revertAction);
    }

    public void addMiscActions(IMenuManager manager) {
    }

    public void updateActions(ISelection selection) {
        if (_editor == null) {
            return;
        }
        _selectAllAction.update(selection);
        _revertAction.update(selection);
        _deleteAction.update(selection);
    }

    private class SelectAllAction extends Action {

        public SelectAllAction(IWorkbenchWindow window) {
            super("DAN");
            this.setToolTipText("DAN");
            // The definition id links the action to the workbench's standard select-all key
            // binding.
            this.setActionDefinitionId("org.eclipse.ui.edit.selectAll");
        }

        @Override
        public void run() {
            _editor.doSelectAll();
        }

        public void update(ISelection selection) {
        }
    }

    private class RevertAction extends Action {

        public RevertAction(IWorkbenchWindow window) {
            super("DAN");
            this.setToolTipText("DAN");
            this.setActionDefinitionId("org.eclipse.ui.file.revert");
        }

        @Override
        public void run() {
            _editor.doRevert(false);
        }

        public void update(ISelection selection) {
            // Revert is offered only while the editor reports unsaved changes.
            setEnabled(_editor.isDirty());
        }
    }

    private class DeleteAction extends Action {

        public DeleteAction(IWorkbenchWindow window) {
            super("DAN");
            this.setToolTipText("DAN");
            this.setActionDefinitionId("org.eclipse.ui.edit.delete");
            ISharedImages sharedImages = window.getWorkbench().getSharedImages();
            this.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
            this.setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
        }

        @Override
        public void run() {
            // Passes ask=true, so pages that support it can ask for confirmation before deleting.
            _editor.doDelete(true);
        }

        public void update(ISelection selection) {
            // Delete stays enabled whatever the selection; the editor's canDelete is not consulted
            // here.
            setEnabled(true);
        }
    }
}
