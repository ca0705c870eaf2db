package com.renvevik.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the backend stand-in ({@link StubServer}): its state in memory, seeded from seed.json.
 * Every list of the seed is kept as JSON objects that the requests read and change; besides them
 * the sessions (JSESSIONID to user, dropped after {@link #SESSION_TIMEOUT} unused) and the
 * pictures users upload.
 */
final class Store {
    static final long SESSION_TIMEOUT = 30 * 60 * 1000L;
    static final String IMAGE_BASE = StubServer.HOST + "images/";
    static final String MEDIA_BASE = StubServer.HOST + "media/";

    final JsonObject version;
    /** Uploaded pictures by file name, served under /images/. */
    final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, List<JsonObject>> lists = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();

    private static final class Session {
        final int userId;
        long lastUse = System.currentTimeMillis();

        Session(int userId) {
            this.userId = userId;
        }
    }

    Store(Reader seed) {
        JsonObject root = JsonParser.parseReader(seed).getAsJsonObject();
        version = root.getAsJsonObject("version");
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> items = new ArrayList<>();
                e.getValue().getAsJsonArray().forEach(item -> items.add(item.getAsJsonObject()));
                lists.put(e.getKey(), items);
            }
        }
    }

    List<JsonObject> list(String name) {
        return lists.get(name);
    }

    /** The first item whose field has the value (compared as text), or null. */
    static JsonObject find(List<JsonObject> items, String field, Object value) {
        for (JsonObject item : items) {
            if (Json.str(item, field).equals(String.valueOf(value))) {
                return item;
            }
        }
        return null;
    }

    static List<JsonObject> filter(List<JsonObject> items, String field, Object value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items) {
            if (Json.str(item, field).equals(String.valueOf(value))) {
                found.add(item);
            }
        }
        return found;
    }

    static int nextId(List<JsonObject> items, String idField) {
        int max = 0;
        for (JsonObject item : items) {
            max = Math.max(max, Json.num(item, idField));
        }
        return max + 1;
    }

    JsonObject user(int id) {
        return find(list("users"), "USER_ID", id);
    }

    /** The user of the first live session the request carries, or null (the app then gets 10). */
    JsonObject user(StubServer.Request r) {
        long now = System.currentTimeMillis();
        for (String id : r.sessions) {
            Session s = sessions.get(id);
            if (s != null && now - s.lastUse < SESSION_TIMEOUT) {
                s.lastUse = now;
                return user(s.userId);
            }
        }
        return null;
    }

    /** A new session for the user, sent back as the JSESSIONID cookie. */
    void openSession(StubServer.Request r, JsonObject user) {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(id, new Session(Json.num(user, "USER_ID")));
        r.newSession = id;
    }

    /**
     * A fresh session for the user under the session ids the request carries: the app keeps
     * sending the JSESSIONID it stored at login, so that one becomes valid again. Without any id a
     * new one is opened.
     */
    void renewSessions(StubServer.Request r, JsonObject user) {
        boolean renewed = false;
        for (String id : r.sessions) {
            if (!id.isEmpty() && !id.equals("null")) {
                sessions.put(id, new Session(Json.num(user, "USER_ID")));
                renewed = true;
            }
        }
        if (!renewed) {
            openSession(r, user);
        }
    }

    void closeSessions(StubServer.Request r) {
        for (String id : r.sessions) {
            sessions.remove(id);
        }
    }

    /** A user's score is the sum of the score history. */
    int score(JsonObject user) {
        int sum = 0;
        for (JsonObject record : filter(list("scores"), "USER_ID", Json.num(user, "USER_ID"))) {
            sum += Json.num(record, "USER_SCORE");
        }
        return sum;
    }

    void addScore(JsonObject user, int amount, String detail) {
        List<JsonObject> scores = list("scores");
        JsonObject record = new JsonObject();
        record.addProperty("ID", nextId(scores, "ID"));
        record.addProperty("USER_ID", Json.num(user, "USER_ID"));
        record.addProperty("USER_SCORE", amount);
        record.addProperty("USER_SCORE_DETAIL", detail);
        record.addProperty("SCORE_TIME", String.valueOf(System.currentTimeMillis()));
        scores.add(record);
    }

    /** Keeps uploaded pictures under new names and answers them joined by "|", as the app splits them. */
    String keepUploads(List<byte[]> pictures, String prefix) {
        StringBuilder names = new StringBuilder();
        for (byte[] picture : pictures) {
            String name = prefix + "_" + (uploads.size() + 1) + ".png";
            uploads.put(name, picture);
            names.append(names.length() == 0 ? "" : "|").append(name);
        }
        return names.toString();
    }
}
