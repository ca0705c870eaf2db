package com.renvevik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the backend stand-in ({@link StubServer}): scores. The total is the sum of the user's
 * score history; spending adds a negative record. An invitation code (another user's SHARED_CODE)
 * can be entered once per account and credits both: the inviter {@link #INVITER_BONUS}, the
 * invited {@link #INVITED_BONUS}; the invited then appear in the inviter's recommended users.
 */
final class ScoreApi {
    private static final String BASE = "/applicationuser/v2/";
    static final int INVITER_BONUS = 200;
    static final int INVITED_BONUS = 100;

    private final Store store;

    ScoreApi(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        server.on(BASE + "loadUserScore.do", this::totalScore);
        server.on(BASE + "loadUserScoreDetailList.do", this::scoreHistory);
        server.on(BASE + "userUseScore.do", this::useScore);
        server.on(BASE + "addUserShareCode.do", this::enterInvitationCode);
        server.on(BASE + "checkFix.do", this::checkInvitationCode);
        server.on(BASE + "loadUserRecommendUsers.do", this::recommendedUsers);
    }

    private JsonObject totalScore(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        JsonObject all = new JsonObject();
        all.addProperty("ALLSCORRE", store.score(user));
        JsonObject answer = Json.ok();
        answer.add("all", all);
        return answer;
    }

    private JsonObject scoreHistory(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        List<JsonObject> history = Store.filter(store.list("scores"), "USER_ID", Json.num(user, "USER_ID"));
        Collections.reverse(history);
        JsonObject answer = Json.ok();
        answer.add("detail", Json.pickAll(Json.page(history, r.getInt("pageNo", 0), r.getInt("pageSize", 50)),
                "USER_SCORE", "SCORE_TIME", "USER_SCORE_DETAIL"));
        return answer;
    }

    private JsonObject useScore(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        int score = r.getInt("score", 0);
        if (score <= 0) {
            return Json.fail(1, "请输入要使用的积分");
        }
        if (score > store.score(user)) {
            return Json.fail(1, "积分不足");
        }
        store.addScore(user, -score, r.get("detail").isEmpty() ? "消费" : r.get("detail"));
        return Json.ok();
    }

    private JsonObject enterInvitationCode(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        if (Json.num(user, "invitedBy") != 0) {
            return Json.fail(4, "您已经填写过邀请码");
        }
        JsonObject inviter = null;
        for (JsonObject other : store.list("users")) {
            if (Json.str(other, "SHARED_CODE").equalsIgnoreCase(r.get("sharedCode"))) {
                inviter = other;
            }
        }
        if (inviter == null) {
            return Json.fail(4, "邀请码不存在");
        }
        if (inviter == user) {
            return Json.fail(4, "不能填写自己的邀请码");
        }
        user.addProperty("invitedBy", Json.num(inviter, "USER_ID"));
        store.addScore(inviter, INVITER_BONUS, "邀请好友 " + Json.str(user, "USER_NAME"));
        store.addScore(user, INVITED_BONUS, "填写邀请码");
        return Json.ok();
    }

    /** 0 when the user has entered an invitation code, 1 when not yet. */
    private JsonObject checkInvitationCode(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        return Json.num(user, "invitedBy") != 0 ? Json.ok() : Json.fail(1, "尚未填写邀请码");
    }

    private JsonObject recommendedUsers(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        List<JsonObject> invited = Store.filter(store.list("users"), "invitedBy", Json.num(user, "USER_ID"));
        JsonArray users = new JsonArray();
        for (JsonObject one : Json.page(new ArrayList<>(invited), r.getInt("pageNo", 0), r.getInt("pageSize", 50))) {
            JsonObject row = new JsonObject();
            row.addProperty("TO_NAME", Json.str(one, "USER_NAME"));
            users.add(row);
        }
        JsonObject answer = Json.ok();
        answer.add("users", users);
        return answer;
    }
}
