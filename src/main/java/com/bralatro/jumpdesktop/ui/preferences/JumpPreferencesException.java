package com.bralatro.jumpdesktop.ui.preferences;

/**
 * Carries an optional preference page id; only the (msg, pageId) constructor sets it, the others
 * leave it null and the main page is opened instead.
 */
public class JumpPreferencesException extends Exception {

    private String pageId = null;

    public JumpPreferencesException() {
        super();
    }

    /**
     *
     * @param msg
     * @param pageId id of the preference page to open for this problem
     */
    public JumpPreferencesException(String msg, String pageId) {
        super(msg);
        this.pageId = pageId;
    }

    /**
     *
     * @return pageId
     */
    public String getPageId() {
        return this.pageId;
    }

    public JumpPreferencesException(Throwable thr) {
        super(thr);
    }

    public JumpPreferencesException(String msg, Throwable thr) {
        super(msg, thr);
    }
}
