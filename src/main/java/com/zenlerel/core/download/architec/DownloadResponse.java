/*
 * Callbacks for one download's life: start, connection outcome, progress with a percent, then
 * completed, paused, canceled or failed. onConnected takes finished before length, the reverse of
 * ConnectTask's listener.
 */
package com.zenlerel.core.download.architec;

import com.zenlerel.core.download.DownloadException;

public interface DownloadResponse {

    void onStarted();

    void onConnecting();

    void onConnected(long finished, long length, boolean acceptRanges);

    void onConnectFailed(DownloadException e);

    void onConnectCanceled();

    void onDownloadProgress(long finished, long length, int downloadPercent);

    void onDownloadCompleted();

    void onDownloadPaused();

    void onDownloadCanceled();

    void onDownloadFailed(DownloadException e);

}
