/*
 * Orders elements in the Jump explorer tree. Two Jump tree nodes use the nodes' own compareTo, and
 * target config files go before anything else. Every other pair takes the JDT Java element order.
 * When override is true, projects are then regrouped by nature rank, and rank ties or unranked
 * elements keep the base result.
 */
package com.bralatro.jumpdesktop.ui.views;

import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.ui.JavaElementSorter;
import org.eclipse.jface.viewers.Viewer;

@SuppressWarnings("restriction")
class JumpExplorerElementSorter extends JavaElementSorter implements IJumpCommonUIMainConstants {
    
    /**
     * Serves both as the "no rank" marker from getProjectRank and as the negative result that puts
     * e1 first.
     */
    private static final int OVERRIDE_UNNECESSARY = -1;
    
    /**
     * Package-visible and false by default, so nature ranking applies only after other code sets
     * it.
     */
    boolean override = false;
    
    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        // Try TreeNode
        if (e1 instanceof JumpExplorerNodes.JumpExplorerTreeNode && e2 instanceof JumpExplorerNodes.JumpExplorerTreeNode) {
            return JumpExplorerNodes.JumpExplorerTreeNode.class.cast(e1).compareTo(JumpExplorerNodes.JumpExplorerTreeNode.class.cast(e2));
        }
        // Target config files always sort first
        if (JumpUtils.isJumpTargetConfigFile(e1)) return OVERRIDE_UNNECESSARY;
        if (JumpUtils.isJumpTargetConfigFile(e2)) return 1;
        
        int returnValue = super.compare(viewer, e1, e2);
        if (!override) return returnValue;
        // Force the order of the projects by their nature.
        int e1Rank, e2Rank;
        try {
            e1Rank = getProjectRank(e1);
            e2Rank = getProjectRank(e2);
            // not stated Rank
            if (e1Rank == OVERRIDE_UNNECESSARY || e2Rank == OVERRIDE_UNNECESSARY) return returnValue;
            // same Rank, comparison already done
            if (e1Rank == e2Rank) return returnValue;
        } catch (CoreException e) {
            // A failed nature lookup keeps the plain Java element order instead of dropping the
            // comparison.
            return returnValue;
        }
        // different Rank, order by rank
        return e1Rank - e2Rank;
    }
    
    /**
     * Gives 1 for a Java project without the jumplet nature, 2 for a jump-nature project, 3 for a
     * jumplet-nature project, and -1 for non-projects or projects with neither nature.
     */
    private static int getProjectRank(Object e) throws CoreException {
        IProject eProj = null;
        if (e instanceof IJavaProject) {
            eProj = IJavaProject.class.cast(e).getProject();
            if (!eProj.hasNature("com.bralatro.jumpdesktop.ui.jumpletProjectNature")) return 1;
        }
        try { // elements that are not projects have no rank
            if (eProj == null) eProj = IProject.class.cast(e);
        } catch (ClassCastException e1) {
            return OVERRIDE_UNNECESSARY;
        }
        if (eProj.hasNature("com.bralatro.jumpdesktop.ui.jumpProjectNature")) return 2;
        if (eProj.hasNature("com.bralatro.jumpdesktop.ui.jumpletProjectNature")) return 3;

        return OVERRIDE_UNNECESSARY;
    }
    
}
