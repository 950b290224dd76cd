package com.bralatro.jumpdesktop.ui.utils;

/**
 * 
 * Interface for listener of control data update.
 * 
 */
public interface IControlDataUpdatedListener {
	/**
     * Method indicating that the control data has been updated.
     */
	public void controlDataUpdated();

}
