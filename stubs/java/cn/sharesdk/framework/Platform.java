/*
 * Stand-in for ShareSDK's Platform: one third-party account service. showUser reports the
 * signed-in user (set by ShareSDK.setSignedInUser) to the listener, or an error when there is none.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Asks for the signed-in user's profile; the answer goes to the listener at once. */
    public void showUser(String account) {
        if (listener == null) {
            return;
        }
        if (isValid()) {
            HashMap<String, Object> profile = new HashMap<String, Object>();
            profile.put("nickname", db.getUserName());
            profile.put("figureurl", db.getUserIcon());
            listener.onComplete(this, ACTION_USER_INFOR, profile);
        } else {
            listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("no " + name + " user signed in"));
        }
    }

    /** True while a user is signed in on this platform. */
    public boolean isValid() {
        return db.getUserId() != null;
    }

    public void removeAccount() {
        db.putUser(null, null, null);
    }

    public PlatformDb getDb() {
        return db;
    }
}
