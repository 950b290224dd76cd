/* Stand-in for the maker's common UI plug-in (com.bralatro.jump.common.ui.help): hooks controls to
 * Eclipse context help. The context id of a class is "<symbolic name of its bundle>.<simple class
 * name>", e.g. "com.bralatro.jumpdesktop.ui.JumpletEditorPage" (contexts.xml: id="JumpletEditorPage"). */
package com.bralatro.jump.common.ui.help;

import com.bralatro.jump.common.ui.utils.JumpCommonUIImageUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class ContextHelpManager {
	public static String getContextId(Class<?> c) {
		Bundle bundle = FrameworkUtil.getBundle(c);
		return (bundle == null ? "" : bundle.getSymbolicName() + ".") + c.getSimpleName();
	}

	/** F1 on the control (or its children) shows the help of owner's class. */
	public static void setContextHelp(Control control, Object owner) {
		if (control != null && !control.isDisposed() && PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(control, getContextId(owner.getClass()));
		}
	}

	/** Adds a help button to the form's tool bar that shows the help of class c. */
	public static void addDynamicHelpAction(IManagedForm form, Class<?> c) {
		final String contextId = getContextId(c);
		Action help = new Action("Help") {
			@Override
			public void run() {
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(contextId);
			}
		};
		help.setToolTipText("Help");
		help.setImageDescriptor(JumpCommonUIImageUtils.getImageDescriptor(ContextHelpManager.class, "/icons-cache/help.png"));
		form.getForm().getToolBarManager().add(help);
		form.getForm().getToolBarManager().update(true);
	}
}
