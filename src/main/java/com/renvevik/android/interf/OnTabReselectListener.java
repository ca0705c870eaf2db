/*
 * Listener invoked with no arguments when a tab is reselected.
 */
package com.renvevik.android.interf;

/**
 * 点击Tab的监听 统一定义点击tab的方法
 * 
 */
public interface OnTabReselectListener {
	public void onTabReselect();
}
