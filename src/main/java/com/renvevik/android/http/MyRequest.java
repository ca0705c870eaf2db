package com.renvevik.android.http;

import org.xutils.http.RequestParams;

/**
 * 未注册参数的自定义RequestParams子类
 */
public class MyRequest extends RequestParams {

}
