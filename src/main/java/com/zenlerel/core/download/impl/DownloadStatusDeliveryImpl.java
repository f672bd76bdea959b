/*
 * Moves download status updates onto the thread of a given Android Handler. post wraps each
 * DownloadStatus in a runnable, and the executor hands it to the handler's queue. There the
 * runnable switches on the status code and calls the matching CallBack method, so callbacks run on
 * the handler's looper thread in the order they were posted.
 */
package com.zenlerel.core.download.impl;

import android.os.Handler;

import com.zenlerel.core.download.CallBack;
import com.zenlerel.core.download.architec.DownloadStatus;
import com.zenlerel.core.download.architec.DownloadStatusDelivery;

import java.util.concurrent.Executor;

public class DownloadStatusDeliveryImpl implements DownloadStatusDelivery {

    private Executor mDownloadStatusPoster;

    public DownloadStatusDeliveryImpl(final Handler handler) {
        // The executor only forwards to Handler.post, so delivery order is the handler's message
        // queue order.
        mDownloadStatusPoster = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    @Override
    public void post(DownloadStatus downloadStatus) {
        mDownloadStatusPoster.execute(new DownloadStatusDeliveryRunnable(downloadStatus));
    }

    private static class DownloadStatusDeliveryRunnable implements Runnable {
        private final DownloadStatus mDownloadStatus;
        private final CallBack mCallBack;

        public DownloadStatusDeliveryRunnable(DownloadStatus downloadStatus) {
            mDownloadStatus = downloadStatus;
            // The callback is read once here, when post wraps the status, not later when the
            // runnable runs on the handler thread.
            mCallBack = mDownloadStatus.getCallBack();
        }

        @Override
        public void run() {

            // A status code outside these seven cases is dropped without any callback.
            switch (mDownloadStatus.getStatus()) {
                case DownloadStatus.STATUS_CONNECTING:
                    mCallBack.onConnecting();
                    break;
                case DownloadStatus.STATUS_CONNECTED:
                    // Only length and range support are forwarded here; the finished count is not
                    // passed on a connect.
                    mCallBack.onConnected(mDownloadStatus.getLength(), mDownloadStatus.isAcceptRanges());
                    break;
                case DownloadStatus.STATUS_PROGRESS:
                    mCallBack.onProgress(mDownloadStatus.getFinished(), mDownloadStatus.getLength(), mDownloadStatus.getPercent());
                    break;
                case DownloadStatus.STATUS_COMPLETED:
                    mCallBack.onCompleted();
                    break;
                case DownloadStatus.STATUS_PAUSED:
                    mCallBack.onDownloadPaused();
                    break;
                case DownloadStatus.STATUS_CANCELED:
                    mCallBack.onDownloadCanceled();
                    break;
                case DownloadStatus.STATUS_FAILED:
                    mCallBack.onFailed(mDownloadStatus.getException());
                    break;
            }

        }
    }
}
