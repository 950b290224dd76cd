/*
 * Lazily created single holder of one process-finished observable, which is itself built on first
 * request and then reused.
 */
package com.bralatro.jumpdesktop.ui.observables;

/**
 * Returns the Jump observables.
 *
 */
public class JumpObservablesManager {
	
	private JumpProcessFinishedObservable jumpDone = null;
	
	private static JumpObservablesManager instance = null;
	
	private JumpObservablesManager() {
		instance = this;
	}
	
	public static JumpObservablesManager getInstance() {
		if (instance == null) instance = new JumpObservablesManager();
		return instance;
	}
	
	public JumpProcessFinishedObservable getProcessFinishedObservable() {
		// Every caller gets this same object, so observers added anywhere are notified together.
		if (jumpDone == null) 
			jumpDone = new JumpProcessFinishedObservable();
		return jumpDone;
	}

}
