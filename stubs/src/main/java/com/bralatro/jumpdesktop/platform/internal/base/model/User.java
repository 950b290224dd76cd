/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the author of a comment. */
package com.bralatro.jumpdesktop.platform.internal.base.model;

public class User {

	private final String name;
	private final String company;

	public User(String name, String company) {
		this.name = name;
		this.company = company;
	}

	public String getName() {
		return name;
	}

	public String getCompany() {
		return company;
	}

	@Override
	public String toString() {
		return company == null || company.length() == 0 ? name : name + " (" + company + ")";
	}
}
