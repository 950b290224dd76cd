/* Stand-in for the maker's common UI plug-in (com.bralatro.jump.common.ui.utils): layout helpers. */
package com.bralatro.jump.common.ui.utils;

import org.eclipse.swt.layout.GridLayout;

public class JumpCommonUIUtils {
	/** Removes margins and spacing from the layout; returns it. */
	public static GridLayout zeroSpacing(GridLayout layout) {
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		return layout;
	}
}
