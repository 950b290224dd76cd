/*
 * Builds the initial page layout of the perspective. An explorer folder sits left of the editor,
 * with a second folder split off beneath it. A folder below the editor holds the console, search,
 * properties, task and problem views.
 */
package com.bralatro.jumpdesktop.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class JumpPerspective implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();

        // The ratio gives this new left folder 25% of the editor area's width.
        IFolderLayout top = layout.createFolder("leftTop", IPageLayout.LEFT, 0.25f, editorArea);
        top.addView("com.bralatro.jumpdesktop.ui.views.jumpExplorerView");
        top.addView("org.eclipse.jdt.ui.PackageExplorer");

        // Splits the "leftTop" folder in half, so that folder has to be created first, as it is
        // above.
        IFolderLayout bottom = layout.createFolder("leftBottom", IPageLayout.BOTTOM, 0.5f, "leftTop");
        bottom.addView("com.bralatro.jumpdesktop.ui.views.jumpletExplorerView");
        bottom.addView(IPageLayout.ID_OUTLINE);

        // The editor keeps the upper 65% of its space and this folder takes the lower 35%.
        IFolderLayout console = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.65f, editorArea);
        console.addView("org.eclipse.ui.console.ConsoleView");
        console.addView("com.bralatro.jump.repository.ui.views.search.JumpRepositorySearchView");
        console.addView("org.eclipse.ui.views.PropertySheet");
        console.addView("org.eclipse.ui.views.TaskList");
        console.addView("org.eclipse.ui.views.ProblemView");
        console.addView("com.bralatro.jumpdesktop.ui.views.transformProperties");
    }
}
