/*
 * Process-wide entry point that keeps one Downloader per tag and runs all of them on a shared
 * fixed thread pool. init must be called before download, because it builds the executor and the
 * main-thread delivery that every Downloader and response uses. download, pause and cancel only
 * look up the tag's Downloader and forward the call. Status then comes back to the CallBack
 * through a DownloadResponseImpl and the delivery.
 */
package com.zenlerel.core.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenlerel.core.download.architec.DownloadStatusDelivery;
import com.zenlerel.core.download.impl.DownloadResponseImpl;
import com.zenlerel.core.download.impl.DownloadStatusDeliveryImpl;
import com.zenlerel.core.download.impl.Downloader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理
 * 每个下载用tag区分, 回调在主线程执行
 */
public class DownloadManager {

    private static DownloadManager mInstance;

    private Context mContext;
    private DownloadConfiguration mConfiguration;
    private ExecutorService mExecutor;
    private DownloadStatusDelivery mDelivery;
    private Map<String, Downloader> mDownloaders = new HashMap<String, Downloader>();

    private DownloadManager() {}

    public static synchronized DownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadManager();
        }
        return mInstance;
    }

    /** maxThreadNum 个线程运行所有下载 */
    public void init(Context context, DownloadConfiguration configuration) {
        mContext = context;
        mConfiguration = configuration;
        // The pool size caps how many connect and range tasks run at once across all downloads;
        // further tasks wait in the pool's queue.
        mExecutor = Executors.newFixedThreadPool(configuration.getMaxThreadNum());
        // The delivery gets a Handler on the main looper, so the CallBack is run on the main
        // thread and not on pool threads.
        mDelivery = new DownloadStatusDeliveryImpl(new Handler(Looper.getMainLooper()));
    }

    /**
     * 开始下载, 同一tag已暂停的下载从暂停处继续
     * A tag whose download is still running is left as it is.
     */
    public void download(DownloadRequest request, String tag, CallBack callBack) {
        Downloader downloader = mDownloaders.get(tag);
        if (downloader != null && downloader.isRunning()) {
            return;
        }
        // A paused Downloader is reused because it keeps its per-thread positions, and the request
        // passed now is then ignored; a finished, failed or canceled one is replaced by a fresh
        // Downloader for this request.
        if (downloader == null || !downloader.isPaused()) {
            downloader = new Downloader(mContext, request, mConfiguration, mExecutor);
            mDownloaders.put(tag, downloader);
        }
        downloader.start(new DownloadResponseImpl(mDelivery, callBack));
    }

    /** 暂停下载, 已下载的部分保留 */
    public void pause(String tag) {
        Downloader downloader = mDownloaders.get(tag);
        if (downloader != null) {
            downloader.pause();
        }
    }

    /** 取消下载, 删除已下载的文件 */
    public void cancel(String tag) {
        // The tag is removed first, so a later download with it starts afresh even while the
        // canceled Downloader is still winding down.
        Downloader downloader = mDownloaders.remove(tag);
        if (downloader != null) {
            downloader.cancel();
        }
    }
}
