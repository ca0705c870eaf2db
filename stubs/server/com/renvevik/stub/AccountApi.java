package com.renvevik.stub;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

/**
 * Part of the backend stand-in ({@link StubServer}): accounts. Login by phone and the MD5 of the
 * password, registration by phone, third-party sign-in by the platform's user id, the token login
 * that renews a session, logout, and the user's profile and photo. A login answers a fresh TOKEN
 * and opens a session (JSESSIONID cookie).
 */
final class AccountApi {
    private static final String BASE = "/applicationuser/v2/";
    private static final String[] LOGIN_FIELDS = {"USER_ID", "USER_NAME", "USER_PHOTO", "SHARED_CODE", "TOKEN", "IM_ACCOUNT_PWD"};
    private static final String[] INFO_FIELDS = {"USER_ID", "USER_NAME", "USER_PHOTO", "USER_AGE", "STUDENT_NO", "USER_SEX"};

    private final Store store;

    AccountApi(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        server.on(BASE + "login.do", this::login);
        server.on(BASE + "phoneRegedit.do", this::phoneRegister);
        server.on(BASE + "appthirdPartRegedit.do", this::thirdPartyLogin);
        server.on(BASE + "tokenAsync.do", this::tokenLogin);
        server.on(BASE + "userLogout.do", this::logout);
        server.on(BASE + "loadUserInfo.do", this::loadUserInfo);
        server.on(BASE + "modifyUserInfo.do", this::modifyUserInfo);
        server.on(BASE + "modifyUserPhoto.do", this::modifyUserPhoto);
    }

    private JsonObject login(StubServer.Request r) {
        JsonObject user = Store.find(store.list("users"), "phone", r.get("phoneNo"));
        if (user == null) {
            return Json.fail(2, "该手机号尚未注册");
        }
        if (!Json.str(user, "pwd").equalsIgnoreCase(r.get("pwd"))) {
            return Json.fail(1, "密码错误");
        }
        return signIn(r, user);
    }

    private JsonObject phoneRegister(StubServer.Request r) {
        String phone = r.get("phoneNo");
        if (phone.isEmpty() || r.get("pwd").isEmpty()) {
            return Json.fail(1, "手机号和密码不能为空");
        }
        if (Store.find(store.list("users"), "phone", phone) != null) {
            return Json.fail(1, "该手机号已注册");
        }
        JsonObject user = newUser(phone);
        user.addProperty("phone", phone);
        user.addProperty("pwd", r.get("pwd"));
        JsonObject answer = Json.ok();
        answer.add("user", Json.pick(user, "USER_NAME", "SHARED_CODE"));
        return answer;
    }

    /** Finds the account of the platform's user id, or makes one with the platform's name and picture. */
    private JsonObject thirdPartyLogin(StubServer.Request r) {
        String appId = r.get("appid");
        if (appId.isEmpty()) {
            return Json.fail(1, "第三方账号无效");
        }
        JsonObject user = Store.find(store.list("users"), "appid", appId);
        if (user == null) {
            user = newUser(r.get("userName"));
            user.addProperty("appid", appId);
            user.addProperty("USER_PHOTO", r.get("userimage"));
        }
        return signIn(r, user);
    }

    private JsonObject tokenLogin(StubServer.Request r) {
        String token = r.get("token");
        JsonObject user = token.isEmpty() ? null : Store.find(store.list("users"), "TOKEN", token);
        if (user == null) {
            return Json.fail(8, "登录已过期，请重新登录");
        }
        store.renewSessions(r, user);
        JsonObject answer = Json.ok();
        answer.add("user", Json.pick(user, LOGIN_FIELDS));
        return answer;
    }

    private JsonObject logout(StubServer.Request r) {
        store.closeSessions(r);
        return Json.ok();
    }

    private JsonObject loadUserInfo(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        JsonObject answer = Json.ok();
        answer.add("user", Json.pick(user, INFO_FIELDS));
        return answer;
    }

    private JsonObject modifyUserInfo(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        if (r.get("name").isEmpty()) {
            return Json.fail(1, "昵称不能为空");
        }
        user.addProperty("USER_NAME", r.get("name"));
        user.addProperty("USER_SEX", r.get("sex"));
        user.addProperty("STUDENT_NO", r.get("studentNo"));
        user.addProperty("USER_AGE", r.getInt("age", 0));
        JsonObject answer = Json.ok();
        answer.add("user", Json.pick(user, INFO_FIELDS));
        return answer;
    }

    private JsonObject modifyUserPhoto(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        List<byte[]> photo = r.files("photo");
        if (photo.isEmpty()) {
            return Json.fail(1, "请选择头像");
        }
        user.addProperty("USER_PHOTO", Store.IMAGE_BASE + store.keepUploads(photo.subList(0, 1), "u" + Json.num(user, "USER_ID")));
        JsonObject answer = Json.ok();
        answer.add("user", Json.pick(user, INFO_FIELDS));
        return answer;
    }

    private JsonObject signIn(StubServer.Request r, JsonObject user) {
        user.addProperty("TOKEN", UUID.randomUUID().toString());
        store.openSession(r, user);
        JsonObject answer = Json.ok();
        answer.add("user", Json.pick(user, LOGIN_FIELDS));
        return answer;
    }

    /** A new account with no score, its own invitation code and the chat password it signs in with. */
    private JsonObject newUser(String name) {
        List<JsonObject> users = store.list("users");
        int id = Store.nextId(users, "USER_ID");
        JsonObject user = new JsonObject();
        user.addProperty("USER_ID", id);
        user.addProperty("USER_NAME", name);
        user.addProperty("USER_PHOTO", "");
        user.addProperty("USER_SEX", "");
        user.addProperty("USER_AGE", 0);
        user.addProperty("STUDENT_NO", "");
        user.addProperty("SHARED_CODE", "RV" + id);
        user.addProperty("TOKEN", UUID.randomUUID().toString());
        user.addProperty("IM_ACCOUNT_PWD", "im" + id);
        user.addProperty("invitedBy", 0);
        user.addProperty("saler", false);
        users.add(user);
        return user;
    }
}
