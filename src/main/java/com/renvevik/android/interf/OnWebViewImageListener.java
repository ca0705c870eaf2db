package com.renvevik.android.interf;

/**
 * For hosts that show a full-size preview of an image url.
 */
public interface OnWebViewImageListener {
	/**
	 * 显示图片的大图
	 * @param url
	 */
	void showImagePreview(String url);
}
