/*
 * Orders Java projects by their jumplet model's string form, ignoring case; any pair that is not
 * two Java projects, or where either model is missing, compares equal.
 */
package com.bralatro.jumpdesktop.ui.views;

import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.ui.JavaElementSorter;
import org.eclipse.jface.viewers.Viewer;

public class JumpletExplorerElementSorter extends JavaElementSorter {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
	    
		if (! ((e1 instanceof IJavaProject) && (e2 instanceof IJavaProject)))
			return 0;
		
		IJavaProject p1 = (IJavaProject) e1;
		IJavaProject p2 = (IJavaProject) e2;
		
		IJumpletModel model1 = JumpletModelManager.getInstance().acquireJumplet(p1.getProject());
		IJumpletModel model2 = JumpletModelManager.getInstance().acquireJumplet(p2.getProject());
		if ((model1 == null) || (model2 == null))
			return 0;
		
		// Example: "orders" sorts before "Payments" because case is ignored.
		return model1.toString().compareToIgnoreCase(model2.toString());
	}
}
