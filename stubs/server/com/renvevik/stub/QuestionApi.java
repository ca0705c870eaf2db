package com.renvevik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the backend stand-in ({@link StubServer}): questions and answers. Asking offers a reward
 * (Q_SCORE) that is taken from the asker's score; when the asker adopts an answer the question is
 * closed as adopted and the answerer gets the reward. Question states: {@link #OPEN},
 * {@link #ADOPTED}; an adopted answer has A_STATUS 1. Pictures come as multipart "images" parts and
 * are kept under /images/.
 */
final class QuestionApi {
    static final int OPEN = 0;
    static final int ADOPTED = 2;
    private static final String BASE = "/applicationuser/v2/";

    private final Store store;

    QuestionApi(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        server.on(BASE + "loadQuestionConfig.do", this::config);
        server.on(BASE + "submitQuestion.do", this::submitQuestion);
        server.on(BASE + "loadQuestionList.do", r -> questionList(r, Mine.ALL));
        server.on(BASE + "loadMyQuestionList.do", r -> questionList(r, Mine.ASKED));
        server.on(BASE + "loadMyAnsweredQuestionList.do", r -> questionList(r, Mine.ANSWERED));
        server.on(BASE + "loadQuestionDetail.do", this::detail);
        server.on(BASE + "submitAnswer.do", this::submitAnswer);
        server.on(BASE + "confirmIdealAnswer.do", this::adopt);
    }

    private enum Mine { ALL, ASKED, ANSWERED }

    private JsonObject config(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        JsonObject score = new JsonObject();
        score.addProperty("ALLSCORRE", store.score(user));
        JsonObject response = Json.ok();
        response.add("grades", Json.pickAll(store.list("grades"), "ID", "GRADE_NAME"));
        response.add("subjects", Json.pickAll(store.list("subjects"), "ID", "SUBJECT_NAME"));
        response.add("mAllScore", score);
        return response;
    }

    private JsonObject submitQuestion(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        int reward = Math.max(r.getInt("score", 0), 0);
        if (r.get("title").isEmpty() || r.get("content").isEmpty() && r.files("images").isEmpty()) {
            return Json.fail(2, "标题和内容（或图片）不能为空");
        }
        if (Store.find(store.list("grades"), "ID", r.getInt("grade", 0)) == null
                || Store.find(store.list("subjects"), "ID", r.getInt("subject", 0)) == null) {
            return Json.fail(3, "请选择年级和学科");
        }
        if (reward > store.score(user)) {
            return Json.fail(1, "积分不足");
        }
        List<JsonObject> questions = store.list("questions");
        int id = Store.nextId(questions, "ID");
        JsonObject question = new JsonObject();
        question.addProperty("ID", id);
        question.addProperty("USER_ID", Json.num(user, "USER_ID"));
        question.addProperty("Q_TITLE", r.get("title"));
        question.addProperty("Q_CONTENT", r.get("content"));
        question.addProperty("Q_SCORE", reward);
        question.addProperty("Q_STATUS", OPEN);
        question.addProperty("GRADE_ID", r.getInt("grade", 0));
        question.addProperty("SUBJECT_ID", r.getInt("subject", 0));
        question.addProperty("IMAGES", store.keepUploads(r.files("images"), "q" + id));
        question.addProperty("CREATE_TIME", String.valueOf(System.currentTimeMillis()));
        questions.add(question);
        if (reward > 0) {
            store.addScore(user, -reward, "提问悬赏");
        }
        JsonObject response = Json.ok();
        response.addProperty("imageBase", Store.IMAGE_BASE);
        response.addProperty("photoBase", Store.IMAGE_BASE);
        response.add("question", view(question, user));
        return response;
    }

    /** All questions (guests too), the user's own, or those the user answered: newest first, by page and rows. */
    private JsonObject questionList(StubServer.Request r, Mine which) {
        JsonObject user = store.user(r);
        if (user == null && which != Mine.ALL) {
            return Json.needLogin();
        }
        int me = user == null ? 0 : Json.num(user, "USER_ID");
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject question : store.list("questions")) {
            boolean answered = false;
            for (JsonObject a : answers(question)) {
                answered |= Json.num(a, "USER_ID") == me;
            }
            if (which == Mine.ALL || which == Mine.ASKED && Json.num(question, "USER_ID") == me
                    || which == Mine.ANSWERED && answered) {
                chosen.add(question);
            }
        }
        Collections.reverse(chosen);
        JsonArray rows = new JsonArray();
        for (JsonObject question : Json.page(chosen, r.getInt("page", 0), r.getInt("rows", 20))) {
            rows.add(view(question, user));
        }
        JsonObject response = Json.ok();
        response.addProperty("qImageBase", Store.IMAGE_BASE);
        response.addProperty("userPhotoBase", Store.IMAGE_BASE);
        response.add("qList", rows);
        return response;
    }

    /** Open to everyone (the app sends no session here); the answers in the order given, left out when there are none. */
    private JsonObject detail(StubServer.Request r) {
        JsonObject question = Store.find(store.list("questions"), "ID", r.getInt("qid", 0));
        if (question == null) {
            return Json.fail(1, "问题不存在");
        }
        JsonObject viewer = store.user(r);
        JsonArray answers = new JsonArray();
        for (JsonObject a : answers(question)) {
            answers.add(answerView(a, viewer));
        }
        JsonObject response = Json.ok();
        response.addProperty("imageBase", Store.IMAGE_BASE);
        response.addProperty("photoBase", Store.IMAGE_BASE);
        response.add("question", view(question, viewer));
        if (answers.size() > 0) {
            response.add("answers", answers);
        }
        return response;
    }

    private JsonObject submitAnswer(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        JsonObject question = Store.find(store.list("questions"), "ID", r.getInt("qid", 0));
        if (question == null) {
            return Json.fail(1, "问题不存在");
        }
        if (Json.num(question, "Q_STATUS") != OPEN) {
            return Json.fail(1, "问题已关闭");
        }
        if (r.get("content").isEmpty() && r.files("images").isEmpty()) {
            return Json.fail(2, "回答内容不能为空");
        }
        List<JsonObject> all = store.list("answers");
        int id = Store.nextId(all, "ID");
        JsonObject a = new JsonObject();
        a.addProperty("ID", id);
        a.addProperty("Q_ID", Json.num(question, "ID"));
        a.addProperty("USER_ID", Json.num(user, "USER_ID"));
        a.addProperty("A_CONTENT", r.get("content"));
        a.addProperty("AT_USER_ID", store.user(r.getInt("atUserid", 0)) == null ? 0 : r.getInt("atUserid", 0));
        a.addProperty("IMAGES", store.keepUploads(r.files("images"), "a" + id));
        a.addProperty("A_STATUS", 0);
        a.addProperty("CREATE_TIME", String.valueOf(System.currentTimeMillis()));
        all.add(a);
        JsonObject response = answerView(a, user);
        response.addProperty("errorCode", 0);
        return response;
    }

    /** The asker adopts an answer of another user: the question closes and the answerer is rewarded. */
    private JsonObject adopt(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        JsonObject question = Store.find(store.list("questions"), "ID", r.getInt("qid", 0));
        JsonObject chosen = Store.find(store.list("answers"), "ID", r.getInt("aid", 0));
        if (question == null || chosen == null || Json.num(chosen, "Q_ID") != Json.num(question, "ID")) {
            return Json.fail(1, "答案不存在");
        }
        if (Json.num(question, "USER_ID") != Json.num(user, "USER_ID")) {
            return Json.fail(1, "只有提问者可以采纳答案");
        }
        if (Json.num(chosen, "USER_ID") == Json.num(user, "USER_ID")) {
            return Json.fail(1, "不能采纳自己的回答");
        }
        if (Json.num(question, "Q_STATUS") != OPEN) {
            return Json.fail(8, "该问题已采纳过答案");
        }
        question.addProperty("Q_STATUS", ADOPTED);
        chosen.addProperty("A_STATUS", 1);
        int reward = Json.num(question, "Q_SCORE");
        if (reward > 0) {
            store.addScore(store.user(Json.num(chosen, "USER_ID")), reward, "回答被采纳");
        }
        return Json.ok();
    }

    private List<JsonObject> answers(JsonObject question) {
        return Store.filter(store.list("answers"), "Q_ID", Json.num(question, "ID"));
    }

    private JsonObject view(JsonObject question, JsonObject viewer) {
        JsonObject row = Json.pick(question, "ID", "Q_TITLE", "Q_CONTENT", "Q_SCORE", "Q_STATUS", "GRADE_ID",
                "SUBJECT_ID", "USER_ID", "CREATE_TIME");
        JsonObject asker = store.user(Json.num(question, "USER_ID"));
        boolean mine = viewer != null && viewer == asker;
        row.addProperty("GRADE_NAME", Json.str(Store.find(store.list("grades"), "ID", Json.num(question, "GRADE_ID")), "GRADE_NAME"));
        row.addProperty("SUBJECT_NAME", Json.str(Store.find(store.list("subjects"), "ID", Json.num(question, "SUBJECT_ID")), "SUBJECT_NAME"));
        row.addProperty("USER_NAME", Json.str(asker, "USER_NAME"));
        row.addProperty("USER_PHOTO", Json.str(asker, "USER_PHOTO"));
        row.addProperty("IMAGES_SMALL", Json.str(question, "IMAGES"));
        row.addProperty("IMAGES_LARGE", Json.str(question, "IMAGES"));
        row.addProperty("REPLY_COUNT", answers(question).size());
        row.addProperty("IS_MYSELF", mine ? 1 : 0);
        row.addProperty("CAN_ANSWER", !mine && Json.num(question, "Q_STATUS") == OPEN);
        return row;
    }

    private JsonObject answerView(JsonObject a, JsonObject viewer) {
        JsonObject row = Json.pick(a, "ID", "Q_ID", "USER_ID", "A_CONTENT", "AT_USER_ID", "A_STATUS", "CREATE_TIME");
        JsonObject author = store.user(Json.num(a, "USER_ID"));
        JsonObject at = store.user(Json.num(a, "AT_USER_ID"));
        row.addProperty("USER_NAME", Json.str(author, "USER_NAME"));
        row.addProperty("USER_PHOTO", Json.str(author, "USER_PHOTO"));
        row.addProperty("AT_USER_NAME", at == null ? "" : Json.str(at, "USER_NAME"));
        row.addProperty("IMAGES_LARGE", Json.str(a, "IMAGES"));
        row.addProperty("IS_MYSELF", viewer != null && viewer == author ? 1 : 0);
        return row;
    }
}
