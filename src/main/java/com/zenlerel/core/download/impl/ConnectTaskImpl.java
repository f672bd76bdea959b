/*
 * Runs the first step of a download on the executor: it sends one request, reports the outcome to
 * its listener and ends, holding no connection open. The listener, a Downloader, learns the length
 * and whether ranges are accepted, and from that decides how to split the transfer. The status
 * field mirrors the last listener callback, so the is* queries can be read from any thread.
 */
package com.zenlerel.core.download.impl;

import com.zenlerel.core.download.DownloadException;
import com.zenlerel.core.download.architec.ConnectTask;
import com.zenlerel.core.download.architec.DownloadStatus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for the whole file from byte 0 and reads only the answer's headers: a 206 means
 * the server accepts byte ranges, a 200 that it does not.
 */
public class ConnectTaskImpl implements ConnectTask {

    private final String mUri;
    private final long mFinished;
    private final OnConnectListener mListener;
    /**
     * Volatile because run writes it on an executor thread, while the is* queries may come from
     * other threads.
     */
    private volatile int mStatus;
    private volatile boolean mCanceled;

    /** finished is the count of bytes already on disk, handed on to the listener. */
    public ConnectTaskImpl(String uri, long finished, OnConnectListener listener) {
        mUri = uri;
        mFinished = finished;
        mListener = listener;
    }

    @Override
    public void run() {
        mStatus = DownloadStatus.STATUS_CONNECTING;
        mListener.onConnecting();
        long length;
        int code;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUri).openConnection();
            try {
                // bytes=0- asks for the whole file, so a server without range support still
                // answers 200 with the full body.
                connection.setRequestProperty("Range", "bytes=0-");
                code = connection.getResponseCode();
                // This is -1 when the server sends no length.
                length = connection.getContentLengthLong();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // An I/O error is reported as a failure whether or not cancel was called.
            fail(new DownloadException("Can't connect to " + mUri + ": " + e, e));
            return;
        }
        // Cancel is only checked once the response headers are in; it never interrupts the request
        // itself, so a canceled connect still waits for the server.
        if (mCanceled) {
            mStatus = DownloadStatus.STATUS_CANCELED;
            mListener.onConnectCanceled();
        } else if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            fail(new DownloadException("HTTP " + code + " from " + mUri));
        } else {
            mStatus = DownloadStatus.STATUS_CONNECTED;
            // Only 206 counts as accepting ranges; a 200 means the whole file must come through
            // one stream.
            mListener.onConnected(length, mFinished, code == HttpURLConnection.HTTP_PARTIAL);
        }
    }

    private void fail(DownloadException e) {
        mStatus = DownloadStatus.STATUS_FAILED;
        mListener.onConnectFailed(e);
    }

    @Override
    public void cancel() {
        mCanceled = true;
    }

    @Override
    public boolean isConnecting() {
        return mStatus == DownloadStatus.STATUS_CONNECTING;
    }

    @Override
    public boolean isConnected() {
        return mStatus == DownloadStatus.STATUS_CONNECTED;
    }

    @Override
    public boolean isCanceled() {
        return mStatus == DownloadStatus.STATUS_CANCELED;
    }

    @Override
    public boolean isFailed() {
        return mStatus == DownloadStatus.STATUS_FAILED;
    }
}
