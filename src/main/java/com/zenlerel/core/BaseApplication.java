/*
 * Sets up app-wide services when the process starts. onCreate stores the application as a static
 * context, configures DebugLog from the package name and a system debug property, and gives
 * DownloadManager its thread settings. getContext and getRequestQueue hand out these shared
 * objects to classes that have no Context of their own. Both return the value stored in onCreate,
 * so they rely on it having run. onTerminate releases the shared network observable.
 */
package com.zenlerel.core;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenlerel.core.download.DownloadConfiguration;
import com.zenlerel.core.download.DownloadManager;
import com.zenlerel.core.networkobserver.NetWorkObservable;
import com.zenlerel.core.system.SystemProperty;
import com.zenlerel.core.utils.DebugLog;

public class BaseApplication extends Application {

    /**
     * The queue is volatile so that a thread passing the first null check sees a fully built
     * queue, not a half-set reference.
     */
    private static volatile RequestQueue mRequestQueue;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since getContext and the lazy Volley queue both read this field.
        context = this;
        initDebugLog();
        initDownLoadConfig();
    }

    /**
     * 初始化Volley
     */
    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            synchronized (BaseApplication.class) {
                // Checked again under the lock, so two threads that both saw null at the first
                // check still build only one queue.
                if (mRequestQueue == null) {
                    mRequestQueue = Volley.newRequestQueue(context);
                }
            }
        }
        return mRequestQueue;
    }

    /**
     * 提供统一的Context
     */
    public static Context getContext() {
        return context;
    }

    /**
     * 初始化Debuglog
     * 系统Debug属性可用于调试
     */
    private void initDebugLog(){
        String tag = getPackageName();
        // Keeps the text after the last dot, e.g. "com.zenlerel.core" gives "core". A name with no
        // dot is kept whole, because -1 + 1 = 0.
        tag = tag.substring(tag.lastIndexOf(".")+1, tag.length());
        DebugLog.initDebug(tag, SystemProperty.getSystemLogDebug());
    }

    private void initDownLoadConfig(){
        DownloadConfiguration configuration = new DownloadConfiguration();
        // These thread counts are handed to DownloadManager once, at startup.
        configuration.setMaxThreadNum(10);
        configuration.setThreadNum(5);
        DownloadManager.getInstance().init(BaseApplication.this, configuration);
    }

    @Override
    public void onTerminate() {
        // The shared observable is released before the framework's own teardown.
        NetWorkObservable.getInstance().release();
        super.onTerminate();
    }
}
