/*
 * Stand-in for the Alibaba OpenIM SDK's IWxCallback: the answer of an asynchronous SDK call. The
 * stand-in always answers, on the main looper, with either onSuccess or onError.
 */
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {
    void onSuccess(Object... result);

    void onProgress(int progress);

    void onError(int code, String info);
}
