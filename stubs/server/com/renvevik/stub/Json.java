package com.renvevik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Part of the backend stand-in ({@link StubServer}): building the answers. Every answer carries
 * errorCode (0 success) and, for a refusal, errorInfo, the text the app shows.
 */
final class Json {
    private Json() {
    }

    static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", 0);
        return answer;
    }

    static JsonObject fail(int code, String info) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        answer.addProperty("errorInfo", info);
        return answer;
    }

    /** No live session: the app answers 10 with TokenHelper.loginToken. */
    static JsonObject needLogin() {
        return fail(10, "请先登录");
    }

    /** A copy of the named fields only: the answers carry the fields the app reads. */
    static JsonObject pick(JsonObject source, String... fields) {
        JsonObject copy = new JsonObject();
        for (String field : fields) {
            if (source.has(field)) {
                copy.add(field, source.get(field));
            }
        }
        return copy;
    }

    static JsonArray pickAll(List<JsonObject> items, String... fields) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(pick(item, fields));
        }
        return array;
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static boolean flag(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** One page of a list; pages count from 0 as the app sends them. */
    static <T> List<T> page(List<T> all, int page, int rows) {
        int from = Math.max(page, 0) * Math.max(rows, 1);
        if (from >= all.size()) {
            return Collections.emptyList();
        }
        return all.subList(from, Math.min(all.size(), from + Math.max(rows, 1)));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
