/*
 * Builds the app's download share link and opens the ShareSDK one-key share panel for it.
 */
package com.renvevik.android.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.renvevik.android.R;

/**
 * 分享功能
 */
public class ShareUtils {
    /**
     * 获取应用分享的链接
     *
     * @param context
     * @return
     */
    public static String getGeneralShareUrl(Context context) {
        // The shared code is saved by TokenHelper after a token login.
        String sharedCode = (String)SPUtils.get(context, Constant.SHARED_CODE,"");
        String sharedUrl = "http://app.edu-portal.example/app/";
        // The path segment is the channel resource in upper case: channel "abc" with code "x7"
        // gives the base plus "ABC/download?code=x7".
        sharedUrl += (context.getResources().getString(R.string.suny_channel)+"").toUpperCase();
        sharedUrl += "/download";
        // With no shared code, the link ends at /download.
        if(!TextUtils.isEmpty(sharedCode)){
            sharedUrl += "?code="+sharedCode;
        }
        return sharedUrl;
    }
    /**
     * 分享
     *
     * @param context
     * @param title
     * @param imageUrl
     */
    public static void share(final Context context, final String title,
                             final String sharedUrl, final String imageUrl) {
        // The SDK is initialized on each call, before the panel is built.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        // Platforms are hidden only when the resource reads exactly "true".
        if ("true".equals(context.getResources().getString(R.string.only_qq))){
            // 隐藏某个平台（排除某个平台），只保留QQ
            oks.addHiddenPlatform("SinaWeibo");
            oks.addHiddenPlatform("Wechat");
            oks.addHiddenPlatform("WechatMoments");
            oks.addHiddenPlatform("WechatFavorite");
        }
        oks.disableSSOWhenAuthorize();
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(title);
        // The same link is reused for the title link, the text, the url and the site url.
        oks.setTitleUrl(sharedUrl);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(sharedUrl);
        oks.setImageUrl(imageUrl);
        oks.setUrl(sharedUrl);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment(title);
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(context.getResources().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(sharedUrl);
        oks.show(context);
    }
}
