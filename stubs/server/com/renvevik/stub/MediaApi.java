package com.renvevik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in ({@link StubServer}): the audio, video and composition files, a
 * tree of folders (FILE_ISEIRECTORY 1) and files (2) whose top folders have a kind (video, listen,
 * composition) and a tag that groups them in the menus; the drawings and the extra reading lists;
 * and the small files the answers link to: pictures under /images/ (an uploaded one, or a PNG made
 * from the name), sounds and videos under /media/ (a silent MP3 frame), and the pages of the
 * compositions, drawings and chapters under either (a small HTML page titled with the item's name).
 */
final class MediaApi {
    private static final String VOICE = "/appvoicebook/v2/";
    private static final String[] FILE_FIELDS = {"ID", "FILE_NAME", "FILE_PATH", "HTML_PATH", "FILE_ISEIRECTORY"};

    private final Store store;

    MediaApi(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        server.on(VOICE + "videoMenu.do", r -> menus("video"));
        server.on(VOICE + "compositionMenu.do", r -> menus("composition"));
        server.on(VOICE + "fileVoiceCompositionMenu.do", r -> {
            JsonObject answer = Json.ok();
            answer.add("files", Json.pickAll(Store.filter(store.list("files"), "kind", "listen"), "ID", "FILE_NAME"));
            return answer;
        });
        server.on(VOICE + "fileListMp4.do", this::folder);
        server.on(VOICE + "fileList.do", this::folder);
        server.on(VOICE + "fileListComposition.do", this::folder);
        server.on(VOICE + "compositionSearch.do", this::search);
        server.on("/appsimpledraw/v2/drawTypelist.do", r -> kinds(r, "drawTypes"));
        server.on("/appsimpledraw/v2/drawlist.do", r -> contents(r, "draws", "typeId", "typeid",
                "DRAW_TITLE", "DRAW_LIST_IMAGE", "DRAW_HTML_URL"));
        server.on("/apphtml5/v2/menuList.do", r -> kinds(r, "readMenus"));
        server.on("/apphtml5/v2/chapterList.do", r -> contents(r, "chapters", "menuId", "menuid",
                "TITLE_TEXT", "HTML_URL"));
        server.onPrefix("/images/", this::picture);
        server.onPrefix("/media/", r -> r.path.endsWith(".mp3") || r.path.endsWith(".mp4")
                ? new Binary("audio/mpeg", Binary.SILENT_MP3) : page(r.path.substring("/media/".length())));
    }

    /** The top folders of a kind, grouped by their tag. */
    private JsonObject menus(String kind) {
        Map<String, JsonArray> tags = new LinkedHashMap<>();
        for (JsonObject folder : Store.filter(store.list("files"), "kind", kind)) {
            tags.computeIfAbsent(Json.str(folder, "tag"), t -> new JsonArray()).add(Json.pick(folder, "ID", "FILE_NAME"));
        }
        JsonArray menus = new JsonArray();
        for (Map.Entry<String, JsonArray> tag : tags.entrySet()) {
            JsonObject menu = new JsonObject();
            menu.addProperty("tagName", tag.getKey());
            menu.add("items", tag.getValue());
            menus.add(menu);
        }
        JsonObject answer = Json.ok();
        answer.add("menus", menus);
        return answer;
    }

    /** The content of a folder (fileid) by page and rows, with the folder's name and picture. */
    private JsonObject folder(StubServer.Request r) {
        int id = r.getInt("fileid", 0);
        JsonObject folder = Store.find(store.list("files"), "ID", id);
        List<JsonObject> content = Store.filter(store.list("files"), "parent", id);
        JsonObject answer = Json.ok();
        answer.addProperty("mp3Base", Store.MEDIA_BASE);
        answer.addProperty("BOOK_NAME", folder == null ? "" : Json.str(folder, "FILE_NAME"));
        answer.addProperty("BOOK_IMAGE", Store.IMAGE_BASE + "f" + id + ".png");
        answer.add("files", Json.pickAll(Json.page(content, r.getInt("page", 0), r.getInt("rows", 20)), FILE_FIELDS));
        return answer;
    }

    /** Compositions whose name holds the keyword. */
    private JsonObject search(StubServer.Request r) {
        List<Integer> compositionFolders = new ArrayList<>();
        for (JsonObject folder : Store.filter(store.list("files"), "kind", "composition")) {
            compositionFolders.add(Json.num(folder, "ID"));
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject file : store.list("files")) {
            if (compositionFolders.contains(Json.num(file, "parent")) && Json.str(file, "FILE_NAME").contains(r.get("keyword"))) {
                found.add(file);
            }
        }
        JsonObject answer = Json.ok();
        answer.addProperty("mp3Base", Store.MEDIA_BASE);
        answer.add("files", Json.pickAll(Json.page(found, r.getInt("page", 0), r.getInt("rows", 20)), FILE_FIELDS));
        return answer;
    }

    /** Drawing kinds or reading menus (the app reads them under the lower-case key "models"). */
    private JsonObject kinds(StubServer.Request r, String list) {
        JsonObject answer = Json.ok();
        answer.add("models", Json.pickAll(Json.page(store.list(list), r.getInt("page", 0), r.getInt("rows", 20)),
                "ID", "TYPE_TEXT", "TYPE_DES"));
        return answer;
    }

    /** The drawings of a kind or the chapters of a menu; their pictures and pages lie under URLBASE. */
    private JsonObject contents(StubServer.Request r, String list, String ownerField, String param, String... fields) {
        List<JsonObject> items = Store.filter(store.list(list), ownerField, r.getInt(param, 0));
        String[] withId = new String[fields.length + 1];
        withId[0] = "ID";
        System.arraycopy(fields, 0, withId, 1, fields.length);
        JsonObject answer = Json.ok();
        answer.addProperty("URLBASE", Store.IMAGE_BASE);
        answer.add("MODELS", Json.pickAll(Json.page(items, r.getInt("page", 0), r.getInt("rows", 20)), withId));
        return answer;
    }

    private Object picture(StubServer.Request r) throws Exception {
        String name = r.path.substring("/images/".length());
        if (store.uploads.containsKey(name)) {
            return new Binary("image/png", store.uploads.get(name));
        }
        return name.endsWith(".png") || name.endsWith(".jpg") ? new Binary("image/png", Binary.png(name)) : page(name);
    }

    /** The page of a composition, drawing or chapter, or null (404) when no item links to it. */
    private Binary page(String name) {
        String[][] links = {{"files", "HTML_PATH", "FILE_NAME"}, {"files", "FILE_PATH", "FILE_NAME"},
                {"draws", "DRAW_HTML_URL", "DRAW_TITLE"}, {"chapters", "HTML_URL", "TITLE_TEXT"}};
        for (String[] link : links) {
            for (JsonObject item : store.list(link[0])) {
                if (name.equals(Json.str(item, link[1]))) {
                    String title = Json.str(item, link[2]);
                    return new Binary("text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>"
                            + title + "</h1></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
        }
        return null;
    }
}
