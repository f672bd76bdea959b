package com.zenlerel.core.download.impl;

import android.os.Handler;

import com.zenlerel.core.download.CallBack;
import com.zenlerel.core.download.DownloadException;
import com.zenlerel.core.download.architec.DownloadStatus;
import com.zenlerel.core.download.architec.DownloadStatusDelivery;

import java.util.concurrent.Executor;

/**
 * Hands each status update to the thread of the given Handler, so callbacks run on that Handler's
 * Looper instead of the download thread.
 */
public class DownloadStatusDeliveryImpl implements DownloadStatusDelivery {

    private Executor mDownloadStatusPoster;

    public DownloadStatusDeliveryImpl(final Handler handler) {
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

        @SuppressWarnings("unchecked")
        public DownloadStatusDeliveryRunnable(DownloadStatus downloadStatus) {
            mDownloadStatus = downloadStatus;
            // The callback is captured when the update is posted, but status, length and progress
            // are read only when run() executes. If the same DownloadStatus object is changed
            // before the Handler runs it, the later values are delivered.
            mCallBack = mDownloadStatus.getCallBack();
        }

        @Override
        public void run() {

            // Each status code goes to its matching callback. Any other code is dropped with no
            // callback.
            switch (mDownloadStatus.getStatus()) {
                case 102:
                    mCallBack.onConnecting();
                    break;
                case 103:
                    mCallBack.onConnected(mDownloadStatus.getLength(), mDownloadStatus.isAcceptRanges());
                    break;
                case 104:
                    mCallBack.onProgress(mDownloadStatus.getFinished(), mDownloadStatus.getLength(), mDownloadStatus.getPercent());
                    break;
                case 105:
                    mCallBack.onCompleted();
                    break;
                case 106:
                    mCallBack.onDownloadPaused();
                    break;
                case 107:
                    mCallBack.onDownloadCanceled();
                    break;
                case 108:
                    // For this code the stored exception must be a DownloadException, or the cast
                    // throws on the Handler thread.
                    mCallBack.onFailed((DownloadException) mDownloadStatus.getException());
                    break;
            }

        }
    }
}
