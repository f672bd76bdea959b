/*
 * Shares one connectivity broadcast receiver among all observers in the process. The first
 * registerObserver puts the receiver on the application context, and each broadcast is then passed
 * to every observer in turn. The receiver stays registered until release, even after the last
 * observer unregisters.
 */
package com.zenlerel.core.networkobserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zenlerel.core.BaseApplication;
import com.zenlerel.core.utils.DebugLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络变化被观察者, 进程内唯一
 * 有观察者时监听系统网络变化广播, 并分发给所有观察者
 */
public class NetWorkObservable {

    private static NetWorkObservable mInstance;

    /**
     * Copy-on-write, so observers can be added or removed while a broadcast is being passed on,
     * even from inside netWorkChange.
     */
    private List<NetWorkObserver> mObservers = new CopyOnWriteArrayList<NetWorkObserver>();
    private BroadcastReceiver mReceiver;

    private NetWorkObservable() {}

    public static synchronized NetWorkObservable getInstance() {
        if (mInstance == null) {
            mInstance = new NetWorkObservable();
        }
        return mInstance;
    }

    /** 注册观察者, 第一个观察者注册时开始监听广播 */
    public synchronized void registerObserver(NetWorkObserver observer) {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Runs on the main thread, since the receiver is registered without a Handler.
                    for (NetWorkObserver observer : mObservers) {
                        DebugLog.d("netWorkChange -> " + observer.getObserverClass().getName());
                        observer.netWorkChange(intent);
                    }
                }
            };
            BaseApplication.getContext().registerReceiver(mReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // There is no duplicate check, so an observer registered twice is called twice per
        // broadcast.
        mObservers.add(observer);
    }

    public void unregisterObserver(NetWorkObserver observer) {
        // Not synchronized, which the copy-on-write list allows; the receiver stays registered.
        mObservers.remove(observer);
    }

    /** 释放: 注销广播并清空观察者 */
    public synchronized void release() {
        if (mReceiver != null) {
            BaseApplication.getContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // After release, the next registerObserver registers a new receiver.
        mObservers.clear();
    }
}
