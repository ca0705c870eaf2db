/*
 * Request parameters bound by the HttpRequest annotation to a host, path and builder class.
 */
package com.renvevik.android.http;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.DefaultParamsBuilder;

@HttpRequest(host = "https://www.baidu.com",
		path = "s",
		builder = DefaultParamsBuilder.class)
public class BaiduParams extends RequestParams {

	public String wd;// 其他参数
	public int[] aa = new int[] { 1, 2, 4 };// 数组参数
	public List<String> bb = new ArrayList<String>();// List参数
	{
		// Instance initializer: every new instance starts with bb holding two entries.
		bb.add("a");
		bb.add("c");
	}
}
