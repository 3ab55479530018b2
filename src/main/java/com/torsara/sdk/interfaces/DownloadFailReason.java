/*
 * Reasons passed to IDownloadListener.onFailed when a file download does not complete.
 */
package com.torsara.sdk.interfaces;

public enum DownloadFailReason {
    UNKNOWN,
    CONNECTION_TIMED_OUT,
    INVALID_HOST,
    INVALID_DIRECTORY,
    INTERRUPTED,
    ROOT_DENIED,
    IO_ERROR,
    OPERATION_TIME_OUT,
    INVALID_FILE,
}
