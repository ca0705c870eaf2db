/*
 * Holds one chat kit for the whole app behind a singleton. login_Sample reuses the kit only when
 * it already belongs to the requested user, and otherwise builds a new one through initIMKit,
 * which first logs the previous account out. loginOut_Sample logs out and drops the kit, so
 * callers of getIMKit() must handle null both before the first login and after logout.
 */
package com.taobao.openimui.sample;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.channel.event.IWxCallback;

import org.xutils.x;

/**
 * IM 账号的初始化、登录与退出；getIMKit() 在 initIMKit 之前和退出之后为 null
 */
public class LoginSampleHelper {
    private static final LoginSampleHelper INSTANCE = new LoginSampleHelper();

    private YWIMKit mIMKit;

    public static LoginSampleHelper getInstance() {
        return INSTANCE;
    }

    public YWIMKit getIMKit() {
        return mIMKit;
    }

    /**
     * 为 userId 准备 IMKit（之前的账号先退出），并设置聊天界面的自定义操作（名片、提问）
     */
    public void initIMKit(String userId, String appKey) {
        if (mIMKit != null) {
            mIMKit.getIMCore().logout();
        }
        mIMKit = new YWIMKit(x.app(), userId, appKey);
        new ChattingOperationCustomSample(Pointcut.CHATTING_PAGE_OPERATION);
    }

    /**
     * 登录 IM；第一次登录的账号以这个密码注册，密码不对时走 callback.onError
     */
    public void login_Sample(String userId, String password, String appKey, IWxCallback callback) {
        // A different userId forces a fresh kit: for example, with a kit for 1001, a login for
        // 1004 logs 1001 out and creates a kit for 1004 before calling login.
        if (mIMKit == null || !userId.equals(mIMKit.getIMCore().getLoginUserId())) {
            initIMKit(userId, appKey);
        }
        mIMKit.getIMCore().login(password, callback);
    }

    /**
     * 退出 IM 账号：不再收到消息，getIMKit() 回到 null
     */
    public void loginOut_Sample() {
        if (mIMKit != null) {
            mIMKit.getIMCore().logout();
            // Clearing the field is what lets UserProfileSampleHelper.initProfileCallback and
            // UserProfileActivity detect the logged-out state.
            mIMKit = null;
        }
    }
}
