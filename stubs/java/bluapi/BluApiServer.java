// Stand-in for the Blu API server: a loopback HTTP server serving bluapi/*.json from the class path.
package bluapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BluApiServer {
    private static final int DEFAULT_LIMIT = 20;
    private static final int MAX_LIMIT = 100;
    private static final String NOTICE_PATH = "/ads/apps/";

    private final Gson gson = new Gson();
    private final JsonArray styles = load("styles.json");
    private final JsonArray notices = load("notices.json");
    private final HttpServer server;
    private final ExecutorService executor;

    private BluApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 16);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "bluapi");
            thread.setDaemon(true);
            return thread;
        });
        server.createContext("/", guarded(this::route));
        server.setExecutor(executor);
        server.start();
    }

    /** Listens on 127.0.0.1:port (0 picks a free port, see getPort). */
    public static BluApiServer start(int port) {
        try {
            return new BluApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws InterruptedException {
        BluApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("BluApiServer listening on http://127.0.0.1:" + server.getPort() + "/");
        Thread.currentThread().join();
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, error("Only GET is served"));
        } else if (path.equals("/styles")) {
            styles(exchange, params);
        } else if (path.startsWith(NOTICE_PATH) && path.length() > NOTICE_PATH.length()
                && path.indexOf('/', NOTICE_PATH.length()) == -1) {
            notice(exchange, path.substring(NOTICE_PATH.length()), params);
        } else {
            send(exchange, 404, error("No such endpoint: " + path));
        }
    }

    /** The styles matching the query object, from offset, at most limit of them. */
    private void styles(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject query = gson.fromJson(params.getOrDefault("query", "{}"), JsonObject.class);
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int limit = Math.min(Integer.parseInt(params.getOrDefault("limit", "" + DEFAULT_LIMIT)), MAX_LIMIT);
        if (offset < 0 || limit < 0) throw new IllegalArgumentException("offset and limit must not be negative");
        JsonArray items = new JsonArray();
        int matched = 0;
        for (JsonElement style : styles) {
            if (items.size() == limit) break;
            if (matches(style.getAsJsonObject(), query == null ? new JsonObject() : query) && matched++ >= offset) {
                items.add(style);
            }
        }
        JsonObject response = new JsonObject();
        response.add("items", items);
        send(exchange, 200, response);
    }

    /** Equality per key; {"$ne": x} means not equal to x, a missing field counting as not equal. */
    private static boolean matches(JsonObject item, JsonObject query) {
        for (Map.Entry<String, JsonElement> condition : query.entrySet()) {
            JsonElement actual = item.get(condition.getKey());
            JsonElement expected = condition.getValue();
            if (expected.isJsonObject()) {
                for (Map.Entry<String, JsonElement> operator : expected.getAsJsonObject().entrySet()) {
                    if (!operator.getKey().equals("$ne")) {
                        throw new IllegalArgumentException("Unsupported operator: " + operator.getKey());
                    }
                    if (operator.getValue().equals(actual)) return false;
                }
            } else if (!expected.equals(actual)) {
                return false;
            }
        }
        return true;
    }

    /** The notice of the app, release mode and country whose version range admits app_version. */
    private void notice(HttpExchange exchange, String appName, Map<String, String> params) throws IOException {
        String appVersion = params.get("app_version");
        if (appVersion == null) throw new IllegalArgumentException("app_version is required");
        int version = Integer.parseInt(appVersion);
        for (JsonElement element : notices) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject notice = entry.getAsJsonObject("notice");
            if (appName.equals(entry.get("app_name").getAsString())
                    && entry.get("release_mode").getAsString().equals(params.get("release_mode"))
                    && entry.get("country").getAsString().equals(params.get("country"))
                    && notice.get("minVersion").getAsInt() <= version
                    && version <= notice.get("targetVersion").getAsInt()) {
                send(exchange, 200, notice);
                return;
            }
        }
        send(exchange, 404, error("No notice for " + appName + " version " + version));
    }

    /** Bad parameters answer 400, anything else unexpected 500. */
    private HttpHandler guarded(HttpHandler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (IllegalArgumentException | JsonParseException e) {
                send(exchange, 400, error(e.getMessage()));
            } catch (RuntimeException e) {
                send(exchange, 500, error(e.toString()));
            } finally {
                exchange.close();
            }
        };
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return params;
        try {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return params;
    }

    private JsonArray load(String name) {
        InputStream in = BluApiServer.class.getClassLoader().getResourceAsStream("bluapi/" + name);
        if (in == null) throw new IllegalStateException("bluapi/" + name + " is not on the class path");
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, JsonArray.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
