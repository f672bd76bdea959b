/*
 * Same opt-in network observing as BaseActivity, for activities that must extend FragmentActivity.
 * When isNeedObserveNetwork returns true in onCreate, an observer is built that forwards each
 * network-change Intent to onNetWorkChange. onStart registers it with the shared NetWorkObservable
 * and onStop unregisters it. Subclasses override isNeedObserveNetwork and onNetWorkChange; both
 * default to doing nothing.
 */
package com.zenlerel.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.zenlerel.core.networkobserver.NetWorkObservable;
import com.zenlerel.core.networkobserver.NetWorkObserver;

public abstract class BaseFragmentActivity extends FragmentActivity implements BaseActivityWrapper {

    /**
     * Built at most once per activity instance and reused across start and stop cycles.
     */
    private NetWorkObserver mNetWorkObserver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.isNeedObserveNetwork()){
            if (mNetWorkObserver == null){
                // Receives the concrete subclass type from getClass.
                mNetWorkObserver = new NetWorkObserver(this.getClass()) {
                    @Override
                    public void netWorkChange(Intent intent) {
                        // Passes the Intent straight to the subclass hook.
                        BaseFragmentActivity.this.onNetWorkChange(intent);
                    }
                };
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on each start, since onStop unregisters it.
        if (isNeedObserveNetwork() && mNetWorkObserver != null){
            NetWorkObservable.getInstance().registerObserver(mNetWorkObserver);
        }
    }

    /**
     * 是否需要监听网络
     * 默认不监听 重写返回true
     */
    protected boolean isNeedObserveNetwork(){
        return false;
    }

    /**
     * 网络变化回调
     */
    protected void onNetWorkChange(Intent intent){}

    @Override
    protected void onStop() {

        // Mirrors onStart, so the observer is never left registered after the activity stops.
        if (isNeedObserveNetwork() && mNetWorkObserver != null){
            NetWorkObservable.getInstance().unregisterObserver(mNetWorkObserver);
        }
        super.onStop();
    }
}
