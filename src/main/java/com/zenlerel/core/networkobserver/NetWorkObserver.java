/*
 * Base for anything that wants connectivity broadcasts from NetWorkObservable; the class given at
 * construction is used only to name the observer in debug logs.
 */
package com.zenlerel.core.networkobserver;

import android.content.Intent;

/**
 * 网络变化观察者
 * 记录所属的Activity类, 用于区分观察者
 */
public abstract class NetWorkObserver {

    private Class<?> mObserverClass;

    public NetWorkObserver(Class<?> observerClass) {
        mObserverClass = observerClass;
    }

    public Class<?> getObserverClass() {
        return mObserverClass;
    }

    /** 网络变化回调, intent为系统的CONNECTIVITY_ACTION广播 */
    public abstract void netWorkChange(Intent intent);
}
