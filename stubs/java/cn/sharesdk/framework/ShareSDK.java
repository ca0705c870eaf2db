/*
 * Stand-in for Mob's ShareSDK entry point: hands out one Platform per name (QQ, Wechat,
 * SinaWeibo, ...). Nothing is reached over the network; a platform has a signed-in user only when
 * a test has set one with setSignedInUser.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> PLATFORMS = new HashMap<String, Platform>();

    /** Nothing to set up: the stand-in keeps its platforms in memory. */
    public static void initSDK(Context context) {
    }

    /** Drops the listeners, so a finished screen is not called back any more. */
    public static void stopSDK(Context context) {
        for (Platform platform : PLATFORMS.values()) {
            platform.setPlatformActionListener(null);
        }
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }

    /**
     * Test hook: signs a user in on the named platform, as the user would in the platform's own
     * app. Until this is called (or after Platform.removeAccount) a sign-in fails.
     */
    public static void setSignedInUser(String platformName, String userId, String userName, String userIcon) {
        getPlatform(null, platformName).getDb().putUser(userId, userName, userIcon);
    }
}
