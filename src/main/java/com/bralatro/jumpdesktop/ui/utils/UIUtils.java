/*
 * Static SWT and workbench helpers layered on a base UIUtils class. They clear a grid layout's
 * spacing and margins, enable or disable a whole control tree, read an enabled-features list from
 * the plugin preferences, find an already open view, and build a list dialog that carries context
 * help.
 */
package com.bralatro.jumpdesktop.ui.utils;

import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;

public class UIUtils extends com.bralatro.eclipse.ui.UIUtils {


	public static void zeroSpacing(GridLayout gridLayout) {
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;		
	}
	
	/**
	 * Each child's own enabled state is overwritten. Recursion enters only composites that have
	 * children, and an empty composite was already set by the loop.
	 */
	public static void enableComposite(Composite composite, boolean enable) {
		composite.setEnabled(enable);
		
		for (Control control: composite.getChildren()) {
			control.setEnabled(enable);
			
			if (control instanceof Composite) {
				Composite childComposite = Composite.class.cast(control);
				if (childComposite.getChildren().length > 0) {
					enableComposite((Composite)control, enable);
				}
			}
		}
	}
	
	/**
	 * Expects a comma-separated string with the marker at both ends: "FeatureKey, a ,
	 * b,FeatureKey" gives [a, b], each entry trimmed and empty entries kept as "". Fewer than
	 * three pieces gives null, so "FeatureKey,FeatureKey" and an empty preference both give null.
	 */
	public static List<String> getEnabledEnhancedFeatures() {
		IPreferenceStore preferenceStore = JumpDesktopUIPlugin.getDefault().getPreferenceStore();
		
		String enhancedFeatures = preferenceStore.getString("jump.enhanced.features");
		if (enhancedFeatures == null)
			return null;
		
		String[] features = enhancedFeatures.split(",");
		if ((features == null) || (features.length < 3))
			return null;
		
		// The feature list only counts when wrapped by the marker token at both ends
		if ((!features[0].trim().equals("FeatureKey")) ||
				(!features[features.length-1].trim().equals("FeatureKey")))
			return null;
		
		List<String> allFeatures = new ArrayList<String>();
		
		for (int i = 1; i < features.length-1; i++) {
			String feature = features[i].trim();
			
			allFeatures.add(feature);
		}
		
		return allFeatures;
	}

	/**
	 * getView(false) returns the view only if it was already created; it does not restore it. Null
	 * comes back when there is no active page or no such view.
	 */
	public static IViewPart findView(String viewId) {

		IWorkbenchPage page = PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow().getActivePage();
		if (page == null)
			return null;

		IViewReference viewReference = page.findViewReference(viewId);
		if (viewReference != null) {
			return viewReference.getView(false);
		}

		return null;
	}
	
	/**
	 * The anonymous subclass attaches the help key to the dialog area each time it is created,
	 * after the superclass builds it.
	 */
	public static ListDialog getListDialogWithContextHelp(Shell shell, final String contextHelpKey) {
		return new ListDialog(shell) {
			@Override
			protected Control createDialogArea(Composite container) {
				Control control = super.createDialogArea(container);
				ContextHelpManager.setContextHelp(control, contextHelpKey);
				return control;
			}
		};
	}
}
