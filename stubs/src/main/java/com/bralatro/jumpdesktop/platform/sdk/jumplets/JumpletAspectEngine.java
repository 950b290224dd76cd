/* Stand-in for the Jump platform SDK (com.bralatro.jumpdesktop.platform.sdk): the base class of a jumplet's aspect engine
 * (AE_<class>), with what the code that the plug-in writes into it takes from the jump. The build engine
 * stand-in applies no jumplets, so these throw. */
package com.bralatro.jumpdesktop.platform.sdk.jumplets;

import com.bralatro.jal.exceptions.AdjustException;
import com.bralatro.jumpdesktop.platform.sdk.IJumpContext;

import java.util.HashMap;

public abstract class JumpletAspectEngine {
	/** The jumplet's arguments by name. */
	protected HashMap<String, IJumpletArgs> getArgsMap() throws AdjustException {
		throw AdjustException.notApplied();
	}

	/** The jumplet argument of that name, or null. */
	protected IJumpletArgs getArgs(String name) throws AdjustException {
		throw AdjustException.notApplied();
	}

	protected IJumpContext getJumpContext() throws AdjustException {
		throw AdjustException.notApplied();
	}

	/** Logs an error of the jumplet. */
	protected void error(String message, Throwable t) throws AdjustException {
		throw AdjustException.notApplied();
	}
}
