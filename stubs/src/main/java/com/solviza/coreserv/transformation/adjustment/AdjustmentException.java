/* Stand-in for the maker's platform compatibility library (jump-compatibility.jar, com.solviza.coreserv.transformation): the
 * error of an old Jump adjust class. */
package com.solviza.coreserv.transformation.adjustment;

public class AdjustmentException extends Exception {
	private static final long serialVersionUID = 1L;
}
