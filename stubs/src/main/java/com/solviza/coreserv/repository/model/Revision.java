/* Stand-in for the maker's repository server model (com.solviza.coreserv): a plain serializable record kept by the local repository (com.bralatro.jump.repository.core.LocalJumpRepository). */
package com.solviza.coreserv.repository.model;

import java.io.Serializable;
import java.util.Date;

/** One checked-in revision of a jumplet: its number as name, the check-in comment as label. */
public class Revision implements Serializable {
	private static final long serialVersionUID = 1L;
	private String revisionName;
	private String label;
	private String author;
	private String company;
	private Date date;

	public Revision(String revisionName, String label, String author, String company, Date date) {
		this.revisionName = revisionName;
		this.label = label;
		this.author = author;
		this.company = company;
		this.date = date;
	}

	public String getRevisionName() { return revisionName; }
	public String getLabel() { return label; }
	public String getAuthor() { return author; }
	public String getCompany() { return company; }
	public Date getDate() { return date; }
}
