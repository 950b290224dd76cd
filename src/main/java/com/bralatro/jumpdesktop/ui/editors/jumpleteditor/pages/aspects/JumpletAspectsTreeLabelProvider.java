/*
 * Supplies the text and image for each node in the aspect tree. Every element gets the same icon,
 * while the text depends on the element's type: the name for Aspect, the label for Pointcut and
 * Modifier, and the name for any other Node. Listeners are ignored and no property change ever
 * triggers a relabel.
 */
package com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.model.Aspect;
import com.bralatro.jumpdesktop.ui.model.Modifier;
import com.bralatro.jumpdesktop.ui.model.Node;
import com.bralatro.jumpdesktop.ui.model.Pointcut;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class JumpletAspectsTreeLabelProvider implements ILabelProvider, IJumpCommonUIMainConstants {


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {

		// The element is never inspected, so all node kinds share one icon.
		return JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/other/wiz.gif");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		// Aspect is checked first, so it takes the name even if it also matches a later type.
		if (element instanceof Aspect) {
			return ((Node) element).getName();
		}else if (element instanceof Pointcut) {
			Pointcut pc = (Pointcut) element;
			// Appending "" turns a null label into the text "null" instead of returning null.
			return pc.getLabel() + "";
		}else if (element instanceof Modifier) {
			Modifier m = (Modifier) element;
			return m.getLabel() + "";
		}
		// Any element that is not a Node throws ClassCastException here.
		return ((Node) element).getName() + "";//$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {
		// not important
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	@Override
	public void dispose() {
		// not used
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
	 * java.lang.String)
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means no property update alone causes the viewer to redraw a label.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	@Override
	public void removeListener(ILabelProviderListener listener) {
		// not important
	}
}
