/*
 * Setup contract with no-argument view setup and data loading.
 */
package com.renvevik.android.interf;

public interface BaseViewInterface {
    void initView(); //初始化view的

    void initData(); //初始化加载数据的
}
