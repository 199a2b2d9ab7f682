package com.velteren.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend stand-in: the app's PHP endpoints (see {@link Api}) and the files its catalogue
 * names, over HTTPS on 127.0.0.1:443 with the certificate that stubs/server/build.sh makes for the
 * hosts in stubs/hosts. One runs per JVM; its data lives in memory, seeded from stubs/server/seed.
 */
public final class BackendServer implements Closeable {
    private static final String KEY = "com.velteren.stubserver.running";
    static final Path MEDIA = Paths.get("target/media");

    private final HttpsServer server;
    private volatile Api api;

    private BackendServer() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/tls/server.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        api = new Api();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * Starts the server, or returns the one already running. A server that another class loader
     * started (another Robolectric sandbox) is closed first, so the caller's classes answer.
     */
    public static synchronized BackendServer start() {
        Object running = System.getProperties().get(KEY);
        if (running instanceof BackendServer) return (BackendServer) running;
        try {
            if (running != null) ((Closeable) running).close();
            BackendServer s = new BackendServer();
            System.getProperties().put(KEY, s);
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** Puts the data back to the seed catalogue (starting the server if needed). */
    public static void reset() {
        start().api = new Api();
    }

    /** Test hook: the live data (the seed's lists and version answer as requests changed them). */
    public static Map<String, Object> data() {
        return start().api.seed;
    }

    /** Test hook: the live record of a signed-up user, or null. */
    public static Map<String, Object> user(String username) {
        return start().api.users.get(username);
    }

    public void stop() {
        server.stop(0);
        System.getProperties().remove(KEY, this);
    }

    @Override
    public void close() {
        stop();
    }

    public static void main(String[] args) {
        start();
        System.out.println("Backend stand-in: https://127.0.0.1:443 for the hosts in stubs/hosts");
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] out;
        int code = 200;
        try {
            if (path.startsWith("/files/")) {
                out = api.file(path.substring(7));
                if (out == null) code = 404;
            } else {
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), params);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/")) {
                    multipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
                } else {
                    form(new String(body, StandardCharsets.UTF_8), params);
                }
                Object reply = api.handle(path.substring(path.lastIndexOf('/') + 1), params, files);
                if (reply == null) code = 404;
                String json = Json.write(reply);
                // Everything under /api/v2/ is read through HappyBase64; the GET endpoints are plain.
                out = (path.startsWith("/api/v2/") ? happyEncode(json) : json).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = new byte[0];
        }
        if (out == null) out = new byte[0];
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || out.length == 0 ? -1 : out.length);
        if (!head) ex.getResponseBody().write(out);
        ex.close();
    }

    private static void form(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** multipart/form-data: fields into params, file parts into files, by part name. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            byte[] data = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) files.put(name, data);
            else params.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static final String CYCLE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /** The app's HappyBase64: Base64, then each alphanumeric moved on i % 5 places in CYCLE (back, to decode). */
    static String happyEncode(String plain) {
        return shift(Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8)), 1);
    }

    static String happyDecode(String code) {
        return new String(Base64.getMimeDecoder().decode(shift(code, -1)), StandardCharsets.UTF_8);
    }

    private static String shift(String s, int dir) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            int at = CYCLE.indexOf(s.charAt(i));
            b.append(at < 0 ? s.charAt(i) : CYCLE.charAt((at + dir * (i % 5) + 62) % 62));
        }
        return b.toString();
    }

    static byte[] read(Path p) {
        try {
            return Files.readAllBytes(p);
        } catch (IOException e) {
            return null;
        }
    }
}
