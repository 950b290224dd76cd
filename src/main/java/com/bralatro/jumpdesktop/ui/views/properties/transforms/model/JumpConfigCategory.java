/* Missing own class of the plug-in: a choice of a transform property's type: an id and the label shown. */
package com.bralatro.jumpdesktop.ui.views.properties.transforms.model;

public class JumpConfigCategory {
	/**
	 * Both fields are fixed at construction: getId hands back the id, and only the label is what a
	 * combo shows.
	 */
	private final String _id;
	private final String _label;

	public JumpConfigCategory(String id, String label) {
		_id = id;
		_label = label;
	}

	public String getId() {
		return _id;
	}

	/** The label, as combo fields show their items. */
	public String toString() {
		return _label;
	}
}
