/*
 * Runs a download as a curl command in a root shell and reports the outcome to a completion
 * listener. The object is first marked in progress, and then a DownloadCommand is queued on the
 * shell. The calling thread blocks until the command signals or the timeout runs out. Exceptions
 * on that path are turned into failure reasons, and the object's final status decides which
 * listener method is called.
 */
package com.torsara.player.service.download;

import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.resource.DownloadObject;
import com.torsara.sdk.model.resource.DownloadStatus;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AndroidDownloader implements IDownloader {
    private final ILog _log;

    @Inject
    public AndroidDownloader(ILog log) {
        _log = log.getSubLog(this);
    }

    @Override
    public void download(DownloadObject obj, IDownloadCompletionListener listener, Object state) {
        // A timeout of 0 makes waitForCompletion wait with no time limit.
        download(obj, listener, state, 0);
    }

    @Override
    public void download(DownloadObject obj, IDownloadCompletionListener listener, Object state, int timeout) {
        obj.setStatus(DownloadStatus.IN_PROGRESS);

        DownloadFailReason reason = null;
        try {
            DownloadCommand command = new DownloadCommand(obj, _log);
            _log.debug("Starting download for (%s). Curl: %s", obj.toString(), command.getCommand());
            RootTools.getShell(true).add(command);

            // The timeout is in seconds, and false means the command had not finished when it ran
            // out.
            if (!command.waitForCompletion(timeout)) {
                reason = DownloadFailReason.CONNECTION_TIMED_OUT;
            }
        } catch (InterruptedException e) {
            reason = DownloadFailReason.INTERRUPTED;
        } catch (IOException e) {
            reason = DownloadFailReason.IO_ERROR;
        } catch (TimeoutException e) {
            reason = DownloadFailReason.OPERATION_TIME_OUT;
        } catch (RootDeniedException e) {
            reason = DownloadFailReason.ROOT_DENIED;
        } catch (Exception e) {
            _log.exception(e, "download");
            reason = DownloadFailReason.UNKNOWN;
        }

        // A reason is recorded here only for failures this method saw itself, because the command
        // records its own failures on the object as they happen.
        if (reason != null) {
            obj.setDownloadFailedReason(reason);
        }

        // This ensures that the status is complete as long as no fail occurred.
        switch (obj.getStatus()) {
            case FAILED:
                listener.onDownloadFailed(obj, state);
                break;

            default:
                // Any status other than FAILED is overwritten with COMPLETED and falls through
                // into the complete callback, so the listener gets exactly one call.
                obj.setStatus(DownloadStatus.COMPLETED);
                // fall through
            case COMPLETED:
                listener.onDownloadComplete(obj, state);
                break;
        }
    }
}
