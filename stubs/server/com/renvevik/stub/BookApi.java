package com.renvevik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Part of the backend stand-in ({@link StubServer}): books. Each book of the seed belongs to one
 * list (its "kind", the name of the list path); the point-reading textbooks also have a grade
 * (gType) and a subject (sType), the keys of readBookConfigure.do. Books with a "package" (the
 * pages.dat JSON) or a "text" can be downloaded: the zip is made at start (pages.dat encrypted as
 * BookUtils.descriptData reads it, with every page picture and sound it names beside it) and served
 * at DOWNLOAD_URL, /download/bookNN.zip. Online point-reading books ("PAGES") are read page by page
 * with their points; a point opens one media file of the seed.
 */
final class BookApi {
    static final String DOWNLOAD_BASE = StubServer.HOST + "download/";
    private static final String[] LISTS = {"/appBook/v2/readerList.do", "/appvoicebook/v2/voicebookList.do",
            "/apptextbook/v2/textbookList.do", "/appvoicebook/v2/storybookList.do", "/appvoicebook/v2/guoxuebookList.do",
            "/appvoicebook/v2/songbookList.do", "/appvoicebook/v2/poembookList.do", "/appBook/v2/xbookList.do"};
    private static final String[] SOUND_LISTS = {"/appvoicebook/v2/storyBookDetail.do", "/appvoicebook/v2/guoxueBookDetail.do",
            "/appvoicebook/v2/songBookDetail.do", "/appvoicebook/v2/poemBookDetail.do", "/appBook/v2/xbookDetail.do"};

    private final Store store;
    private final Map<String, byte[]> packages = new HashMap<>();

    BookApi(Store store) throws IOException {
        this.store = store;
        for (JsonObject book : store.list("books")) {
            if (book.has("package") || book.has("text")) {
                packages.put(packageName(book), zip(book));
            }
        }
    }

    void register(StubServer server) {
        server.on("/appBook/v2/readBookConfigure.do", this::configure);
        for (String path : LISTS) {
            String kind = path.substring(path.lastIndexOf('/') + 1, path.length() - ".do".length());
            server.on(path, r -> bookList(r, kind));
        }
        server.on("/appBook/v2/pointBookMenu.do", r -> detail(r, true));
        server.on("/appvoicebook/v2/voiceBookDetail.do", r -> detail(r, false));
        server.on("/apptextbook/v2/textBookDetail.do", r -> detail(r, false));
        for (String path : SOUND_LISTS) {
            server.on(path, this::soundList);
        }
        server.on("/appBook/v2/xBookOnline.do", this::onlineBook);
        server.on("/appBook/v2/xBookPagePoints.do", this::pagePoints);
        server.on("/appBook/v2/loadXPoint.do", this::pointResource);
        server.onPrefix("/download/", this::download);
    }

    /** The grades and subjects the point-reading books are filtered by. */
    private JsonObject configure(StubServer.Request r) {
        JsonObject answer = Json.ok();
        answer.add("gTypes", keys("grades", "GRADE_NAME"));
        answer.add("sTypes", keys("subjects", "SUBJECT_NAME"));
        return answer;
    }

    private JsonArray keys(String list, String nameField) {
        JsonArray keys = new JsonArray();
        for (JsonObject item : store.list(list)) {
            JsonObject key = new JsonObject();
            key.addProperty("keyValue", Json.str(item, "ID"));
            key.addProperty("itemName", Json.str(item, nameField));
            keys.add(key);
        }
        return keys;
    }

    /** One list's books by page and rows; gType and sType, when sent and not empty, filter them. */
    private JsonObject bookList(StubServer.Request r, String kind) {
        List<JsonObject> books = new ArrayList<>();
        for (JsonObject book : Store.filter(store.list("books"), "kind", kind)) {
            if ((r.get("gType").isEmpty() || r.get("gType").equals(Json.str(book, "gType")))
                    && (r.get("sType").isEmpty() || r.get("sType").equals(Json.str(book, "sType")))) {
                books.add(book);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject book : Json.page(books, r.getInt("page", 0), r.getInt("rows", 30))) {
            JsonObject row = Json.pick(book, "BOOK_ID", "BOOK_NAME", "BOOK_IMAGE", "P_NAME", "BOOK_RES_TYPE", "HORIZONAL");
            row.addProperty("DOWNLOAD_URL", packages.containsKey(packageName(book)) ? packageName(book) : "");
            row.addProperty("G_NAME", gradeName(book));
            row.addProperty("S_NAME", subjectName(book));
            rows.add(row);
        }
        JsonObject answer = Json.ok();
        answer.addProperty("imageBase", Store.IMAGE_BASE);
        answer.addProperty("downloadBase", DOWNLOAD_BASE);
        answer.add("books", rows);
        return answer;
    }

    /**
     * A downloadable book: the point-reading textbooks answer full addresses and also grade, subject,
     * publisher and menu; the other books answer the names their list answers (the app adds the list's
     * imageBase and downloadBase, and hands them to the detail).
     */
    private JsonObject detail(StubServer.Request r, boolean textbook) {
        JsonObject book = Store.find(store.list("books"), "BOOK_ID", r.getInt("bookid", 0));
        if (book == null) {
            return Json.fail(1, "图书不存在");
        }
        JsonObject answer = Json.pick(book, "BOOK_ID", "BOOK_NAME", "BOOK_DESCRIPTION");
        answer.addProperty("errorCode", 0);
        String pkg = packages.containsKey(packageName(book)) ? packageName(book) : "";
        answer.addProperty("BOOK_IMAGE", (textbook ? Store.IMAGE_BASE : "") + Json.str(book, "BOOK_IMAGE"));
        answer.addProperty("DOWNLOAD_URL", (textbook && !pkg.isEmpty() ? DOWNLOAD_BASE : "") + pkg);
        if (textbook) {
            answer.addProperty("G_NAME", gradeName(book));
            answer.addProperty("S_NAME", subjectName(book));
            answer.addProperty("P_NAME", Json.str(book, "P_NAME"));
            answer.add("MENU", book.has("MENU") ? Json.pickAll(items(book, "MENU"), "MENU_ID", "MENU_TITLE") : new JsonArray());
        }
        return answer;
    }

    /** A listening book: its sounds (the app renames mp3Base and files before parsing). */
    private JsonObject soundList(StubServer.Request r) {
        JsonObject book = Store.find(store.list("books"), "BOOK_ID", r.getInt("bookid", 0));
        if (book == null) {
            return Json.fail(1, "图书不存在");
        }
        JsonObject answer = Json.pick(book, "BOOK_ID", "BOOK_NAME");
        answer.addProperty("errorCode", 0);
        answer.addProperty("BOOK_IMAGE", Store.IMAGE_BASE + Json.str(book, "BOOK_IMAGE"));
        answer.addProperty("mp3Base", Store.MEDIA_BASE);
        answer.add("files", book.has("mp3") ? Json.pickAll(items(book, "mp3"), "FILE_NAME", "FILE_PATH") : new JsonArray());
        return answer;
    }

    private JsonObject onlineBook(StubServer.Request r) {
        JsonObject book = Store.find(store.list("books"), "BOOK_ID", r.getInt("bookid", 0));
        if (book == null || !book.has("PAGES")) {
            return Json.fail(1, "图书不存在");
        }
        JsonObject answer = Json.pick(book, "BOOK_ID", "BOOK_NAME", "BOOK_DESCRIPTION", "MENU", "PAGES");
        answer.addProperty("errorCode", 0);
        answer.addProperty("BOOK_IMAGE", Store.IMAGE_BASE + Json.str(book, "BOOK_IMAGE"));
        answer.addProperty("ONLINE_BASE", Store.IMAGE_BASE);
        return answer;
    }

    /** The points of a page: those of the book (USER_ID 0) and the user's own. */
    private JsonObject pagePoints(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        List<JsonObject> points = new ArrayList<>();
        for (JsonObject point : Store.filter(store.list("points"), "PAGE_ID", r.getInt("pageid", 0))) {
            int owner = Json.num(point, "USER_ID");
            if (owner == 0 || owner == Json.num(user, "USER_ID")) {
                points.add(point);
            }
        }
        JsonObject answer = Json.ok();
        answer.add("xPoints", Json.pickAll(points, "P_ID", "P_X", "P_Y", "X_TYPE", "X_EXT_ID"));
        return answer;
    }

    /** The media file a point opens (resid), with its full address. */
    private JsonObject pointResource(StubServer.Request r) {
        if (store.user(r) == null) {
            return Json.needLogin();
        }
        JsonObject file = Store.find(store.list("files"), "ID", r.getInt("resid", 0));
        if (file == null || Json.str(file, "FILE_PATH").isEmpty()) {
            return Json.fail(1, "资源不存在");
        }
        JsonObject obj = Json.pick(file, "ID", "FILE_NAME");
        obj.addProperty("FILE_PATH", Store.MEDIA_BASE + Json.str(file, "FILE_PATH"));
        JsonObject answer = Json.ok();
        answer.add("obj", obj);
        answer.addProperty("resType", r.getInt("type", 0));
        return answer;
    }

    private Object download(StubServer.Request r) {
        byte[] zip = packages.get(r.path.substring("/download/".length()));
        return zip == null ? null : new Binary("application/zip", zip);
    }

    private String gradeName(JsonObject book) {
        JsonObject grade = Store.find(store.list("grades"), "ID", Json.str(book, "gType"));
        return grade == null ? "" : Json.str(grade, "GRADE_NAME");
    }

    private String subjectName(JsonObject book) {
        JsonObject subject = Store.find(store.list("subjects"), "ID", Json.str(book, "sType"));
        return subject == null ? "" : Json.str(subject, "SUBJECT_NAME");
    }

    private static List<JsonObject> items(JsonObject book, String field) {
        List<JsonObject> items = new ArrayList<>();
        book.getAsJsonArray(field).forEach(item -> items.add(item.getAsJsonObject()));
        return items;
    }

    private static String packageName(JsonObject book) {
        return "book" + Json.num(book, "BOOK_ID") + ".zip";
    }

    /** The book package: pages.dat and the files it names, or the text of a book read in FBReader. */
    private static byte[] zip(JsonObject book) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (book.has("text")) {
                put(zip, "content.txt", Json.str(book, "text").getBytes(UTF_8));
            } else {
                JsonObject myBook = book.getAsJsonObject("package");
                put(zip, "pages.dat", StubServer.encrypt(myBook.toString()).getBytes(UTF_8));
                Set<String> names = new LinkedHashSet<>();
                for (JsonElement menu : myBook.getAsJsonArray("menu")) {
                    names.add(Json.str(menu.getAsJsonObject(), "pageIndexImage"));
                }
                for (JsonElement page : myBook.getAsJsonArray("pages")) {
                    names.add(Json.str(page.getAsJsonObject(), "bookPageImage"));
                    names.add(Json.str(page.getAsJsonObject(), "bookPageVoice"));
                    for (JsonElement item : page.getAsJsonObject().getAsJsonArray("items")) {
                        names.add(Json.str(item.getAsJsonObject(), "mp3Url"));
                    }
                }
                for (String name : names) {
                    put(zip, name, name.endsWith(".png") ? Binary.png(Json.num(book, "BOOK_ID") + "/" + name) : Binary.SILENT_MP3);
                }
            }
        }
        return bytes.toByteArray();
    }

    static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
