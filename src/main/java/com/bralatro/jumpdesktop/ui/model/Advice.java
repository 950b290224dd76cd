/*
 * Tree node of type ADVICE that keeps its pointcut and modifiers as strings, turning them into
 * Pointcut and Modifier objects on first request and handing back the same objects afterwards.
 */
package com.bralatro.jumpdesktop.ui.model;

import java.util.ArrayList;
import java.util.List;

public class Advice  extends Node  {
    private String pointcut = null;
    private Pointcut ptcut = null;
    
	public Advice(String adviceId) {
		super(null, adviceId);
		this.type = ADVICE;
		this.pointcut = null;
		modifiers = null;
	}
	
	public Advice(Advice parent, String adviceId) {
		super(parent, adviceId);
		this.type = ADVICE;
		this.pointcut = null;
		modifiers = new ArrayList<String>();
	}
	
	public Advice(Node parent, String adviceId) {
		super(parent, adviceId);
		this.type = ADVICE;
		this.pointcut = null;
		modifiers = new ArrayList<String>();
	}
	
	public Advice(Aspect parent, String adviceId) {
		super(parent, adviceId);
		this.type = ADVICE;
		this.pointcut = null;
		modifiers = new ArrayList<String>();
	}

	/**
	 * Returns null while no pointcut string is set; otherwise the Pointcut built from the string
	 * on the first call is cached and reused.
	 */
	public Pointcut getPointcut() {
	    if (pointcut == null) {
	        return null;
	    }
	    
	    if (ptcut == null) {
	       ptcut = new Pointcut(pointcut); 
	    }
	    return ptcut;
	}
	
	public void setPointcut(String pc) {
	    pointcut = pc;
	}
	
	ArrayList<Modifier> list = null;
	/**
	 * Each modifier string is wrapped once in a Modifier owned by this advice; later calls return
	 * the same list.
	 */
	public List<Modifier> getModifiers() {
	    if (list != null)
	        return list;
	    
	    list = new ArrayList<Modifier>();
	    for(String mod: modifiers) {
	       list.add(new Modifier(this, mod));
	    }
        return list;
    }
		
	private ArrayList<String> modifiers = null;
	public void addModifier(String mod) {
		modifiers.add(mod);
	}
	
	/**
	 * The hash follows toString, so advices whose string forms match share a hash.
	 */
	public int hashCode() {
	    return this.toString().hashCode();
	}
}
