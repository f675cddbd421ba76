// Replacement for the app's servers (*.readerhub.example), which cannot be had here: a small HTTP
// server on 127.0.0.1 answering each request the app makes from data.json and the state it keeps.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ReplacementServer {
    /** An API call: the form (and query) fields of the request. */
    public static class Call {
        public final Map<String, String> fields;
        public final String path;
        public final byte[] body;

        Call(String path, Map<String, String> fields, byte[] body) {
            this.path = path;
            this.fields = fields;
            this.body = body;
        }

        public String str(String name) {
            String value = fields.get(name);
            if (value == null) {
                throw new Fail(1, "missing field " + name);
            }
            return value;
        }

        public String opt(String name, String fallback) {
            String value = fields.get(name);
            return value == null ? fallback : value;
        }

        public int integer(String name) {
            try {
                return Integer.parseInt(str(name).trim());
            } catch (NumberFormatException e) {
                throw new Fail(1, "bad field " + name);
            }
        }
    }

    /** A failure answered in the envelope with this code and message. */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public interface Api {
        Object call(Call call);
    }

    /** A file route: answers bytes and a content type for the path, or null for 404. */
    public interface Files {
        Object[] get(String path);
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static ReplacementServer shared;

    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Files> files = new LinkedHashMap<>();
    private HttpServer http;
    public Data data;
    /** The query fields of the file request being answered (one request is answered at a time). */
    Map<String, String> query = new HashMap<>();
    /** When true every API call fails at the transport level (HTTP 503). */
    public volatile boolean refuse;
    /** API paths answered this many milliseconds late, as by a slow server; cleared by reset. */
    public final Map<String, Long> slow = new ConcurrentHashMap<>();
    /** Requests being answered now. */
    private final AtomicInteger open = new AtomicInteger();
    private final Object lock = new Object();

    /** The server of this JVM (one per class loader), started on first use; sets the app's server setting. */
    public static synchronized ReplacementServer shared() {
        if (shared == null) {
            shared = new ReplacementServer();
            shared.start(0);
            System.setProperty("readerhub.server", shared.baseUrl());
        }
        return shared;
    }

    public ReplacementServer() {
        reset();
        AccountApi.register(this);
        RankApi.register(this);
        ShelfApi.register(this);
        SharedApi.register(this);
        SearchApi.register(this);
        MiddleApi.register(this);
        StoreApi.register(this);
        AudioApi.register(this);
        ReaderApi.register(this);
        OldApi.register(this);
        SpeechApi.register(this);
    }

    /** Reads the data under the lock its handlers answer under, so no request changes it meanwhile. */
    public <T> T read(Callable<T> reading) throws Exception {
        synchronized (lock) {
            return reading.call();
        }
    }

    /** Back to the data file's state. */
    public void reset() {
        synchronized (lock) {
            data = new Data(load("data.json"));
            refuse = false;
            slow.clear();
        }
    }

    static JsonObject load(String name) {
        InputStream in = ReplacementServer.class.getResourceAsStream("/server/" + name);
        if (in == null) {
            throw new IllegalStateException("missing server data " + name);
        }
        return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
    }

    public void api(String path, Api api) {
        apis.put(path, api);
    }

    /** The handler registered for a path, to answer a second path with it. */
    public Api handler(String path) {
        return apis.get(path);
    }

    /** Registers a file route for one of the app's hosts, e.g. "img1-qn"; routes of one host are asked in turn. */
    public void files(String host, Files route) {
        Files previous = files.get(host);
        files.put(host, previous == null ? route : path -> {
            Object[] file = previous.get(path);
            return file != null ? file : route.get(path);
        });
    }

    public void start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Whether a request is being answered now. */
    public boolean busy() {
        return open.get() > 0;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        open.incrementAndGet();
        try {
            Long late = slow.get(exchange.getRequestURI().getRawPath().replaceFirst("^/[^/]*/(index\\.php/)?", ""));
            if (late != null) {
                try {
                    Thread.sleep(late);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] body = readAll(exchange.getRequestBody());
            Object[] answer;
            // The handlers share the data and its state: one request at a time is answered.
            synchronized (lock) {
                answer = answer(exchange, body);
            }
            send(exchange, (Integer) answer[0], (String) answer[1], (byte[]) answer[2]);
        } finally {
            open.decrementAndGet();
        }
    }

    /** The status, content type and body that answer the request. */
    private Object[] answer(HttpExchange exchange, byte[] body) throws IOException {
        try {
            String uri = exchange.getRequestURI().getRawPath();
            String[] parts = uri.replaceFirst("^/", "").split("/", 2);
            String host = parts[0];
            String rest = parts.length > 1 ? parts[1] : "";
            if (files.containsKey(host)) {
                query = new HashMap<>();
                parseForm(exchange.getRequestURI().getRawQuery(), query);
                Object[] file = files.get(host).get(URLDecoder.decode(rest, "UTF-8"));
                if (file == null) {
                    return new Object[]{404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)};
                }
                return new Object[]{200, file[1], file[0]};
            }
            String path = rest.replaceFirst("^index\\.php/", "");
            Api api = apis.get(path);
            if (api == null) {
                return new Object[]{404, "text/plain", ("no such call " + path).getBytes(StandardCharsets.UTF_8)};
            }
            if (refuse) {
                return new Object[]{503, "text/plain", "refused".getBytes(StandardCharsets.UTF_8)};
            }
            Map<String, String> fields = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), fields);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), fields);
            }
            boolean dotMethod = path.matches("[A-Z]\\w*\\.\\w+");
            Map<String, Object> envelope = new LinkedHashMap<>();
            try {
                Object result = api.call(new Call(path, fields, body));
                if (result instanceof Raw) {
                    return new Object[]{200, "application/json", GSON.toJson(((Raw) result).body).getBytes(StandardCharsets.UTF_8)};
                }
                if (result instanceof Bytes) {
                    return new Object[]{200, ((Bytes) result).type, ((Bytes) result).body};
                }
                envelope.put(dotMethod ? "status" : "code", 0);
                envelope.put(dotMethod ? "errorCode" : "msg", dotMethod ? "" : "ok");
                envelope.put("data", result);
            } catch (Fail fail) {
                envelope.put(dotMethod ? "status" : "code", fail.code);
                envelope.put(dotMethod ? "errorCode" : "msg", fail.getMessage());
                envelope.put("data", null);
            }
            return new Object[]{200, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8)};
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new Object[]{500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)};
        }
    }

    /** An answer sent as it is, without the envelope. */
    public static class Raw {
        final Object body;

        public Raw(Object body) {
            this.body = body;
        }
    }

    /** An answer of bytes of a content type (e.g. synthesized audio), without the envelope. */
    public static class Bytes {
        final byte[] body;
        final String type;

        public Bytes(byte[] body, String type) {
            this.body = body;
            this.type = type;
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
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

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
