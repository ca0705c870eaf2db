package com.renvevik.stub;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Part of the backend stand-in ({@link StubServer}): the ads (type 1 the welcome screen, type 2 the
 * banner of the find tab), the update info of the current version and its package at APP_LOCATION,
 * and the news articles, newest first, whose pages (article/N.htm) count their views.
 */
final class PortalApi {
    private final Store store;

    PortalApi(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        server.on("/appupdate/v2/advertisement.do", this::ads);
        server.on("/appupdate/v2/update.do", r -> {
            JsonObject answer = Json.pick(store.version, "VERSION_NAME", "VERSION_CODE", "VERSION_DETAIL", "UPDATE_TIME",
                    "CHANNEL_ID", "APP_LOCATION");
            answer.addProperty("errorCode", 0);
            return answer;
        });
        server.on(URI.create(Json.str(store.version, "APP_LOCATION")).getPath(), this::apk);
        server.on("/article/loadArticleList", this::articles);
        server.onPrefix("/article/", this::articlePage);
    }

    private JsonObject ads(StubServer.Request r) {
        JsonObject answer = Json.ok();
        answer.addProperty("imageBase", Store.IMAGE_BASE);
        answer.add("ads", Json.pickAll(Store.filter(store.list("ads"), "type", r.getInt("type", 1)), "TEXT_SHOW", "ADV_URL", "ADV_IMAGE"));
        return answer;
    }

    /** The version's package: a zip, as every apk is, holding the version record it stands for. */
    private Binary apk(StubServer.Request r) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            BookApi.put(zip, "version.json", store.version.toString().getBytes(UTF_8));
        }
        return new Binary("application/vnd.android.package-archive", bytes.toByteArray());
    }

    private JsonObject articles(StubServer.Request r) {
        List<JsonObject> articles = new ArrayList<>(store.list("articles"));
        Collections.reverse(articles);
        JsonObject answer = Json.ok();
        answer.addProperty("imgBase", Store.IMAGE_BASE);
        answer.add("articleList", Json.pickAll(Json.page(articles, r.getInt("pageNo", 0), r.getInt("rows", 20)),
                "articleId", "title", "summary", "picture", "viewCount", "createTime"));
        return answer;
    }

    private Object articlePage(StubServer.Request r) {
        String id = r.path.substring("/article/".length()).replace(".htm", "");
        JsonObject article = Store.find(store.list("articles"), "articleId", id);
        if (article == null) {
            return null;
        }
        article.addProperty("viewCount", Json.num(article, "viewCount") + 1);
        String title = Json.str(article, "title");
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + Json.str(article, "content") + "</p></body></html>";
        return new Binary("text/html; charset=UTF-8", html.getBytes(UTF_8));
    }
}
