/*
 * Shows source text in a read-only, gray-background StyledText, with a JavaLineStyler attached as
 * the line-style listener. createControl builds the widget once and creates the styler on first
 * use. resetLineStyler re-parses block comments and then replaces the text, so it must only be
 * called after createControl.
 */
package com.bralatro.jumpdesktop.ui.wizards.newaspect.pages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class JavaStylizedText {
    StyledText text;
    Composite parent = null;
    JavaLineStyler lineStyler = null;
    
    public StyledText createControl(Composite parent, int style, String sourceCode) {
        
    	// The styler is created only once, so later createControl calls reuse it and its parsed
    	// state.
    	if (lineStyler == null)
    		lineStyler = new JavaLineStyler();

    	text = createStyledText(parent, lineStyler, style);
        
    	resetLineStyler(sourceCode);
        
    	this.parent = parent;
    	return text;
    }
    
    public void resetLineStyler(String sourceCode){
    	// Comments are parsed before setText so the styler already reflects the new source when
    	// the widget asks it for line styles.
    	lineStyler.parseBlockComments(sourceCode);
        text.setText(sourceCode);
    }
    
    public JavaLineStyler getLineStyler(){
    	return lineStyler;
    }
    
    private StyledText createStyledText(Composite parent, JavaLineStyler lineStyler, int style) {
        text = new StyledText(parent, style);
        text.addLineStyleListener(lineStyler);
        text.setEditable(false);
        Color bg = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
        text.setBackground(bg);
        return text;
      }
}
