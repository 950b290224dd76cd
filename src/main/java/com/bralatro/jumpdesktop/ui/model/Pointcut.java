/*
 * Models one pointcut as a tree node, holding its code, call and return specifiers, the class and
 * method that enclose it, and an owned list of Modifier children. The constructors that take a
 * parent register the new node with that aspect through addPointcut. The enclosing method's
 * parameter string is kept raw next to a parsed, trimmed list, and getEnclosingMethodParamsTypes
 * cuts that list down to type tokens. The modifier list is created lazily, and findChild,
 * swapModifiers and deleteModifier work on positions or members in it. Equality, hashing and
 * toString depend on uid alone.
 */
package com.bralatro.jumpdesktop.ui.model;

import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects.AspectFile;

import java.util.ArrayList;
import java.util.List;

public class Pointcut extends Node
{
	// Regular pointcut arguments
	private ArrayList<String> args = null;
	
	// Code of the pointcut
	private String pointcutCode = null;
	// Parsed parameters of enclosing method
	private ArrayList<String> params = null;
	// Modifiers of pointcut
	private ArrayList<Modifier> modiferList = null;
	// Pointcut return type 
	private String returnType = null;
	// Pointcut call specifier
	private String callType = null;
	// Call name specifier data
	private String pointcutSpecifierData = null;
	// class where pointcut is contained
	private String className = null;
	// Name of enclosing method
	private String methodName = null;
	// Params of enclosing method
	private String methodParams = null;
	// ret type of enclosing method
	private String methodReturnType = null;
	
	// Number of occurrences
	private String occurrences = null;
	
	
	/**
	 * Raw text last passed to setArgs, kept next to the split and trimmed list in args.
	 */
	private String argsStr = null;
	private String label = null;
	private String anchorName;
	
	public Pointcut(String name)
	{
		super(null, "");
		setName(name);
		type = Node.POINTCUT;
	}
	
	/**
	 * parentAspect must be an Aspect: it is cast after the super call, so any other Node type
	 * throws ClassCastException.
	 */
	public Pointcut(Node parentAspect, String name)
	{
		super(parentAspect, "");
		setName(name);
		type = Node.POINTCUT;
		((Aspect)parentAspect).addPointcut(this);
	}

	public Pointcut(Aspect parentAspect, String name, String args)
	{
		super(parentAspect, "");
		setName(name);
		type = Node.POINTCUT;
		setArgs(args) ;
		parentAspect.addPointcut(this);
	}

    public Pointcut(Aspect parentAspect, String name)
    {
    	super(parentAspect, "");
    	setName(name);
    	type = Node.POINTCUT;
    	parentAspect.addPointcut(this);
    }

    /**
     * Both children are located in the modifier list and must be present; a missing one gives
     * index -1 and set throws. The two positions are exchanged, and the list size stays the same.
     */
    public void swapModifiers(Node child1, Node child2)
    {
        int index1 = findChild(child1);
        int index2 = findChild(child2);
        modiferList.set(index1, (Modifier)child2);
        modiferList.set(index2, (Modifier)child1);
    }
    
    
    @Override
    public int findChild(Node child)
    {
    	// Only the modifier list is searched, so -1 comes back before any modifier exists or for a
    	// null child; indexOf matches using Modifier.equals.
    	if(modiferList == null || child == null)
    		return -1;
    	
    	int pos = modiferList.indexOf(child) ;
		return pos;
    }

	public void setClassName(String className) {
		this.className = className;
	}
	
	public String getClassName()
	{
		return className;
	}
		
	/**
	 * Stores the raw parameter text and its parsed list together, e.g. "int a, String b" becomes
	 * ["int a", "String b"].
	 */
	public void setEnclosingMethod(String returnType, String methodName, String methodParams)
	{
		this.methodName = methodName;
		this.methodParams = methodParams;
		this.params = strToArrList(methodParams, ",");
		methodReturnType = returnType;
	}
	
	public String getEnclosingMethodName()
	{
		return methodName;
	}
	
	public String getEnclosingMethodParams()
	{
		return methodParams;
	}
	
	/**
	 * Returns the text of each parameter up to its first space, e.g. ["int a", "String b"] gives
	 * ["int", "String"]. A parameter with no space is returned whole.
	 */
	public String[] getEnclosingMethodParamsTypes()
	{
		// With no parameters the result is null, not an empty array.
		if(params == null || params.size() == 0)
			return null;
		
		String [] types = new String[params.size()];
		
		for(int i = 0 ; i < types.length; i++)
		{
			// An empty piece, as from "int a,,String b", makes the whole result null.
			if(params.get(i).equals(""))
				return null;
			
			types[i] = params.get(i).substring(0,(params.get(i).indexOf(' ') > 0)?params.get(i).indexOf(' '):params.get(i).length());
		}
		
		return types;
	}

	public ArrayList<String> getEnclosingMethodParamsArrList()
	{
		return this.params;
	}
	
	
	public String getEnclosingMethodReturnType()
	{
		return this.methodReturnType;
	}

	public void setPcReturnType(String pcReturnType)
	{
		this.returnType = pcReturnType;
	}
	
	public String getPcReturnType()
	{
		return returnType;
	}
	
	public void setPcCallType(String pcCallType)
	{
		this.callType = pcCallType;
	}

	public String getPcCallType()
	{
		return callType;
	}

	public ArrayList<String> getArgs()
	{
		return args;
	}


	public String getArgsStr()
	{
		return argsStr;
	}

	/**
	 * args is always replaced by a fresh list, so null or "" leave it empty while argsStr keeps
	 * the null or "". For example, "a, b" becomes ["a", "b"].
	 */
	public void setArgs(String args)
	{
		argsStr = args ;
		this.args = new ArrayList<String>();
		if(args== null || args.equals("")) return;

		String [] argArray = args.split(",");
		for(String ar : argArray )
		{
			this.args.add(ar.trim()) ;
		}
	}
	
	/**
	 * sep is a regular expression for String.split. Trailing empty pieces are dropped ("a,b,"
	 * gives ["a","b"]), but inner ones remain ("a,,b" gives ["a","","b"]).
	 */
	public ArrayList<String> strToArrList(String args, String sep)
	{
		ArrayList<String> agLst = new ArrayList<String>();
		if(args== null || args.equals("")) return agLst;

		String [] argArr = args.split(sep);
		for(String arg : argArr )
		{
			agLst.add(arg.trim()) ;
		}
		
		return agLst;
	}

	/**
	 * Returns the live list, creating it on the first call, so callers' additions and removals
	 * change this pointcut directly.
	 */
	public List<Modifier> getModifiers()
	{
	    if(this.modiferList != null)
	        return this.modiferList;
	    modiferList = new ArrayList<Modifier>();
		return modiferList;
	}

    public Modifier addModifier(String modificationType, String mod)
    {
    	return addModifier(modificationType, mod, -1);
    }

    /**
     * Each new modifier gets its own AspectFile serializer delegate, starts checked, and is
     * appended to the end. The two-argument overload passes -1 as the arg number.
     */
    public Modifier addModifier(String modificationType, String mod, int modifierArgNum)
    {
        if(this.modiferList == null)
        	modiferList = new ArrayList<Modifier>();
        Modifier modifier = new Modifier(this, modificationType, mod);
        modifier.setSerializerDelegate(new AspectFile());
        modifier.setCheckedState(true);
        modifier.setArgNumber(modifierArgNum);
        modiferList.add(modifier);
        return modifier;
    }

    /**
     * Same setup as the other overloads except that no arg number is set.
     */
    public Modifier addModifier(String modificationType)
    {
        if(this.modiferList == null)
        	modiferList = new ArrayList<Modifier>();
        Modifier modifier = new Modifier(this, modificationType);
        modifier.setSerializerDelegate(new AspectFile());
        modifier.setCheckedState(true);
        modiferList.add(modifier);
        return modifier;
    }

    
    public void setPointcutCode(String pointcutCode)
    {
        this.pointcutCode = pointcutCode;
    }

    public String getPointcutCode()
    {
        return this.pointcutCode ;
    }

    /**
     * Writes the inherited name field directly instead of going through setName.
     */
    public void modifyPointcutType(String newPointcutType)
    {
        this.name = newPointcutType;
    }

    public void deleteModifier(Modifier mod)
    {
    	// Detaches the modifier before removing it, even when it is not in the list. Creating an
    	// empty list first lets remove run without a null check.
    	mod.setParent(null);
        if(modiferList == null)
            this.modiferList = new ArrayList<Modifier>();

        modiferList.remove(mod);
    }

    /**
     * Keyed on uid to match equals, so two pointcuts with the same uid share a hash and compare
     * equal whatever their other fields hold.
     */
    @Override
    public int hashCode()
    {
        return uid;
    }

    @Override
    public String toString()
    {
        return Integer.toString(uid);
    }

    @Override
    public boolean equals(Object other)
    {
        if(other instanceof Pointcut)
        {
            if(((Pointcut)other).uid == this.uid)
                return true;
            else
                return false;
        }
        else
        {
            return false;
        }
    }

    public void setPointcutSpecifierData(String callName)
    {
        this.pointcutSpecifierData = callName;
    }

    public String getPointcutSpecifierData()
    {
        return this.pointcutSpecifierData;
    }

	public void setOccurrences(String occurrences)
	{
		this.occurrences = occurrences;
	}

	public String getOccurrences()
	{
		return occurrences;
	}
	
	/**
	 * Reads the same field as getEnclosingMethodName.
	 */
	public String getMethodName()
	{
		return methodName;
	}
	
	public void setMethodName(String methodName)
	{
		this.methodName = methodName;
	}

	
	public String getMethodParams()
	{
		return methodParams;
	}

	
	public void setMethodParams(String methodParams)
	{
		// Keeps the parsed params list in step with the raw text, just as setEnclosingMethod does.
		this.methodParams = methodParams;
		this.params = strToArrList(methodParams, ",");
	}

	
	public String getMethodReturnType()
	{
		return methodReturnType;
	}

	
	public void setMethodReturnType(String methodReturnType)
	{
		this.methodReturnType = methodReturnType;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getAnchorName() {
		return anchorName;
	}

	public void setAnchorName(String anchorName) {
		this.anchorName = anchorName;
	}
	
	
    
}
