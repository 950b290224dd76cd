/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): the debugger of an adjustment. */
package com.bralatro.jal.utilimpl;

import com.bralatro.jal.exceptions.AdjustException;
import com.bralatro.jal.pointcut.IAdjustment;
import com.bralatro.jal.util.Debugger;

public abstract class DebuggerImpl implements Debugger {
	/** Declared for jumplet code; throws: the build engine stand-in applies no jumplets. */
	public static Debugger getInstance(IAdjustment adj) throws AdjustException {
		throw AdjustException.notApplied();
	}
}
