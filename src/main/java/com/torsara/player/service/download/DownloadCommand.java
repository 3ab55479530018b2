/*
 * Wraps one curl download as a root shell command and turns the shell's callbacks into a status on
 * the DownloadObject. Output lines are scanned for known curl errors as they arrive. On
 * completion, a clean exit leads to a file check and an optional JPEG-to-PNG rewrite, while any
 * failure records a reason. The callbacks are synchronized and share _isDone and the object's
 * status. The completion and termination callbacks both release the one-shot latch that
 * waitForCompletion blocks on.
 */
package com.torsara.player.service.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.resource.DownloadObject;
import com.torsara.sdk.model.resource.DownloadStatus;
import com.stericson.RootTools.execution.Command;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class DownloadCommand extends Command {
    private final DownloadObject _obj;
    private final ILog _log;
    private final CountDownLatch _latch;
    private boolean _isDone;

    public DownloadCommand(DownloadObject obj, ILog log) {
        // 30 minute command timeout
        super(0, 1800000, getCommandText(obj));
        _obj = obj;
        _log = log.getSubLog(this);
        _latch = new CountDownLatch(1);
    }

    private static String getCommandText(DownloadObject obj) {
        // The -f flag makes curl fail on HTTP error statuses instead of writing out the error
        // page, and the shell redirects the body into the target path.
        return String.format("curl -f %s > %s", shellQuote(obj.getUrl()), shellQuote(obj.getFilePath()));
    }

    // Wraps a value in single quotes so the shell treats it as one literal argument
    private static String shellQuote(String value) {
        // Each embedded quote closes the quoted run, adds an escaped quote and reopens the run, so
        // it's becomes 'it'\''s'. A null value becomes the text null.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public synchronized void commandCompleted(int id, int exitCode) {
        _log.debug("[Url: %s] Completed with exit code %d.", _obj.getUrl(), exitCode);

        // A failure already spotted in curl's output wins over the exit code.
        if (_obj.getStatus() != DownloadStatus.FAILED) {
            // A non-zero exit, such as -f on an HTTP error, deletes whatever the redirect wrote
            // and fails as an invalid file.
            if (exitCode != 0) {
                new File(_obj.getFilePath()).delete();
                onDownloadFailed(DownloadFailReason.INVALID_FILE);
            } else {
                onDownloadComplete();
            }
        }

        // The latch is counted down on every path, so a waiting caller is released even after a
        // failure.
        _latch.countDown();
    }

    @Override
    public synchronized void commandTerminated(int id, String reason) {
        _log.debug("[Url: %s] Terminated with reason '%s'.", _obj.getUrl(), reason);

        if (_obj.getStatus() != DownloadStatus.FAILED) {
            _log.debug("[Url: %s] Curl did not return useful output. Assume invalid file.", _obj.getUrl());
            _obj.setDownloadFailedReason(DownloadFailReason.INVALID_FILE);
        }

        _latch.countDown();
    }

    /**
     * Maps known curl error output lines to a download failure reason.
     */
    @Override
    public synchronized void commandOutput(int id, String line) {
        // Once a result is set, later lines are ignored, so the first recognized error decides the
        // reason and unmatched lines change nothing.
        if (!_isDone) {
            if (line.contains("Couldn't resolve host")) {
                onDownloadFailed(DownloadFailReason.INVALID_HOST);
            } else if (line.contains("Read-only file system")) {
                onDownloadFailed(DownloadFailReason.INVALID_DIRECTORY);
            } else if (line.contains("Is a directory")) {
                onDownloadFailed(DownloadFailReason.INVALID_DIRECTORY);
            } else if (line.contains("Connection timed out")) {
                onDownloadFailed(DownloadFailReason.CONNECTION_TIMED_OUT);
            } else if (line.contains("Operation timed out")) {
                onDownloadFailed(DownloadFailReason.OPERATION_TIME_OUT);
            }
        }
    }

    private void onDownloadComplete() {
        boolean isValidFile = false;
        try {
            // If the check throws, isValidFile stays false, so the download ends as an
            // invalid-file failure and the file is not deleted.
            if (isFileValid()) {
                isValidFile = true;
            } else {
                new File(_obj.getFilePath()).delete();
            }
        } catch (Exception e) {
            _log.exception(e, "onDownloadComplete");
        }

        if (isValidFile) {
            _log.debug("Completed download for (%s).", _obj.toString());
            // The status is set before conversion, so a failed conversion is only logged and does
            // not change the result.
            _obj.setStatus(DownloadStatus.COMPLETED);
            convertJpeg();
            _isDone = true;
        } else {
            onDownloadFailed(DownloadFailReason.INVALID_FILE);
        }
    }

    // Re-encodes a downloaded JPEG file as PNG in place
    private void convertJpeg() {

        // Only the end of the URL is checked, and the check is case-sensitive, so .JPG or a URL
        // with a query string is left as it is.
        boolean isJpeg = StringUtils.endsWithAny(_obj.getUrl(), ".jpeg", ".jpg");

        if (isJpeg) {

            _log.debug("Performing JPEG to PNG conversion on file: %s", _obj.getFilePath());

            // first load a bitmap from file path
            Bitmap tempBitmap = BitmapFactory.decodeFile(_obj.getFilePath());

            if (tempBitmap != null) {

                // save a converted PNG files
                try {

                    // Opening the same path truncates the JPEG. The decoded bitmap already holds
                    // the pixels, so the file is rewritten as PNG under its old name.
                    FileOutputStream outputStream = new FileOutputStream(_obj.getFilePath());
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);

                    try {
                        tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream);
                    } finally {
                        bufferedOutputStream.close();
                    }

                } catch (GdxRuntimeException e) {
                    _log.exception(e, "Exception attempting to perform JPEG to PNG image conversion for file: " + _obj.getFilePath());
                } catch (FileNotFoundException e) {
                    _log.exception(e, "File not found when attempting to convert image from JPEG to PNG");
                } catch (IOException e) {
                    _log.exception(e, "IOException when attempting to write converted image from JPEG to PNG");
                } finally {
                    // Frees the bitmap's pixel memory whether or not the write succeeded.
                    tempBitmap.recycle();
                }
            } else {
                _log.warn("File source for JPEG conversion was not valid at: %s", _obj.getFilePath());
            }
        }
    }

    private boolean isFileValid() throws IOException {
        boolean isValid = false;

        File file = new File(_obj.getFilePath());

        if (file.exists()) {
            FileInputStream stream = new FileInputStream(file);

            // return false if first two bytes are "<?"
            // this indicates invalid html/xml response
            if (stream.read() == (int)'<' && stream.read() == (int)'?') {
                stream.close();
            } else {
                stream.close();
                isValid = true;
            }
        }
        return isValid;
    }

    private void onDownloadFailed(DownloadFailReason reason) {
        _log.debug("Failed download for (%s). Reason: %s.", _obj.toString(), reason.toString());
        _obj.setDownloadFailedReason(reason);
        // _isDone is shared with the output check, so later curl lines cannot replace this reason.
        _isDone = true;
    }

    public boolean waitForCompletion(int timeout) throws InterruptedException {
        boolean await;
        if (timeout > 0) {
            // The timeout is in seconds, and the call returns false if the latch was not released
            // in time. A zero or negative timeout waits with no limit.
            await = _latch.await(timeout, TimeUnit.SECONDS);
        } else {
            _latch.await();
            await = true;
        }

        return await;
    }
}
