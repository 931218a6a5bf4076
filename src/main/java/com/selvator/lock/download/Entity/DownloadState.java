/*
 * Lifecycle states of a download; Downloader sets and checks these values.
 */
package com.selvator.lock.download.Entity;

public enum DownloadState {
    INIT,
    DOWNLOADING,
    PAUSE,
    DOWNLOADED
}
