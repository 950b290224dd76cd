/*
 * Static helpers for a jumplet's aspects: they locate .axml aspect files under the jumplet's
 * cached root and pick unused "name (n)" labels for new pointcuts and modifiers. They also turn
 * JAL code into source with jumplet property references spliced in, and edit the .lxml aspect
 * list, moving the old file aside around each save. Two public tables, pointcuts and
 * modifierTypes, pair each pointcut type with its modifier types by index; static caches are built
 * lazily from them, or per modifier type, and kept for the life of the class. Other helpers find
 * an open JumpletEditor for a file and save or refresh its aspect page.
 */
package com.bralatro.jumpdesktop.ui.utils;

import com.solviza.jump.doc.aspect.xml.AspectDocument;
import com.solviza.jump.doc.aspectfiles.xml.AspectFilesDocument;
import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.platform.internal.base.IJumpletCacheManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.JumpletEditor;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects.JumpletAspectPage;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects.JumpletAspectsMasterBlock;
import com.bralatro.jumpdesktop.ui.model.Aspect;
import com.bralatro.jumpdesktop.ui.model.JumpletProperty;
import com.bralatro.jumpdesktop.ui.model.ModelFactory;
import com.bralatro.jumpdesktop.ui.model.Modifier;
import com.bralatro.jumpdesktop.ui.model.Pointcut;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;

/**
 * Holds no instance state; every member is static, and the caches below are shared by all callers.
 */
public class JALUtils {
	
	/**
	 * Control kinds stored on each ModifierArgument by addArg: 0 for a multi-line text area, 1 for
	 * a single-line text field, 2 for a combo box.
	 */
	public final static int TEXT_FIELD_CONTROL = 1;
	public final static int TEXT_AREA_CONTROL = 0;
	public final static int COMBO_CONTROL = 2;

	/**
	 * Asks the platform's jumplet cache manager for the root directory of this jumplet id and
	 * revision and returns its absolute path. On a JumpBaseException it prints the trace, shows an
	 * error dialog on the given shell naming jumpletName, and returns "c:". A string is returned
	 * in both cases, so callers cannot tell a failed lookup from the return value alone.
	 */
	public static String getJumpletRootDirFromJumpletIdAndRevision(Shell shell, String jumpletId, String revisionId, String jumpletName) {
		IJumpletCacheManager jumpletCacheManager = JumpDesktopUIPlugin.getJumpPlatform().getJumpletCacheManager();
		// This fallback is the value returned when the lookup throws; the catch block sets it
		// again.
		String rootDir = "c:";
		try {
			rootDir = jumpletCacheManager.getJumpletRootDirectory(jumpletId, revisionId).getAbsolutePath();
		} catch (JumpBaseException e) {
			rootDir = "c:";
			e.printStackTrace();
			PluginUtils.showError(JumpDesktopUIPlugin.getDefault(), shell, "Error Saving Aspect", "Jumplet " + jumpletName + " does not exist.");
		}
		return rootDir;
	}

	/**
	 * Builds "<aspectsSrcDir>/<package as folders>/<aspectId>.axml" without touching the disk. For
	 * example, "r/src", "a.b.aspects" and "Log" give "r/src/a/b/aspects/Log.axml" on a system
	 * whose separator is "/". aspectsPackage must be non-null, and the file may not exist.
	 */
	public static File getAspectFile(String aspectsSrcDir, String aspectsPackage, String aspectId) {
		String path = aspectsSrcDir + File.separator + aspectsPackage.replace('.', File.separatorChar) + File.separatorChar + aspectId;
		return new File(path + ".axml");
	}

	/**
	 * Parses the aspect document through the shared document manager. A JumpBaseException is
	 * discarded and null is returned, and callers here hand that result straight to ModelFactory.
	 */
	private static AspectDocument.Aspect initializeAspect(File aspectFile) {
		try {
			return JumpDocumentManager.getInstance().openAspectDocument(aspectFile);
		} catch (JumpBaseException e) {
			return null;
		}
	}

	// Finds the first "nameRoot (n)" label not yet used by a modifier of the given pointcut
	public static String findUniqueModifier(Shell shell, String jumpletId, String revisionId, String jumpletName, String aspectName, String pointcutName, String nameRoot) {
		// This path derivation repeats the private getAspectFile overload: "src" under the root,
		// and the package read from the jumplet's .tacx manifest plus ".aspects".
		String rootDir = getJumpletRootDirFromJumpletIdAndRevision(shell, jumpletId, revisionId, jumpletName);
		// When the root lookup failed, rootDir is "c:", so the path below is resolved under that
		// fallback.
		String aspectSrcDir = rootDir + File.separator + "src";
		String aspectsPackage = JumpUtils.getJumpletPackageName(new File(rootDir)) + ".aspects";
		// The counter starts at 1, so the first candidate is "nameRoot (1)". With nameRoot "Mod"
		// and modifiers "Mod (1)" and "Mod (2)" under the named pointcut, passes 1 and 2 find a
		// match and pass 3 returns "Mod (3)".
		int inc = 1;
		String newName = nameRoot + " (" + inc + ")";
		File aspectFile = getAspectFile(aspectSrcDir, aspectsPackage, aspectName);
		// With no aspect file yet there is nothing to clash with, so "nameRoot (1)" is returned
		// without reading anything.
		if (aspectFile.exists()) {
			Aspect aspect = ModelFactory.createAspectFromXMLControl(initializeAspect(aspectFile));
			boolean nameExistsAlready = true;
			while (nameExistsAlready) {
				// An empty pointcut list clears the flag, so the current candidate is returned
				// after this pass.
				if (aspect.getPointcuts() == null || aspect.getPointcuts().isEmpty()) {
					nameExistsAlready = false;
				}
				// The flag is reset for each pointcut, and the loop breaks after the pointcut
				// whose label equals pointcutName. If no pointcut has that label, the flag ends
				// false and the current candidate is accepted.
				for (Pointcut nd : aspect.getPointcuts()) {
					nameExistsAlready = false;
					if (nd.getLabel().equals(pointcutName)) {
						Iterator iterator = nd.getModifiers().iterator();
						while (iterator.hasNext()) {
							Modifier md = (Modifier) iterator.next();
							nameExistsAlready = false;
							// The candidate is rebuilt from inc on each pass, because newName is
							// only updated just before returning. Modifiers with a null label are
							// skipped.
							if (md.getLabel() != null && md.getLabel().equals(nameRoot + " (" + inc + ")")) {
								nameExistsAlready = true;
								break;
							}
						}
						break;
					}
				}
				// No clash at this inc, so this candidate is the first free label.
				if (!nameExistsAlready) {
					newName = nameRoot + " (" + inc + ")";
					return newName;
				}
				// A clash moves on to the next number; the loop ends only through a return.
				inc++;
			}
			return newName;
		}
		return newName;
	}

	// Finds the first "nameRoot (n)" label not yet used by a pointcut of the given aspect
	public static String findUniquePointcut(Shell shell, String jumpletId, String revisionId, String jumpletName, String aspectName, String nameRoot) {
		// Resolves the .axml path through the private overload, which reads the package from the
		// jumplet's manifest.
		File aspectFile = getAspectFile(shell, jumpletId, revisionId, jumpletName, aspectName);
		int inc = 1;
		String newName = nameRoot + " (" + inc + ")";
		// A missing aspect file means no labels are taken, so "nameRoot (1)" is returned.
		if (aspectFile.exists()) {
			Aspect aspect = ModelFactory.createAspectFromXMLControl(initializeAspect(aspectFile));
			boolean nameExistsAlready = true;
			while (nameExistsAlready) {
				// The flag is reset for each pointcut and ends true only if some pointcut carries
				// newName; pointcuts with a null label never match. For example, with "Pointcut
				// (1)" present and nameRoot "Pointcut", the first pass clashes and the second
				// returns "Pointcut (2)".
				for (Pointcut nd : aspect.getPointcuts()) {
					nameExistsAlready = false;
					if (nd.getLabel() != null && nd.getLabel().equals(newName)) {
						nameExistsAlready = true;
						break;
					}
				}
				// Checked after the scan: with no pointcuts the loop above does not run, so this
				// is what clears the flag.
				if (aspect.getPointcuts() == null || aspect.getPointcuts().isEmpty()) {
					nameExistsAlready = false;
				}
				if (!nameExistsAlready) {
					newName = nameRoot + " (" + inc + ")";
					return newName;
				}
				// Unlike findUniqueModifier, newName itself is advanced here, and the next scan
				// compares against it.
				inc++;
				newName = nameRoot + " (" + inc + ")";
			}
			return newName;
		}
		return newName;
	}

	/**
	 * Resolves "<root>/src/<package path>/<aspectName>.axml", where the package is the one read
	 * from the jumplet's .tacx manifest with ".aspects" appended.
	 */
	private static File getAspectFile(Shell shell, String jumpletId, String revisionId, String jumpletName, String aspectName) {
		// On a failed lookup the fallback root "c:" is used, and an error dialog has already been
		// shown.
		String rootDir = getJumpletRootDirFromJumpletIdAndRevision(shell, jumpletId, revisionId, jumpletName);
		String aspectSrcDir = rootDir + File.separator + "src";
		String aspectsPackage = JumpUtils.getJumpletPackageName(new File(rootDir)) + ".aspects";
		return getAspectFile(aspectSrcDir, aspectsPackage, aspectName);
	}

	public static String jalify(String code, boolean active, List<JumpletProperty> args) {
		String [] oParts = com.bralatro.jal.utilimpl.JALUtils.escapeJALExpressionMacros(code);
		String nCode = com.bralatro.jal.utilimpl.JALUtils.processParts(oParts, true);
		return processJumpletArgs(nCode, args);
	}

	private static String processJumpletArgs(String nCode, List<JumpletProperty> args) {
		if (args != null) {
			// The sort works on a copy, so the caller's list keeps its order.
			List<JumpletProperty> longestFirst = new ArrayList<JumpletProperty>(args);
			// Descending by name length; names must be non-null. List.sort is stable, so names of
			// equal length keep their given order.
			longestFirst.sort((a, b) -> b.getName().length() - a.getName().length());
			for(JumpletProperty prop : longestFirst) {
				// The name is quoted in the pattern and the replacement is taken literally, so
				// regex metacharacters, "$" or "\" in a property name are copied as they are.
				// "[@]" matches a literal "@". Matching is by prefix, so the longest names are
				// applied first: "@_portNumber" is rewritten before "@_port" is.
				nCode = nCode.replaceAll(new StringBuilder("[@]_").append(Pattern.quote(prop.getName())).toString(), Matcher.quoteReplacement(new StringBuilder("\"+ args.get(\"")
				.append(prop.getName()).append("\").getValue() +\"").toString()));
			}
		}
		// Every occurrence of each name is replaced, because replaceAll has no count limit.
		return nCode;
	}

	/**
	 * Convenience form with no properties, so only the JAL part processing is applied.
	 */
	public static String jalify(String code) {
		return jalify(code, true, null);
	}

	private final static Pattern commentRegex = Pattern.compile("/\\*(?:.|[\\n\\r])*?\\*/", Pattern.MULTILINE);
	protected static String removeComments(String code) {
		Matcher match = commentRegex.matcher(code);
		// The find only decides whether to run replaceAll; replaceAll uses a fresh matcher and
		// removes every match.
		if (match.find()) {
			code = commentRegex.matcher(code).replaceAll("");
		}		
		// "." stops at a line terminator, so each "//" removes text only to the end of its own
		// line and the lines after it are kept.
		code = code.replaceAll("\\/\\/.*", "");
		return code;
	}
	
	
	/**
	 * Lazily built caches derived from pointcuts and modifierTypes. They are never reset, so
	 * changes to those public arrays after the first build are not seen. The list is handed out as
	 * it is, so changes made by a caller persist for later callers.
	 */
	private static ArrayList<String> pointcutTypesCollection = null;
	private static HashMap<String, String[]> modifierTypeCollections = null; 
	
	/**
	 * Returns the modifier types allowed for a pointcut type, or null for a name not in pointcuts.
	 * The array returned is the row held in modifierTypes itself, not a copy.
	 */
	public static String [] getModifiers(String pcType) {
		if (modifierTypeCollections == null) {
			modifierTypeCollections = new HashMap<String, String[]>();
			
			// Rows are paired with names by index, so modifierTypes must have at least as many
			// rows as pointcuts has names; both hold 22 now. For example, "ProjectPointcut" at
			// index 15 maps to addClass, addInterfaceToProject, replaceAllRef and replaceStatic.
			for (int i = 0; i < pointcuts.length; i++) {
				modifierTypeCollections.put(pointcuts[i], modifierTypes[i]);	
			}
		}	
		
		return modifierTypeCollections.get(pcType); 
	}	
	
	
	/**
	 * Same lookup as getModifiers, but copied into a new list, so callers may edit the result.
	 * pcType must be one of the names in pointcuts, because its row is read without a null check.
	 */
	public static ArrayList<String> getModifiersArrayList(String pcType) {
		if (modifierTypeCollections == null) {
			modifierTypeCollections = new HashMap<String, String[]>();
			
			for (int i = 0; i < pointcuts.length; i++) {
				modifierTypeCollections.put(pointcuts[i], modifierTypes[i]);	
			}
		}	
		
		ArrayList<String> modifs = new ArrayList<String>();
		String[] mods = modifierTypeCollections.get(pcType);
		for (int i = 0; i < mods.length; i++) {
			modifs.add(mods[i]);
		}
		
		return modifs; 
	}	
	
	/**
	 * Position of modType in the pointcut type's row, or -1 when that row lacks it. For example,
	 * "MethodCallPointcut" and "increment" give 3, after insertBefore, insertAfter and replace.
	 * pcType must be a known name.
	 */
	public static int getModifierTypeIdx(String pcType, String modType) {
		String mods[] = getModifiers(pcType);
		
		for (int i = 0; i < mods.length; i++) {
			if (mods[i].equals(modType)) {
				return i;
			}
		}
		
		return -1; 
	}	

	/**
	 * Pointcut names in table order. The same cached list instance is returned on every call.
	 */
	public static ArrayList<String> getPointcutTypes() {
		
		if (pointcutTypesCollection == null) {
			pointcutTypesCollection = new ArrayList<String>();
			for (int i = 0; i < pointcuts.length; i++) {
				pointcutTypesCollection.add(pointcuts[i]);	
			}
		}		
		return pointcutTypesCollection;
	}	
	
	/**
	 * Public cache from modifier type to its argument form, filled one key per first request.
	 */
	public static HashMap<String, ArrayList<ModifierArgument>>  modifierTypeArguments = null;
	
	/**
	 * Builds the form on a cache miss. Because genModifierTypeArguments stores a list for every
	 * key, even an empty one, the second lookup does not return null. The list returned is the
	 * cached instance shared by all callers.
	 */
	public static ArrayList<ModifierArgument>  getModifierArgument(String modifierType) {

		if (modifierTypeArguments == null || modifierTypeArguments.get(modifierType) == null) {
			genModifierTypeArguments(modifierType);
		}

		return modifierTypeArguments.get(modifierType);
	}

	
	/**
	 * Picks the argument form by testing modifierType against each name in turn; the first
	 * matching branch wins. modifierType must be non-null. Labels are stored exactly as written,
	 * trailing spaces included.
	 */
	private static void genModifierTypeArguments(String modifierType) {
		if (modifierTypeArguments == null) {
			modifierTypeArguments = new HashMap<String, ArrayList<ModifierArgument>>();
		}

		ArrayList<ModifierArgument> args = new ArrayList<ModifierArgument>();
		
		// The empty string is grouped with the insert and replace types and gets a single
		// source-code text area.
		if (modifierType.equals("insertBefore") || modifierType.equals("insertAfter") || modifierType.equals("replace") || modifierType.equals("")) {
			addArg(args, "Source code:     ", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("increment")) {
			addArg(args, "Value:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("decrement")) {
			addArg(args, "Value:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("setSuperClass")) {
			addArg(args, "Class name:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("addInnerClass")) {
			addArg(args, "Class name:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("replaceAllRef")) {
			addArg(args, "Old reference:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "New reference:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("generateComment")) {
			addArg(args, "Comment:", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("replacePartialString")) {
			addArg(args, "Old string:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "New string:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("replaceMethodCall") || modifierType.equals("replaceStatic")) {	
			addArg(args, "Old class:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Old method name:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "New class:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "New method name:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("removeField")) {
			addArg(args, "Field name:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("addField")) {
			addArg(args, "Source code:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("replaceReturnType")) {
			addArg(args, "Return type:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("replaceType")) {
			addArg(args, "New type:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("rename")) {
			addArg(args, "New name:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("replaceNewCall")) {
			addArg(args, "Source code:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("addCase")) {
			addArg(args, "Anchor case:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "New case:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Case body:", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("addCatch")) {
			addArg(args, "Anchor exception:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "New exception:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Catch block:", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("addElseIf")) {
			addArg(args, "Anchor condition:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "New condition:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Source code:", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("modifyArgument")) {
			// The index-style arguments use a combo box with data type "int"; the value beside it
			// is free text.
			addArg(args, "Argument number:", COMBO_CONTROL, "int");
			addArg(args, "Value:        ", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("incrementArgument")) {
			addArg(args, "Argument number:", COMBO_CONTROL, "int");
			addArg(args, "Value:", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("decrementArgument")) {
			addArg(args, "Argument number:", COMBO_CONTROL, "int");
			addArg(args, "Value:", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("modifyParameter")) {
			addArg(args, "Parameter number:", COMBO_CONTROL, "int");
			addArg(args, "Value:        ", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("replaceExpr")) {
			addArg(args, "Expression number:", COMBO_CONTROL, "int");
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("addTryCatch")) {
			addArg(args, "Exception:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Catch block:", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("addClass")) {
			addArg(args, "Package path:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Class name:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("addInterface")) {
			addArg(args, "Interface type:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("addInterfaceToProject")) {
			addArg(args, "Package name:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Interface name:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("addIf")) {
			addArg(args, "If condition:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("addTryCatch")) {
			addArg(args, "Exception:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Catch block:", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("addThrownException")) {
			addArg(args, "Exception type:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("removeThrownException")) {
			addArg(args, "Exception type:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("setModifiers")) {
			// Both setModifiers fields carry data type "int", but they are entered in plain text
			// fields, not a combo.
			addArg(args, "To add:", TEXT_FIELD_CONTROL, "int");
			addArg(args, "To remove:", TEXT_FIELD_CONTROL, "int");
		}
		else if (modifierType.equals("replaceCondition") || modifierType.equals("addCondition")) {
			addArg(args, "New condition:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("insertBeforeBody") || modifierType.equals("insertAfterBody")  || modifierType.equals("replaceBody")) {
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("stubBody")) {
		}
		else if (modifierType.equals("generateBodyComment")) {
			addArg(args, "Comment:", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("addIfToBody")) {
			addArg(args, "If condition:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("addTryCatchToBody")) {
			addArg(args, "Exception:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Catch block:", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("replaceElseIfCondition")) {
			addArg(args, "Old condition:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "New condition:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("insertBeforeElseIfBody")) {
			addArg(args, "ElseIf condition:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");			
		}
		else if (modifierType.equals("insertAfterElseIfBody")) {
			addArg(args, "ElseIf condition:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");			
		}
		else if (modifierType.equals("replaceElseIfBody")) {
			addArg(args, "ElseIf condition:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");			
		}
		else if (modifierType.equals("removeElseIf")) {
			addArg(args, "ElseIf condition:", TEXT_FIELD_CONTROL, "String");			
		}
		else if (modifierType.equals("stubElseIfBody")) {
			addArg(args, "ElseIf condition:", TEXT_FIELD_CONTROL, "String");					
		}
		else if (modifierType.equals("generateElseIfBodyComment")) {
			addArg(args, "ElseIf condition:", TEXT_FIELD_CONTROL, "String");			
			addArg(args, "Comment:", TEXT_AREA_CONTROL, "String");		
		}
		else if (modifierType.equals("addIfToElseIfBody")) {
			addArg(args, "ElseIf condition:", TEXT_FIELD_CONTROL, "String");				
			addArg(args, "If condition:", TEXT_FIELD_CONTROL, "String");						
		}
		else if (modifierType.equals("addTryCatchToElseIfBody")) {
			addArg(args, "ElseIf condition:", TEXT_FIELD_CONTROL, "String");					
			addArg(args, "Exception:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Catch block:", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("insertBeforeElseBody")) {
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("insertAfterElseBody")) {
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");			
		}
		else if (modifierType.equals("replaceElseBody")) {
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");			
		}
		else if (modifierType.equals("stubElseBody")) {					
		}
		else if (modifierType.equals("generateElseBodyComment")) {
			addArg(args, "Comment:", TEXT_AREA_CONTROL, "String");		
		}
		else if (modifierType.equals("addIfToElseBody")) {
			addArg(args, "If condition:", TEXT_FIELD_CONTROL, "String");						
		}
		else if (modifierType.equals("addTryCatchToElseBody")) {
			addArg(args, "Exception:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Catch block:", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("insertBeforeTryBody")) {
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("insertAfterTryBody")) {
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");			
		}
		else if (modifierType.equals("replaceTryBody")) {
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");			
		}
		else if (modifierType.equals("stubTryBody")) {				
		}
		else if (modifierType.equals("generateTryBodyComment")) {
			addArg(args, "Comment:", TEXT_AREA_CONTROL, "String");		
		}
		else if (modifierType.equals("addIfToTryBody")) {
			addArg(args, "If condition:", TEXT_FIELD_CONTROL, "String");						
		}
		else if (modifierType.equals("addTryCatchToTryBody")) {
			addArg(args, "Exception:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Catch block:", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("renameExceptionRef")) {
			addArg(args, "Exception:", TEXT_FIELD_CONTROL, "String");						
			addArg(args, "New reference:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("replaceExceptionType")) {
			addArg(args, "Old exception type:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "New exception type:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("insertBeforeCatch")) {
			addArg(args, "Exception:", TEXT_FIELD_CONTROL, "String");						
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");			
		}
		else if (modifierType.equals("insertAfterCatch")) {
			addArg(args, "Exception:", TEXT_FIELD_CONTROL, "String");						
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");			
		}
		else if (modifierType.equals("replaceCatch")) {
			addArg(args, "Exception:", TEXT_FIELD_CONTROL, "String");						
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");			
		}
		else if (modifierType.equals("stubCatch")) {
			addArg(args, "Exception:", TEXT_FIELD_CONTROL, "String");						
		}
		else if (modifierType.equals("addInterface")) {
			addArg(args, "Interface type:", TEXT_FIELD_CONTROL, "String");						
		}
		else if (modifierType.equals("addImport")) {
			addArg(args, "Import type:", TEXT_FIELD_CONTROL, "String");						
		}
		else if (modifierType.equals("removeImport")) {
			addArg(args, "Import type:", TEXT_FIELD_CONTROL, "String");						
		}
		else if (modifierType.equals("removeCatch")) {
			addArg(args, "Exception:", TEXT_FIELD_CONTROL, "String");						
		}
		else if (modifierType.equals("generateCatchComment")) {
			addArg(args, "Exception:", TEXT_FIELD_CONTROL, "String");						
			addArg(args, "Comment:", TEXT_AREA_CONTROL, "String");		
		}
		else if (modifierType.equals("addIfToCatch")) {
			addArg(args, "Exception:", TEXT_FIELD_CONTROL, "String");						
			addArg(args, "If condition:", TEXT_FIELD_CONTROL, "String");						
		}
		else if (modifierType.equals("addTryCatchToCatch")) {
			addArg(args, "Exception:", TEXT_FIELD_CONTROL, "String");						
			addArg(args, "Inner Exception:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Catch block:", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("insertBeforeFinally")) {
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("insertAfterFinally")) {
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");			
		}
		else if (modifierType.equals("replaceFinally")) {
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");			
		}
		else if (modifierType.equals("stubFinally")) {				
		}
		else if (modifierType.equals("generateFinallyComment")) {
			addArg(args, "Comment:", TEXT_AREA_CONTROL, "String");		
		}
		else if (modifierType.equals("addIfToFinally")) {
			addArg(args, "If condition:", TEXT_FIELD_CONTROL, "String");						
		}		
		else if (modifierType.equals("addTryCatchToFinally")) {
			addArg(args, "Exception:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Catch block:", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("addInitializer")) {
			addArg(args, "Initializer code:", TEXT_FIELD_CONTROL, "String");				
		}
		else if (modifierType.equals("incrementInitializer")) {
			addArg(args, "Value:", TEXT_FIELD_CONTROL, "String");				
		}
		else if (modifierType.equals("decrementInitializer")) {
			addArg(args, "Value:", TEXT_FIELD_CONTROL, "String");				
		}
		else if (modifierType.equals("stubInitializer")) {		
		}
		else if (modifierType.equals("replaceUpdater")) {
			addArg(args, "New Updater:", TEXT_FIELD_CONTROL, "String");				
		}
		else if (modifierType.equals("replaceDimension")) {
			// The dimension number is an "int" entered in a text field, unlike the combo used for
			// argument and parameter numbers.
			addArg(args, "Dimension number:", TEXT_FIELD_CONTROL, "int");				
			addArg(args, "New Value:", TEXT_FIELD_CONTROL, "String");				
		}
		else if (modifierType.equals("replaceInitializer")) {
			addArg(args, "New initializer:", TEXT_FIELD_CONTROL, "String");				
		}
		else if (modifierType.equals("replaceCaseCondition")) {
			addArg(args, "Old condition:", TEXT_FIELD_CONTROL, "String");				
			addArg(args, "New condition:", TEXT_FIELD_CONTROL, "String");				
		}
		else if (modifierType.equals("insertBeforeCaseBody")) {
			addArg(args, "Case condition:", TEXT_FIELD_CONTROL, "String");				
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");				
		}
		else if (modifierType.equals("insertAfterCaseBody")) {
			addArg(args, "Case condition:", TEXT_FIELD_CONTROL, "String");				
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");				
		}
		else if (modifierType.equals("replaceCaseBody")) {
			addArg(args, "Case condition:", TEXT_FIELD_CONTROL, "String");				
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");				
		}
		else if (modifierType.equals("removeCase")) {
			addArg(args, "Case condition:", TEXT_FIELD_CONTROL, "String");				
		}
		else if (modifierType.equals("stubCaseBody")) {
			addArg(args, "Case condition:", TEXT_FIELD_CONTROL, "String");							
		}
		else if (modifierType.equals("generateCaseBodyComment")) {
			addArg(args, "Case condition:", TEXT_FIELD_CONTROL, "String");				
			addArg(args, "Comment:", TEXT_AREA_CONTROL, "String");		
		}
		else if (modifierType.equals("addIfToCaseBody")) {
			addArg(args, "Case condition:", TEXT_FIELD_CONTROL, "String");										
			addArg(args, "If condition:", TEXT_FIELD_CONTROL, "String");						
		}
		else if (modifierType.equals("replaceRHS")) {
			addArg(args, "Source code:", TEXT_AREA_CONTROL, "String");						
		}
		else if (modifierType.equals("addTryCatchToCaseBody")) {
			addArg(args, "Case condition:", TEXT_FIELD_CONTROL, "String");	
			addArg(args, "Exception:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Catch block:", TEXT_AREA_CONTROL, "String");
		}
		else if (modifierType.equals("addDebugMsgBefore") || modifierType.equals("addDebugMsgAfter") || 
				 modifierType.equals("addDebugMsgBeforeBody") || modifierType.equals("addDebugMsgAfterBody") || 
				 modifierType.equals("addDebugMsgBeforeDefault") || modifierType.equals("addDebugMsgAfterDefault") || 
				 modifierType.equals("addDebugMsgBeforeFinally") || modifierType.equals("addDebugMsgAfterFinally") || 
				 modifierType.equals("addDebugMsgBeforeElse") || modifierType.equals("addDebugMsgAfterElse")) {
			
			addArg(args, "Message:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("addDebugMsgBeforeElseIf") || modifierType.equals("addDebugMsgAfterElseIf") || 
				 modifierType.equals("addDebugMsgBeforeCase") || modifierType.equals("addDebugMsgAfterCase")) {
			
			addArg(args, "Condition:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Message:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("addDebugMsgBeforeCatch") || modifierType.equals("addDebugMsgAfterCatch")) {
			addArg(args, "Exception:", TEXT_FIELD_CONTROL, "String");
			addArg(args, "Message:", TEXT_FIELD_CONTROL, "String");
		}
		else if (modifierType.equals("stub") || modifierType.equals("setPublic") || modifierType.equals("unsetSynchronized") || 
				 modifierType.equals("clearThrownExceptions") || modifierType.equals("clearInterfaces") || modifierType.equals("setSynchronized") || 
				 modifierType.equals("enableRMSDebugger") || modifierType.equals("enableMemoryDebugger") || modifierType.equals("enableFPSDebugger") || modifierType.equals("redirectSystemOuts")) {
		}
		else {
			addArg(args, "Source code:        ", TEXT_AREA_CONTROL, "String");
		}
		
		// Stored even when empty, so the null check in getModifierArgument finds it on later
		// calls.
		modifierTypeArguments.put(modifierType, args);
	}	
	
	/**
	 * Appends one argument description. The order of calls is the order of the list returned by
	 * getModifierArgument.
	 */
	private static void addArg(ArrayList<ModifierArgument> args, String label, int controlType, String controlDataType) {
		ModifierArgument arg = new ModifierArgument();
		arg.setArgumentLabel(label);
		arg.setControlType(controlType);
		arg.setType(controlDataType);
		args.add(arg);
	}

	/**
	 * Row i lists the modifier types offered for pointcuts[i]. The order within a row is what
	 * getModifiers returns and what getModifierTypeIdx counts, so reordering a row changes those
	 * indexes.
	 */
	public static String [][] modifierTypes = 
		{
			{"insertBefore", "insertAfter", "replace", "increment", "decrement", "modifyArgument", "incrementArgument", "decrementArgument", "rename", "replaceLHS", "stub", "generateComment", "addTryCatch", "addIf", "addDebugMsgBefore", "addDebugMsgAfter", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"},
			{"insertBefore", "insertAfter", "replace", "modifyParameter", "rename", "setSynchronized", "unsetSynchronized", "addThrownException", "removeThrownException", "clearThrownExceptions", "setModifiers", "setPublic", "replaceReturnType", "stub", "generateComment", "addTryCatch", "addIf", "addDebugMsgBefore", "addDebugMsgAfter", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"},
			{"insertBefore", "insertAfter", "replace", "modifyParameter", "rename", "addThrownException", "removeThrownException", "clearThrownExceptions", "setModifiers", "setPublic", "stub", "generateComment", "addTryCatch", "addIf", "addDebugMsgBefore", "addDebugMsgAfter", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"},
			{"addMethod", "addField", "addImport", "addConstructor", "addInnerClass", "addInterface", "addStaticInitializer", "clearInterfaces", "removeImport", "rename", "replaceAllRef", "replaceMethodCall", "replacePartialString", "replaceStatic", "setSuperClass", "setModifiers", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"},
			{"insertBefore", "insertAfter", "replace", "stub", "generateComment", "replaceDimension", "addInitializer", "replaceInitializer", "addDebugMsgBefore", "addDebugMsgAfter", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"},
			{"replace", "replaceExpr", "stub"},
			{"insertBefore", "insertAfter", "replace", "replaceLHS", "replaceRHS", "increment", "decrement", "stub", "generateComment", "addDebugMsgBefore", "addDebugMsgAfter", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"},
			{"insertBefore", "insertAfter", "replace", "addIf", "addTryCatch", "stub", "generateComment", "addDebugMsgBefore", "addDebugMsgAfter", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"},
			{"insertAfter", "replace", "modifyArgument", "incrementArgument", "decrementArgument", "rename", "stub", "generateComment", "addDebugMsgBefore", "addDebugMsgAfter", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"},
			{"insertBefore", "insertAfter", "replace", "stub", "generateComment", "addTryCatch", "addIf", "replaceCondition", "insertBeforeBody", "insertAfterBody", "replaceBody", "stubBody", "generateBodyComment", "addTryCatchToBody", "addIfToBody", "addDebugMsgBefore", "addDebugMsgAfter", "addDebugMsgBeforeBody", "addDebugMsgAfterBody", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"},
			{"addInitializer", "incrementInitializer", "decrementInitializer", "stubInitializer", "rename", "replaceType", "setModifiers", "setPublic"},
			{"insertBefore", "insertAfter", "replace", "stub", "generateComment", "replaceInitializer", "replaceCondition", "replaceUpdater", "addCondition", "addTryCatch", "addIf", "insertBeforeBody", "insertAfterBody", "replaceBody", "stubBody", "generateBodyComment", "addTryCatchToBody", "addIfToBody", "addDebugMsgBefore", "addDebugMsgAfter", "addDebugMsgBeforeBody", "addDebugMsgAfterBody", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"},
			{"insertBefore", "insertAfter", "replace", "stub", "generateComment", "addElse", "addElseIf", "addTryCatch", "addIf", "replaceCondition", "insertBeforeBody", "insertAfterBody", "replaceBody", "stubBody", "generateBodyComment", "addTryCatchToBody", "addIfToBody", "replaceElseIfCondition", "insertBeforeElseIfBody", "insertAfterElseIfBody", "replaceElseIfBody", "removeElseIf", "stubElseIfBody", "generateElseIfBodyComment", "addTryCatchToElseIfBody", "addIfToElseIfBody", "insertBeforeElseBody", "insertAfterElseBody", "replaceElseBody", "stubElseBody", "generateElseBodyComment", "addTryCatchToElseBody", "addIfToElseBody", "addDebugMsgBefore", "addDebugMsgAfter", "addDebugMsgBeforeBody", "addDebugMsgAfterBody", "addDebugMsgBeforeElseIf", "addDebugMsgAfterElseIf", "addDebugMsgBeforeElse", "addDebugMsgAfterElse", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"},
			{"insertBefore", "insertAfter", "replace", "addInitializer", "incrementInitializer", "decrementInitializer", "stubInitializer", "rename", "replaceType", "setModifiers", "stub", "generateComment", "addTryCatch", "addIf", "addDebugMsgBefore", "addDebugMsgAfter", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"},
			{"insertBefore", "insertAfter", "replaceNewCall", "modifyArgument", "incrementArgument", "decrementArgument", "rename", "stub", "generateComment", "addTryCatch", "addIf", "addDebugMsgBefore", "addDebugMsgAfter", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"},
			{"addClass", "addInterfaceToProject", "replaceAllRef", "replaceStatic"},
			{"insertBefore", "insertAfter", "replace", "stub", "generateComment", "addIf", "addTryCatch", "addDebugMsgBefore", "addDebugMsgAfter", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"},
			{"insertBefore", "insertAfter", "replace", "stub", "generateComment", "addCase", "addIf", "addTryCatch", "replaceCondition", "replaceCaseCondition", "insertBeforeCaseBody", "insertAfterCaseBody", "replaceCaseBody", "removeCase", "stubCaseBody", "generateCaseBodyComment", "addTryCatchToCaseBody", "addIfToCaseBody", "addDebugMsgBefore", "addDebugMsgAfter", "addDebugMsgBeforeCase", "addDebugMsgAfterCase", "addDebugMsgBeforeDefault", "addDebugMsgAfterDefault", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"},
			{"insertBefore", "insertAfter", "replace", "stub", "generateComment", "addTryCatch", "addIf", "replaceCondition", "insertBeforeBody", "insertAfterBody", "replaceBody", "stubBody", "generateBodyComment", "addTryCatchToBody", "addIfToBody", "addDebugMsgBefore", "addDebugMsgAfter", "addDebugMsgBeforeBody", "addDebugMsgAfterBody", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"},
			{"insertBefore", "insertAfter", "replace", "stub", "generateComment", "addCatch", "addFinally", "addIf", "addTryCatch", "insertBeforeTryBody", "insertAfterTryBody", "replaceTryBody", "stubTryBody", "generateTryBodyComment", "addTryCatchToTryBody", "addIfToTryBody", "renameExceptionRef", "replaceExceptionType", "insertBeforeCatch", "insertAfterCatch", "replaceCatch", "stubCatch", "removeCatch", "generateCatchComment", "addTryCatchToCatch", "addIfToCatch", "insertBeforeFinally", "insertAfterFinally", "replaceFinally", "stubFinally", "generateFinallyComment", "addTryCatchToFinally", "addIfToFinally", "addDebugMsgBefore", "addDebugMsgAfter", "addDebugMsgBeforeBody", "addDebugMsgAfterBody", "addDebugMsgBeforeCatch", "addDebugMsgAfterCatch", "addDebugMsgBeforeFinally", "addDebugMsgAfterFinally", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"},
			{"insertBefore", "insertAfter", "replace", "stub", "generateComment", "increment", "decrement", "addDebugMsgBefore", "addDebugMsgAfter", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"},
			{"insertBefore", "insertAfter", "replace", "stub", "generateComment", "addTryCatch", "addIf", "replaceCondition", "insertBeforeBody", "insertAfterBody", "replaceBody", "stubBody", "generateBodyComment", "addTryCatchToBody", "addIfToBody", "addDebugMsgBefore", "addDebugMsgAfter", "addDebugMsgBeforeBody", "addDebugMsgAfterBody", "enableRMSDebugger", "enableMemoryDebugger", "enableFPSDebugger", "redirectSystemOuts"}
		};


	/**
	 * Pointcut type names; each index selects the matching row of modifierTypes and fixes the
	 * order of getPointcutTypes.
	 */
	public static String [] pointcuts = 
		{"MethodCallPointcut", "MethodPointcut", "ConstructorPointcut", "ClassPointcut", "NewArrayPointcut", "ArrayInitializerPointcut", "AssignmentPointcut", "BlockPointcut", "ConstructorInvocationPointcut", "DoStatementPointcut", "FieldDeclarationPointcut", "ForStatementPointcut", "IfStatementPointcut", "LocalVariableDeclarationPointcut", "NewCallPointcut", "ProjectPointcut", "StatementPointcut", "SwitchStatementPointcut", "SynchronizedStatementPointcut", "TryStatementPointcut", "VariableReferencePointcut", "WhileStatementPointcut"};

	/**
	 * Returns true when no JumpletEditor is open on this file. Otherwise it returns
	 * saveUnsavedChanges' result, which is false when the user chose to save and saving failed, or
	 * when an exception was reported.
	 */
	public static boolean makeUIClean(Shell shell, File jumplet) {
		if (isJumpletEditorOpen(jumplet)) {
			return saveUnsavedChanges(shell, jumplet);
		}
		
		return true;
	}
	
	/**
	 * Refreshes the aspect tree of an open editor on this file so that it shows changes made on
	 * disk; with no editor open nothing happens.
	 */
	public static void updateAspectUIPageWithChanges(File jumplet) {
		if (isJumpletEditorOpen(jumplet)) {
			updateAspectTree(jumplet);
		}		
	}	
	
	/**
	 * Finds the "jumpletaspect" page of the open editor. If its tree part or that part's details
	 * part is dirty, the user is asked whether to save first. Yes returns the result of
	 * saveAll(false); no refreshes the tree from the aspects and returns true. With nothing dirty,
	 * or no page or block, it returns true.
	 */
	private static boolean saveUnsavedChanges(Shell shell, File jumplet) {
		try {
			JumpletEditor ed = getOpenJumpletEditor(jumplet);
			if (ed != null && ed.findPage("jumpletaspect") != null) {				
				JumpletAspectsMasterBlock block = ((JumpletAspectPage)ed.findPage("jumpletaspect")).getJumpletAspectsMasterBlock();
				if (block == null) {
					return true;
				}
				
				// A null tree part counts as clean, so no question is asked.
				if ((block.getTreePart() != null && block.getTreePart().isDirty()) || 
						(block.getTreePart() != null && block.getTreePart().getDetailsPart() != null && block.getTreePart().getDetailsPart().isDirty())) {
					// openQuestion blocks until the user answers, so this must run on the UI
					// thread that owns the shell.
					if (MessageDialog.openQuestion(shell, "Pending changes.", "Unsaved changes to the Aspect Editor may be lost. Do you want to save your changes to the Aspect Editor first?")) {
						if (block.getTreePart().saveAll(false)) { 
							return true;
						}
						else {
							return false;
						}
					}
					else { 
						block.getTreePart().refreshAspects(false);
						return true;
					}
				}
			}
			
			return true;
		} catch (Exception e) {
			// Any exception is reported through the message key "savingunsavedchanges.error" and
			// yields false, so callers stop.
			MessageUtils.openError(JALUtils.class,
					"savingunsavedchanges.error", e);
			return false;
		}
	}	
	
	private static void updateAspectTree(File jumplet) {
		try {
			// Same page and block lookup as saveUnsavedChanges, but it refreshes without asking.
			JumpletEditor ed = getOpenJumpletEditor(jumplet);
			if (ed != null && ed.findPage("jumpletaspect") != null) {				
				JumpletAspectsMasterBlock block = ((JumpletAspectPage)ed.findPage("jumpletaspect")).getJumpletAspectsMasterBlock();
				if (block != null) {
					block.getTreePart().refreshAspects(false);
				}
			}
		} catch (Exception e) {
			// Failures are shown under the "updateConfigTree.error" key and not rethrown.
			MessageUtils.openError(JALUtils.class, "updateConfigTree.error", e);
		}
	}	
	
	/**
	 * Open means a JumpletEditor whose file input resolves to this same path; see
	 * getOpenJumpletEditor.
	 */
	public static boolean isJumpletEditorOpen(File jumplet) {
		if (getOpenJumpletEditor(jumplet) != null) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Walks the editor references of the active workbench page and returns the first JumpletEditor
	 * whose file input's local location equals the given File. getEditor(false) does not restore
	 * editors, so ones not yet instantiated are skipped. File.equals compares pathnames, so the
	 * caller's File must use the same path form as the workspace location.
	 */
	private static JumpletEditor getOpenJumpletEditor(File jumplet) {
		IEditorReference [] refs = JumpDesktopUIPlugin.getActiveWorkbenchPage().getEditorReferences();
		for (IEditorReference ref : refs) {
			if (ref.getEditor(false) instanceof JumpletEditor) {
				IEditorInput input;
				try
				{
					input = ref.getEditorInput();
				}catch (PartInitException e)
				{
					// An input that fails to initialise is skipped instead of ending the search.
					continue;
				}
				
				if (input instanceof IFileEditorInput && IFileEditorInput.class.cast(input).getFile().getLocation().toFile().equals(jumplet)) {
					return (JumpletEditor)ref.getEditor(false);
				}
			}
		}

		return null;
	}

	/**
	 * Adds an aspect entry to the first ".lxml" list file in aspectsRoot. A duplicate aspect id
	 * leaves the file untouched, and a list that fails to load changes nothing. With no list file,
	 * a new one holding only this aspect is written through rewriteAspectsList.
	 */
	public static void appendAspectToAspectFiles(AspectFilesDocument.AspectFiles.Aspect xmlAspect, String aspectsRoot) {
		
		// The suffix test is case-sensitive, so a name ending in ".LXML" is not counted.
		String [] fileList = new File(aspectsRoot).list(new FilenameFilter() {		
			public boolean accept(File dir, String name) {
				if (name.endsWith(".lxml")) {
					return true;
				}
				else {
					return false;
				}
			}
		});
		
		AspectFilesDocument.AspectFiles aspectFilesDoc = null; 
		File aspectFile = null;
		
		// File.list returns null when aspectsRoot is not a readable directory, and that case falls
		// to the branch that writes a new list. Its order is not specified, so "first" is
		// whichever name it lists first.
		if (fileList != null && fileList.length > 0) {
			aspectFile = new File(aspectsRoot, fileList[0]);
			aspectFilesDoc = loadAspectFilesList(aspectFile);
			
			if (aspectFilesDoc != null) {
				List<AspectFilesDocument.AspectFiles.Aspect> aspects = aspectFilesDoc.getAspectList();
				for (AspectFilesDocument.AspectFiles.Aspect existing : aspects) {
					// Existing entries must have a non-null aspect id, because equals is called on
					// it.
					if (existing.getAspectid().equals(xmlAspect.getAspectid())) {
						return;
					}
				}
				
				aspects.add(xmlAspect);
				AspectFilesDocument.AspectFiles.Aspect [] newAspects = new AspectFilesDocument.AspectFiles.Aspect[aspects.size()];
				// The list with the new entry is written back into the document as an array before
				// saving.
				aspectFilesDoc.setAspectArray(aspects.toArray(newAspects));
				
				File backup = null;
				try
				{
					if (aspectFile.exists()) {
						// The old file is moved aside before the document is saved to the same
						// path and put back if the save fails; exceptions are only printed.
						backup = moveAside(aspectFile);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					// Saved to the same path; the backup is deleted only after the save succeeds.
					JumpDocumentManager.getInstance().saveAspectFilesDocument(aspectFilesDoc, aspectFile);
					if (backup != null) {
						backup.delete();
					}
				} catch (JumpBaseException jbe) {
					// On failure the partly written file is replaced by the backup, if one was
					// made.
					restoreBackup(backup, aspectFile);
					jbe.printStackTrace();
				}
			}				
		}
		else {
			AspectFilesDocument.AspectFiles.Aspect [] aspects = new AspectFilesDocument.AspectFiles.Aspect[] {xmlAspect};
			rewriteAspectsList(aspects, aspectsRoot);				
		}		
	}

	/**
	 * Follows the same steps as appendAspectToAspectFiles: it skips duplicate aspect ids, inserts
	 * the aspect at aspectIdx (at the end when aspectIdx is out of range), and creates
	 * "aspects.lxml" when no list file exists.
	 */
	public static void insertAspectIntoAspectFiles(AspectFilesDocument.AspectFiles.Aspect xmlAspect, String aspectsRoot, int aspectIdx) {
		
		String [] fileList = new File(aspectsRoot).list(new FilenameFilter() {		
			public boolean accept(File dir, String name) {
				if (name.endsWith(".lxml")) {
					return true;
				}
				else {
					return false;
				}
			}
		});
		
		AspectFilesDocument.AspectFiles aspectFilesDoc = null; 
		File aspectFile = null;
		
		if (fileList != null && fileList.length > 0) {
			aspectFile = new File(aspectsRoot, fileList[0]);
			aspectFilesDoc = loadAspectFilesList(aspectFile);
			
			if (aspectFilesDoc != null) {
				List<AspectFilesDocument.AspectFiles.Aspect> aspects = aspectFilesDoc.getAspectList();
				for (AspectFilesDocument.AspectFiles.Aspect existing : aspects) {
					if (existing.getAspectid().equals(xmlAspect.getAspectid())) { 
						return; 
					}
				}
				
				// Indexes from 0 to size inclusive insert in place, and any other index appends.
				// With three entries, index 3, 5 or -1 each place the new aspect last.
				if (aspectIdx >= 0 && aspectIdx <= aspects.size()) {
					aspects.add(aspectIdx, xmlAspect);
				}
				else {
					aspects.add(xmlAspect);
				}
				AspectFilesDocument.AspectFiles.Aspect [] newAspects = new AspectFilesDocument.AspectFiles.Aspect[aspects.size()];
				aspectFilesDoc.setAspectArray(aspects.toArray(newAspects));
				
				File backup = null;
				try
				{
					if (aspectFile.exists()) {
						// A failed move-aside only prints its trace; the save still goes ahead.
						backup = moveAside(aspectFile);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					JumpDocumentManager.getInstance().saveAspectFilesDocument(aspectFilesDoc, aspectFile);
					if (backup != null) {
						backup.delete();
					}
				} catch (JumpBaseException jbe) {
					restoreBackup(backup, aspectFile);
					jbe.printStackTrace();
				}
			}				
		}
		else {
			AspectFilesDocument.AspectFiles.Aspect [] aspects = new AspectFilesDocument.AspectFiles.Aspect[] {xmlAspect};
			rewriteAspectsList(aspects, aspectsRoot);				
		}
	}

	/**
	 * Removes entries whose aspectid equals aspectLabel; aspectLabel must be non-null. With no
	 * ".lxml" file, or one that fails to load, nothing changes. A failed save puts the old file back.
	 */
	public static void removeAspectFromAspectsList(String aspectLabel, String aspectsRoot) {
		
		String [] fileList = new File(aspectsRoot).list(new FilenameFilter() {		
			public boolean accept(File dir, String name) {
				if (name.endsWith(".lxml")) {
					return true;
				}
				else {
					return false;
				}
			}
		});
		
		AspectFilesDocument.AspectFiles aspectFilesDoc = null; 
		File aspectFile = null;

		if (fileList != null && fileList.length > 0) {
			aspectFile = new File(aspectsRoot, fileList[0]);
			aspectFilesDoc = loadAspectFilesList(aspectFile);
		}
		
		// Even when no entry matches, the list is saved again.
		if (aspectFilesDoc != null) {
			List<AspectFilesDocument.AspectFiles.Aspect> aspects = aspectFilesDoc.getAspectList();
			
			for (int i = 0; i < aspects.size(); i++) {
				AspectFilesDocument.AspectFiles.Aspect aspect = aspects.get(i);
				String id = aspect.getAspectid();
				// Called on aspectLabel, so an entry with a null id simply does not match.
				if (aspectLabel.equals(id)) {
					aspects.remove(i);
				}
			}			
	
			AspectFilesDocument.AspectFiles.Aspect [] newAspects = new AspectFilesDocument.AspectFiles.Aspect[aspects.size()];
			aspectFilesDoc.setAspectArray(aspects.toArray(newAspects));	

			File backup = null;
			try
			{
				// Exceptions while moving the old file aside are ignored silently here.
				if (aspectFile.exists()) {
					backup = moveAside(aspectFile);
				}
			} catch (Exception e) {							
			}				
			
			try {
				JumpDocumentManager.getInstance().saveAspectFilesDocument(aspectFilesDoc, aspectFile);
				if (backup != null) {
					backup.delete();
				}
			} catch (JumpBaseException jbe) {
				// A failed save restores the old file and returns without reporting.
				restoreBackup(backup, aspectFile);
				return;
			}
		}
	}	
	
	/**
	 * Replaces the whole list with the given array in a fresh document. It keeps the name of the
	 * first existing ".lxml" file or else uses "aspects.lxml". Delete failures are ignored, and a
	 * failed save puts the old file back.
	 */
	public static void rewriteAspectsList(AspectFilesDocument.AspectFiles.Aspect []aspectFiles, String aspectsRoot) {

		String [] fileList = new File(aspectsRoot).list(new FilenameFilter() {		
			public boolean accept(File dir, String name) {
				if (name.endsWith(".lxml")) {
					return true;
				}
				else {
					return false;
				}
			}
		});
		
		File aspectFile = null;
		// The first listed ".lxml" name is reused, so the new list replaces it in place.
		if (fileList != null && fileList.length > 0) {
			aspectFile = new File(aspectsRoot, fileList[0]);
		}
		else {
			aspectFile = new File(aspectsRoot, "aspects.lxml");
		}
		
		File backup = null;
		try
		{
			// The old file is moved aside before the new document is built, so it can be put back
			// if the save fails.
			if (aspectFile.exists()) {
				backup = moveAside(aspectFile);
			}
		} catch (Exception e) {							
		}				
		
		AspectFilesDocument.AspectFiles aspectFilesDoc = null;
		// A fresh document is used, so nothing from the old file is carried over except the
		// aspects passed in.
		aspectFilesDoc = AspectFilesDocument.AspectFiles.Factory.newInstance();
		aspectFilesDoc.setAspectArray(aspectFiles);
		
		try {
			JumpDocumentManager.getInstance().saveAspectFilesDocument(aspectFilesDoc, aspectFile);
			if (backup != null) {
				backup.delete();
			}
		} catch (JumpBaseException jbe) {
			restoreBackup(backup, aspectFile);
		}		
	}
	
	/**
	 * Returns null when the document manager throws a JumpBaseException; the callers above treat
	 * null as "leave the list alone".
	 */
	public static AspectFilesDocument.AspectFiles loadAspectFilesList(File aspectFile) {
		AspectFilesDocument.AspectFiles afiles = null;
		try
		{
			afiles = JumpDocumentManager.getInstance().openAspectFilesDocument(aspectFile);
		} catch (JumpBaseException jbe)
		{
		}
		
		return afiles;
	}

	/**
	 * The backup is "<path>.bak", for example "aspects.lxml.bak". Any older backup is deleted
	 * first because what renameTo does with an existing target depends on the platform. If the
	 * rename fails, the original is deleted and null is returned, so restoreBackup then has
	 * nothing to put back.
	 */
	private static File moveAside(File aspectFile) {
		File backup = new File(aspectFile.getPath() + ".bak");
		backup.delete();
		if (aspectFile.renameTo(backup)) {
			return backup;
		}
		aspectFile.delete();
		return null;
	}

	/**
	 * With a null backup nothing is done. Otherwise the file written by the failed save is
	 * deleted, and the backup is renamed back to the original name.
	 */
	private static void restoreBackup(File backup, File aspectFile) {
		if (backup != null) {
			aspectFile.delete();
			backup.renameTo(aspectFile);
		}
	}
}
