/*
 * Stand-in for the home-security web service the app talks to (the real one commands devices in
 * homes and cannot be had; see the README's stand-in section). The app
 * reaches it through the system property alarmmobile.baseUrl (AlarmMobileSettings.getBaseUrl).
 */
package com.lorvirio.alarmmobile.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * An HTTP server on 127.0.0.1. Every path is served: a request with an Action field (in its POST
 * form or its query) is a web-service request dispatched on that field; any other request gets a
 * plain HTML page naming the path (the app's web views; the about page is a POST of the session).
 * Every answer has status 200; while State.unreachable is set, requests are closed unanswered (a
 * lost connection).
 *
 * <pre>
 * StandInServer server = StandInServer.start(0);   // a free port
 * System.setProperty("alarmmobile.baseUrl", server.getBaseUrl());
 * ...
 * server.stop();
 * </pre>
 */
public class StandInServer {

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final State mState;

    private StandInServer(HttpServer server, ExecutorService executor, State state) {
        mServer = server;
        mExecutor = executor;
        mState = state;
    }

    /** Starts a server with the demo state on the given port of 127.0.0.1 (0 picks a free port). */
    public static StandInServer start(int port) throws IOException {
        final State state = new State();
        final Actions actions = new Actions(state);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "stand-in-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (state) {
                    if (state.unreachable) {
                        // Closed without an answer, as a lost connection ends a request.
                        exchange.close();
                        return;
                    }
                }
                serve(exchange, actions);
            }
        });
        server.start();
        return new StandInServer(server, executor, state);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The base URL for the app, ending in '/'; the app appends its servlet and page paths to it. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The service's state; lock it while reading it as requests may be running. */
    public State getState() {
        return mState;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    private static void serve(HttpExchange exchange, Actions actions) throws IOException {
        try {
            Map<String, String> form = new HashMap<String, String>();
            decode(exchange.getRequestURI().getRawQuery(), form);
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                decode(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8), form);
            }
            byte[] body;
            if (form.containsKey("Action")) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                try {
                    body = actions.handle(form, "http://" + (host != null ? host : "127.0.0.1") + "/");
                } catch (RuntimeException e) {
                    // A fault here is a server error to the app, still a well-formed answer.
                    e.printStackTrace();
                    body = actions.serverError(form.get("Action"));
                }
                // Gzip bytes or the raw frame, deliberately without a Content-Encoding header.
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            } else {
                body = page(exchange.getRequestURI().getPath(), form).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            }
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    /** A plain page for the app's web views (about, legal agreements, news, dealer and so on). */
    private static String page(String path, Map<String, String> query) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(Xml.escape(path)).append("</title></head><body><h1>").append(Xml.escape(path)).append("</h1>");
        for (Map.Entry<String, String> entry : query.entrySet()) {
            html.append("<p>").append(Xml.escape(entry.getKey())).append(": ").append(Xml.escape(entry.getValue()))
                    .append("</p>");
        }
        return html.append("</body></html>\n").toString();
    }

    /** Adds the fields of an application/x-www-form-urlencoded text. */
    private static void decode(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            if (!name.isEmpty()) {
                into.put(decodeComponent(name), decodeComponent(value));
            }
        }
    }

    /**
     * Decodes one urlencoded name or value: UTF-8, or ISO-8859-1 (HttpClient's default form
     * charset) when the bytes are not valid UTF-8. A malformed escape is kept as it is.
     */
    private static String decodeComponent(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '+') {
                bytes.write(' ');
            } else if (c == '%' && i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2))) {
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] encoded = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(encoded, 0, encoded.length);
            }
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes.toByteArray())).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Runs the server on the port given as the only argument until the process ends. */
    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: StandInServer <port>");
            System.exit(2);
        }
        StandInServer server = start(Integer.parseInt(args[0]));
        System.out.println("Stand-in web service at " + server.getBaseUrl()
                + " (set -Dalarmmobile.baseUrl to this URL)");
    }
}
