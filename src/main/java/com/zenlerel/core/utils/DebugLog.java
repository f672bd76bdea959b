/*
 * Static logging helper: every message goes out under one tag set by initDebug, d drops messages
 * while debug is off, and e always logs together with the throwable.
 */
package com.zenlerel.core.utils;

import android.util.Log;

/**
 * 统一日志输出
 * 所有日志使用同一个tag, debug日志只在debug开启时输出
 */
public class DebugLog {

    /**
     * Until initDebug runs, messages use this tag and d logs nothing.
     */
    private static String mTag = "DebugLog";
    private static boolean mDebug;

    /** 初始化日志tag和debug开关 */
    public static void initDebug(String tag, boolean debug) {
        mTag = tag;
        mDebug = debug;
    }

    public static void d(String msg) {
        if (mDebug) {
            Log.d(mTag, msg);
        }
    }

    public static void e(String msg, Throwable tr) {
        Log.e(mTag, msg, tr);
    }
}
