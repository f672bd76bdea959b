/*
 * A Runnable that opens a connection and can be canceled; it exposes four state flags and reports
 * to OnConnectListener, whose onConnected carries length, finished bytes and range support.
 */
package com.zenlerel.core.download.architec;

import com.zenlerel.core.download.DownloadException;

public interface ConnectTask extends Runnable {

    void cancel();

    boolean isConnecting();

    boolean isConnected();

    boolean isCanceled();

    boolean isFailed();

    interface OnConnectListener {

        void onConnecting();

        void onConnected(long length, long finished, boolean acceptRanges);

        void onConnectCanceled();

        void onConnectFailed(DownloadException e);

    }

}
