/*
 * Fetches the data of one transform revision as a progress-monitored job and keeps the outcome in
 * fields for the caller to read afterwards. run starts an indeterminate task and hands the
 * download to getJumpletRevisionData. Any remote, platform or I/O failure becomes a stored failure
 * message instead of being thrown. The message and success flag mean something only after run has
 * returned.
 */
package com.bralatro.jumpdesktop.ui.operations;

import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 *
 * Downloads the data of a single transform revision and records the outcome.
 */
public class GetTransformRevisionDataOperation implements IRunnableWithProgress {

    /**
     * Set once by the constructor and passed unchanged to the download.
     */
    private String id;
    private String revision;
    /**
     * Stays empty until run finishes, then holds either the localized success text or the
     * localized error prefix followed by the exception message.
     */
    private String message;
    /**
     * Starts true, and only setGetJumpletRevisionDataError switches it to false.
     */
    private boolean success;

    public GetTransformRevisionDataOperation(String transformId,
            String revisionId) {
        this.id = transformId;
        this.revision = revisionId;
        this.message = "";
        this.success = true;
    }

    public void run(IProgressMonitor monitor) throws InvocationTargetException,
            InterruptedException {
        // With UNKNOWN as the amount of work, the progress bar is indeterminate; the label is the
        // localized prefix directly followed by the revision id.
        monitor.beginTask(JumpDesktopUIPlugin.getResourceString(
                GetTransformRevisionDataOperation.class,
                "download.task.name") + this.revision, IProgressMonitor.UNKNOWN);
        try {
            getJumpletRevisionData(this.id, this.revision);
        } catch (RemoteException re) {
            // RemoteException is a subclass of IOException, so this handler must stay ahead of the
            // IOException one or it could never be reached.
            re.printStackTrace();
            setGetJumpletRevisionDataError(re.getMessage());
            /* Reset and return */
            monitor.done();
            return;
        } catch (JumpBaseException jbe) {
            jbe.printStackTrace();
            setGetJumpletRevisionDataError(jbe.getMessage());
            monitor.done();
            return;
        } catch (IOException see) {
            see.printStackTrace();
            setGetJumpletRevisionDataError(see.getMessage());
            monitor.done();
            return;
        }
        setGetJumpletRevisionDataSucess();
        monitor.done();

    }

    protected void getJumpletRevisionData(String transformId, String revisionId)
            throws JumpBaseException, IOException {
        // A non-OK status from the shared download helper is rethrown as IOException, so run
        // handles it on the same path as other I/O errors and stores the status message.
        org.eclipse.core.runtime.IStatus status = GetJumpletDataOperation.getJumpletData(transformId, revisionId);
        if (!status.isOK()) {
            throw new IOException(status.getMessage());
        }
    }

    /**
     * To save this operation for use again, will need to create new instance. The operation is not designed so that
     * it can be reset.
     * @param exceptionMessage 
     */
    protected void setGetJumpletRevisionDataError(String exceptionMessage) {
        this.message = JumpDesktopUIPlugin.getResourceString(
                GetTransformRevisionDataOperation.class, "download.message");
        // String concatenation turns a null exception message into the text null.
        this.message += exceptionMessage;
        this.success = false;
    }

    protected void setGetJumpletRevisionDataSucess() {
        this.message = JumpDesktopUIPlugin.getResourceString(
                GetTransformRevisionDataOperation.class, "download.success");
    }

    /**
     * 
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * 
     * @return revision
     */
    public String getRevision() {
        return revision;
    }

    /**
     * 
     * @return success
     */
    public boolean isSuccessfulyDownloaded() {
        return this.success;
    }

    /**
     * 
     * @return message
     */
    public String getMessage() {
        return this.message;
    }
}
