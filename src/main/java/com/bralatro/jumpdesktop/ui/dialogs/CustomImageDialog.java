/*
 * Warning dialog on the active workbench shell with three reply buttons, the first of which is the
 * default. Its warning icon is replaced by an image picked at random from the developers list each
 * time getWarningImage is called.
 */
package com.bralatro.jumpdesktop.ui.dialogs;

import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import java.util.Random;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;

public class CustomImageDialog extends MessageDialog {

    /**
     * Each entry names a png under /icons-cache/other/; the random pick covers every entry.
     */
    public static String[] developers = new String[]{"developer_a", "developer_b"};
    public Image getWarningImage()
    {
       Random random = new Random();
       int devIndex = random.nextInt(developers.length);
       return JumpCommonUIMainImageUtils.getImage(getClass(), "/icons-cache/other/" + developers[devIndex] + ".png");
    }

    public CustomImageDialog(String title, String message)
    {
       super(JumpDesktopUIPlugin.getActiveWorkbenchShell(), title, null, message, WARNING, new String[] {"I believe you", "I sort of believe you", "I'm sorry, I just can't believe you"}, 0);
    }

}
