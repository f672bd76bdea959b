/*
 * Checked exception that carries why a download failed, optionally wrapping the lower-level
 * exception that caused it.
 */
package com.zenlerel.core.download;

/**
 * 下载失败
 * message说明失败原因
 */
public class DownloadException extends Exception {

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
