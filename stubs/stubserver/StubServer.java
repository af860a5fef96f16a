/*
 * Stand-in for the app's servers, which can't be had here: a small HTTP server on 127.0.0.1 (the JDK's own
 * com.sun.net.httpserver). It answers in the shapes of the app's response VOs, from the data files in
 * stubs/data, and keeps real state where a job changes something. The app reaches it through one setting, the
 * system property "apilist.url" (see ApiListUrl): the API list it serves points every other call back here.
 * Each group of calls is one handler file (LaunchHandlers, ...), registered in HANDLERS.
 *
 * Run: mvn -B -q compile exec:java -Pserver [-Dstub.port=8089]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class StubServer {
    /** A call's answer: an object or JsonElement is sent as JSON, a String as it is, bytes as an image, null as 404. */
    public interface Route {
        Object answer(Request request) throws IOException;
    }

    /** One group of calls. */
    public interface Handlers {
        void register(StubServer server);
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new HashMap<>();
        public final String body;
        /** The body's bytes as sent (a multipart body's file part is binary). */
        public byte[] bytes;

        Request(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** The body as JSON, or a form body as a JSON object. */
        public JsonElement json() {
            if (body == null || body.trim().isEmpty()) return new com.google.gson.JsonObject();
            String text = body.trim();
            if (text.startsWith("{") || text.startsWith("[")) return new JsonParser().parse(text);
            com.google.gson.JsonObject form = new com.google.gson.JsonObject();
            for (Map.Entry<String, String> e : parseQuery(text).entrySet()) form.addProperty(e.getKey(), e.getValue());
            return form;
        }
    }

    static final Handlers[] HANDLERS = {new LaunchHandlers(), new NewsHandlers(), new MemberHandlers(), new HitHandlers(),
            new VideoHandlers(), new EventHandlers(), new InvoiceHandlers(), new AlbumHandlers(), new SettingsHandlers(),
            new ChatHandlers()};

    public final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** Hits, analytics and DMP posts are accepted and counted here, by path. */
    public final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final File dataDir;
    private HttpServer http;

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
        for (Handlers h : HANDLERS) h.register(this);
    }

    /** Starts on 127.0.0.1 at the port (0: any free one). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(new File(System.getProperty("stub.data", "stubs/data")));
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The value of the app's setting "apilist.url" that points it here. */
    public String apiListUrl() {
        return baseUrl() + "/apilist/get_app_constant.php";
    }

    public void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    /** A data file of stubs/data as JSON, with {base} replaced by this server's address. */
    public JsonElement data(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return new JsonParser().parse(text.replace("{base}", baseUrl()));
    }

    /** A binary file of stubs/data (images). */
    public byte[] file(String name) throws IOException {
        return Files.readAllBytes(new File(dataDir, name).toPath());
    }

    /** The last OTP code the member calls sent to the phone (see MemberHandlers), or null. */
    public String lastOtp(String phone) {
        return MemberHandlers.lastOtp(this, phone);
    }

    public int count(String path) {
        AtomicInteger n = counts.get(path);
        return n == null ? 0 : n.get();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        counts.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        byte[] raw = read(exchange.getRequestBody());
        Request request = new Request(exchange.getRequestMethod(), path,
                parseQuery(exchange.getRequestURI().getRawQuery()), new String(raw, StandardCharsets.UTF_8));
        request.bytes = raw;
        for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        Route route = routes.get(request.method + " " + path);
        if (route == null) route = routes.get("ANY " + path);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        try {
            Object answer = route == null ? null : route.answer(request);
            if (answer == null) {
                status = 404;
                bytes = "{\"rtnCode\":-1,\"rtnMsg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                type = "image/png";
                bytes = (byte[]) answer;
            } else {
                String body = answer instanceof String ? (String) answer : gson.toJson(answer);
                if (body.startsWith("<")) type = "text/html; charset=utf-8";
                bytes = body.getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException | IOException e) {
            status = 500;
            bytes = ("{\"rtnCode\":-1,\"rtnMsg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.getInteger("stub.port", 8089));
        System.out.println("stub server at " + server.baseUrl());
        System.out.println("app setting: -Dapilist.url=" + server.apiListUrl());
    }
}
