/*
 * Takes the text selected in a Java editor, extracts the pointcuts it covers and, unless quick
 * mode is on, opens the visual aspect wizard with them. run works through the steps in order. It
 * reads the editor source and parses it with anchor comments rewritten, then maps the selection
 * into that rewritten text. Next it finds the nearest config file above the edited file, lists the
 * Java files under a weaved-src directory and runs ExtractPointcutRunnable under a busy cursor.
 * Results are kept in fields, so a quick-mode caller can read them through the getters after run
 * returns, and a failed check shows a message and stops.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.jal.model.PointcutDetails;
import com.bralatro.jal.utilimpl.ExtractPointcutRunnable;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.wizards.newaspect.NewAspectWizard;
import com.bralatro.jumpdesktop.ui.wizards.newaspect.VisualJALWizardDialog;
import com.bralatro.jumpdesktop.ui.wizards.newaspect.ast.ASTHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

public class ExtractPointcutsAction extends JALAssistAction {

	private PointcutDetails pcDetails = null;
	/**
	 * When true, run returns after storing the extracted pointcuts and does not open the wizard.
	 */
	private boolean quickJAL=false;
	private ArrayList<String> pointcuts;
	private ArrayList<String> pointcutTypes;
	private ArrayList<PointcutDetails> pointcutDetails;

	private String rawSrc;
	private CompilationUnit rootASTNode;

	private IPath activeInput = null;
	private File configFile = null;
	private File []srcFiles = null;
	private String _error = null;

	/**
	 * Sets configFile to the located config, or leaves it null and stores a resource message in
	 * _error when none is found or the search throws.
	 */
	private void setConfig()
	{
		configFile = null;
		try
		{
			File config = getSelectedTargetConfig();
			if (config!=null) 
			{
				configFile=config;
				return;			
			}
			_error = JumpDesktopUIPlugin.getResourceString(ExtractPointcutsAction.class, "cannotFindJfm.error");
		}
		catch(Exception e)
		{
			_error = JumpDesktopUIPlugin.getResourceString(ExtractPointcutsAction.class, "cannotParseJfm.error");
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks for a directory named weaved-src beside the project's location, then one level higher,
	 * and returns null if the project has no location or neither directory exists.
	 */
	private File findSourceDirectory() {
		IJavaProject javaInput = ASTHelper.getJavaInput(getActiveEditor()).getJavaProject();
		IPath projectLocation = javaInput.getProject().getLocation();
		if (projectLocation != null) {
			File location = projectLocation.toFile();
			File possibleSourceDir = new File(location.getParentFile(), "weaved-src");
			if (possibleSourceDir.exists()) return possibleSourceDir;
			possibleSourceDir = new File(location.getParentFile().getParentFile(), "weaved-src");
			if (possibleSourceDir.exists()) return possibleSourceDir;
		}
		return null;
	}
	
	private boolean setSourceFiles(File rootDir) {
		srcFiles = null;

		try {
			File sourceDirectory = findSourceDirectory();
			// Collects .java files recursively; a null or missing source directory yields an empty
			// list, which is reported below as an error.
			final Collection<File> files = listFiles(sourceDirectory, new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.endsWith(".java")) return true;
					return false;
				}
			}, true);
			int i = 0;
			srcFiles = new File[files.size()];
			for(File f : files) { 
				srcFiles[i] = f;
				i++;
			}

			if (files.size() == 0) { 
				MessageUtils.openError(ExtractPointcutsAction.class, "sourceFileListing");
				return false;
			}
			return true;
		} catch(Exception e) {
			MessageUtils.openError(ExtractPointcutsAction.class, "sourceFileListing");
			e.printStackTrace();
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	protected File getSelectedTargetConfig() throws CoreException {
		IPath resource = getActiveInput();
		if (resource==null) return null;
		return findTargetConfig(resource);
	}
	
	private File[] getAllSourceFiles(final File curDir) {
		File[] src = (File[])null;
		src = curDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.endsWith(".java")) return true;
				return false;
			}
		});
		return src;
	}
	
	/**
	 * Starts at the resource's directory (its parent if the resource is a file) and climbs toward
	 * the root until some directory lists an entry whose name ends with jfm, then returns the
	 * first such entry.
	 */
	private File findTargetConfig(IPath resource) {
		File curDir = resource.toFile();
		if (curDir.isFile()) curDir = curDir.getParentFile();
		File[] files = (File[])null;
				
		while(curDir!=null)
		{
			files = curDir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.endsWith("jfm")) return true;
					return false;
				}
			});
			if (files==null||files.length==0) curDir = curDir.getParentFile();
			else break;
		}
		if (files.length==0) return null;
		return files[0];
	}
	
	public File getActiveConfigFile()
	{
		return configFile;
	}

	public void run(IAction action) {
		Shell shell = JumpDesktopUIPlugin.getActiveWorkbenchShell();
		try {
			if (!isJavaActiveEditor()) 
			{
				PluginUtils.showError(JumpDesktopUIPlugin.getDefault(), 
				shell, 
				getString("action.IdentifyOccuranceAction.error"),
				JumpDesktopUIPlugin.getResourceString(ExtractPointcutsAction.class, "invalidJavaFile.error"));
				return;
				
			}
			IEditorPart activeEditor = getActiveEditor();
			rawSrc = getSource(activeEditor);
			CompilationUnit root = getAST(activeEditor);
			ITextSelection sel = getTextSelection();
			// Selection offsets refer to the editor text, but the AST is built from the rewritten
			// text. Both ends are therefore mapped before the length is taken; otherwise an anchor
			// before or inside the selection would shift the range.
			int selOffset = toRewrittenOffset(rawSrc, sel.getOffset());
			int selLength = toRewrittenOffset(rawSrc, sel.getOffset() + sel.getLength()) - selOffset;

			rootASTNode = root;
			setConfig();
			if (configFile == null) {
				PluginUtils.showWarning(JumpDesktopUIPlugin.getDefault(), shell,
					getString("action.cannotFindTryAgain.error"));
				return;
			}
			// Listing failures already show their own message, so only a return is needed here.
			if (!setSourceFiles(configFile.getParentFile())) return;

			ExtractPointcutRunnable run =
					new ExtractPointcutRunnable(root, selOffset, selLength);
			// Runs the extraction on the UI thread with a busy cursor; errors come back through
			// getError as a resource key rather than as an exception.
			BusyIndicator.showWhile(shell.getDisplay(), run);
			if (run.getError() != null) {
				PluginUtils.showError(JumpDesktopUIPlugin.getDefault(),
						shell, getString("action.IdentifyOccuranceAction.error"),
						getString(run.getError()));
				return;
			}
			
			pointcuts = run.getPointcuts();
			if (pointcuts!=null&&pointcuts.size()!=0) ; 
			else {
				PluginUtils.showError(JumpDesktopUIPlugin.getDefault(), 
						shell, 
						getString("action.IdentifyOccuranceAction.error"),  
						JumpDesktopUIPlugin.getResourceString(ExtractPointcutsAction.class, "noPoincutsSelected.error"));
				return;
			}
			File configFile = getActiveConfigFile();
			pointcutTypes = run.getPointcutTypes();
			pointcutDetails = run.getPointcutsDetails();
			// Quick mode ends here, with pointcuts, types and details stored for the getters.
			if (quickJAL) return;

			NewAspectWizard wizard =
					new NewAspectWizard(shell, pointcuts,
							pointcutTypes, 
							pointcutDetails,
							configFile, rawSrc, rootASTNode, srcFiles);
			VisualJALWizardDialog dialog = new VisualJALWizardDialog(shell, wizard);
			dialog.setHelpAvailable(false);
			TrayDialog.setDialogHelpAvailable(false);
			// Help is switched off both for this dialog and for tray dialogs in general before the
			// dialog is created and opened.
			dialog.setPageSize(840, 480);
			
			dialog.create();
			dialog.open();
		} catch (Exception e) {
			PluginUtils.showError(JumpDesktopUIPlugin.getDefault(), shell,
					JumpDesktopUIPlugin.getResourceString(ExtractPointcutsAction.class,"visualJalStart.error") +
					e.toString());
		}
	}

	/**
	 * An anchor is a line comment starting //JAL_ANCHOR:, with the text after it up to the line
	 * end captured as group 1. The replacement turns it into a _JAL_ call statement carrying that
	 * text, so the anchor survives parsing as a node.
	 */
	private static final String anchorRegexStr = "//JAL_ANCHOR:\\s*(.*)";
	private static final String anchorReplaceStr = "_JAL_(\"__:$1\");";

	private static final Pattern anchorRegex = Pattern.compile(anchorRegexStr);

	/**
	 * Maps an offset in the editor source to the matching offset in the anchor-rewritten text
	 * that getAST parses.
	 */
	private static int toRewrittenOffset(String src, int offset) {
		Matcher m = anchorRegex.matcher(src);
		int shift = 0;
		// Walks the anchors that start before the offset. Each replacement is 13 characters plus
		// the captured text, which is the literal replacement minus the two-character $1. For
		// example, "//JAL_ANCHOR: x" is 15 characters with group "x", so its replacement is 14
		// long and later offsets shift by -1.
		while (m.find() && m.start() < offset) {
			int replLen = anchorReplaceStr.length() - 2 + m.group(1).length();
			// An offset inside an anchor maps to the same distance into its replacement, clamped
			// to the replacement's length.
			if (m.end() > offset) return m.start() + shift + Math.min(offset - m.start(), replLen);
			shift += replLen - (m.end() - m.start());
		}
		return offset + shift;
	}

	/**
	 * Returns the editor's Java source, or an empty string when there is no Java input, the input
	 * is not a compilation unit, or reading the source fails.
	 */
	public static String getSource(IEditorPart editorPart) {
		IJavaElement javaInput = (IJavaElement)
				ASTHelper.getJavaInput(editorPart);
		if (javaInput==null) return "";
		String src = "";
		if (javaInput instanceof ICompilationUnit) {
			try {
				src = ((ICompilationUnit)javaInput).getSource();
			} catch (JavaModelException jme) {
				jme.printStackTrace();
			}
		}
		return src;
	}
	public static CompilationUnit getAST(IEditorPart editorPart) {
		IJavaElement javaInput = (IJavaElement)
				ASTHelper.getJavaInput(editorPart);
		if (javaInput==null) return null;
		// Parses at JLS3 with bindings. For source text, the unit name and project are set so
		// bindings can be resolved, while class files are parsed from the class file itself.
		ASTParser parser = ASTParser.newParser(AST.JLS3);
	    parser.setResolveBindings(true);
	    
		if (javaInput instanceof ICompilationUnit) {
		    String src = null;
			try {
				src = ((ICompilationUnit)javaInput).getSource();
			} catch (JavaModelException jme) {
				jme.printStackTrace();
			}
		    // Turn anchor comments into marker statements so they show up in the AST
		    src = anchorRegex.matcher(src)
		    	.replaceAll(anchorReplaceStr);
		    parser.setSource(src.toCharArray());
		    parser.setUnitName(javaInput.getPath().toString());
		    parser.setProject(javaInput.getJavaProject());
		} else parser.setSource((IClassFile) javaInput);
	    
	    return (CompilationUnit) parser.createAST(null);
	}
	
	public boolean isQuickJAL() {
		return quickJAL;
	}

	public void setQuickJAL(boolean quickJAL) {
		this.quickJAL = quickJAL;
	}
	public PointcutDetails getPcDetails() {
		return pcDetails;
	}
	public ArrayList<PointcutDetails> getPointcutDetails() {
		return pointcutDetails;
	}
	public ArrayList<String> getPointcuts() {
		return pointcuts;
	}
	
	public ArrayList<String> getPointcutTypes() {
		return pointcutTypes;
	}

	
	/**
	 * Same listing as listFiles, copied into an array.
	 */
	public static File[] listFilesAsArray(File directory, FilenameFilter filter, boolean recurse) {
		Collection<File> files = listFiles(directory, filter, recurse);
		File[] arr = new File[files.size()];
		return files.toArray(arr);
	}

	/**
	 * Returns a Vector of entries in directory whose names pass filter, or all entries when filter
	 * is null, and descends into each subdirectory when recurse is true. Subdirectories themselves
	 * are added only if their names pass, and a null or missing directory gives an empty result.
	 */
	public static Collection<File> listFiles(File directory, FilenameFilter filter, boolean recurse) {
		Vector<File> files = new Vector<File>();	
		if (directory == null || !directory.exists()) return files;
		File[] entries = directory.listFiles();
	
		for (File entry : entries) {
			if (filter == null || filter.accept(directory, entry.getName())) {
				files.add(entry);
			}
			if (recurse && entry.isDirectory()) {
				files.addAll(listFiles(entry, filter, recurse));
			}
		}
		return files;
	}
}
