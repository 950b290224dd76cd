/*
 * Welcome-page action that closes the intro and opens the support portal in a browser whose title
 * comes from the browser_title resource string. Without a redirect parameter, only the portal URL
 * key is passed. With one, the redirect is passed together with the portal URL read from the
 * plugin's preference store.
 */
package com.bralatro.jumpdesktop.ui.actions.intro;

import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.actions.OpenJumpSupportPortalAction;

import java.util.Properties;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class WelcomeLaunchPortal implements IIntroAction {

    public void run(IIntroSite site, Properties params) {
        PlatformUI.getWorkbench().getIntroManager().closeIntro(PlatformUI.getWorkbench().getIntroManager().getIntro());

        String redirect = params.getProperty("redirect");
        String title = JumpDesktopUIPlugin.getResourceString(OpenJumpSupportPortalAction.class,"browser_title");
        if(redirect == null){
           OpenJumpSupportPortalAction.openBrowser(title, "jump.support.url.name");
        }else{
           OpenJumpSupportPortalAction.openBrowser(title, redirect, JumpDesktopUIPlugin.getDefault().getPreferenceStore().getString("jump.support.url.name"));
        }
    }

}
