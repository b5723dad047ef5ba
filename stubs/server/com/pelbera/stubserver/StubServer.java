/*
 * Stand-in for the app's backend and signalling server, which can't be had here. It replaces the
 * REST backend that RetrofitService, the Login/Register screens, the settings screens and the Knox
 * license/services classes call (every path under /api/v1/), and the screen-share signalling server
 * (rooms under /rooms/). Written from what the app sends and reads; state is kept in memory only.
 * Run it on this machine and point the "server_url" setting of the app at it.
 */
package com.pelbera.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    private final HttpServer httpServer;
    private final ExecutorService executor;
    private final Backend backend = new Backend();
    private final Map<String, Room> rooms = new HashMap<>();

    private StubServer(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        httpServer.setExecutor(executor);
        httpServer.createContext("/api/v1/", this::handleApi);
        httpServer.createContext("/rooms/", this::handleRoom);
        httpServer.createContext("/", exchange -> send(exchange, Reply.error(404, 0, "Not found.")));
    }

    /** Starts the server on 127.0.0.1; port 0 picks any free port. */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.httpServer.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Can't start the stand-in server on port " + port, e);
        }
    }

    public int port() {
        return httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println("Stand-in server listening on http://127.0.0.1:" + server.port() + "/");
        Thread.currentThread().join();
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange, "/api/v1/");
            reply = backend.handle(request);
        } catch (Exception e) {
            reply = Reply.error(500, 0, "Server error: " + e);
        }
        send(exchange, reply);
    }

    /**
     * Screen-share rooms: POST {room}/join, POST {room}/frame (body = one JPEG frame),
     * POST {room}/leave; GET {room} gives {"joined","frames"}; GET {room}/frame gives the latest
     * frame, 404 when there is none.
     */
    private void handleRoom(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange, "/rooms/");
        List<String> path = request.path;
        if (path.isEmpty() || path.get(0).isEmpty() || path.size() > 2) {
            send(exchange, Reply.error(404, 0, "Not found."));
            return;
        }
        String action = path.size() == 2 ? path.get(1) : "";
        boolean post = request.method.equals("POST");
        Reply reply;
        synchronized (rooms) {
            Room room = rooms.computeIfAbsent(path.get(0), k -> new Room());
            if (post && action.equals("join")) {
                room.joined = true;
                reply = room.state();
            } else if (post && action.equals("leave")) {
                room.joined = false;
                room.latest = null;
                reply = room.state();
            } else if (post && action.equals("frame")) {
                if (request.body.length == 0) {
                    reply = Reply.error(400, 0, "Empty frame.");
                } else {
                    room.latest = request.body;
                    room.frames++;
                    reply = room.state();
                }
            } else if (!post && action.equals("frame")) {
                reply = room.latest == null ? Reply.error(404, 0, "No frame yet.")
                        : new Reply(200, "image/jpeg", room.latest);
            } else if (!post && action.isEmpty()) {
                reply = room.state();
            } else {
                reply = Reply.error(405, 0, "Method not allowed.");
            }
        }
        send(exchange, reply);
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private static class Room {
        boolean joined;
        int frames;
        byte[] latest;

        Reply state() {
            JsonObject o = new JsonObject();
            o.addProperty("joined", joined);
            o.addProperty("frames", frames);
            return Reply.json(200, o);
        }
    }

    /** One request: method, decoded path segments after the prefix, query and raw body. */
    static class Request {
        final String method;
        final List<String> path = new ArrayList<>();
        final Map<String, String> query = new LinkedHashMap<>();
        final String contentType;
        final byte[] body;

        Request(HttpExchange exchange, String prefix) throws IOException {
            method = exchange.getRequestMethod().toUpperCase();
            String rawPath = exchange.getRequestURI().getRawPath().substring(prefix.length());
            for (String segment : Arrays.asList(rawPath.split("/", -1))) {
                path.add(decode(segment));
            }
            // "getProfileApplicationList/" ends with a slash; the empty last segment is not a value.
            if (path.size() > 1 && path.get(path.size() - 1).isEmpty()) {
                path.remove(path.size() - 1);
            }
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq < 0) query.put(decode(pair), "");
                    else query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            contentType = type == null ? "" : type;
            body = readAll(exchange.getRequestBody());
        }

        private static String decode(String s) {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** An answer: HTTP code, content type and body bytes. */
    static class Reply {
        final int code;
        final String contentType;
        final byte[] body;

        Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int code, com.google.gson.JsonElement element) {
            // JsonElement.toString keeps JSON nulls ("data": null), which the app's parsers test for.
            return new Reply(code, "application/json; charset=utf-8", element.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int code, String text) {
            return new Reply(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** {status, responseMessage, data: null}, the error body the app's parsers read. */
        static Reply error(int code, int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("responseMessage", message);
            o.add("data", com.google.gson.JsonNull.INSTANCE);
            return json(code, o);
        }
    }
}
