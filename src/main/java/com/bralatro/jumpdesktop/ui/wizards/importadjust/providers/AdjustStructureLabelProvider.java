/* Missing own class of the plug-in: labels of the old Adjust structure tree (a node shows its name). */
package com.bralatro.jumpdesktop.ui.wizards.importadjust.providers;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * LabelProvider's getText shows an element's toString, so a node's label comes from its own
 * toString.
 */
public class AdjustStructureLabelProvider extends LabelProvider {
	public AdjustStructureLabelProvider() {
	}
}
