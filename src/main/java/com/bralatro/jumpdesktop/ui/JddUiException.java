/*
 * Checked UI exception tagged with an int type code, optionally carrying a nested Exception and an
 * arbitrary data object. The nested exception sits in its own field rather than as the Throwable
 * cause, and its message becomes this exception's message. The CoreException and JumpBaseException
 * constructors fix the type to ECLIPSE_EXCEPTION and JUMP_PLATFORM_EXCEPTION.
 */
package com.bralatro.jumpdesktop.ui;

import com.bralatro.jump.common.core.exceptions.JumpBaseException;

import org.eclipse.core.runtime.CoreException;

public class JddUiException extends Exception {

	/**
	 * Type codes are hash codes of fixed strings, so they are the same on every run and are
	 * compared as plain ints through getType.
	 */
	public static final int JUMP_NATURE_EXCEPTION = "nature".hashCode();
	public static final int JUMP_PLATFORM_EXCEPTION = "platform".hashCode();
	public static final int ECLIPSE_EXCEPTION = "eclipse".hashCode();
	public static final int JUMP_UI_TRY_EXCEPTION = "uiTry".hashCode();
	public static final int JUMP_ECLIPSE_SYNC_ERROR = "jumpEclipseSyncError".hashCode();
	
	private static final long serialVersionUID = -2192342907900491542L;
	private int type; 
	private Exception nestedException;
	private Object data;
	
	
	
	public Object getData() {
        return data;
    }



    public JddUiException(int type, String message) {
		super(message);
		this.type = type;
	}
	
	
	
	/**
	 * The other constructors leave data null.
	 */
	public JddUiException(int type, String message, Object data) {
        super(message);
        this.type = type;
        this.data = data;
    }



    /**
     * The exception must be non-null, since its message is read before any field is set.
     */
    public JddUiException(int type, Exception exception) {
		super(exception.getMessage());
		nestedException = exception;
		this.type = type;
	}
	
	
	
	public JddUiException(CoreException ex) {
		super(ex.getMessage());
		type = ECLIPSE_EXCEPTION;
		nestedException = ex;
	}
	
	
	
	public JddUiException(JumpBaseException exception) {
        super(exception.getMessage());
        type = JUMP_PLATFORM_EXCEPTION;
        nestedException = exception;
	}



    public int getType() {
		return type;
	}

	
	
    public Exception getNestedException() {
        return nestedException;
    }
}
