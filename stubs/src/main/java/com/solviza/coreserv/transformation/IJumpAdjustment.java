/* Stand-in for the maker's platform compatibility library (jump-compatibility.jar, com.solviza.coreserv.transformation): an
 * old Jump adjust class that adjusts the sources through an SRCAdjustment. */
package com.solviza.coreserv.transformation;

import com.solviza.coreserv.transformation.adjustment.AdjustmentException;
import com.solviza.coreserv.transformation.adjustment.javaSource.SRCAdjustment;

public interface IJumpAdjustment {
	void adjustIt(SRCAdjustment adjustment) throws AdjustmentException;
}
