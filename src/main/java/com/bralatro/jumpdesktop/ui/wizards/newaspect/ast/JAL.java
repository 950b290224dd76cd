/*
 * Turns a pointcut choice into two parallel forms: a one-line script statement that assigns a
 * short variable from a call on adj with quoted string arguments, and a details list whose first
 * entry is a kind tag followed by class, member and signature parts and counts. Each string
 * builder drops its optional signature argument when StringUtils.isEmpty is true for it, so the
 * emitted call has one argument fewer. Each details builder treats a null signature list as empty,
 * and the constructor variants repeat the class name where a member name would go. All methods are
 * static and share no state.
 */
package com.bralatro.jumpdesktop.ui.wizards.newaspect.ast;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.Expression;

public class JAL
{
	/**
	 * Details list for a whole class: the tag "ClassPointcut" then the class name, two entries in
	 * all.
	 */
	public static ArrayList<Object> getClassPointcutDetails(String className) 
	{
		ArrayList<Object> pcDetails = new ArrayList<Object>();
		pcDetails.add("ClassPointcut");
		pcDetails.add(className);
		return pcDetails;
	}

	/**
	 * The class name goes between the quotes unchanged; for example "Foo" yields cpc =
	 * adj.getClassPointcut("Foo");
	 */
	public static String getClassPointcut(String className) 
	{
		StringBuffer jal = new StringBuffer();
		jal.append("cpc = adj.getClassPointcut(\"");
		jal.append(className);
		jal.append("\");");
		return jal.toString();		
	}

	
	/**
	 * Layout is tag, class name, the class name again in the member slot, then each constructor
	 * signature part in order; for "Foo" with parts ["int"] the list is ["ConstructorPointcut",
	 * "Foo", "Foo", "int"].
	 */
	public static ArrayList<Object> getConstructorPointcutDetails(String className, ArrayList<String> constructorDetails) 
	{
		ArrayList<Object> pcDetails = new ArrayList<Object>();
		pcDetails.add("ConstructorPointcut");
		pcDetails.add(className);
		pcDetails.add(className);
		// A null parts list is replaced so addAll adds nothing instead of failing, leaving a
		// three-entry list.
		if(constructorDetails==null)
			constructorDetails= new ArrayList<String>();
		pcDetails.addAll(constructorDetails);
		return pcDetails;
	}

	/**
	 * With signature "(I)V" this gives ctorpc = adj.getConstructorPointcut("Foo", "(I)V"); with a
	 * null or empty signature the second argument is left out: ctorpc =
	 * adj.getConstructorPointcut("Foo");
	 */
	public static String getConstructorPointcut(String className, String constructorSig) 
	{
		StringBuffer jal = new StringBuffer();
		jal.append("ctorpc = adj.getConstructorPointcut(\"");
		jal.append(className);
		// Only a non-empty signature opens a new quoted argument; the closing quote appended after
		// this block ends whichever argument came last.
		if(!StringUtils.isEmpty(constructorSig))
		{
			jal.append("\", \"");
			jal.append(constructorSig);
		}
		jal.append("\");");
		return jal.toString();		
	}
	
	
	/**
	 * Class and method name are always present; the signature becomes a third argument only when
	 * non-empty.
	 */
	public static String getMethodPointcut(String className, String methodName, String methodSig)
	{
		StringBuffer jal = new StringBuffer();
		jal.append("mpc = adj.getMethodPointcut(\"");
		jal.append(className);
		jal.append("\", \"");
		jal.append(methodName);
		if(!StringUtils.isEmpty(methodSig))
		{
			jal.append("\", \"");
			jal.append(methodSig);
		}
		jal.append("\");");
		return jal.toString();		
	}
	
	/**
	 * Unlike the constructor form, the member slot holds methodName, followed by the signature
	 * parts.
	 */
	public static ArrayList<Object> getMethodPointcutDetails(String className, String methodName, ArrayList<String> methodSig)
	{
		ArrayList<Object> pcDetails = new ArrayList<Object>();
		pcDetails.add("MethodPointcut");
		pcDetails.add(className);
		pcDetails.add(methodName);
		if(methodSig==null)
			methodSig = new ArrayList<String>();
		pcDetails.addAll(methodSig);
		return pcDetails;
	}
	
	/**
	 * The occurrence is appended after the last quote as a bare integer, so the call mixes string
	 * and numeric arguments; for example ("A", "run", null, "print", 2) gives mcpc =
	 * adj.getMethodCallPointcut("A", "run", "print", 2);
	 */
	public static String getMethodCallPointcut(String className, String methodName, String methodSig, String methodCallName, int occurrence)
	{
		StringBuffer jal = new StringBuffer();
		jal.append("mcpc = adj.getMethodCallPointcut(\"");
		jal.append(className);
		jal.append("\", \"");
		jal.append(methodName);
		if(!StringUtils.isEmpty(methodSig))
		{
			jal.append("\", \"");
			jal.append(methodSig);		
		}
		jal.append("\", \"");
		jal.append(methodCallName);
		jal.append("\", ");
		jal.append(occurrence);
		jal.append(");");
		return jal.toString();				
	}
	
	/**
	 * Here null class, method and call names become empty strings, unlike the other details
	 * builders, and the list ends with three extra entries: the joined argument text, the
	 * occurrence as a decimal string and, as one nested element, the list of individual argument
	 * texts.
	 */
	public static ArrayList<Object> getMethodCallPointcutDetails(String className, String methodName, List<Expression> argNodes, ArrayList<String> methodSig, String methodCallName, int occurrence)
	{
		ArrayList<Object> pcDetails = new ArrayList<Object>();
		pcDetails.add("MethodCallPointcut");
		pcDetails.add(className==null? "" : className);
		pcDetails.add(methodName==null? "" : methodName);
		if(methodSig==null)
			methodSig = new ArrayList<String>();
		pcDetails.addAll(methodSig);
		pcDetails.add(methodCallName==null? "" : methodCallName);
        String argsStr = "";
        String argS;
        // argsDetails keeps each argument separately while argsStr joins the same texts with
        // commas; both go into pcDetails below.
        ArrayList<String> argsDetails = new ArrayList<String>();
        for(Expression arg : argNodes)
        {
        	// Expression.toString renders the argument's source form, so a string literal arrives
        	// with its quotes; a literal "x" followed by 3 becomes the texts x and 3.
        	argS = arg.toString();
        	// Strip the surrounding quotes from string literal arguments
        	if(argS.charAt(0)=='\"')
        		argS = argS.substring(1, argS.length()-1);
        	argsDetails.add(argS);
        	// A comma is prepended only once argsStr already has text, so arguments x and 3
        	// produce "x,3" with no leading comma.
        	argsStr += (argsStr.equals("")? argsStr:",")+argS;
        }
		// The joined text and occurrence are added before the nested list, so argsDetails is
		// always the last entry.
		pcDetails.add(argsStr);
		pcDetails.add(Integer.toString(occurrence));
		pcDetails.add(argsDetails);
		return pcDetails;
	}
	
	/**
	 * Constructor form of the method-call statement: no method name, just the class name, the
	 * optional constructor signature, the called method's name and the bare occurrence.
	 */
	public static String getMethodCallPointcutInConstructor(String className, String constructorSig, String methodCallName, int occurrence)
	{
		StringBuffer jal = new StringBuffer();
		jal.append("mcpc = adj.getMethodCallPointcutInConstructor(\"");
		jal.append(className);
		if(!StringUtils.isEmpty(constructorSig))
		{
			jal.append("\", \"");
			jal.append(constructorSig);		
		}
		jal.append("\", \"");
		jal.append(methodCallName);
		jal.append("\", ");
		jal.append(occurrence);
		jal.append(");");
		return jal.toString();				
	}
	
	/**
	 * The class name fills the member slot, then the constructor signature parts, the called
	 * method name and the occurrence as a decimal string.
	 */
	public static ArrayList<Object> getMethodCallPointcutInConstructorDetails(String className, ArrayList<String> constructorSig, String methodCallName, int occurrence)
	{
		ArrayList<Object> pcDetails = new ArrayList<Object>();
		pcDetails.add("MethodCallPointcutInConstructor");
		pcDetails.add(className);
		pcDetails.add(className);
		if(constructorSig==null)
			constructorSig = new ArrayList<String>();
		pcDetails.addAll(constructorSig);
		pcDetails.add(methodCallName);
		pcDetails.add(Integer.toString(occurrence));
		return pcDetails;
	}
		
	/**
	 * Same argument order as the method-call statement, with the created instance's name in place
	 * of the called method's name.
	 */
	public static String getNewExpressionPointcut(String className, String methodName, String methodSig, String instanceName, int occurrence)
	{
		StringBuffer jal = new StringBuffer();
		jal.append("nxpc = adj.getNewExpressionPointcut(\"");
		jal.append(className);
		jal.append("\", \"");
		jal.append(methodName);
		if(!StringUtils.isEmpty(methodSig))
		{
			jal.append("\", \"");
			jal.append(methodSig);		
		}
		jal.append("\", \"");
		jal.append(instanceName);
		jal.append("\", ");
		jal.append(occurrence);
		jal.append(");");
		return jal.toString();		
	}
	
	/**
	 * Layout: tag, class, method, signature parts, instance name, occurrence as a decimal string.
	 */
	public static ArrayList<Object> getNewExpressionPointcutDetails(String className, String methodName, ArrayList<String> methodSig, String instanceName, int occurrence)
	{
		ArrayList<Object> pcDetails = new ArrayList<Object>();
		pcDetails.add("NewExpressionPointcut");
		pcDetails.add(className);
		pcDetails.add(methodName);
		if(methodSig==null)
			methodSig = new ArrayList<String>();
		pcDetails.addAll(methodSig);
		pcDetails.add(instanceName);
		pcDetails.add(Integer.toString(occurrence));
		return pcDetails;
	}
	
	/**
	 * For ("Foo", "", "Bar", 1) this gives nxpc = adj.getNewExpressionPointcutInConstructor("Foo",
	 * "Bar", 1);
	 */
	public static String getNewExpressionInConstructorPointcut(String className, String constructorSig, String instanceName, int occurrence)
	{
		StringBuffer jal = new StringBuffer();
		jal.append("nxpc = adj.getNewExpressionPointcutInConstructor(\"");
		jal.append(className);
		if(!StringUtils.isEmpty(constructorSig))
		{
			jal.append("\", \"");
			jal.append(constructorSig);
		}
		jal.append("\", \"");
		jal.append(instanceName);
		jal.append("\", ");
		jal.append(occurrence);
		jal.append(");");
		return jal.toString();		
	}
	
	public static ArrayList<Object> getNewExpressionInConstructorPointcutDetails(String className, ArrayList<String> constructorSig, String instanceName, int occurrence)
	{
		ArrayList<Object> pcDetails = new ArrayList<Object>();
		pcDetails.add("NewExpressionInConstructorPointcut");
		pcDetails.add(className);
		pcDetails.add(className);
		if(constructorSig==null)
			constructorSig = new ArrayList<String>();
		pcDetails.addAll(constructorSig);
		pcDetails.add(instanceName);
		pcDetails.add(Integer.toString(occurrence));
		return pcDetails;
	}
	
	/**
	 * Field statements take only the class and field name, with no optional argument and no
	 * occurrence.
	 */
	public static String getFieldPointcut(String className, String varName) 
	{
		StringBuffer jal = new StringBuffer();
		jal.append("fpc = adj.getFieldPointcut(\"");
		jal.append(className);
		jal.append("\", \"");
		jal.append(varName);
		jal.append("\");");
		return jal.toString();				
	}
	
	/**
	 * Three entries: tag, class name, field name.
	 */
	public static ArrayList<Object> getFieldPointcutDetails(String className, String varName) 
	{
		ArrayList<Object> pcDetails = new ArrayList<Object>();
		pcDetails.add("FieldPointcut");
		pcDetails.add(className);
		pcDetails.add(varName);
		return pcDetails;
	}
	
	/**
	 * Same shape as getFieldPointcut, but assigns fwpc and calls getFieldWriterPointcut.
	 */
	public static String getFieldWriterPointcut(String className, String varName)
	{
		StringBuffer jal = new StringBuffer();
		jal.append("fwpc = adj.getFieldWriterPointcut(\"");
		jal.append(className);
		jal.append("\", \"");
		jal.append(varName);
		jal.append("\");");
		return jal.toString();				
	}
	
	public static ArrayList<Object> getFieldWriterPointcutDetails(String className, String varName)
	{
		ArrayList<Object> pcDetails = new ArrayList<Object>();
		pcDetails.add("FieldWriterPointcut");
		pcDetails.add(className);
		pcDetails.add(varName);
		return pcDetails;
	}
	
	/**
	 * Overload of the two-argument form: this one names the method, the optional signature, the
	 * field and the occurrence, so the same adj call is emitted with a different argument count.
	 */
	public static String getFieldWriterPointcut(String className, String methodName, String methodSig, String fieldName, int occurrence)
	{
		StringBuffer jal = new StringBuffer();
		jal.append("fwpc = adj.getFieldWriterPointcut(\"");
		jal.append(className);
		jal.append("\", \"");
		jal.append(methodName);
		if(!StringUtils.isEmpty(methodSig))
		{
			jal.append("\", \"");
			jal.append(methodSig);
		}
		jal.append("\", \"");
		jal.append(fieldName);
		jal.append("\", ");
		jal.append(occurrence);
		jal.append(");");
		return jal.toString();				
	}
	
	/**
	 * Layout: tag, class, method, signature parts, field name, occurrence as a decimal string.
	 */
	public static ArrayList<Object> getFieldWriterPointcutDetails(String className, String methodName, ArrayList<String> methodSig, String fieldName, int occurrence)
	{
		ArrayList<Object> pcDetails = new ArrayList<Object>();
		pcDetails.add("FieldWriterPointcutDetails");
		pcDetails.add(className);
		pcDetails.add(methodName);
		if(methodSig==null)
			methodSig = new ArrayList<String>();
		pcDetails.addAll(methodSig);
		pcDetails.add(fieldName);
		pcDetails.add(Integer.toString(occurrence));	
		return pcDetails;
	}
	
	/**
	 * The field name and occurrence follow the optional constructor signature, exactly as in the
	 * other in-constructor builders.
	 */
	public static String getFieldWriterInConstructorPointcut(String className, String constructorSig, String fieldName, int occurrence)
	{
		StringBuffer jal = new StringBuffer();
		jal.append("fwpc = adj.getFieldWriterPointcutInConstructor(\"");
		jal.append(className);
		if(!StringUtils.isEmpty(constructorSig))
		{
			jal.append("\", \"");
			jal.append(constructorSig);
		}
		jal.append("\", \"");
		jal.append(fieldName);
		jal.append("\", ");
		jal.append(occurrence);
		jal.append(");");
		return jal.toString();				
	}
	
	/**
	 * The class name is repeated in the member slot before the constructor signature parts.
	 */
	public static ArrayList<Object> getFieldWriterInConstructorPointcutDetails(String className, ArrayList<String> constructorSig, String fieldName, int occurrence)
	{
		ArrayList<Object> pcDetails = new ArrayList<Object>();
		pcDetails.add("FieldWriterPointcutDetails");
		pcDetails.add(className);
		pcDetails.add(className);
		if(constructorSig==null)
			constructorSig = new ArrayList<String>();
		pcDetails.addAll(constructorSig);
		pcDetails.add(fieldName);
		pcDetails.add(Integer.toString(occurrence));	
		return pcDetails;
	}
	
	/**
	 * Field access inside a constructor: assigns fapc from the class name, optional constructor
	 * signature, field name and bare occurrence.
	 */
	public static String getFieldAccessInConstructorPointcut(String className, String constructorSig, String fieldName, int occurrence)
	{
		StringBuffer jal = new StringBuffer();
		jal.append("fapc = adj.getFieldAccessPointcutInConstructor(\"");
		jal.append(className);
		if(!StringUtils.isEmpty(constructorSig))
		{
			jal.append("\", \"");
			jal.append(constructorSig);
		}
		jal.append("\", \"");
		jal.append(fieldName);
		jal.append("\", ");
		jal.append(occurrence);
		jal.append(");");
		return jal.toString();					
	}
	
	/**
	 * Layout: tag, class name twice, constructor signature parts, field name, occurrence as a
	 * decimal string.
	 */
	public static ArrayList<Object> getFieldAccessInConstructorPointcutDetails(String className, ArrayList<String> constructorSig, String fieldName, int occurrence)
	{
		ArrayList<Object> pcDetails = new ArrayList<Object>();
		pcDetails.add("ieldAccessInConstructorPointcut");
		pcDetails.add(className);
		pcDetails.add(className);
		if(constructorSig==null)
			constructorSig = new ArrayList<String>();
		pcDetails.addAll(constructorSig);
		pcDetails.add(fieldName);
		pcDetails.add(Integer.toString(occurrence));
		return pcDetails;
	}
	
	/**
	 * For ("A", "run", "()V", "count", 3) this gives fapc = adj.getFieldAccessPointcut("A", "run",
	 * "()V", "count", 3);
	 */
	public static String getFieldAccessPointcut(String className, String methodName, String methodSig, String fieldName, int occurrence)
	{
		StringBuffer jal = new StringBuffer();
		jal.append("fapc = adj.getFieldAccessPointcut(\"");
		jal.append(className);
		jal.append("\", \"");
		jal.append(methodName);
		if(!StringUtils.isEmpty(methodSig))
		{
			jal.append("\", \"");
			jal.append(methodSig);
		}
		jal.append("\", \"");
		jal.append(fieldName);
		jal.append("\", ");
		jal.append(occurrence);
		jal.append(");");
		return jal.toString();					
	}
	
	/**
	 * Layout matches the method-based field-writer details: tag, class, method, signature parts,
	 * field name, occurrence text.
	 */
	public static ArrayList<Object> getFieldAccessPointcutDetails(String className, String methodName, ArrayList<String> methodSig, String fieldName, int occurrence)
	{
		ArrayList<Object> pcDetails = new ArrayList<Object>();
		pcDetails.add("FieldAccessPointcut");
		pcDetails.add(className);
		pcDetails.add(methodName);
		if(methodSig==null)
			methodSig = new ArrayList<String>();
		pcDetails.addAll(methodSig);
		pcDetails.add(fieldName);
		pcDetails.add(Integer.toString(occurrence));
		return pcDetails;
	}
}
