// A stand-in for the app's API server, which can't be had here. Tests run the app's HTTP
// requests through it as a JVM proxy: it routes on the path of the absolute URI (any host) and
// answers with documents built from stubs/server/data.xml (see Documents).
package com.ixsaren.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public final class ApiServer {
    private final HttpServer server;
    private final Data data;
    private final Documents documents;
    private final List<String> requests = new ArrayList<>();

    private ApiServer(HttpServer server, Data data) {
        this.server = server;
        this.data = data;
        this.documents = new Documents(data);
    }

    /** Starts on 127.0.0.1 and a free port, with a fresh copy of stubs/server/data.xml. */
    public static ApiServer start() throws IOException {
        Data data = new Data(Path.of("stubs/server/data.xml"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ApiServer api = new ApiServer(server, data);
        server.createContext("/", api::handle);
        server.start();
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sends the JVM's plain-HTTP requests through this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
    }

    public void stop() {
        server.stop(0);
    }

    /** The team ids stored for the device and club, empty when registered with none, null when never registered. */
    public synchronized List<Integer> registration(String deviceId, int clubId) {
        List<Integer> teams = data.registrations.get(deviceId + "/" + clubId);
        return teams == null ? null : List.copyOf(teams);
    }

    /**
     * Publishes a copy of the news, gallery or feed item of that id as the newest of its club, under
     * the next free id, which it returns.
     */
    public synchronized int publish(String kind, int id) {
        Element item = data.find(kind, id);
        Element copy = (Element) item.cloneNode(true);
        int next = data.all(kind).stream().mapToInt(Data::id).max().getAsInt() + 1;
        copy.setAttribute("id", String.valueOf(next));
        copy.setAttribute("date", "2025-12-31T12:00:00");
        item.getParentNode().appendChild(copy);
        return next;
    }

    /** "METHOD path?query" (query decoded) of every request received, in order. */
    public synchronized List<String> requests() {
        return List.copyOf(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Documents.Reply reply;
            synchronized (this) {
                requests.add(method + " " + uri.getPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getQuery()));
                try {
                    reply = documents.answer(method, uri.getPath(), query(uri.getRawQuery()), body);
                } catch (IllegalArgumentException e) {
                    reply = Documents.error(400, "Bad request");
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = Documents.error(500, String.valueOf(e));
                }
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            exchange.sendResponseHeaders(reply.status(), reply.body().length);
            exchange.getResponseBody().write(reply.body());
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }
}
