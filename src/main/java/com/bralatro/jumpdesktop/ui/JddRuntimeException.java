/*
 * Unchecked exception with a message and an optional Exception kept in its own field, not passed
 * to RuntimeException as the cause, so getCause does not return it.
 */
package com.bralatro.jumpdesktop.ui;

public class JddRuntimeException extends RuntimeException {
	private static final long serialVersionUID = -6682048062134224001L;
	private Exception nestedException;
	
	
	
	public JddRuntimeException(String message) {
        super(message);
    }
	
	
	
	public JddRuntimeException(String message, Exception ex) {
	    this(message);
	    nestedException = ex;
	}
	
	
	
    public Exception getNestedException() {
        return nestedException;
    }
}
