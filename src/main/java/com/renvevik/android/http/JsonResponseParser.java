/*
 * Wraps the raw response text in a BaiduResponse through setTest, without parsing it.
 */
package com.renvevik.android.http;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

@SuppressWarnings("unchecked")
public class JsonResponseParser implements ResponseParser {

	/**
	 * Empty, so every response passes through to parse.
	 */
	@Override
	public void checkResponse(UriRequest request) throws Throwable {
	}

	@Override
	public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
		Object resultObj;
		// A raw List result class gets a one-element list holding the wrapper; any other class
		// gets the wrapper itself.
		if (resultClass == List.class) {
			List<BaiduResponse> resultList = new ArrayList<BaiduResponse>();
			BaiduResponse testRes2 = new BaiduResponse();
			testRes2.setTest(result);
			resultList.add(testRes2);
			resultObj = resultList;
		} else {
			BaiduResponse testRes1 = new BaiduResponse();
			testRes1.setTest(result);
			resultObj = testRes1;
		}
		return resultObj;
	}
}
