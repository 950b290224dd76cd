/*
 * Welcome-page action that opens the user guide PDF from the branding bundle in the external
 * browser. A page parameter with any value switches to the workshop edition; only its presence is
 * checked.
 */
package com.bralatro.jumpdesktop.ui.actions.intro;

import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import java.io.File;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class WelcomeLaunchUserGuide implements IIntroAction {

    public void run(IIntroSite site, Properties params) {

        final String page = params.getProperty("page");
        
        // Errors in locating the bundle or opening the browser are printed and otherwise ignored,
        // so the intro page stays as it is.
        try{
            URL brandingPluginRoot = FileLocator.find(Platform.getBundle("com.bralatro.jumpdesktop.ui.branding"), new Path("/"),null);
            // The bundle root is turned into a local file URL so the PDF can be built as a File
            // and converted back to a URL for the browser.
            File folderRoot = new File(FileLocator.toFileURL(brandingPluginRoot).getFile());

            File pdfWorkshop = null;
            if(page == null){
                pdfWorkshop = new File(folderRoot, "welcome/content/content/Jump Developer Desktop 4.5 User Guide.pdf");
            }else{
                pdfWorkshop = new File(folderRoot, "welcome/content/content/Jump Developer Desktop 4.5 User Guide_workshop.pdf");
            }
            IWebBrowser webBrowser = JumpDesktopUIPlugin.getWorkbenchBrowserSupport().getExternalBrowser();
            webBrowser.openURL(pdfWorkshop.toURI().toURL());
        }catch(Exception e){ e.printStackTrace(); }
    }
}
