package tokenserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain stand-in of the cloud token server that the app's token.TokenManager talks to (not the real
 * service): an HTTP server on 127.0.0.1 with its own in-memory store of issued tokens. It speaks the
 * request format documented in TokenManager: POST /token/check with JSON {"cardNumber", "tokenData",
 * "appVersion"}, answered {"result":"ok"} for a known, active token, else {"result":"refused","message":...}.
 * Tests issue and cancel tokens through issue() and cancel().
 */
public class TokenServer {
    private final HttpServer server;
    /** cardNumber -> token data of each issued token. */
    private final Map<String, String> issued = new ConcurrentHashMap<>();
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    /** Starts serving on 127.0.0.1:port (0 = any free port, see getPort()). */
    public TokenServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/token/check", this::check);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Issues a token: the card number and token data the app will send. */
    public void issue(String cardNumber, String tokenData) {
        issued.put(cardNumber, tokenData);
        cancelled.remove(cardNumber);
    }

    public void cancel(String cardNumber) {
        cancelled.add(cardNumber);
    }

    private void check(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, refused("POST only"));
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String cardNumber = field(body, "cardNumber");
        String tokenData = issued.get(cardNumber == null ? "" : cardNumber);
        if (tokenData == null || !tokenData.equals(field(body, "tokenData"))) {
            send(exchange, 200, refused("unknown token"));
        } else if (cancelled.contains(cardNumber)) {
            send(exchange, 200, refused("token cancelled"));
        } else {
            send(exchange, 200, "{\"result\":\"ok\"}");
        }
    }

    private static String refused(String message) {
        return "{\"result\":\"refused\",\"message\":\"" + message + "\"}";
    }

    /** The value of a flat string field of a JSON object, or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/") : null;
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
