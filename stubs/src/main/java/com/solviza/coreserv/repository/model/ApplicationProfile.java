/* Stand-in for the maker's repository server model (com.solviza.coreserv): a plain serializable record kept by the local repository (com.bralatro.jump.repository.core.LocalJumpRepository). */
package com.solviza.coreserv.repository.model;

import java.io.Serializable;

public class ApplicationProfile implements Serializable {
	private static final long serialVersionUID = 1L;
	private String applicationName;
	private String publisher;

	public String getApplicationName() { return applicationName; }
	public void setApplicationName(String applicationName) { this.applicationName = applicationName; }
	public String getPublisher() { return publisher; }
	public void setPublisher(String publisher) { this.publisher = publisher; }
}
