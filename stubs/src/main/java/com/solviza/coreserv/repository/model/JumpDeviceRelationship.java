/* Stand-in for the maker's repository server model (com.solviza.coreserv): a plain serializable record kept by the local repository (com.bralatro.jump.repository.core.LocalJumpRepository). */
package com.solviza.coreserv.repository.model;

import java.io.Serializable;

/** A reference device and a target device, each by manufacturer name and model. */
public class JumpDeviceRelationship implements Serializable {
	private static final long serialVersionUID = 1L;
	private String referenceManufacturer;
	private String referenceModel;
	private String targetManufacturer;
	private String targetModel;

	public String getReferenceManufacturer() { return referenceManufacturer; }
	public void setReferenceManufacturer(String s) { referenceManufacturer = s; }
	public String getReferenceModel() { return referenceModel; }
	public void setReferenceModel(String s) { referenceModel = s; }
	public String getTargetManufacturer() { return targetManufacturer; }
	public void setTargetManufacturer(String s) { targetManufacturer = s; }
	public String getTargetModel() { return targetModel; }
	public void setTargetModel(String s) { targetModel = s; }
}
