/*
 * Installs a contact-profile callback on the current chat kit, so the logged-in user's own name
 * and avatar come from values the app stored at login. It does nothing before a kit exists. The
 * login id is captured when the callback is installed, so it has to be called again after a
 * different account logs in.
 */
package com.taobao.openimui.sample;

import android.text.TextUtils;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.YWAppContact;
import com.renvevik.android.AppContext;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.utils.SPUtils;

import org.xutils.x;

/**
 * 聊天里显示的用户资料：自己的昵称和头像取 app 登录时保存的资料，其他用户由 SDK 显示其 id
 */
public class UserProfileSampleHelper {

    public static void initProfileCallback() {
        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
        if (imKit == null) {
            return;
        }
        final String loginUserId = imKit.getIMCore().getLoginUserId();
        imKit.getContactService().setContactProfileCallback(new IYWContactProfileCallback() {
            @Override
            public IYWContact onFetchContactInfo(String userId) {
                // Null here for any other user leaves their profile to the SDK.
                if (!loginUserId.equals(userId)) {
                    return null;
                }
                String name = String.valueOf(SPUtils.get(x.app(), LoginActivity.USER_NAME, ""));
                // Without a stored name, for example before the app login saved one, null is
                // returned even for the logged-in user, and no icon is looked up.
                if (TextUtils.isEmpty(name)) {
                    return null;
                }
                String icon = String.valueOf(SPUtils.get(x.app(), AppContext.USER_ICON, ""));
                return new YWAppContact(userId, name, icon);
            }
        });
    }
}
