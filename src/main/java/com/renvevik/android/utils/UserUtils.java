/*
 * Opens the profile screen for a user id when stored login values and the IM kit are both present,
 * and otherwise sends the caller to the login screen. The profile intent carries a UserInfo that
 * records whether the id is among the cached contacts.
 */
package com.renvevik.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.renvevik.android.AppContext;
import com.renvevik.android.activity.LoginActivity;
import com.taobao.openimui.entity.UserInfo;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.taobao.openimui.sample.UserProfileActivity;

import java.util.List;

public class UserUtils {


    /**
     * 启动用户资料页面
     *
     * @param id 用户id(必填)
     */
    public static void startUserProfile(String id, Activity activity) {
        // Both values are read from stored preferences with an empty default, and String.valueOf
        // turns whatever is stored into text. An empty result for either one is treated as not
        // logged in below.
        String loginUserId = String.valueOf(SPUtils.get(activity, AppContext.USER_ID, ""));
        String imPassword = String.valueOf(SPUtils.get(activity, AppContext.USER_PWD, ""));

        if (LoginSampleHelper.getInstance() != null && LoginSampleHelper.getInstance().getIMKit() != null &&
                !TextUtils.isEmpty(loginUserId)&&!TextUtils.isEmpty(imPassword)) {
            IYWContactService contactService = LoginSampleHelper.getInstance().getIMKit().getContactService();
            List<IYWDBContact> contacts = contactService.getContactsFromCache();
            boolean isContact = false;
            // Linear scan of the cached contacts that stops at the first exact id match, so
            // isContact stays false when the cache holds no match.
            for (IYWDBContact contact : contacts) {
                if (contact.getUserId().equals(id)) {
                    isContact = true;
                    break;
                }
            }

            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(id);
            userInfo.setHasContact(isContact);


            Intent intent = new Intent(activity, UserProfileActivity.class);
            intent.putExtra("im_userinfo", userInfo);

            activity.startActivity(intent);
        }else{
            Intent intent = new Intent(activity, LoginActivity.class);
            // The login screen is started for a result under request code 888, which the calling
            // activity receives back in onActivityResult.
            activity.startActivityForResult(intent,888);
        }
    }


}
