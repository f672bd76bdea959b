/*
 * Abstract base Activity that can pass network-change events on to its subclass. A subclass opts
 * in by overriding isNeedObserveNetwork to return true. onCreate then builds one NetWorkObserver
 * whose netWorkChange calls onNetWorkChange. onStart registers that observer with the shared
 * NetWorkObservable and onStop removes it, so events arrive only while the activity is started.
 * The observer exists only if isNeedObserveNetwork returned true during onCreate.
 */
package com.zenlerel.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenlerel.core.networkobserver.NetWorkObservable;
import com.zenlerel.core.networkobserver.NetWorkObserver;

/**
 * 所有Activity基类
 * 实现网络监听机制
 * 需要监听网络情况在子类中重写isNeedObserveNetwork返回true即可
 *
 */
public abstract class BaseActivity extends Activity implements BaseActivityWrapper {

    /**
     * Created once per activity instance and reused for every start and stop cycle.
     */
    private NetWorkObserver mNetWorkObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.isNeedObserveNetwork()){
            if (mNetWorkObserver == null){
                // The concrete subclass, not BaseActivity, is passed to the observer.
                mNetWorkObserver = new NetWorkObserver(this.getClass()) {
                    @Override
                    public void netWorkChange(Intent intent) {
                        // Hands the broadcast Intent unchanged to the overridable hook.
                        BaseActivity.this.onNetWorkChange(intent);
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
        // Removed before super.onStop, matching the registration done after super.onStart.
        if (isNeedObserveNetwork() && mNetWorkObserver != null){
            NetWorkObservable.getInstance().unregisterObserver(mNetWorkObserver);
        }
        super.onStop();
    }
}
