/* Stand-in for the maker's repository server model (com.solviza.coreserv): a plain serializable record kept by the local repository (com.bralatro.jump.repository.core.LocalJumpRepository). */
package com.solviza.coreserv.repository.model;

import java.io.Serializable;
import java.util.Date;

/**
 * An issue in the repository. A plug-in issue names device pairs and is offered for every
 * reference/target pair it names; an application-specific one only for its application.
 */
public class Issue implements Serializable {
	private static final long serialVersionUID = 1L;
	private String repositoryId;
	private String title;
	private String synopsis;
	private String description;
	private String reporter;
	private String company;
	private String companyId;
	private Date creationDate;
	private boolean privateListing;
	private boolean jumpPlugin;
	private boolean applicationSpecific;
	private String applicationName;
	private String applicationPublisher;
	private JumpDeviceRelationship[] jumpDevices;
	private DeviceProperty[] referenceDeviceProperties;
	private DeviceProperty[] targetDeviceProperties;

	public String getRepositoryId() { return repositoryId; }
	public void setRepositoryId(String s) { repositoryId = s; }
	public void setTitle(String s) { title = s; }
	public String getSynopsis() { return synopsis; }
	public void setSynopsis(String s) { synopsis = s; }
	public String getDescription() { return description; }
	public void setDescription(String s) { description = s; }
	public String getReporter() { return reporter; }
	public void setReporter(String s) { reporter = s; }
	public String getCompany() { return company; }
	public void setCompany(String s) { company = s; }
	public void setCompanyId(String s) { companyId = s; }
	public void setCreationDate(Date d) { creationDate = d; }
	public boolean isPrivateListing() { return privateListing; }
	public void setPrivateListing(boolean b) { privateListing = b; }
	public boolean isJumpPlugin() { return jumpPlugin; }
	public void setJumpPlugin(boolean b) { jumpPlugin = b; }
	public boolean isApplicationSpecific() { return applicationSpecific; }
	public void setApplicationSpecific(boolean b) { applicationSpecific = b; }
	public String getApplicationName() { return applicationName; }
	public void setApplicationName(String s) { applicationName = s; }
	public String getApplicationPublisher() { return applicationPublisher; }
	public void setApplicationPublisher(String s) { applicationPublisher = s; }
	public JumpDeviceRelationship[] getJumpDevices() { return jumpDevices; }
	public void setJumpDevices(JumpDeviceRelationship[] r) { jumpDevices = r; }
	public DeviceProperty[] getReferenceDeviceProperties() { return referenceDeviceProperties; }
	public void setReferenceDeviceProperties(DeviceProperty[] p) { referenceDeviceProperties = p; }
	public DeviceProperty[] getTargetDeviceProperties() { return targetDeviceProperties; }
	public void setTargetDeviceProperties(DeviceProperty[] p) { targetDeviceProperties = p; }
}
