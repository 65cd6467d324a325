package com.rennebex.psmonthlygames;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

/**
 * Test helper: serves the folder -Dsite (src/test/resources/site by default) on 127.0.0.1 and sends
 * every http and https URL the app opens there, path kept, so no test reaches an outside host.
 * It records each request as "METHOD path [body]".
 */
final class LocalWeb {
    static final List<String> requested = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, Object[]> replies = Collections.synchronizedMap(new HashMap<>());
    private static HttpServer server;

    static void start() throws IOException {
        replies.clear();
        requested.clear();
        if (server != null) return;
        File site = new File(System.getProperty("site", "src/test/resources/site"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] sent = readAll(exchange.getRequestBody());
            requested.add(exchange.getRequestMethod() + " " + path + (sent.length > 0 ? " " + new String(sent, StandardCharsets.UTF_8) : ""));
            Object[] reply = replies.get(path);
            File file = new File(site, path.endsWith("/") ? path + "index.html" : path);
            int status = reply != null ? (int) reply[0] : file.isFile() ? 200 : 404;
            byte[] body = reply != null ? ((String) reply[1]).getBytes(StandardCharsets.UTF_8)
                    : file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes(StandardCharsets.UTF_8);
            if (reply != null && (boolean) reply[2]) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(body);
                }
                body = zipped.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("localweb.port", String.valueOf(server.getAddress().getPort()));
        if (System.getProperty("localweb.installed") == null) {
            System.setProperty("localweb.installed", "true");
            // A URL made relative to this one keeps the JDK's own http handler.
            URL base = new URL("http://127.0.0.1/");
            URLStreamHandler local = new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // localhost is left as it is, so a test can reach a closed port.
                    String target = "localhost".equals(u.getHost()) ? u.toString()
                            : "http://127.0.0.1:" + System.getProperty("localweb.port") + u.getFile();
                    return new URL(base, target).openConnection();
                }
            };
            URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http") ? local : null);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Answers path with this status and body, gzipped when asked, instead of the folder's file. */
    static void reply(String path, int status, String body, boolean gzip) {
        replies.put(path, new Object[]{status, body, gzip});
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
