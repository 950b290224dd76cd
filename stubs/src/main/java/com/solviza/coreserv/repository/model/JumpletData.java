/* Stand-in for the maker's repository server model (com.solviza.coreserv): a plain serializable record kept by the local repository (com.bralatro.jump.repository.core.LocalJumpRepository). */
package com.solviza.coreserv.repository.model;

import java.io.Serializable;

/** The zipped files of one jumplet revision. */
public class JumpletData implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte[] jumpletByteArray;

	public JumpletData(byte[] jumpletByteArray) {
		this.jumpletByteArray = jumpletByteArray;
	}

	public byte[] getJumpletByteArray() { return jumpletByteArray; }
}
