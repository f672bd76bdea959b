/*
 * Holds the two thread counts a download run needs: DownloadManager sizes its fixed pool from the
 * maximum, and Downloader splits a download into the other count when the server accepts byte
 * ranges.
 */
package com.zenlerel.core.download;

/**
 * 下载配置
 * maxThreadNum 同时运行的下载线程上限, threadNum 支持断点的下载拆分的线程数
 */
public class DownloadConfiguration {

    private int mMaxThreadNum;
    private int mThreadNum;

    public int getMaxThreadNum() {
        return mMaxThreadNum;
    }

    public void setMaxThreadNum(int maxThreadNum) {
        mMaxThreadNum = maxThreadNum;
    }

    public int getThreadNum() {
        return mThreadNum;
    }

    public void setThreadNum(int threadNum) {
        mThreadNum = threadNum;
    }
}
