/*
 * Keeps named child composites of one parent in a StackLayout, so only one is visible at a time.
 * addLayer creates each layer as a two-column grid with no cell spacing and records it under its
 * id. showLayer brings a recorded layer to the top and lays out the parent again.
 */
package com.bralatro.jumpdesktop.ui.wizards.newaspect.pages;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PointcutLayoutManager {
    StackLayout layoutList;
    Composite parent;
    
    HashMap<String, Composite> layoutMap = new HashMap<String, Composite>();
    
    public PointcutLayoutManager(Composite parent) {
        super();
        this.parent = parent;
        this.layoutList = new StackLayout();
        // Installing the StackLayout replaces any layout the parent already had.
        parent.setLayout(layoutList);
        
    }
    
    public Composite addLayer(String layoutId) {
        Composite newLayer = new Composite(parent, SWT.NONE);
        setWizardStyleLayout(newLayer);
        // Reusing an id replaces the map entry, but the earlier composite stays a child of the
        // parent.
        layoutMap.put(layoutId, newLayer);
        return newLayer;
    }
    
    private void setWizardStyleLayout(Composite contents) {
        GridLayout layout = new GridLayout(2, false);
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        GridData d = new GridData(GridData.FILL, GridData.FILL, true, true);
        contents.setLayoutData(d);
        contents.setLayout(layout);
    }
    
    public Composite showLayer(String layoutId) {
    	if(layoutMap.containsKey(layoutId)) {
    	    layoutList.topControl = layoutMap.get(layoutId);
            // Setting topControl alone does not change the display; layout() makes the new top
            // layer appear.
            parent.layout();
            return layoutMap.get(layoutId);
    	}
    	// An unknown id leaves the visible layer as it is and returns null.
    	return null;
    }
}
