/*
 * Adds the action bar contributions for a multi-page TargetEditor and keeps track of which such
 * editor is active. When the workbench reports a new active editor, setActiveEditor keeps it only
 * if it is a TargetEditor, passes that editor's current page to setActivePage, and then lets the
 * superclass handle the change.
 */
package com.bralatro.jumpdesktop.ui.editors.targeteditor;

import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

public class TargetEditorContributor extends MultiPageEditorActionBarContributor 
{
    /**
     * Holds the current TargetEditor, or null when the active editor is of any other type.
     */
    private TargetEditor _editor;
	
	public void init(IActionBars bars, IWorkbenchPage page)
	{
		createActions(page.getWorkbenchWindow());
		bars.updateActionBars();
		super.init(bars, page);
	}
	
    private void createActions(IWorkbenchWindow window)
    {
    }
    
	public void contributeToCoolBar(ICoolBarManager coolBarManager) {
		super.contributeToCoolBar(coolBarManager);;
	}
	
	public void contributeToMenu(IMenuManager menuManager) {
		super.contributeToMenu(menuManager);
        IMenuManager editMenu = menuManager.findMenuUsingPath(IWorkbenchActionConstants.M_EDIT);
        // findMenuUsingPath returns null when the window has no Edit menu, so the separator is
        // added only when that menu exists.
        if(editMenu != null )
            editMenu.add(new Separator());
	}
	
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		super.contributeToToolBar(toolBarManager);;
	}
	
	public void dispose() {
		super.dispose();
	}
	
	public void setActiveEditor(IEditorPart targetEditor) 
	{
		if(targetEditor instanceof TargetEditor)
		{
			_editor = (TargetEditor)targetEditor;
			// Returns the nested editor of the current page, which can be null when that page is
			// not an editor.
			IEditorPart page = _editor.getActiveEditor();
			setActivePage(page);
		}
		else
		{
			_editor = null;
		}
		
		// Runs for every editor, including ones that are not a TargetEditor, so the superclass
		// always learns of the change.
		super.setActiveEditor(targetEditor);
	}
	
	public void setActivePage(IEditorPart part) {
	}
}
