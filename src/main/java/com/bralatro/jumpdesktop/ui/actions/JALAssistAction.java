package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.wizards.newaspect.ast.ASTHelper;

import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

/**
* Base class for JAL assist actions.
*
*/

public abstract class JALAssistAction 
	implements IWorkbenchWindowActionDelegate, IEditorActionDelegate  {

	/**
	 * Current window.
	 */
	protected IWorkbenchWindow _window;
	
	/**
	 * Current editor.
	 */
	private IEditorPart _editor;

	/*
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
		_window = window;
	}

	/*
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
	}
	
	/**
	 * @see IEditorActionDelegate#setActiveEditor
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		_editor = targetEditor;
	}
	
	/**
	 * Returns the file-system location of the file open in the active text editor. When no text
	 * editor is active, an error dialog is shown and null is returned.
	 */
	public IPath getActiveInput()
	{
		if (getActiveEditor() == null || !(getActiveEditor() instanceof ITextEditor))
		{
			MessageUtils.openError(this.getClass(), "invalidJavaEditor");
			return null;
		}
		
		ITextEditor teditor = (ITextEditor)getActiveEditor();
		
		IEditorInput editorInput = teditor.getEditorInput();
		FileEditorInput feinput = (FileEditorInput) editorInput;
		IPath resource = feinput.getFile().getRawLocation();
		return resource;
	}

	/**
	 * Returns the the editor on which the action was performed. 
	 * @return The current editor.
	 */
	protected IEditorPart getActiveEditor() {
		// With a window from init, the window's active page is asked on every call. Otherwise the
		// editor last given to setActiveEditor is used. The result is stored back in _editor, so a
		// later call without a window sees the same editor.
		IEditorPart editor = null;
		if (_window != null) {
			editor = _window.getActivePage().getActiveEditor();
		} else {
			editor = _editor;
		}
		_editor = editor;
		return editor;
	}

	/**
	 * Checks whether the active editor is a Java file.
	 * @return boolean True if Java editor is active.
	 */
	protected boolean isJavaActiveEditor()
	{
		// True only when ASTHelper resolves a Java element for the editor.
		IEditorPart editor = getActiveEditor();
		if (editor != null && ASTHelper.getJavaInput(editor) != null)
			return true;
		else
			return false;
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * Gets the current selection in the editor.
	 * @return Selection.
	 */
	protected ITextSelection getTextSelection() {
		if (getActiveEditor() == null || !(getActiveEditor() instanceof ITextEditor))
			return null;
		
		ISelectionProvider sprovider = ((ITextEditor)getActiveEditor()).getSelectionProvider();
		if (sprovider == null)
			return null;
			
		ISelection selection = sprovider.getSelection();
		// Selections of any other kind, such as structured selections, give null.
		if ((selection != null) && (selection instanceof ITextSelection))
			return (ITextSelection) selection;
		else
			return null;
	}
	
	/**
	 * Gets a string from the resource bundle.
	 */
	protected String getString(String key) {
		return JumpDesktopUIPlugin.getResourceString(this, key);
	}

	/**
	 * Gets a string from the resource bundle and binds it with the
	 * given argument.
	 */
	protected String getString(String key, Object arg) {
		return JumpDesktopUIPlugin.getDefault().getResourceString(this, key, new Object[] { arg });
	}

	/**
	 * Gets a string from the resource bundle and binds it with the
	 * given arguments.
	 */
	protected String getString(String key, Object[] args) {
		return JumpDesktopUIPlugin.getDefault().getResourceString(this, key, args);
	}
	
    protected String getTypeBindingName(ITypeBinding tb)
    {
		// The "JALFullyQualifiedTypesPref" preference chooses between the binary name and the
		// simple name. For a nested type, that is "java.util.Map$Entry" against "Entry".
		boolean qualified = JumpDesktopUIPlugin.getDefault().getPreferenceStore().getBoolean(
        		"JALFullyQualifiedTypesPref");
		
		if (qualified)
            return tb.getBinaryName();
		else
            return tb.getName();    	
    }
	
	protected String getMethodSignature(MethodDeclaration md)
	{
		// Returns null when "JALConstructorSigsPref" is off, so callers must handle a null
		// signature.
		boolean sig = JumpDesktopUIPlugin.getDefault().getPreferenceStore().getBoolean(
        		"JALConstructorSigsPref");
		if (sig)
		{
			boolean friendly = JumpDesktopUIPlugin.getDefault().getPreferenceStore().getBoolean(
            		"JALFriendlySigsPref");
			boolean qualified = JumpDesktopUIPlugin.getDefault().getPreferenceStore().getBoolean(
            	"JALFullyQualifiedTypesPref");
			
			// Both formatting preferences are read on each call, so preference changes apply
			// without a restart.
			return ASTHelper.getMethodSignature(md, friendly, qualified);
		}
		else
			return null;
	}
	
	/**
	 * Gets the AST for the editor part, optionally applying a text replacement
	 * to the source before parsing.
	 * @param editorPart The editor to parse.
	 * @param anchorRegEx (optional) If non-null, matches in the source are replaced before parsing.
	 * @param anchorReplacement The replacement used for text that matches anchorRegEx.
	 * @return CompilationUnit The parsed AST for this file.
	 */
	protected CompilationUnit getAST(IEditorPart editorPart, 
									 Pattern anchorRegEx, 
									 String anchorReplacement) {

		// Editors without a Java input give null rather than an AST.
		IJavaElement javaInput = ASTHelper.getJavaInput(editorPart);
		if (javaInput == null) {
			return null;
		}

		@SuppressWarnings("deprecation")
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		// Bindings are resolved, so the parser needs a unit name and project when it is given raw
		// text.
		parser.setResolveBindings(true);

		// Source units parse either the rewritten text or the unit itself. Class files are always
		// parsed directly and ignore anchorRegEx.
		if (javaInput instanceof ICompilationUnit) {
			String src = null;
			if (anchorRegEx != null) {
				try {
					src = ((ICompilationUnit) javaInput).getSource();
				} catch (JavaModelException jme) {
					jme.printStackTrace();
				}
				// The rewrite runs before parsing, so AST offsets refer to the replaced text and
				// not to the editor buffer. A replacement of a different length shifts every later
				// offset.
				src = anchorRegEx.matcher(src).replaceAll(anchorReplacement);
				parser.setSource(src.toCharArray());
			} else {
				parser.setSource((ICompilationUnit) javaInput);
			}
			// A unit name and project are required for binding resolution when the source is a
			// char array.
			parser.setUnitName(javaInput.getPath().toString());
			parser.setProject(javaInput.getJavaProject());
		} else {
			parser.setSource((IClassFile) javaInput);
		}
		// No progress monitor is passed, so parsing cannot be cancelled.
		return (CompilationUnit) parser.createAST(null);
	}
}
