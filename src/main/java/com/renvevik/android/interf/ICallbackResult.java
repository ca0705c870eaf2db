/*
 * Callback that hands back a single untyped result object.
 */
package com.renvevik.android.interf;

/**
 * 返回结果回调接口
 * 
 */
public interface ICallbackResult {
	void OnBackResult(Object o);
}
