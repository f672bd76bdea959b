/*
 * Bridges Downloader, which reports events on executor threads, and the user's CallBack: each
 * event is wrapped in a DownloadStatus and posted through the shared delivery. One instance is
 * made per Downloader.start call, so each run reports to the CallBack given with it.
 */
package com.zenlerel.core.download.impl;

import com.zenlerel.core.download.CallBack;
import com.zenlerel.core.download.DownloadException;
import com.zenlerel.core.download.architec.DownloadResponse;
import com.zenlerel.core.download.architec.DownloadStatus;
import com.zenlerel.core.download.architec.DownloadStatusDelivery;

/**
 * Turns a download's lifecycle into DownloadStatus updates for one CallBack. onStarted is the
 * exception: it reaches the CallBack at once, on the calling thread.
 */
public class DownloadResponseImpl implements DownloadResponse {

    private final DownloadStatusDelivery mDelivery;
    private final CallBack mCallBack;

    public DownloadResponseImpl(DownloadStatusDelivery delivery, CallBack callBack) {
        mDelivery = delivery;
        mCallBack = callBack;
    }

    @Override
    public void onStarted() {
        // Called from Downloader.start on the thread that called DownloadManager.download, not
        // through the delivery.
        mCallBack.onStarted();
    }

    @Override
    public void onConnecting() {
        mDelivery.post(new DownloadStatus(mCallBack, DownloadStatus.STATUS_CONNECTING));
    }

    /**
     * Takes finished before length, the reverse of the listener's onConnected; Downloader swaps
     * the two when it calls here.
     */
    @Override
    public void onConnected(long finished, long length, boolean acceptRanges) {
        DownloadStatus status = new DownloadStatus(mCallBack, DownloadStatus.STATUS_CONNECTED);
        status.setFinished(finished);
        status.setLength(length);
        status.setAcceptRanges(acceptRanges);
        mDelivery.post(status);
    }

    @Override
    public void onConnectFailed(DownloadException e) {
        // Connect failures and cancels are posted with the same statuses as those during the
        // transfer, so the CallBack cannot tell which stage they came from.
        onDownloadFailed(e);
    }

    @Override
    public void onConnectCanceled() {
        onDownloadCanceled();
    }

    /**
     * Downloader calls this only when the whole percent changes, so there is roughly one update
     * per percent point.
     */
    @Override
    public void onDownloadProgress(long finished, long length, int downloadPercent) {
        DownloadStatus status = new DownloadStatus(mCallBack, DownloadStatus.STATUS_PROGRESS);
        status.setFinished(finished);
        status.setLength(length);
        status.setPercent(downloadPercent);
        mDelivery.post(status);
    }

    @Override
    public void onDownloadCompleted() {
        mDelivery.post(new DownloadStatus(mCallBack, DownloadStatus.STATUS_COMPLETED));
    }

    @Override
    public void onDownloadPaused() {
        mDelivery.post(new DownloadStatus(mCallBack, DownloadStatus.STATUS_PAUSED));
    }

    @Override
    public void onDownloadCanceled() {
        mDelivery.post(new DownloadStatus(mCallBack, DownloadStatus.STATUS_CANCELED));
    }

    @Override
    public void onDownloadFailed(DownloadException e) {
        DownloadStatus status = new DownloadStatus(mCallBack, DownloadStatus.STATUS_FAILED);
        status.setException(e);
        mDelivery.post(status);
    }
}
