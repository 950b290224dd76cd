/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): a change that cannot be turned into advices. */
package com.bralatro.jal.inline.astdiff;

public class DiffException extends Exception {
	private static final long serialVersionUID = 1L;

	public DiffException() {
		super();
	}
}
