/*
 * Sits between the download threads and the CallBack; DownloadManager supplies an implementation
 * backed by a main-looper Handler.
 */
package com.zenlerel.core.download.architec;

/**
 * Hands a status update on to the CallBack it carries.
 */
public interface DownloadStatusDelivery {

    void post(DownloadStatus downloadStatus);

}
