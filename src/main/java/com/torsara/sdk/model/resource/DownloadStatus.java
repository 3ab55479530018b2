/*
 * Enumerates the states of a download: registered, waiting, in progress, completed or failed.
 */
package com.torsara.sdk.model.resource;

public enum DownloadStatus
{
    REGISTERED,
    WAITING,
    IN_PROGRESS,
    COMPLETED,
    FAILED;
}
