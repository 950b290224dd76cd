/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the contents of a Jump
 * project descriptor (.jumpproject). */
package com.bralatro.jumpdesktop.platform.core.input.model;

import java.util.Properties;

public class JumpProjectMetaProjectNode {

	private final Properties properties;

	public JumpProjectMetaProjectNode(Properties properties) {
		this.properties = properties;
	}

	public String getId() {
		return properties.getProperty("id");
	}

	public String getFriendlyName() {
		return properties.getProperty("name", getId());
	}

	public String getApplicationName() {
		return properties.getProperty("application", "");
	}

	public String getPublisherName() {
		return properties.getProperty("publisher", "");
	}
}
