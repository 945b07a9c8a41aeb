package com.torbedor.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the reader's backend and the SDKs' servers, which cannot be had: a small HTTP server on
 * 127.0.0.1 answering the requests the app sends from the data it keeps (loaded from the files in
 * stubs/server/data, changed in memory as requests come). Each area registers its paths in {@link Routes}.
 * The app reads its base URL from the system property {@link #BASE_URL_PROPERTY}, which start() sets.
 */
public class StubServer {

    public static final String BASE_URL_PROPERTY = "langyread.server";

    /** One request: its path, its query and form parameters, its raw body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;

        Request(String method, String path, byte[] body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    /** An answer: a JSON element, or raw bytes with a content type. */
    public static class Response {
        final int status;
        final String type;
        final byte[] bytes;

        public Response(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        public static Response json(JsonElement json) {
            return new Response(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private static StubServer sRunning;

    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    /** The server's data: loaded from data.json, changed by the requests. */
    public final JsonObject data;

    public StubServer(int port, JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        Routes.register(this);
        server.start();
    }

    /** Starts the one server of this process (on a free port) and points the app at it. */
    public static synchronized StubServer ensureStarted() throws IOException {
        if (sRunning == null) {
            sRunning = new StubServer(0, loadData());
            System.setProperty(BASE_URL_PROPERTY, sRunning.baseUrl());
        }
        return sRunning;
    }

    /** The folder of the server's data files (stubs/server/data unless the property names another). */
    static Path dataDir() {
        return Paths.get(System.getProperty("langyread.server.data", "stubs/server/data"));
    }

    /** Each stubs/server/data/NAME.json becomes the data's member NAME. */
    public static JsonObject loadData() throws IOException {
        JsonObject data = new JsonObject();
        Path dir = dataDir();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : files) {
                try (InputStreamReader in = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
                    String name = file.getFileName().toString();
                    data.add(name.substring(0, name.length() - 5), JsonParser.parseReader(in));
                }
            }
        }
        return data;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body);
            parseParams(exchange.getRequestURI().getRawQuery(), request.params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseParams(new String(body, StandardCharsets.UTF_8), request.params);
            }
            Route route = routes.get(request.path);
            if (route == null) {
                response = new Response(404, "text/plain", ("no route " + request.path).getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (data) {
                    response = route.handle(request);
                }
            }
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, response.bytes.length == 0 ? -1 : response.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.bytes);
        }
    }

    private static void parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Runs the server alone: java ... StubServer [port]. */
    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, loadData());
        System.out.println("stub server on " + s.baseUrl());
    }
}
