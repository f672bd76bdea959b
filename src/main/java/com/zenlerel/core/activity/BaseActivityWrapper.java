package com.zenlerel.core.activity;

/**
 * 有些Activity继承Activity
 * 有些Activity继承FragmentActivity
 * 故提炼出了BaseActivity和BaseFragmentActivity
 * 用来统一Activity监听网络
 */
public interface BaseActivityWrapper {
}
