package com.renvevik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in ({@link StubServer}): the word games. Idiom chains are grouped by
 * difficulty level and gateway (one chain per gateway, in WORD_ID order); the riddles of the idiom
 * and character guessing games come as one list, cut to the size the app asks for.
 */
final class GameApi {
    private static final String BASE = "/appvoicebook/v2/";

    private final Store store;

    GameApi(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        server.on(BASE + "gameGateWays.do", this::gateways);
        server.on(BASE + "getGameData.do", this::chain);
        server.on(BASE + "getIdiomList.do", r -> riddles(r, "guessIdioms"));
        server.on(BASE + "getSingleChineseList.do", r -> riddles(r, "guessChars"));
    }

    /** The gateways of a level, by page and rows. */
    private JsonObject gateways(StubServer.Request r) {
        int level = r.getInt("level", 1);
        List<Integer> numbers = new ArrayList<>();
        for (JsonObject word : Store.filter(store.list("idioms"), "level", level)) {
            if (!numbers.contains(Json.num(word, "gateway"))) {
                numbers.add(Json.num(word, "gateway"));
            }
        }
        JsonArray data = new JsonArray();
        for (int gateway : Json.page(numbers, r.getInt("page", 0), r.getInt("rows", 60))) {
            JsonObject item = new JsonObject();
            item.addProperty("GAME_GATE_WAY", gateway);
            item.addProperty("GAME_LEVEL", level);
            data.add(item);
        }
        JsonObject answer = Json.ok();
        answer.add("data", data);
        return answer;
    }

    /** The idiom chain of one gateway of a level. */
    private JsonObject chain(StubServer.Request r) {
        List<JsonObject> words = new ArrayList<>();
        for (JsonObject word : Store.filter(store.list("idioms"), "level", r.getInt("level", 1))) {
            if (Json.num(word, "gateway") == r.getInt("geteway", 1)) {
                words.add(word);
            }
        }
        JsonObject answer = Json.ok();
        answer.add("data", Json.pickAll(words, "WORD_ID", "WORD_FIRST", "WORD_LAST_THREE", "WORD_SELECTIONS", "WORD_MEANS"));
        return answer;
    }

    private JsonObject riddles(StubServer.Request r, String list) {
        List<JsonObject> all = store.list(list);
        JsonObject answer = Json.ok();
        answer.add("data", Json.pickAll(all.subList(0, Math.min(all.size(), Math.max(r.getInt("mSize", all.size()), 0))),
                "WORD_ID", "WORD_PROMPT", "WORD_ANSWER"));
        return answer;
    }
}
