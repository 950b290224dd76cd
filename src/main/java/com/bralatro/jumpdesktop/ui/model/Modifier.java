package com.bralatro.jumpdesktop.ui.model;

import java.util.ArrayList;

/**
 * Modifier node of the JOB file containing the information for aspect pointcut modifiers
 */
public class Modifier extends Node{
	
	
	/**
	 * The constructors and setModificationType keep this equal to the node name. addMod(String,
	 * ArrayList) changes only this field and leaves the name as it was.
	 */
	private String modificationType = null;
	private int argNum;
	
	private class ModifierArg{
		
		private String arg;
		private String type;
		
		public ModifierArg(String arg, String type){
			
			this.arg = arg;
			this.type = type;
			
		}
		
		public String getArg(){
			return arg;
		}
		
		public String getType(){
			return type;
		}
		
	}
	
	
	/**
	 * Stays null until the first argument is added. Readers treat null as having no arguments.
	 */
	private ArrayList<ModifierArg> modifierArgs = null;
	private String label = null;
		
	/**
	 * Create a new Modifier
	 * @param name Name of the modifier
	 */
	public Modifier(String name){
		
		super(null,name);
		this.type = Node.MODIFIER;
		modificationType = name;
		
	}
	
	/**
	 * Create a new Modifier
	 * @param parent The parent node
	 * @param name Name of the modifier
	 */
	public Modifier(Node parent, String name){
		
		super(parent,name);
		this.type = Node.MODIFIER;
		modificationType = name;
		
	}
	
	/**
	 * Create a new Modifier
	 * @param parent The parent node
	 * @param name Name of the modifier
	 */
	public Modifier(Pointcut parent, String name){
		
		super(parent,name);
		this.type = Node.MODIFIER;
		modificationType = name;
		
	}
	
	/**
	 * Create a new Modifier
	 * @param parent The parent node
	 * @param modificationType The type of modification
	 * @param modifier The modifier
	 */
	public Modifier(Pointcut parent, String modificationType, String modifier){
		
		super(parent,modificationType);
		this.type = Node.MODIFIER;		
		this.modificationType = modificationType;
		addArgumentToModifierArgList(modifier, "String");

	}		
	
	/**
	 * Creates the list lazily. Every argument added through this class is tagged with type
	 * "String".
	 */
	private void addArgumentToModifierArgList(String modifierArg, String type){
		
		if(modifierArgs==null)
			modifierArgs = new ArrayList<ModifierArg>();
		
		ModifierArg newArg = new ModifierArg(modifierArg,type);
		this.modifierArgs.add(newArg);
		
	}
	
	/**
	 * @param mod Modifier argument to add
	 */
	public void addMod(String mod){
		
		addArgumentToModifierArgList(mod, "String");
		
	}
	
	/**
	 * Set the modification type and add the modifier arguments.
	 * @param modificationType The type of modification
	 * @param modifierArgs The list of modifier arguments
	 */
	public void addMod(String modificationType, ArrayList<String> modifierArgs){
		
		// Appends to the existing arguments rather than replacing them. A null list throws
		// NullPointerException.
		this.modificationType = modificationType;
		
		for(String curArg : modifierArgs)
			addArgumentToModifierArgList(curArg, "String");
		
	}
	
	/**
	 * Set the modifier's arguments of the JOB XML
	 * @param modifierArgs The list of modifier arguments to set.
	 */
	public void setMod(ArrayList<String> modifierArgs){
		
		// Replaces the previous arguments, even when the new list is empty. A null list throws
		// NullPointerException after the old arguments are already dropped.
		this.modifierArgs = new ArrayList<ModifierArg>();
		
		for(String curArg : modifierArgs)
			addArgumentToModifierArgList(curArg, "String");	
		
	}
	
	/**
	 * Returns the argument list of the modifier.
	 * @return The arguments of the modifier
	 */
	public ArrayList<String> getModifierArguments(){
		
		// Returns a fresh list of the argument strings, empty when none were ever added, so
		// callers can change it without affecting this modifier.
		ArrayList<String> margs = new ArrayList<String>();
		
		if(this.modifierArgs==null){
			return margs;
		}
		
		for(ModifierArg arg : this.modifierArgs){
			
			margs.add(arg.getArg());
			
		}
		
		return margs;
		
	}

	/**
	 * Sets the argument number for the interceptor.
	 * @param argNum Integer of the argument to modify.
	 */
	public void setArgNumber(int argNum){
		
		this.argNum = argNum;
		
	}

	/**
	 * Returns the argument number to modify in the pointcut.
	 * @return Argument number to modify in the pointcut.
	 */
	public int getArgNumber(){
		
		return this.argNum;
		
	}
	
	/**
	 * Get the modification type
	 * @return the modification type
	 */
	public String getModificationType(){
		
		return modificationType;
		
	}
	
	/**
	 * Set the modification type
	 * @param newType Value to set the modification type to.
	 */
	public void setModificationType(String newType){
		
		this.modificationType = newType;
		// Renames the node as well, so the displayed name stays in step with the type.
		this.name = newType;
		
	}
	
	/**
	 * Identity rests on the uid alone, matching equals below and Node. Two modifiers with
	 * identical arguments are still distinct.
	 */
	public int hashCode(){
		
		return this.uid;
	}
	
	
	public String toString() {
		
		// Shows the uid rather than the name, unlike Node.toString.
		return (Integer.toString( this.uid ));
		
	}
	
	
	public boolean equals(Object object ) {
		
		if( object instanceof Modifier ) {
			
			if( ((Modifier)object).uid == this.uid ){
				
				return true;
				
			}else{
				
				return false;
				
			}
		}else {
			
			return false;
			
		}
		
	}

	/**
	 * Returns the label for the modifier
	 * @return Label
	 */
	public String getLabel() {
		
		return label;
		
	}

	/**
	 * Set the label for the modifer
	 * @param label The label to set
	 */
	public void setLabel(String label) {
		
		this.label = label;
		
	}
	

}
