/* Stand-in for the maker's platform compatibility library (jump-compatibility.jar, com.solviza.coreserv.transformation): an
 * old Jump adjust class that adjusts the sources through JAL. */
package com.solviza.coreserv.transformation;

import com.bralatro.jal.exceptions.AdjustException;
import com.bralatro.jal.pointcut.IAdjustment;

public interface ISRCAdjustment {
	void adjustIt(IAdjustment adj) throws AdjustException;
}
