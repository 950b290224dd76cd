/*
 * Holds the user-facing strings and sizes for the aspect editor pages, plus a static table that
 * maps each pointcut type name to three strings. Helpers use that table to turn a pointcut into a
 * one-line summary and to number pointcut and modifier labels. The table is built lazily on the
 * first lookup and then shared by every later call. Both summary methods take their prefix from
 * lookupPointcutVariable, so any type they are given must be a key of the table. The unique-label
 * methods reuse the summaries and the lookup, and bump a counter until no sibling holds the
 * candidate label.
 */
package com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects;

import com.bralatro.jal.model.PointcutDetails;
import com.bralatro.jumpdesktop.ui.model.Aspect;
import com.bralatro.jumpdesktop.ui.model.Modifier;
import com.bralatro.jumpdesktop.ui.model.Pointcut;

import java.util.ArrayList;
import java.util.HashMap;

public class AspectConstants {
	/**
	 * Maps a pointcut type name to a three-entry list. It stays null until
	 * initPointcutVariableTable first runs, and only the lookup methods read it after that.
	 */
	private static HashMap<String,ArrayList<String>> pointcutVariableTable = null;
	/**
	 * Scratch reference reused while the table is filled. After initialisation it still points at
	 * the last list that was put into the map.
	 */
	private static ArrayList<String> pcStaticInfo = null;
	/**
	 * Most constants have no access modifier, so only classes in this package can see them; the
	 * last four near the end of the list are public.
	 */
	static final String A_CODE_MODIFICATION_DESC = "A code modification.";
	static final String A_POINTCUT_DESC = "A pointcut.";
	static final String REFRESH = "Refresh";
	static final String ARE_YOU_SURE_YOU_WANT_TO_SAVE_ASPECTS_FOR_THIS_JUMPLET = "Are you sure you want to save Aspects for this Jumplet?";
	static final String ADD = "Add";
	static final String NEW_ASPECT = "newAspect";
	static final String ASPECTS = "Aspects";
	static final String BLANK_STRING = "";
	static final String SOME_CALL = "SomeCall";
	static final String ADD_ASPECT = "Add Aspect";
	static final String SAVE = "Save";
	/**
	 * The trailing space lets a name or phrase such as A_POINTCUT be appended directly after this
	 * text.
	 */
	static final String ARE_YOU_SURE_YOU_WANT_TO_REMOVE = "Are you sure you want to remove ";
	static final String ARE_YOU_SURE_YOU_WANT_TO_REMOVE_ALL_SELECTED_ITEMS = "Are you sure you want to remove all selected items?";
	static final String DELETE = "Delete";
	static final String QUESTIONMARK = "?";
	static final String TO = " to ";
	static final String ARE_YOU_SURE_YOU_WANT_TO_ADD = "Are you sure you want to add ";
	static final String ANOTHER_MODIFIER = "another Modifier";
	static final String A_MODIFIER = "a Modifier";
	static final String A_POINTCUT = "a Pointcut";
	static final String AN_ASPECT = "an Aspect";
	static final String INSERT_BEFORE = "insertBefore";
	static final String ARGUMENT_NUM = "Argument number:";
	static final String SPECIFIES_THE_COMMA_SEPARATED_LIST_OF_METHOD_CALL_ARGUMENTS_FOR_THIS_METHOD_CALL = "Specifies the comma separated list of Method Call Arguments for this Method Call.";
	static final String SPECIFIES_THE_METHOD_CALL_NAME_FOR_THIS_METHOD_CALL = "Specifies the Method Call Name for this method call.";
	static final String SPECIFIES_THE_NAME_OF_THE_METHOD = "Specifies the name of the method this pointcut is contained in.";
	static final String SPECIFIES_THE_ADDITIONAL_ARGUMENT_DATA_FOR_THIS_POINTCUT = "Specifies the additional argument data for this pointcut.";
	static final String SPECIFIES_THE_METHOD_CONSTRUCTOR_PARAMETERS = "Specifies the method/constructor parameters for the method/constructor this pointcut is contained in.";
	static final String SPECIFIES_THE_RETURN_TYPE = "Specifies the return type of the method this pointcut is contained in.";
	static final String SPECIFIES_THE_METHOD_CONSTRUCTOR_NAME = "Specifies the method/constructor name of the method/constructor this pointcut is contained in.";
	static final String SPECIFIES_THE_CLASS_THIS_POINTCUT_IS_CONTAINED_IN = "Specifies the class this pointcut is contained in.";
	static final String SPECIFIES_THE_JAL_MODIFIER_ARGUMENT = "Specifies the JAL modifier argument.";
	static final String SPECIFIES_THE_NEW_EXPRESSION = "Specifies the new expression.";
	static final String SPECIFIES_WHICH_EXPRESSION_TO_MODIFY = "Specifies which expression to modify.";
	static final String NO_ARGUMENTS_ARE_DEFINED_FOR_THIS_CALL = "No arguments are defined for this call.";
	static final String SPECIFIES_WHICH_ARGUMENT_TO_MODIFY = "Specifies which argument to modify.";
	static final String QTYPE_IDENTIFIER = "<QType> <Identifier>";
	static final String SPECIFIES_WHICH_PARAMETER_TO_MODIFY = "Specifies which parameter to modify.";
	static final String SPECFIES_THE_TYPE_OF_THE_MODIFIER = "Specfies the type of the Modifier.";
	static final String DISPLAYS_THE_NUMBER_OF_SOURCE_CODE_MODIFIERS = "Displays the number of source code modifiers defined for the pointcut.";
	/**
	 * The embedded newline breaks this description into two lines wherever the text is rendered
	 * as-is.
	 */
	static final String SPECIFIES_THE_JOINPOINT_OCCURRENCE_NUMBERS = "Specifies the joinpoint occurrence numbers that this pointcut should match on. ie. specify a blank string for all joinpoints that this pointcut matches.\n or specify 1,2,5,6 to select the first, second , fifth and sixth joinpoints that this pointcut matches.";
	static final String SPECIFIES_THE_TYPE_OF_POINTCUT = "Specifies the type of pointcut.";
	static final String SPECIFIES_A_USER_SPECIFIED_SUMMARY_OF_THIS_POINTCUT = "Specifies a user specified summary of this pointcut and it's uses.";
	static final String SPECIFIES_THE_NAME_OF_THE_ASPECT = "Specifies the name of the Aspect. This name is used to identify he aspect and also in the file name used in the aspects source folder. (Must be a valid java identifier.)";
	static final String SPECIFIES_A_USER_SPECIFIED_SUMMARY_OF_THIS_ASPECT_AND_IT_S_USES = "Specifies a user specified summary of this Aspect and it's uses.";
	static final String SPECIFIES_THE_NUMBER_OF_POINTCUTS_DEFINED_FOR_THIS_ASPECT = "Specifies the number of pointcuts defined for this aspect.";
	static final String NEW_EXPR = "New Expr:";
	static final String EXPR_NUM = "Expr Num:";
	static final String CONSTR_PARAMS = "Constructor Parameters:";
	static final String PARAM_NUM = "Parameter Number:";
	static final String PARAM = "Parameter";
	static final String NEW_NAME = "New Name";
	static final String NEW_TYPE = "New Type";
	static final String NAME = "Name";
	static final String BLACK = "black";
	static final String MODIFIER = "Modifier:";
	static final String MODIFIERPART = "Modifier";
	static final String NO_ARGUMENTS = "No Arguments.";
	static final String COLON = ":";
	static final String MODIFIER_TYPE1 = "modifierType";
	static final String MODIFIER_TYPE = "Modifier type:";
	static final String MODIFIER_DETAILS = "Modifier details";
	static final String NUM_MODIFIERS = "Number of Modifiers:";
	static final String OCCURRENCES = "Occurrences:";
	static final String POINTCUT_TYPE_COMBO = "pointcutTypeCombo";
	static final String COMMA = ","; 
	static final String METHOD_CALL_ARGS = "Call Arguments:";
	static final String METHOD_CALL_NAME = "Call Name:";
	static final String METHOD_PARAMS = "Method Parameters:";
	static final String METHOD_RETURN_TYPE = "Method Return:";
	static final String METHOD = "Method:";
	static final String CLASS = "Class:";
	/**
	 * These four values are also keys of pointcutVariableTable, so they can be passed straight to
	 * the lookup methods; CLASS_POINTCUT is also what the summary methods compare against.
	 */
	static final String CLASS_POINTCUT = "ClassPointcut";
	static final String CONSTRUCTOR_POINTCUT = "ConstructorPointcut";
	static final String METHOD_POINTCUT = "MethodPointcut";
	static final String METHOD_CALL_POINTCUT = "MethodCallPointcut";
	static final String POINTCUT_TYPE = "Pointcut Type:";
	static final String POINTCUT_DETAILS = "Pointcut Details";
	static final String DESCRIPTION = "Description:";
	static final String NUM_POINTCUTS = "Number of Pointcuts:";
	static final String IDENTIFIER = "Aspect Name:";
	static final String ASPECT_DETAILS = "Aspect Details";
	static final int MAX_TEXT_AREA_CHARS = 1004800;
	static final int MAX_TEXTFIELD_SIZE = 4800;
	static final int TEXT_AREA_HEIGHT_5LINE = 72;
	static final int TEXT_AREA_HEIGHT_10LINE = 144;
	static final int TEXT_AREA_HEIGHT_22LINE = 250;
	static final int TEXT_AREA_HEIGHT_3LINE = 48;
	public static final String MOVE_UP = "Move Up";
	public static final String MOVE_DOWN = "Move Down";
	public static final String SPECIFY_THE_ANCHOR_LABEL_IF_THIS_POINTCUT_IS_AN_ANCHORED_POINTCUT = "Specify the anchor label if this pointcut is an anchored pointcut.";
	public static final String ANCHOR = "Anchor";
	
	/**
	 * Builds the table once; later calls see a non-null map and return immediately. Each value
	 * list holds three entries in a fixed order, and the three lookup methods depend on that
	 * order.
	 */
	private static void initPointcutVariableTable(){
		if(pointcutVariableTable==null){
			pointcutVariableTable = new HashMap<String,ArrayList<String>>();
			pcStaticInfo = new ArrayList<String>();
			// Index 0 is the string returned by lookupPointcutVariable and used as the prefix of
			// every summary.
			pcStaticInfo.add("aipc");
			// Index 1 is returned by lookupPointcutMethod.
			pcStaticInfo.add("getArrayInitializerPointcut");
			// Index 2 is returned by lookupPointcutReturnType.
			pcStaticInfo.add("IArrayInitializerPointcut");
			
			pointcutVariableTable.put("ArrayInitializerPointcut", pcStaticInfo);
			
			// A fresh list is needed for each key because the map stores the list reference.
			// Adding to the old list would change the entry already stored under the previous key.
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("napc");
			pcStaticInfo.add("getNewArrayPointcut");
			pcStaticInfo.add("INewArrayPointcut");
			
			pointcutVariableTable.put("NewArrayPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("apc");
			pcStaticInfo.add("getAssignmentPointcut");
			pcStaticInfo.add("IAssignmentPointcut");
			
			pointcutVariableTable.put("AssignmentPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("bpc");
			pcStaticInfo.add("getBlockPointcut");
			pcStaticInfo.add("IBlockPointcut");
			
			pointcutVariableTable.put("BlockPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("cpc");
			pcStaticInfo.add("getClassPointcut");
			pcStaticInfo.add("IClassPointcut");
			
			pointcutVariableTable.put("ClassPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("copc");
			pcStaticInfo.add("getConstructorPointcut");
			// The constructor type shares its index-2 entry with MethodPointcut, so
			// lookupPointcutReturnType gives the same string for both.
			pcStaticInfo.add("IMethodPointcut");
			
			pointcutVariableTable.put("ConstructorPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("cipc");
			pcStaticInfo.add("getConstructorInvocationPointcut");
			// ConstructorInvocationPointcut, MethodCallPointcut and NewCallPointcut all have the
			// same index-2 entry.
			pcStaticInfo.add("IMethodCallPointcut");
			
			pointcutVariableTable.put("ConstructorInvocationPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("fdpc");
			pcStaticInfo.add("getFieldDeclarationPointcut");
			pcStaticInfo.add("IVariableDeclarationPointcut");
			
			// DeclarationPointcut gets exactly the same three entries as FieldDeclarationPointcut,
			// so the lookups cannot tell the two apart.
			pointcutVariableTable.put("DeclarationPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("dspc");
			pcStaticInfo.add("getDoStatementPointcut");
			// Do, While and Synchronized statement types all share this index-2 entry.
			pcStaticInfo.add("IConditionalStatementPointcut");
			
			pointcutVariableTable.put("DoStatementPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("fdpc");
			pcStaticInfo.add("getFieldDeclarationPointcut");
			pcStaticInfo.add("IVariableDeclarationPointcut");
			
			pointcutVariableTable.put("FieldDeclarationPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("fspc");
			pcStaticInfo.add("getForStatementPointcut");
			pcStaticInfo.add("IForStatementPointcut");
			
			pointcutVariableTable.put("ForStatementPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("ispc");
			pcStaticInfo.add("getIfStatementPointcut");
			pcStaticInfo.add("IIfStatementPointcut");
			
			pointcutVariableTable.put("IfStatementPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("lvpc");
			pcStaticInfo.add("getLocalDeclarationPointcut");
			pcStaticInfo.add("ILocalVariableDeclarationPointcut");
			
			pointcutVariableTable.put("LocalVariableDeclarationPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("mpc");
			pcStaticInfo.add("getMethodPointcut");
			pcStaticInfo.add("IMethodPointcut");
			
			pointcutVariableTable.put("MethodPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("mcpc");
			pcStaticInfo.add("getMethodCallPointcut");
			pcStaticInfo.add("IMethodCallPointcut");
			
			pointcutVariableTable.put("MethodCallPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("ncpc");
			pcStaticInfo.add("getNewCallPointcut");
			pcStaticInfo.add("IMethodCallPointcut");
			
			pointcutVariableTable.put("NewCallPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("ppc");
			pcStaticInfo.add("getProjectPointcut");
			pcStaticInfo.add("IProjectPointcut");
			
			pointcutVariableTable.put("ProjectPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("spc");
			pcStaticInfo.add("getStatementPointcut");
			pcStaticInfo.add("IStatementPointcut");
			
			pointcutVariableTable.put("StatementPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("sspc");
			pcStaticInfo.add("getSwitchStatementPointcut");
			pcStaticInfo.add("ISwitchStatementPointcut");
			
			pointcutVariableTable.put("SwitchStatementPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("tspc");
			pcStaticInfo.add("getTryStatementPointcut");
			pcStaticInfo.add("ITryStatementPointcut");
			
			pointcutVariableTable.put("TryStatementPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("vrpc");
			pcStaticInfo.add("getVariableReferencePointcut");
			pcStaticInfo.add("IExpressionPointcut");
			
			pointcutVariableTable.put("VariableReferencePointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("wspc");
			pcStaticInfo.add("getWhileStatementPointcut");
			pcStaticInfo.add("IConditionalStatementPointcut");
			
			pointcutVariableTable.put("WhileStatementPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("syncpc");
			pcStaticInfo.add("getSynchronizedStatementPointcut");
			pcStaticInfo.add("IConditionalStatementPointcut");
			
			pointcutVariableTable.put("SynchronizedStatementPointcut", pcStaticInfo);
			
			pcStaticInfo = new ArrayList<String>();
			pcStaticInfo.add("fdpc");
			pcStaticInfo.add("getFieldDeclarationPointcut");
			pcStaticInfo.add("IVariableDeclarationPointcut");
			
			pointcutVariableTable.put("FieldDeclarationPointcut", pcStaticInfo);
		}
	}
	
	/**
	 * Index 0 of the entry. For a type that is not a key, HashMap.get returns null and the chained
	 * get throws NullPointerException; this also holds for the other two lookups.
	 */
	public static String lookupPointcutVariable(String pointcutType){
		initPointcutVariableTable();
		return pointcutVariableTable.get(pointcutType).get(0);
	}
	
	/**
	 * Index 2 of the entry, the third string added for each type in initPointcutVariableTable.
	 */
	public static String lookupPointcutReturnType(String pointcutType){
		initPointcutVariableTable();
		return pointcutVariableTable.get(pointcutType).get(2);
	}
	
	/**
	 * Index 1 of the entry, the second string added for each type.
	 */
	public static String lookupPointcutMethod(String pointcutType){
		initPointcutVariableTable();
		return pointcutVariableTable.get(pointcutType).get(1);
	}
	
	/**
	 * Builds "<index-0 string>: <class><method>" and then, for most types, a space and a
	 * type-specific part taken from the details object. For MethodCallPointcut with class
	 * "a.b.Foo", method "run" and entity "doIt", the result is "mcpc: Foo.run(...) doIt(...)". An
	 * unknown type throws in lookupPointcutVariable before any branch runs.
	 */
	public static String generatePointcutSummary(String pointcutType, PointcutDetails pc){
		String ret = BLANK_STRING;
		String className = pc.getEnclosingClass();
		// Keeps only the simple name after the last dot. For "a.b.Foo", lastIndexOf gives 3, so
		// the substring starts at 4 and yields "Foo". A name without a dot gives -1+1 = 0 and
		// stays whole. A null or empty class becomes the wildcard "*".
		if(className != null && !className.equals(BLANK_STRING))
			className = className.substring(className.lastIndexOf('.')+1);
		else
			className = "*";
		String method = pc.getEnclosingMethodName();
		// Accepts a non-empty method, or an empty one when the type is ClassPointcut or
		// ProjectPointcut. Only non-class types get wrapped as ".name(...)". A null method always
		// falls to the ".*" wildcard.
		if(method != null && (!method.equals(BLANK_STRING) || pointcutType.equals(AspectConstants.CLASS_POINTCUT)|| pointcutType.equals("ProjectPointcut")))
		{
			if(!pointcutType.equals(AspectConstants.CLASS_POINTCUT))
				method = ".".concat(method).concat("(...)");
		}
		else
			method = ".*";
		// This prefix is shared by every branch below, which only decide the text placed after it.
		String container = lookupPointcutVariable(pointcutType).concat(": ").concat(className).concat(method);
		
		
		
		// Types that end in an if-chain branch assigning BLANK_STRING get no trailing part. Any
		// type with no branch keeps ret as BLANK_STRING too.
		if(pointcutType.equals("ArrayInitializerPointcut"))
		{
			ret = pc.getPointcutSpecifierEntityName();
		}
		else if(pointcutType.equals("NewArrayPointcut"))
		{
			ret = pc.getPointcutSpecifierEntityName();
		}
		else if(pointcutType.equals("AssignmentPointcut"))
		{
			ret = pc.getPointcutSpecifierEntityName();
		}
		else if(pointcutType.equals("BlockPointcut"))
		{
			ret = BLANK_STRING;
		}
		else if(pointcutType.equals("ClassPointcut"))
		{
			ret = BLANK_STRING;
		}
		else if(pointcutType.equals("ConstructorPointcut"))
		{
			ret = BLANK_STRING;
			
		}
		else if(pointcutType.equals("ConstructorInvocationPointcut"))
		{
			// The constructor invocation summary uses a fixed "super()" instead of data from the
			// details object.
			ret = "super()";
		}
		else if(pointcutType.equals("DeclarationPointcut"))
		{
			ret = pc.getPointcutSpecifierEntityName();
		}
		else if(pointcutType.equals("DoStatementPointcut"))
		{
			ret = pc.getPointcutSpecifierEntityName();
		}
		else if(pointcutType.equals("FieldDeclarationPointcut"))
		{
			ret = pc.getPointcutSpecifierEntityName();
		}
		else if(pointcutType.equals("ForStatementPointcut"))
		{
			ret = pc.getPointcutSpecifierEntityName();
		}
		else if(pointcutType.equals("IfStatementPointcut"))
		{
			ret = pc.getPointcutSpecifierEntityName();
		}
		else if(pointcutType.equals("LocalVariableDeclarationPointcut"))
		{
			ret = pc.getPointcutSpecifierEntityName();
		}
		else if(pointcutType.equals("MethodPointcut"))
		{
			ret = BLANK_STRING;

		}
		else if(pointcutType.equals("MethodCallPointcut"))
		{
			// Call types add "(...)" so the trailing part reads like an invocation.
			ret = pc.getPointcutSpecifierEntityName() + "(...)";
		}
		else if(pointcutType.equals("NewCallPointcut"))
		{
			ret = pc.getPointcutSpecifierEntityName() + "(...)";
		}
		else if(pointcutType.equals("ProjectPointcut"))
		{
			ret = BLANK_STRING;
		}
		else if(pointcutType.equals("StatementPointcut"))
		{
			ret = BLANK_STRING;
		}
		else if(pointcutType.equals("SwitchStatementPointcut"))
		{
			ret = pc.getPointcutSpecifierEntityName();
		}
		else if(pointcutType.equals("TryStatementPointcut"))
		{
			ret = pc.getPointcutSpecifierEntityName();
		}
		else if(pointcutType.equals("VariableReferencePointcut"))
		{
			ret = pc.getPointcutSpecifierEntityName();
		}
		else if(pointcutType.equals("WhileStatementPointcut"))
		{
			ret = pc.getPointcutSpecifierEntityName();
		}
		else if(pointcutType.equals("SynchronizedStatementPointcut"))
		{
			ret = pc.getPointcutSpecifierEntityName();
		}
		else if(pointcutType.equals("FieldDeclarationPointcut"))
		{
			ret = pc.getPointcutSpecifierEntityName();
		}

		// The separating space is added only when the type-specific part is non-empty, so blank
		// types end directly after the container text.
		String sp = " ";
		if(ret == null || ret.equals(BLANK_STRING))
			sp = BLANK_STRING;
		return  container + sp + ret;
	}
	
	/**
	 * Same layout as the PointcutDetails overload, but it reads from the editor's Pointcut model,
	 * supports anchors, and replaces empty specifier data with "*". For IfStatementPointcut with
	 * class "Foo", anchor "L1" and data "x>0", the result is "ispc: Foo@L1 x>0".
	 */
	public static String generatePointcutSummary(String pointcutType, Pointcut pc){
		String pcSpecificData = BLANK_STRING;
		String className = pc.getClassName();
		if(className != null && !className.equals(BLANK_STRING))
			className = className.substring(className.lastIndexOf('.')+1);
		else
			if(pointcutType.equals("ProjectPointcut"))
				className = BLANK_STRING;
			else
				className = "*";
		String method = BLANK_STRING;
		
		// A non-empty anchor takes precedence: the enclosing method is ignored and "@" plus the
		// anchor name is used instead.
		if(pc.getAnchorName()==null || pc.getAnchorName().equals(BLANK_STRING))
		{
			method = pc.getEnclosingMethodName();
			// Class and project pointcuts show no method part when none is set. Other types fall
			// to ".*(...)" in the next branch.
			if( (method == null || method.equals(BLANK_STRING)) && (pointcutType.equals(AspectConstants.CLASS_POINTCUT)|| pointcutType.equals("ProjectPointcut")))
			{
				method = BLANK_STRING;
			}
			else if((method == null || method.equals(BLANK_STRING)))
			{
				method = ".*(...)";
			}
			else if(!pointcutType.equals(AspectConstants.CLASS_POINTCUT) && !pointcutType.equals("ProjectPointcut"))
				method = ".".concat(method).concat("(...)");
			else
				method = BLANK_STRING;
		}
		else
		{
			method = "@".concat(pc.getAnchorName());
		}
		// For MethodCallPointcut with class "a.b.Svc", no anchor and no method, the container is
		// "mcpc: Svc.*(...)".
		String container = lookupPointcutVariable(pointcutType).concat(": ").concat(className).concat(method);
		
		
		if(pointcutType.equals("ArrayInitializerPointcut"))
		{
			// Null or empty specifier data becomes "*", so these types always get a visible
			// trailing part.
			pcSpecificData = pc.getPointcutSpecifierData() == null || pc.getPointcutSpecifierData().equals(BLANK_STRING)?"*":pc.getPointcutSpecifierData();
		}
		else if(pointcutType.equals("NewArrayPointcut"))
		{
			pcSpecificData = pc.getPointcutSpecifierData() == null || pc.getPointcutSpecifierData().equals(BLANK_STRING)?"*":pc.getPointcutSpecifierData();
		}
		else if(pointcutType.equals("AssignmentPointcut"))
		{
			pcSpecificData = pc.getPointcutSpecifierData() == null || pc.getPointcutSpecifierData().equals(BLANK_STRING)?"*":pc.getPointcutSpecifierData();
		}
		else if(pointcutType.equals("BlockPointcut"))
		{
			pcSpecificData = BLANK_STRING;
		}
		else if(pointcutType.equals("ClassPointcut"))
		{
			pcSpecificData = BLANK_STRING;
		}
		else if(pointcutType.equals("ConstructorPointcut"))
		{
			pcSpecificData = BLANK_STRING;
			
		}
		else if(pointcutType.equals("ConstructorInvocationPointcut"))
		{
			// A fixed "super()" is used here as well, whatever the specifier data holds.
			pcSpecificData = "super()";
		}
		else if(pointcutType.equals("DeclarationPointcut"))
		{
			pcSpecificData = pc.getPointcutSpecifierData() == null || pc.getPointcutSpecifierData().equals(BLANK_STRING)?"*":pc.getPointcutSpecifierData();
		}
		else if(pointcutType.equals("DoStatementPointcut"))
		{
			pcSpecificData = pc.getPointcutSpecifierData() == null || pc.getPointcutSpecifierData().equals(BLANK_STRING)?"*":pc.getPointcutSpecifierData();
		}
		else if(pointcutType.equals("FieldDeclarationPointcut"))
		{
			pcSpecificData = pc.getPointcutSpecifierData() == null || pc.getPointcutSpecifierData().equals(BLANK_STRING)?"*":pc.getPointcutSpecifierData();
		}
		else if(pointcutType.equals("ForStatementPointcut"))
		{
			pcSpecificData = pc.getPointcutSpecifierData() == null || pc.getPointcutSpecifierData().equals(BLANK_STRING)?"*":pc.getPointcutSpecifierData();
		}
		else if(pointcutType.equals("IfStatementPointcut"))
		{
			pcSpecificData = pc.getPointcutSpecifierData() == null || pc.getPointcutSpecifierData().equals(BLANK_STRING)?"*":pc.getPointcutSpecifierData();
		}
		else if(pointcutType.equals("LocalVariableDeclarationPointcut"))
		{
			pcSpecificData = pc.getPointcutSpecifierData() == null || pc.getPointcutSpecifierData().equals(BLANK_STRING)?"*":pc.getPointcutSpecifierData();
		}
		else if(pointcutType.equals("MethodPointcut"))
		{
			pcSpecificData = BLANK_STRING;

		}
		else if(pointcutType.equals("MethodCallPointcut"))
		{
			// Call types always end in "(...)". Empty data gives "*(...)" and data "doIt" gives
			// "doIt(...)", so the earlier example completes as "mcpc: Svc.*(...) *(...)".
			pcSpecificData = pc.getPointcutSpecifierData() == null || pc.getPointcutSpecifierData().equals(BLANK_STRING)?"*(...)":pc.getPointcutSpecifierData() + "(...)";
		}
		else if(pointcutType.equals("NewCallPointcut"))
		{
			pcSpecificData = pc.getPointcutSpecifierData() == null || pc.getPointcutSpecifierData().equals(BLANK_STRING)?"*(...)":pc.getPointcutSpecifierData()+"(...)";
		}
		else if(pointcutType.equals("ProjectPointcut"))
		{
			pcSpecificData = BLANK_STRING;
		}
		else if(pointcutType.equals("StatementPointcut"))
		{
			pcSpecificData = BLANK_STRING;
		}
		else if(pointcutType.equals("SwitchStatementPointcut"))
		{
			pcSpecificData = pc.getPointcutSpecifierData() == null || pc.getPointcutSpecifierData().equals(BLANK_STRING)?"*":pc.getPointcutSpecifierData();
		}
		else if(pointcutType.equals("TryStatementPointcut"))
		{
			pcSpecificData = pc.getPointcutSpecifierData() == null || pc.getPointcutSpecifierData().equals(BLANK_STRING)?"*":pc.getPointcutSpecifierData();
		}
		else if(pointcutType.equals("VariableReferencePointcut"))
		{
			pcSpecificData = pc.getPointcutSpecifierData() == null || pc.getPointcutSpecifierData().equals(BLANK_STRING)?"*":pc.getPointcutSpecifierData();
		}
		else if(pointcutType.equals("WhileStatementPointcut"))
		{
			pcSpecificData = pc.getPointcutSpecifierData() == null || pc.getPointcutSpecifierData().equals(BLANK_STRING)?"*":pc.getPointcutSpecifierData();
		}
		else if(pointcutType.equals("SynchronizedStatementPointcut"))
		{
			pcSpecificData = pc.getPointcutSpecifierData() == null || pc.getPointcutSpecifierData().equals(BLANK_STRING)?"*":pc.getPointcutSpecifierData();
		}
		else if(pointcutType.equals("FieldDeclarationPointcut"))
		{
			pcSpecificData = pc.getPointcutSpecifierData() == null || pc.getPointcutSpecifierData().equals(BLANK_STRING)?"*":pc.getPointcutSpecifierData();
		}
		// The space is dropped for the types that set BLANK_STRING, such as Block, Class,
		// Constructor, Method, Project and Statement.
		String sp = " ";
		if(pcSpecificData == null || pcSpecificData.equals(BLANK_STRING))
			sp = BLANK_STRING;
		return  container + sp + pcSpecificData;
	}

	

	/**
	 * Returns "<summary> (n)" with the smallest n, starting at 1, that no other pointcut in the
	 * aspect both summarises to the same text and already carries as its label. Each pass rescans
	 * the whole list, so list order does not matter. If two siblings with this summary hold labels
	 * ending "(1)" and "(2)", the third pass finds no match and "(3)" is returned.
	 */
	public static String generateUniquePointcutLabel(Aspect aspect,Pointcut pct){
		// The pointcut's own name is passed as the type, so it must be a key of the lookup table.
		String nameRoot = generatePointcutSummary(pct.getName(),pct);
		int inc = 1;
		String newName = nameRoot + " (" + inc + ")";
		boolean nameExistsAleady = true;
			while(nameExistsAleady)
			{
				// An empty list clears the flag. The loop below then runs no iterations, and
				// hasSeenOthers stays false, which makes the method return " (1)" right away.
				if(aspect.getPointcuts() == null || aspect.getPointcuts().isEmpty())
				{
					nameExistsAleady = false;
				}
				boolean hasSeenOthers = false;
				for(Pointcut nd : aspect.getPointcuts())
				{
					// Skipping by identity lets pct already be a member of the aspect without
					// colliding with its own label.
					if(nd == pct)
						continue;
					hasSeenOthers = true;
					// The flag is cleared before each comparison, so it ends up true only when
					// this pass breaks on a match.
					nameExistsAleady = false;
					String ndLabel = generatePointcutSummary(nd.getName(),nd);
					// Both tests are required. A sibling whose current summary differs does not
					// block the candidate, even when its stored label equals newName.
					if(ndLabel != null && ndLabel.equals(nameRoot) && nd.getLabel() != null && nd.getLabel().equals(newName))
					{
						nameExistsAleady = true;
						break;
					}
				}
				// Returns when pct is the only pointcut or no sibling matched. Otherwise the
				// counter goes up and the whole list is checked again.
				if(!hasSeenOthers || !nameExistsAleady)
				{
					newName = nameRoot + " (" + inc + ")";
					return newName; 
				}
				else
					newName = nameRoot + " (" + ++inc + ")";
			} 
		return newName;
	}
	
	/**
	 * Returns "<modification type>: <parent index-0 string> (n)" with the smallest n from 1 that
	 * no sibling modifier of the same parent already has as its label. With modification type
	 * "insertBefore" under a MethodPointcut parent, and a sibling labelled "insertBefore: mpc
	 * (1)", the result is "insertBefore: mpc (2)".
	 */
	public static String generateUniqueModifierLabel(Modifier mod){
		// The parent must be a Pointcut, otherwise the cast throws ClassCastException. Its name
		// must also be a lookup table key.
		Pointcut parent = (Pointcut) mod.getParent();
		String nameRoot = lookupPointcutVariable(parent.getName());
		int inc = 1;
		String newName = mod.getModificationType() + ": "  + nameRoot + " (" + inc + ")";
		boolean nameExistsAleady = true;
			while(nameExistsAleady)
			{
				// With no modifiers, the loop below does nothing and the first candidate, numbered
				// 1, is returned.
				if(parent.getModifiers() == null || parent.getModifiers().isEmpty())
				{
					nameExistsAleady = false;
				}
				boolean hasSeenOthers = false;
				for(Modifier nd : parent.getModifiers())
				{
					// The modifier itself is skipped by identity, so it may already belong to the
					// parent's list.
					if(nd == mod)
						continue;
					hasSeenOthers = true;
					nameExistsAleady = false;
					// Unlike the pointcut version, only the label text is compared. The candidate
					// is rebuilt from the current counter on each pass, and the newName set before
					// the loop is not reused.
					if(nd.getLabel() != null && nd.getLabel().equals(mod.getModificationType() + ": " + nameRoot + " (" + inc + ")"))
					{
						nameExistsAleady = true;
						break;
					}
				}
				// Returns once no other modifier exists or none matched. Otherwise the counter
				// goes up and every sibling is checked again.
				if(!hasSeenOthers || !nameExistsAleady)
				{
					newName =mod.getModificationType() + ": " + nameRoot + " (" + inc + ")";
					return newName; 
				}
				else
					inc++;
			}
		return newName;
	}
}
