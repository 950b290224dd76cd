/* Stand-in for the maker's application transfer object (com.bralatro.application.dto): an application the repository shares, by name and publisher. */
package com.bralatro.application.dto;

import java.io.Serializable;

public class WireApplication implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String publisher;

	/** The publisher comes first, as the add-application dialog gives it (second field, then name). */
	public WireApplication(String publisher, String name) {
		this.publisher = publisher;
		this.name = name;
	}

	public String getName() { return name; }
	public String getPublisher() { return publisher; }

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof WireApplication))
			return false;
		WireApplication a = (WireApplication) o;
		return String.valueOf(name).equals(String.valueOf(a.name))
				&& String.valueOf(publisher).equals(String.valueOf(a.publisher));
	}

	@Override
	public int hashCode() {
		return String.valueOf(name).hashCode() * 31 + String.valueOf(publisher).hashCode();
	}
}
