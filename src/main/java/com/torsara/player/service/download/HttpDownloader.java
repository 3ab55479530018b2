package com.torsara.player.service.download;

import com.torsara.common.http.IHttpClient;
import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.resource.DownloadObject;
import com.torsara.sdk.model.resource.DownloadStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

/**
 * Downloads over HTTP into the object's file path, with the same contract as AndroidDownloader: a
 * body whose first two bytes are "<?" (an XML answer in place of the file) is an invalid file, as
 * DownloadCommand.isFileValid has it, and the listener is called before returning.
 */
public class HttpDownloader implements IDownloader {
    /**
     * 30 000 ms, used for both the connect and the read timeout.
     */
    private static final int CONNECTION_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(30);
    private final ILog _log;

    /**
     * IHttpClient answers text; files are fetched as bytes with HttpURLConnection, set up the same
     * way (30 s timeouts, no keep-alive).
     */
    public HttpDownloader(IHttpClient httpClient, ILog log) {
        _log = log.getSubLog(this);
    }

    @Override
    public void download(DownloadObject obj, IDownloadCompletionListener listener, Object state) {
        // A timeout of 0 means wait with no limit.
        download(obj, listener, state, 0);
    }

    @Override
    public void download(DownloadObject obj, IDownloadCompletionListener listener, Object state, int timeout) {
        // Set before the fetch, so a thread waiting on the object sees IN_PROGRESS while bytes
        // arrive.
        obj.setStatus(DownloadStatus.IN_PROGRESS);
        _log.debug("Starting download for (%s).", obj.toString());

        DownloadFailReason reason = fetch(obj, timeout);
        if (reason == null) {
            obj.setStatus(DownloadStatus.COMPLETED);
            _log.debug("Completed download for (%s).", obj.toString());
            listener.onDownloadComplete(obj, state);
        } else {
            // This also sets the status to FAILED, so no separate setStatus is needed.
            obj.setDownloadFailedReason(reason);
            _log.debug("Failed download for (%s). Reason: %s.", obj.toString(), reason.toString());
            listener.onDownloadFailed(obj, state);
        }
    }

    /**
     * Returns null on success, otherwise the reason. The body is written next to the target and
     * renamed once it is complete and valid, so a partial file never takes the target's name.
     */
    private DownloadFailReason fetch(DownloadObject obj, int timeout) {
        File file = new File(obj.getFilePath());
        // The part file sits in the target's directory, so the final step is a rename within one
        // directory.
        File partFile = new File(obj.getFilePath() + ".part");
        File dir = file.getAbsoluteFile().getParentFile();
        // mkdirs returns false when the directory already exists, so isDirectory tells that case
        // from a real failure.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            return DownloadFailReason.INVALID_DIRECTORY;
        }

        // The timeout is in seconds and covers the whole download: a timeout of 10 gives a
        // deadline 10 000 ms from now; 0 or less means none.
        long deadline = timeout > 0 ? System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeout) : Long.MAX_VALUE;
        // A timeout of 10 gives 10 000 ms connect and read timeouts; 60 is capped at 30 000.
        int connectionTimeout = timeout > 0 ? Math.min(CONNECTION_TIMEOUT, (int) TimeUnit.SECONDS.toMillis(timeout)) : CONNECTION_TIMEOUT;

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(obj.getUrl()).openConnection();
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(connectionTimeout);
            connection.setRequestProperty("Connection", "close");

            // This sends the request, so host and connect failures surface here as the exceptions
            // caught below.
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                _log.warn("[Url: %s] Server answered %d.", obj.getUrl(), code);
                // A client error names no file; anything else may pass, so it stays retryable.
                return code >= 400 && code < 500 ? DownloadFailReason.INVALID_FILE : DownloadFailReason.IO_ERROR;
            }

            InputStream input = connection.getInputStream();
            try {
                OutputStream output = new FileOutputStream(partFile);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        // Both checks run once per read of up to 8192 bytes; a read that stalls is
                        // bounded only by the read timeout.
                        if (Thread.currentThread().isInterrupted()) {
                            return DownloadFailReason.INTERRUPTED;
                        }
                        if (System.currentTimeMillis() > deadline) {
                            return DownloadFailReason.OPERATION_TIME_OUT;
                        }
                        output.write(buffer, 0, count);
                    }
                } finally {
                    // Closed before the XML check and the rename, so both see every byte written.
                    output.close();
                }
            } finally {
                input.close();
            }

            // Checked on the part file, so an XML answer never replaces an existing target.
            if (isErrorPage(partFile)) {
                _log.debug("[Url: %s] The answer is an XML page, not the file.", obj.getUrl());
                return DownloadFailReason.INVALID_FILE;
            }
            // renameTo reports failure by returning false, not by throwing.
            if (!partFile.renameTo(file)) {
                _log.error("Could not rename '%s' to '%s'.", partFile.getPath(), file.getPath());
                return DownloadFailReason.IO_ERROR;
            }
            return null;
        } catch (UnknownHostException e) {
            return DownloadFailReason.INVALID_HOST;
        } catch (SocketTimeoutException e) {
            return DownloadFailReason.CONNECTION_TIMED_OUT;
        } catch (InterruptedIOException e) {
            return DownloadFailReason.INTERRUPTED;
        } catch (FileNotFoundException e) {
            // Only the output file can be missing here: the answer's status was checked first.
            return DownloadFailReason.INVALID_DIRECTORY;
        } catch (IOException e) {
            // UnknownHostException and FileNotFoundException are IOExceptions too, so they are
            // caught above this.
            _log.warn("[Url: %s] %s", obj.getUrl(), e.toString());
            return DownloadFailReason.IO_ERROR;
        } catch (Exception e) {
            _log.exception(e, "download");
            return DownloadFailReason.UNKNOWN;
        } finally {
            // Runs on every path: after a successful rename there is no part file left, otherwise
            // the partial body is removed.
            partFile.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * True when the first two bytes are "<?", which indicates an XML answer in place of the file.
     */
    private static boolean isErrorPage(File file) throws IOException {
        InputStream stream = new FileInputStream(file);
        try {
            // The second byte is read only when the first is '<'; an empty file gives -1 and is
            // not an error page.
            return stream.read() == '<' && stream.read() == '?';
        } finally {
            stream.close();
        }
    }
}
