// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// Runs on the JDK's com.sun.net.httpserver, answers from the in-memory State.
package com.b2b.impm.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app calls base_url + URLS field name (base_url = http://127.0.0.1:8085/), so each endpoint
 * is registered under the field name: POST /loginLink, /userWalletBalLink, ... (and GET
 * /operatorCheckLink?mobile=...). Parameters come from the query string and from an
 * application/x-www-form-urlencoded body; other body types go to a registered {@link BodyParser}
 * (multipart/form-data is left to the area that needs it). Replies are JSON with HTTP 200, except
 * for the few endpoints registered with {@link #registerFile} (images the app loads); an unknown
 * endpoint gets 404.
 * <p>
 * Endpoint areas live in their own files, each with {@code static void register(StandInServer s)},
 * and are listed once in {@link #start(int, State)}.
 */
public final class StandInServer {

    public static final int DEFAULT_PORT = 8085;

    /** Parses a request body of one content type into params (text fields) and files (file parts). */
    public interface BodyParser {
        void parse(String contentType, byte[] body, Map<String, String> params, Map<String, byte[]> files)
                throws IOException;
    }

    /** Parameter values that are not printed in the request log. */
    private static final Set<String> HIDDEN = new HashSet<>(Arrays.asList(
            "password", "current_password", "new_password", "token", "app_token", "otp"));

    private final HttpServer http;
    private final ExecutorService pool;
    private final State state;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, BodyParser> parsers = new ConcurrentHashMap<>();
    private final Map<String, FileEndpoint> fileEndpoints = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();

    /** An endpoint whose reply is not JSON but a file, e.g. an image the app loads. */
    @FunctionalInterface
    public interface FileEndpoint {
        /** The reply body, or null for a 404. */
        byte[] handle(Call c) throws Exception;
    }

    private StandInServer(HttpServer http, ExecutorService pool, State state) {
        this.http = http;
        this.pool = pool;
        this.state = state;
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with a freshly seeded State. */
    public static StandInServer start(int port) {
        return start(port, new State());
    }

    public static StandInServer start(int port, State state) {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in server: cannot bind 127.0.0.1:" + port, e);
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        StandInServer s = new StandInServer(http, pool, state);

        // Endpoint areas, one line each.
        AccountEndpoints.register(s);
        HomeEndpoints.register(s);
        FundEndpoints.register(s);
        DistributorEndpoints.register(s);
        MoneyEndpoints.register(s);
        ReportEndpoints.register(s);
        DashboardEndpoints.register(s);
        ProfileEndpoints.register(s);
        YaPayEndpoints.register(s);
        CyrusDmtEndpoints.register(s);
        AccuEndpoints.register(s);
        MoneyHistoryEndpoints.register(s);
        AepsEndpoints.register(s);
        RechargeEndpoints.register(s);

        http.createContext("/", s::handle);
        http.setExecutor(pool);
        http.start();
        log("listening on http://127.0.0.1:" + s.port() + "/");
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        log("stopped");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public State state() {
        return state;
    }

    /** Registers an endpoint under the app's URLS field name (e.g. "loginLink"). */
    public void register(String name, Endpoint endpoint) {
        if (fileEndpoints.containsKey(name) || endpoints.putIfAbsent(name, endpoint) != null) {
            throw new IllegalStateException("endpoint registered twice: " + name);
        }
    }

    /** Registers an endpoint that answers with a file of the given content type (e.g. "image/png"). */
    public void registerFile(String name, String contentType, FileEndpoint endpoint) {
        if (endpoints.containsKey(name) || fileEndpoints.putIfAbsent(name, endpoint) != null) {
            throw new IllegalStateException("endpoint registered twice: " + name);
        }
        fileTypes.put(name, contentType);
    }

    /** Registers a body parser for a mime type, e.g. "multipart/form-data". */
    public void parser(String mimeType, BodyParser parser) {
        parsers.put(mimeType.toLowerCase(Locale.ROOT), parser);
    }

    /** Request log and "sent" SMS go to stdout. */
    public static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);

            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String mime = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
            if (body.length > 0) {
                if (mime.equals("application/x-www-form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                } else if (parsers.containsKey(mime)) {
                    parsers.get(mime).parse(contentType, body, params, files);
                } else {
                    log("  body of type '" + mime + "' not parsed (" + body.length + " bytes)");
                }
            }
            log(ex.getRequestMethod() + " " + path + " " + shown(params)
                    + (files.isEmpty() ? "" : " files=" + files.keySet()));

            FileEndpoint file = fileEndpoints.get(name);
            if (file != null) {
                byte[] out = file.handle(new Call(name, ex.getRequestMethod(), params, files, state));
                log("  -> " + (out == null ? "404" : fileTypes.get(name) + ", " + out.length + " bytes"));
                sendFile(ex, fileTypes.get(name), out);
                return;
            }
            Endpoint endpoint = endpoints.get(name);
            if (endpoint == null) {
                log("  -> 404 unknown endpoint");
                send(ex, 404, Endpoint.failed("Unknown endpoint " + name));
                return;
            }
            JSONObject reply = endpoint.handle(new Call(name, ex.getRequestMethod(), params, files, state));
            log("  -> " + reply.optString("status"));
            send(ex, 200, reply);
        } catch (Exception e) {
            log("  -> 500 " + e);
            e.printStackTrace(System.out);
            send(ex, 500, Endpoint.failed("Server error"));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, JSONObject reply) throws IOException {
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        // Volley reads the charset from this header (ISO-8859-1 when absent).
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void sendFile(HttpExchange ex, String contentType, byte[] out) throws IOException {
        if (out == null) {
            send(ex, 404, Endpoint.failed("Not found"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static String shown(Map<String, String> params) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 1) sb.append(", ");
            sb.append(e.getKey()).append('=').append(HIDDEN.contains(e.getKey()) ? "***" : e.getValue());
        }
        return sb.append('}').toString();
    }

    /** java ... StandInServer [port]; default port 8085. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final StandInServer s = start(port);
        log("seed logins (mobile / password):");
        log("  retailer          " + State.RETAILER_MOBILE + " / " + State.RETAILER_PASSWORD);
        log("  distributor       " + State.DISTRIBUTOR_MOBILE + " / " + State.DISTRIBUTOR_PASSWORD);
        log("  super-distributor " + State.SUPER_DISTRIBUTOR_MOBILE + " / " + State.SUPER_DISTRIBUTOR_PASSWORD);
        for (String[] p : State.PROVIDER_RETAILERS) {
            log("  retailer          " + p[0] + " / " + State.RETAILER_PASSWORD + "  (money transfer 1: " + p[3]
                    + ", money transfer 2: " + p[4] + ", AEPS: " + p[5] + ", AEPS payout: " + p[6] + ")");
        }
        final CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            s.stop();
            done.countDown();
        }));
        done.await();
    }
}
