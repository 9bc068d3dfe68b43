/*
 * Stand-in for the app's backend and the live service's open API (servers that can't be had here),
 * for runs and tests on this machine: an HTTP server on a free localhost port that serves
 *  - GET  /api/v1/mix-biz/new/pelvador-key: the live keys, AES-encrypted as AESUtils decrypts them;
 *  - GET  the access check path the run names (setAccess): password and third user id;
 *  - POST /v3/users/open-user/edit: the user edit, refused (403) unless its sign is right;
 *  - POST /upload: media uploads (multipart), answered with the names of the files received.
 * It keeps the last access query, user edit and upload for the run to read.
 */
package com.zhixueyun.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LocalBackend {

    /** The key the app decrypts the live keys with. */
    private static final String AES_KEY = "YOUR_AES_KEY";

    private final String appKey;
    private final String secretKey;
    private final String appSecretKey;
    private HttpServer server;
    private String accessBody = "{}";
    public volatile String lastAccessQuery;
    public volatile Map<String, String> lastEdit;
    /** The last upload's body, as ISO-8859-1 text */
    public volatile String lastUpload;

    public LocalBackend(String appKey, String secretKey, String appSecretKey) {
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.appSecretKey = appSecretKey;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/mix-biz/new/pelvador-key", ex -> send(ex, 200,
                "{\"pelvadorAppKey\":\"" + encrypt(appKey) + "\",\"pelvadorSecretKey\":\"" + encrypt(secretKey)
                        + "\",\"pelvadorAppSecretKey\":\"" + encrypt(appSecretKey) + "\"}"));
        server.createContext("/v3/users/open-user/edit", this::edit);
        server.createContext("/upload", this::upload);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves the access check at path: the password (empty: no access) and the third user id. */
    public void setAccess(String path, String password, String thirdUserId) {
        accessBody = "{\"pelvadorPassword\":\"" + password + "\",\"pelvadorThirdUserId\":\"" + thirdUserId + "\"}";
        server.createContext(path, ex -> {
            lastAccessQuery = ex.getRequestURI().getQuery();
            send(ex, 200, accessBody);
        });
    }

    private void edit(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        lastEdit = form;
        TreeMap<String, String> unsigned = new TreeMap<>(form);
        String sign = unsigned.remove("sign");
        StringBuilder text = new StringBuilder(secretKey);
        unsigned.forEach((k, v) -> text.append(k).append(v));
        text.append(secretKey);
        if (md5(text.toString()).equals(sign)) {
            send(ex, 200, "{\"code\":200,\"msg\":\"success\"}");
        } else {
            send(ex, 403, "{\"errorCode\":10010,\"errorMsg\":\"sign error\"}");
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        lastUpload = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        StringBuilder names = new StringBuilder();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(lastUpload);
        while (m.find()) {
            names.append(names.length() == 0 ? "\"" : ",\"").append(m.group(1)).append('"');
        }
        send(ex, 200, "{\"code\":200,\"files\":[" + names + "]}");
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(AES_KEY.getBytes(StandardCharsets.UTF_8), 16), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
