package com.renvevik.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's backend server (the real one can't be had): an in-process HTTP server on
 * 127.0.0.1 and a free port. Tests and the start point the JVM's proxy settings at it
 * (http.proxyHost=127.0.0.1, http.proxyPort={@link #port()}), so every host the app names reaches
 * it and requests are dispatched on the path alone; a path it doesn't serve answers 404. Parameters
 * are the query string merged with the body (x-www-form-urlencoded or multipart/form-data), UTF-8.
 * JSON answers are encrypted as the app's BookUtils.decryptThreeDESECB reads them (3DES/ECB/PKCS5,
 * then Base64 without line wraps) and sent as text/plain. State lives in memory ({@link Store}),
 * seeded from /seed.json (stubs/data/seed.json), and is read and changed by the requests.
 *
 * Paths served, by area:
 * <ul>
 * <li>{@link AccountApi}, applicationuser/v2/: login.do, phoneRegedit.do, appthirdPartRegedit.do,
 * tokenAsync.do, userLogout.do, loadUserInfo.do, modifyUserInfo.do, modifyUserPhoto.do</li>
 * <li>{@link ScoreApi}, applicationuser/v2/: loadUserScore.do, loadUserScoreDetailList.do,
 * userUseScore.do, addUserShareCode.do, checkFix.do, loadUserRecommendUsers.do</li>
 * <li>{@link ShopApi}: applicationproduct/v2/ loadAllProduct.do, loadProductDetail.do;
 * applicationorder/v2/ userorder.do, userconfirmorder.do, userorderlist.do, salerorderlist.do,
 * salerconfirmorder.do</li>
 * <li>{@link QuestionApi}, applicationuser/v2/: loadQuestionConfig.do, submitQuestion.do,
 * loadQuestionList.do, loadMyQuestionList.do, loadMyAnsweredQuestionList.do, loadQuestionDetail.do,
 * submitAnswer.do, confirmIdealAnswer.do</li>
 * <li>{@link BookApi}: appBook/v2/ readBookConfigure.do, readerList.do, xbookList.do, pointBookMenu.do,
 * xbookDetail.do, xBookOnline.do, xBookPagePoints.do, loadXPoint.do; appvoicebook/v2/ voicebookList.do,
 * storybookList.do, guoxuebookList.do, songbookList.do, poembookList.do, voiceBookDetail.do,
 * storyBookDetail.do, guoxueBookDetail.do, songBookDetail.do, poemBookDetail.do; apptextbook/v2/
 * textbookList.do, textBookDetail.do; the book packages under /download/ (bookNN.zip)</li>
 * <li>{@link MediaApi}: appvoicebook/v2/ videoMenu.do, compositionMenu.do, fileVoiceCompositionMenu.do,
 * fileListMp4.do, fileList.do, fileListComposition.do, compositionSearch.do; appsimpledraw/v2/
 * drawTypelist.do, drawlist.do; apphtml5/v2/ menuList.do, chapterList.do; small files under /images/
 * (uploaded pictures, else a generated PNG) and /media/ (a silent MP3 frame)</li>
 * <li>{@link GameApi}, appvoicebook/v2/: gameGateWays.do, getGameData.do, getIdiomList.do,
 * getSingleChineseList.do</li>
 * <li>{@link PortalApi}: appupdate/v2/ advertisement.do, update.do; the package at the version's
 * APP_LOCATION; article/loadArticleList and the article pages article/N.htm</li>
 * </ul>
 */
public final class StubServer {

    /** The host the answers use for their own links (images, media, downloads). */
    static final String HOST = "http://www.edu-portal.example/";
    private static final String KEY = "RvkEduPortal3DesKey2017!";

    /** Answers one request: a JsonObject (sent encrypted), a {@link Binary}, or null for 404. */
    interface Handler {
        Object handle(Request r) throws Exception;
    }

    private final Map<String, Handler> paths = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    private HttpServer http;

    private StubServer() {
    }

    /** Starts a server with the state of the seed and returns it; its port is {@link #port()}. */
    public static StubServer start() throws IOException {
        Store store;
        try (Reader seed = new InputStreamReader(StubServer.class.getResourceAsStream("/seed.json"), UTF_8)) {
            store = new Store(seed);
        }
        StubServer server = new StubServer();
        new AccountApi(store).register(server);
        new ScoreApi(store).register(server);
        new ShopApi(store).register(server);
        new QuestionApi(store).register(server);
        new BookApi(store).register(server);
        new MediaApi(store).register(server);
        new GameApi(store).register(server);
        new PortalApi(store).register(server);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    void on(String path, Handler handler) {
        paths.put(path, handler);
    }

    void onPrefix(String prefix, Handler handler) {
        prefixes.put(prefix, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = paths.get(path);
            for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                if (handler == null && path.startsWith(e.getKey())) {
                    handler = e.getValue();
                }
            }
            Request request = new Request(exchange);
            Object answer = handler == null ? null : handler.handle(request);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body;
            String type;
            if (answer instanceof Binary) {
                body = ((Binary) answer).bytes;
                type = ((Binary) answer).type;
            } else {
                body = encrypt(answer.toString()).getBytes(UTF_8);
                type = "text/plain; charset=UTF-8";
            }
            if (request.newSession != null) {
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + request.newSession + "; Path=/");
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** 3DES (ECB, PKCS5) with the app's key, then Base64 without line wraps. */
    static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "DESede"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("DESede is part of every JDK", e);
        }
    }

    /** One request: its parameters (query and body), uploaded files and the session ids it carries. */
    static final class Request {
        private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

        final String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<byte[]>> files = new HashMap<>();
        /** JSESSIONID values of the Cookie headers (the app adds its own besides xUtils' store). */
        final List<String> sessions = new ArrayList<>();
        /** Set when the answer opens a session: sent back as the JSESSIONID cookie. */
        String newSession;

        Request(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            readForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String raw = new String(body, ISO_8859_1);
            if (raw.startsWith("--")) {
                readMultipart(raw);
            } else {
                readForm(new String(body, UTF_8));
            }
            for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
                for (String pair : header.split(";")) {
                    String[] kv = pair.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
                        sessions.add(kv[1]);
                    }
                }
            }
        }

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        List<byte[]> files(String name) {
            return files.getOrDefault(name, Collections.emptyList());
        }

        private void readForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
        }

        /** The body as ISO-8859-1 text keeps every byte; text parts are then decoded as UTF-8. */
        private void readMultipart(String raw) {
            String boundary = raw.substring(0, raw.indexOf("\r\n"));
            for (String part : raw.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
                if (!name.find()) {
                    continue;
                }
                byte[] value = part.substring(split + 4, part.length() - 2).getBytes(ISO_8859_1);
                if (part.substring(0, split).contains("filename=")) {
                    files.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(value);
                } else {
                    params.put(name.group(1), new String(value, UTF_8));
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
