/*
 * Stand-in server: a small working replacement for the servers the app talks to (content server,
 * nearby places API, Seoul Wi-Fi open data, map servers, SNS endpoints), which cannot be had here.
 * It listens on loopback only. The app's url_* strings name it directly; the code's fixed
 * http://*.example hosts reach it because it also answers as an HTTP proxy (http.proxyHost/Port).
 * Each part answers from the data files in stubs/data and from the request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {
    /** The port the url_* strings name. */
    public static final int PORT = 18080;

    /** One area's routes; answers and returns true when the request is its own. */
    public interface Part {
        boolean handle(HttpExchange exchange, String host, String path, Map<String, String> query) throws IOException;
    }

    private static final List<Part> PARTS = Arrays.asList(
            new DwPart(),
            new ContentPart(),
            new SnsPart()
    );

    private static HttpServer running;

    /** Starts the server once per JVM and routes the fixed *.example hosts to it. */
    public static synchronized void start() throws IOException {
        if (running != null) return;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (java.net.BindException e) {
            // already started in this JVM by a copy of this class in another Robolectric sandbox
            return;
        }
        server.createContext("/", StandInServer::dispatch);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        running = server;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestURI().getHost();
            if (host == null) host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            for (Part part : PARTS) {
                if (part.handle(exchange, host, path, query)) return;
            }
            send(exchange, 404, "text/plain", "not found: " + path);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Decoded query parameters, in order. */
    public static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** A file under stubs/data. */
    public static File data(String name) {
        File dir = new File(System.getProperty("standin.data", "stubs/data"));
        return new File(dir, name);
    }

    public static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendFile(HttpExchange exchange, String type, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "no file " + file.getName());
            return;
        }
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on http://127.0.0.1:" + PORT + "/");
        Thread.currentThread().join();
    }
}
