/*
 * Listener for a download's events: start, connecting, response size and range support, progress,
 * completion, pause, cancel, and failure with a DownloadException.
 */
package com.zenlerel.core.download;

public interface CallBack {

    /*下载开始*/
    void onStarted();

    /*链接成功，开始下载*/
    void onConnecting();

    /*接受响应*/
    void onConnected(long total, boolean isRangeSupport);

    /*下载进行时*/
    void onProgress(long finished, long total, int progress);

    /*下载完成*/
    void onCompleted();

    /*暂停下载*/
    void onDownloadPaused();

    /*取消下载*/
    void onDownloadCanceled();

    /*下载失败*/
    void onFailed(DownloadException e);

}
