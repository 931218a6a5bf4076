/*
 * Callback that receives the total bytes downloaded after each chunk is written.
 */
package com.selvator.lock.download.Services;

public interface DownloadListener {
    void down(int Progress);
}
