/*
 * A fixed placeholder tree node that always gives the key "error", an error icon and a localized
 * label read from resources.
 */
package com.bralatro.jumpdesktop.ui.model.repo;

import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import org.eclipse.swt.graphics.Image;

public class ErrorNode extends Node {
	

	public Image getImage() {
		return JumpCommonUIMainImageUtils.getImage(this.getClass(), "/icons-cache/error.png");
	}

	public String getKey() {
		return "error";
	}

	public String getText() {
		return JumpDesktopUIPlugin.getResourceString(this.getClass(), "label");
	}
	
}
