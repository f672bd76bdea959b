/*
 * Runs one download through its states. start queues a ConnectTaskImpl, whose onConnected splits
 * the file into byte ranges and queues a RangeTask for each unfinished one, and the last task to
 * stop calls finish, which reports the outcome. All shared state is guarded by the Downloader's
 * monitor; only mStatus is volatile, so RangeTasks can poll it between reads and stop on a pause,
 * a cancel or another task's failure. mRunning is true from start until finish, while pause and
 * cancel only change mStatus and let the running tasks wind down.
 */
package com.zenlerel.core.download.impl;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.zenlerel.core.download.DownloadConfiguration;
import com.zenlerel.core.download.DownloadException;
import com.zenlerel.core.download.DownloadRequest;
import com.zenlerel.core.download.architec.ConnectTask;
import com.zenlerel.core.download.architec.DownloadResponse;
import com.zenlerel.core.download.architec.DownloadStatus;
import com.zenlerel.core.utils.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executor;

/**
 * One download: connects, then moves the bytes on the executor, one thread per byte range when
 * the server accepts ranges and a single thread when it does not. Each thread's position stays in
 * memory, so a paused download goes on from where it stopped.
 */
public class Downloader implements ConnectTask.OnConnectListener {

    private final Context mContext;
    private final DownloadRequest mRequest;
    private final DownloadConfiguration mConfiguration;
    private final Executor mExecutor;
    private final File mFile;
    private DownloadResponse mResponse;
    private ConnectTask mConnectTask;

    /** What was asked for or reached, as a DownloadStatus code; the threads stop when it leaves STATUS_PROGRESS. */
    private volatile int mStatus;
    private boolean mRunning;
    /**
     * Count of RangeTasks not yet stopped; the task that brings it to zero calls finish.
     */
    private int mRunningTasks;
    /**
     * Set on failure and passed to the response. The first failure wins, because later tasks see
     * that the status is no longer STATUS_PROGRESS.
     */
    private DownloadException mException;

    private boolean mAcceptRanges;
    private long mLength;
    /**
     * Bytes written across this run and earlier runs of the same Downloader; it drives the
     * percentage.
     */
    private long mFinished;
    private int mPercent;
    /** Next byte and last byte of each thread's range. */
    private long[] mPositions;
    private long[] mEnds;

    public Downloader(Context context, DownloadRequest request, DownloadConfiguration configuration, Executor executor) {
        mContext = context;
        mRequest = request;
        mConfiguration = configuration;
        mExecutor = executor;
        // The file name is the request title; the folder is created only once the connect
        // succeeds.
        mFile = new File(request.getFolder(), request.getTitle().toString());
    }

    public synchronized boolean isRunning() {
        return mRunning;
    }

    public synchronized boolean isPaused() {
        return !mRunning && mStatus == DownloadStatus.STATUS_PAUSED;
    }

    public synchronized void start(DownloadResponse response) {
        mResponse = response;
        mRunning = true;
        // Status goes back to STATUS_CONNECTING even on a resume, so pause and cancel work during
        // the new connect and onConnected accepts its result.
        mStatus = DownloadStatus.STATUS_CONNECTING;
        mResponse.onStarted();
        // mFinished comes back unchanged in onConnected, which reports it to the CallBack.
        mConnectTask = new ConnectTaskImpl(mRequest.getUri(), mFinished, this);
        mExecutor.execute(mConnectTask);
    }

    public synchronized void pause() {
        // Only a connect or transfer in flight can be paused. The connect task sees its cancel
        // flag and the RangeTasks see the status change; either way finish then reports
        // STATUS_PAUSED.
        if (mStatus == DownloadStatus.STATUS_CONNECTING || mStatus == DownloadStatus.STATUS_PROGRESS) {
            mStatus = DownloadStatus.STATUS_PAUSED;
            mConnectTask.cancel();
        }
    }

    /** Stops a running or paused download and deletes its file. */
    public synchronized void cancel() {
        if (mStatus == DownloadStatus.STATUS_CONNECTING || mStatus == DownloadStatus.STATUS_PROGRESS
                || mStatus == DownloadStatus.STATUS_PAUSED) {
            mStatus = DownloadStatus.STATUS_CANCELED;
            mConnectTask.cancel();
            // A paused download has no task left that would call finish, so it is finished here,
            // which deletes the file and reports the cancel; a running one is finished by its last
            // task.
            if (!mRunning) {
                finish();
            }
        }
    }

    @Override
    public void onConnecting() {
        mResponse.onConnecting();
    }

    @Override
    public synchronized void onConnected(long length, long finished, boolean acceptRanges) {
        // A pause or cancel that arrived after the connect task checked its cancel flag: nothing
        // is started, and finish reports the new status.
        if (mStatus != DownloadStatus.STATUS_CONNECTING) {
            finish();
            return;
        }
        mResponse.onConnected(finished, length, acceptRanges);
        // Kept positions are reused only on a resume where the server accepts ranges; otherwise
        // the file is laid out anew and the count starts at 0.
        if (mPositions == null || !acceptRanges) {
            int threadNum = acceptRanges ? mConfiguration.getThreadNum() : 1;
            mPositions = new long[threadNum];
            mEnds = new long[threadNum];
            for (int i = 0; i < threadNum; i++) {
                // With length 1000 and 3 threads each share is 1000 / 3 = 333, so the ranges are
                // 0-332, 333-665 and 666-999, and the last range takes the remainder.
                mPositions[i] = length / threadNum * i;
                mEnds[i] = i == threadNum - 1 ? length - 1 : length / threadNum * (i + 1) - 1;
            }
            mFinished = 0;
        }
        mAcceptRanges = acceptRanges;
        mLength = length;
        mStatus = DownloadStatus.STATUS_PROGRESS;
        // The result of mkdirs is not checked; a folder that cannot be made shows up as an I/O
        // failure in the RangeTasks.
        mRequest.getFolder().mkdirs();
        for (int i = 0; i < mPositions.length; i++) {
            // A range whose next byte is past its end is already complete and gets no task.
            if (mPositions[i] <= mEnds[i]) {
                mRunningTasks++;
                mExecutor.execute(new RangeTask(i));
            }
        }
        // With nothing left to fetch, for example when the length is 0, the download finishes at
        // once and still goes through the MD5 check.
        if (mRunningTasks == 0) {
            finish();
        }
    }

    @Override
    public synchronized void onConnectCanceled() {
        finish();
    }

    @Override
    public synchronized void onConnectFailed(DownloadException e) {
        // A failed connect counts as a failure even if a pause or cancel was asked for in the
        // meantime.
        mStatus = DownloadStatus.STATUS_FAILED;
        mException = e;
        finish();
    }

    /**
     * Each RangeTask calls this after writing a block, so progress is counted under the lock. For
     * example, 250 of 1000 bytes gives 25, and an event is sent only when that whole number
     * changes.
     */
    private synchronized void onRead(int index, int count) {
        mPositions[index] += count;
        mFinished += count;
        int percent = (int) (mFinished * 100 / mLength);
        if (percent != mPercent) {
            mPercent = percent;
            mResponse.onDownloadProgress(mFinished, mLength, percent);
        }
    }

    private synchronized void onTaskStopped(DownloadException e) {
        // An error is kept only while the download is in progress, so a task that breaks after a
        // pause or cancel does not turn it into a failure. The first error moves the status to
        // STATUS_FAILED, which stops the other tasks.
        if (e != null && mStatus == DownloadStatus.STATUS_PROGRESS) {
            mStatus = DownloadStatus.STATUS_FAILED;
            mException = e;
        }
        // Each task calls this once when it stops; the last one finishes the download.
        if (--mRunningTasks == 0) {
            finish();
        }
    }

    /** Called once nothing runs any more: reports what the download came to. */
    private void finish() {
        // Reached only with the monitor held, from the synchronized methods above.
        mRunning = false;
        // Still in progress here means every task stopped without an error and without a pause or
        // cancel, so the file is whole and only the MD5 check remains.
        if (mStatus == DownloadStatus.STATUS_PROGRESS) {
            mException = checkMd5();
            mStatus = mException == null ? DownloadStatus.STATUS_COMPLETED : DownloadStatus.STATUS_FAILED;
        }
        switch (mStatus) {
            case DownloadStatus.STATUS_COMPLETED:
                if (mRequest.isScannable()) {
                    // The media scan makes the finished file known to the system's media store.
                    MediaScannerConnection.scanFile(mContext, new String[]{mFile.getAbsolutePath()}, null, null);
                }
                mResponse.onDownloadCompleted();
                break;
            case DownloadStatus.STATUS_PAUSED:
                mResponse.onDownloadPaused();
                break;
            case DownloadStatus.STATUS_CANCELED:
                // Deleting drops the partial file, and the manager has already forgotten the tag,
                // so a canceled download cannot be resumed.
                mFile.delete();
                mResponse.onDownloadCanceled();
                break;
            case DownloadStatus.STATUS_FAILED:
                DebugLog.e("Download of " + mRequest.getUri() + " failed", mException);
                mResponse.onDownloadFailed(mException);
                break;
        }
    }

    /** Null when no MD5 is asked for or the file's MD5 matches it, case ignored. */
    private DownloadException checkMd5() {
        String md5 = mRequest.getMd5();
        if (TextUtils.isEmpty(md5)) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream in = new FileInputStream(mFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            }
            // %032x keeps the leading zero digits that BigInteger's own hex form would drop, so
            // the string always has 32 characters.
            String actual = String.format("%032x", new BigInteger(1, digest.digest()));
            return md5.equalsIgnoreCase(actual) ? null
                    : new DownloadException("MD5 of " + mFile + " is " + actual + ", not " + md5);
        } catch (IOException | NoSuchAlgorithmException e) {
            return new DownloadException("Can't check the MD5 of " + mFile + ": " + e, e);
        }
    }

    /**
     * Fetches one thread's range into its place in the file, until the range is done or the
     * download leaves STATUS_PROGRESS.
     */
    private class RangeTask implements Runnable {

        private final int mIndex;

        RangeTask(int index) {
            mIndex = index;
        }

        @Override
        public void run() {
            DownloadException failure = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(mRequest.getUri()).openConnection();
                try {
                    // Without range support there is only one task, and it asks for the whole file
                    // with no Range header.
                    if (mAcceptRanges) {
                        connection.setRequestProperty("Range", "bytes=" + mPositions[mIndex] + "-" + mEnds[mIndex]);
                    }
                    int code = connection.getResponseCode();
                    // A range request must come back 206 and a plain one 200; anything else fails,
                    // including a 200 that would pour the whole file into one range.
                    if (code != (mAcceptRanges ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK)) {
                        throw new DownloadException("HTTP " + code + " from " + mRequest.getUri());
                    }
                    try (InputStream in = connection.getInputStream();
                         RandomAccessFile file = new RandomAccessFile(mFile, "rw")) {
                        // Each task writes at its own offset through its own RandomAccessFile, so
                        // the ranges fill the same file side by side.
                        file.seek(mPositions[mIndex]);
                        byte[] buffer = new byte[8192];
                        int read;
                        // The status is checked before each read, so a pause, cancel or failure
                        // stops the task after at most one more 8 KiB block.
                        while (mStatus == DownloadStatus.STATUS_PROGRESS && (read = in.read(buffer)) != -1) {
                            file.write(buffer, 0, read);
                            onRead(mIndex, read);
                        }
                    }
                    // The stream ended early while nothing asked the task to stop, so the
                    // remaining range makes this a failure rather than a completion.
                    if (mStatus == DownloadStatus.STATUS_PROGRESS && mPositions[mIndex] <= mEnds[mIndex]) {
                        throw new DownloadException("Connection closed before the end of " + mRequest.getUri());
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                failure = new DownloadException("Download of " + mRequest.getUri() + " broke: " + e, e);
            } catch (DownloadException e) {
                failure = e;
            }
            // Reached both on success and on the caught errors, so mRunningTasks can get down to
            // zero.
            onTaskStopped(failure);
        }
    }
}
