/*
 * Checks the JDK and WTK paths held in the plug-in's preference store. Each check throws
 * JumpPreferencesException carrying a localized message and the id of the preference page to fix
 * it on. The two public entry points run the checks and return true when nothing is thrown.
 * Otherwise they pass the exception to confirmPreferences, which asks the user whether to open the
 * preferences dialog at that page. The entry points return confirmPreferences' result, which is
 * always false, so any failed check reports false even when the user opens the dialog.
 */
package com.bralatro.jumpdesktop.ui.preferences;

import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.jump.common.ui.constants.IJumpCommonUIMainConstants;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class JumpPreferencesCheck
                            implements IJumpCommonUIMainConstants  {

    /**
     * The JDK and WTK checks run before the server-settings check, and the first exception thrown
     * skips everything after it.
     */
    public static boolean openPreferencePageIfPreferencesInvalid() {
        boolean success = false;

        try {
            checkAllFields();
            checkIfServerSettingsAreValidated();
            success = true;
        }
        catch (JumpPreferencesException jpe) {
            success = confirmPreferences(jpe);
        }

        return success;
    }

    public static boolean validateUserRepositoryPreferences() {
        boolean success = false;

        try {
            checkRepositoryUserValid();
            success = true;
        }
        catch (JumpPreferencesException jpe) {
            success = confirmPreferences(jpe);
        }

        return success;
    }

    /**
     * The confirm text is the localized intro, a tab, the exception message, then the tag and
     * subtext lines, each set off by a blank line.
     */
    public static boolean confirmPreferences(JumpPreferencesException jpe) {
        // ask the user, then start the Preferences Dialog
        boolean ok = MessageDialog.openConfirm(
            JumpDesktopUIPlugin.getActiveWorkbenchShell(),
            JumpDesktopUIPlugin.getResourceString(JumpPreferencesCheck.class, "invalidJumpPreferences.title"),
            JumpDesktopUIPlugin.getResourceString(JumpPreferencesCheck.class, "invalidJumpPreferences.message") +
            "\t" + jpe.getMessage() +
            "\r\n\r\n" +
            JumpDesktopUIPlugin.getResourceString(JumpPreferencesCheck.class, "invalidJumpPreferences.message.tag") +
            "\r\n\r\n" +
            JumpDesktopUIPlugin.getResourceString(JumpPreferencesCheck.class, "invalidJumpPreferences.message.subtext")
        );

        if (ok == true) {
            String page = "com.bralatro.jumpdesktop.ui.preferences.pages.JumpPreferencePage";
            // An exception built without a page id leaves the main Jump page as the page the
            // dialog opens on.
            if (jpe.getPageId() != null) {
                page = jpe.getPageId();
            }
            // The string array filters the dialog down to the listed pages.
            PreferenceDialog dialog =
                PreferencesUtil.createPreferenceDialogOn(JumpDesktopUIPlugin.getActiveWorkbenchShell(),
                                                             page,
                                                             new String[] { "com.bralatro.jumpdesktop.ui.preferences.pages.JumpPreferencePage",
                                                                            "com.bralatro.jumpdesktop.ui.preferences.jumpServicesPreferencePage",
                                                                            "com.bralatro.jumpdesktop.ui.preferences.jumpPluginsPreferencePage",
                                                                            "com.bralatro.jumpdesktop.ui.preferences.jumpletPropertiesPreferencePage",
                                                                            "com.bralatro.jumpdesktop.ui.preferences.EmulatorsPreferencePage",
                                                                            "com.bralatro.jumpdesktop.ui.workflow.preferences.WorkflowPreferencePage",
                                                                            "com.bralatro.jumpdesktop.ui.ota.preferences.OTAPreferencePage"},
                                                                            null);

            dialog.open();
        }
        // Returns false whether or not the user confirmed.
        return false;
    }

    public static void checkRepositoryUserValid() throws JumpPreferencesException {
    }

    /**
     * Only the JDK and WTK paths are checked, in that order, so a bad JDK path hides a bad WTK
     * path until the JDK path is fixed.
     */
    public static void checkAllFields() throws JumpPreferencesException {
        IPreferenceStore store =
            JumpDesktopUIPlugin.getDefault().getPreferenceStore();
        
        File jdkPath = new File(store.getString("jump.jdk.home"));
        File wtkPath = new File(store.getString("jump.j2me.wtkRoot"));
        store.getString("jump.repository.url");
        ServicePreferencePlugin.getServicePreference().getUsername();
        ServicePreferencePlugin.getServicePreference().getOrganization();

        checkJDKHome(jdkPath);
        checkWTKHome(wtkPath);
    }

    public static void checkJDKHome(File jdkPath)
                                               throws JumpPreferencesException {
        File javac, java;

        String ext = ".exe";
        // Only an os.name of exactly "Linux" drops the suffix; any other value looks for java.exe
        // and javac.exe.
        if ("Linux".equals(System.getProperty("os.name"))) ext = "";
        java = new File(jdkPath, "bin" + File.separator + "java" + ext );
        javac = new File(jdkPath, "bin" + File.separator + "javac" + ext);

        // The JDK home is valid only when it is a directory and both bin/java and bin/javac exist
        // as regular files.
        if ( (! jdkPath.isDirectory()) ||
             (! jdkPath.exists()) ||
             (! java.exists()) ||
             (! java.isFile()) ||
             (! javac.exists()) ||
             (! javac.isFile()) ) {

            throw new JumpPreferencesException(
                                        JumpDesktopUIPlugin.getResourceString(
                                                    JumpPreferencesCheck.class,
                                                    "jdkInvalid.error"),
                                                    "com.bralatro.jumpdesktop.ui.preferences.pages.JumpPreferencePage");
        }
    }

    public static void checkWTKHome(File wtkPath)
                                               throws JumpPreferencesException {
        File wtkLib, wtkBin;

        wtkLib = new File(wtkPath, "wtklib");
        wtkBin = new File(wtkPath, "bin");

        // The WTK root is valid only when it and both its wtklib and bin subdirectories exist as
        // directories.
        if ( (! wtkPath.isDirectory()) ||
             (! wtkPath.exists()) ||
             (! wtkLib.isDirectory()) ||
             (! wtkLib.exists()) ||
             (! wtkBin.isDirectory()) ||
             (! wtkBin.exists()) ) {

            throw new JumpPreferencesException(
                                        JumpDesktopUIPlugin.getResourceString(
                                                                JumpPreferencesCheck.class,
                                                                "wtkInvalid.error"),
                                                                "com.bralatro.jumpdesktop.ui.preferences.pages.JumpPreferencePage");
            }
    }

    public static void checkIfServerSettingsAreValidated() throws JumpPreferencesException {
        IPreferenceStore store =
            JumpDesktopUIPlugin.getDefault().getPreferenceStore();

        store.getBoolean("jump.services.validated");
        store.getBoolean("jump.services.valid");
    }
}
