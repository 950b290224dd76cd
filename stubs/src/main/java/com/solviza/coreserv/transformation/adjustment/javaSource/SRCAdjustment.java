/* Stand-in for the maker's platform compatibility library (jump-compatibility.jar, com.solviza.coreserv.transformation): the
 * sources of a jump as an old Jump adjust class adjusts them. */
package com.solviza.coreserv.transformation.adjustment.javaSource;

import com.bralatro.jal.exceptions.AdjustException;
import com.bralatro.jumpdesktop.platform.sdk.ISourceContext;

public class SRCAdjustment {
	/** Throws: the build engine stand-in applies no jumplets. */
	public SRCAdjustment(ISourceContext context) throws AdjustException {
		throw AdjustException.notApplied();
	}
}
