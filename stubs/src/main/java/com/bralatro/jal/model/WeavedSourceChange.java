/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): a range of a weaved source
 * that differs from the reference source; sent over the weaver's remote interface. */
package com.bralatro.jal.model;

import java.io.Serializable;

public class WeavedSourceChange implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int _start;
	private final int _length;

	public WeavedSourceChange(int start, int length) {
		_start = start;
		_length = length;
	}

	public int getStart() {
		return _start;
	}

	public int getLength() {
		return _length;
	}
}
