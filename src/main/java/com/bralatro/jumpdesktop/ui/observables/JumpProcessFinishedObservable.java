/*
 * A java.util.Observable with an empty run method and two byte action codes, 1 and 2.
 */
package com.bralatro.jumpdesktop.ui.observables;

import java.util.Observable;

public class JumpProcessFinishedObservable extends Observable implements Runnable {

	public void run(){};
	
	public static final byte EMULATE_ACTION = 1; 
	public static final byte OTA_ACTION = 2; 
	
}
