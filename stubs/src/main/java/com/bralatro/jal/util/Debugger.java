/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): the debugger that jumplet code weaves
 * into a target (debug messages, RMS, memory and frame rate monitors). */
package com.bralatro.jal.util;

import com.bralatro.jal.exceptions.AdjustException;

public interface Debugger {
	boolean isDebuggerEnabled();

	void enableManualDebugger(int level) throws AdjustException;

	/** The statement that prints the message. */
	String generateMsg(String message);

	void redirectSystemOuts() throws AdjustException;

	void enableRMSDebugger() throws AdjustException;

	void enableMemoryDebugger() throws AdjustException;

	void enableFPSDebugger() throws AdjustException;
}
