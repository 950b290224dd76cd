/*
 * Aspect tree node that owns an ordered list of Pointcut children, remembers earlier ids across
 * renames, and can be deep-copied through Java serialization. Equality, hashing and the string
 * form all come from the node's uid, so renaming changes none of them. Pointcuts are attached
 * through addPointcut, which also sets their parent. They are reordered with swapPointcuts, which
 * takes positions from findChild.
 */
package com.bralatro.jumpdesktop.ui.model;

import com.bralatro.jumpdesktop.ui.views.console.ConsoleLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Aspect extends Node {
	public static ConsoleLog log = new ConsoleLog(Aspect.class);

	private String aspectId = null;
    private ArrayList<Pointcut> list = null;
    int id = 0;
    
	public Aspect(String aspectId) {
		super(null, aspectId);
		list = new ArrayList<Pointcut>();
		this.type =  ASPECT;
		this.aspectId = aspectId;
	}
	
	public Aspect(String aspectId, String pointcut) {
		super(null, aspectId);
		this.type =  ASPECT;
		this.aspectId = aspectId;
		
		list = new ArrayList<Pointcut>();
		new Pointcut(this, pointcut);
	}
	
	public Aspect(String aspectId, ArrayList<String> pointcutRegexList) {
		super(null, aspectId);
		this.type =  ASPECT;
		this.aspectId = aspectId;
		
		list = new ArrayList<Pointcut>();
        for (String pc: pointcutRegexList) {
            new Pointcut(this, pc);
        }
	}
	
	/**
	 * Null until the first rename, and again after resetOldAspectNames.
	 */
	public ArrayList<String> getOldAspectNames() {
		return oldAspectIds;
	}
	public void resetOldAspectNames() {
		oldAspectIds = null;
	}
	
	/**
	 * Returns the live list, creating an empty one if none exists, so changes made by callers
	 * affect this aspect.
	 */
	public List<Pointcut> getPointcuts()  {
	    if (list != null)
	        return list;
	    
        list = new ArrayList<Pointcut>();
        
        return list;
	}
	
    public void addPointcut(Pointcut pc)  {
        list.add(pc);
        pc.setParent(this);
    }
    
    /**
     * Clears the pointcut's parent first, then removes it; removing a pointcut not in the list
     * leaves the list unchanged.
     */
    public void deletePointcut(Pointcut pc)  {
        pc.setParent(null);
        // if null, it shall create it anyway
        if (list == null) {
            list = new ArrayList<Pointcut>();
        }
        list.remove(pc);
    }
    
	/**
	 * Both nodes must already be in the list and be Pointcuts, since an absent one yields index -1
	 * from findChild and set then throws. Example: with [p1, p2, p3], swapping p1 and p3 gives
	 * [p3, p2, p1].
	 */
	public void swapPointcuts(Node child1, Node child2) {
        int index1 = findChild(child1);
        int index2 = findChild(child2);
        list.set(index1, (Pointcut) child2);
        list.set(index2, (Pointcut) child1);
    }
	
	/**
	 * Returns -1 when the list or the node is null or the node is absent; matching uses the node's
	 * equals.
	 */
	public int findChild(Node pc) {
        if (list != null && pc != null) {
            int pos = list.indexOf(pc);
            return pos;
        }
        return -1;
    }
	
	public String getAspectId() {
		return aspectId;
	}

	public void setAspectId(String aspectId) {
		this.aspectId = aspectId;
		this.name = aspectId;
	}

	/**
	 * Writes this aspect and everything reachable from it to bytes and reads them back, giving a
	 * copy that shares no objects with the original; any failure is printed and null is returned.
	 */
	public Aspect copy() {
	    Aspect obj = null;
	    try 
	    { 
	        // Write the object out to a byte array
	        ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
	        ObjectOutputStream out = new ObjectOutputStream(bos); 
	        out.writeObject(this); 
	        out.flush(); 
	        out.close(); 

	        // Make an input stream from the byte array and read 
	        // a copy of the object back in. 
	        ObjectInputStream in = 
	            new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())); 
	        obj = (Aspect) in.readObject(); 
	    } 
	    catch(IOException e) 
	    { 
	        e.printStackTrace();
	    } 
	    catch(ClassNotFoundException cnfe)
	    { 
	        cnfe.printStackTrace();
	    }    
	    return obj;
	}
	
	
	// keeps track of the former aspect ids across renames
	private ArrayList<String> oldAspectIds = null;
	/**
	 * Records the current id before switching, so the history keeps ids in rename order. Example:
	 * id a renamed to b and then to c leaves history [a, b] and id c.
	 */
	public void renameAspect(String newAspectId) {
		if (oldAspectIds == null) {
			oldAspectIds = new ArrayList<String>();
		}
		oldAspectIds.add(aspectId);
		setAspectId(newAspectId);
	}
	public int hashCode() {
	    return this.uid;
	}
	
	public String toString() {
	    return Integer.toString(uid);
	}

    public boolean equals(Object obj) {
        if (obj instanceof Aspect) {
            if (((Aspect)obj).uid == this.uid) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }
}
