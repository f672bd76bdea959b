/*
 * Value object built by DownloadResponseImpl and handed to a DownloadStatusDelivery; the callback
 * and status are fixed at construction, and the other fields are set only for the statuses that
 * carry them.
 */
package com.zenlerel.core.download.architec;

import com.zenlerel.core.download.CallBack;
import com.zenlerel.core.download.DownloadException;

/**
 * One status update for a download's CallBack. The status codes are those that
 * DownloadStatusDeliveryImpl dispatches on.
 */
public class DownloadStatus {

    /**
     * Downloader keeps its own state in these same codes, so they serve both as events and as
     * states.
     */
    public static final int STATUS_CONNECTING = 102;
    public static final int STATUS_CONNECTED = 103;
    public static final int STATUS_PROGRESS = 104;
    public static final int STATUS_COMPLETED = 105;
    public static final int STATUS_PAUSED = 106;
    public static final int STATUS_CANCELED = 107;
    public static final int STATUS_FAILED = 108;

    private final CallBack mCallBack;
    private final int mStatus;
    /**
     * Length, finished and acceptRanges are filled for STATUS_CONNECTED, and length and finished
     * also for STATUS_PROGRESS; unset fields stay 0 or false.
     */
    private long mLength;
    private long mFinished;
    /**
     * Set only for STATUS_PROGRESS, as a whole percent from 0 to 100.
     */
    private int mPercent;
    private boolean mAcceptRanges;
    /**
     * Set only for STATUS_FAILED; null otherwise.
     */
    private DownloadException mException;

    public DownloadStatus(CallBack callBack, int status) {
        mCallBack = callBack;
        mStatus = status;
    }

    public CallBack getCallBack() {
        return mCallBack;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getLength() {
        return mLength;
    }

    public void setLength(long length) {
        mLength = length;
    }

    public long getFinished() {
        return mFinished;
    }

    public void setFinished(long finished) {
        mFinished = finished;
    }

    public int getPercent() {
        return mPercent;
    }

    public void setPercent(int percent) {
        mPercent = percent;
    }

    public boolean isAcceptRanges() {
        return mAcceptRanges;
    }

    public void setAcceptRanges(boolean acceptRanges) {
        mAcceptRanges = acceptRanges;
    }

    public DownloadException getException() {
        return mException;
    }

    public void setException(DownloadException exception) {
        mException = exception;
    }
}
