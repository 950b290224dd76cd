/*
 * Pairs the affected model with a byte code, taken from the constants below, that names which part
 * changed. Both fields are public and mutable.
 */
package com.bralatro.jumpdesktop.ui.model;

public class JumpletModelEvent {
	public static final byte NONE = 0;
	public static final byte CONTROL = 1;
	public static final byte META = 2;
	public static final byte CACHE = 4;
	public static final byte ASPECT = 5;

	public IJumpletModel model;
	public byte type;
	
	public JumpletModelEvent(IJumpletModel model, byte type) {
		this.model = model;
		this.type = type;
	}
}
