package tokenserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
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
 * The same form serves issue (the token data of an issued card number), verify (the token data the
 * app holds is the issued one; the first "deviceId" that verifies it owns it, and check refuses it to
 * other phones), cancel, and transfer (the token gets new key material, bytes 131.. of its data, which
 * the answer hands to the new phone, so the old phone's copy is refused from then on). Every "ok"
 * answer also carries the token's "allowOfflineDays", how long the phone may use it without a check.
 * Tests issue and cancel tokens through issue() and cancel().
 */
public class TokenServer {
    private final HttpServer server;
    /** cardNumber -> token data of each issued token. */
    private final Map<String, String> issued = new ConcurrentHashMap<>();
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();
    /** cardNumber -> deviceId of the phone that verified it. */
    private final Map<String, String> owners = new ConcurrentHashMap<>();
    /** cardNumber -> days the phone may use the token offline (0 = no limit). */
    private final Map<String, Integer> offlineDays = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Starts serving on 127.0.0.1:port (0 = any free port, see getPort()). */
    public TokenServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/token/check", this::check);
        server.createContext("/token/issue", this::issue);
        server.createContext("/token/verify", this::verify);
        server.createContext("/token/cancel", this::cancel);
        server.createContext("/token/transfer", this::transfer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Issues a token: the card number and token data the app will send, and its offline days. */
    public void issue(String cardNumber, String tokenData, int allowOfflineDays) {
        issued.put(cardNumber, tokenData);
        offlineDays.put(cardNumber, allowOfflineDays);
        cancelled.remove(cardNumber);
        owners.remove(cardNumber);
    }

    public void cancel(String cardNumber) {
        cancelled.add(cardNumber);
    }

    private void check(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        if (body == null || refusedToken(exchange, body)) {
            return;
        }
        String owner = owners.get(field(body, "cardNumber"));
        String deviceId = field(body, "deviceId");
        if (owner != null && deviceId != null && !owner.equals(deviceId)) {
            send(exchange, 200, refused("token in use on another phone"));
        } else {
            send(exchange, 200, ok(body, ""));
        }
    }

    private void issue(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        if (body == null) {
            return;
        }
        String cardNumber = field(body, "cardNumber");
        String tokenData = issued.get(cardNumber == null ? "" : cardNumber);
        if (tokenData == null) {
            send(exchange, 200, refused("unknown token"));
        } else if (cancelled.contains(cardNumber)) {
            send(exchange, 200, refused("token cancelled"));
        } else {
            send(exchange, 200, ok(body, tokenData));
        }
    }

    private void verify(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        if (body == null || refusedToken(exchange, body)) {
            return;
        }
        String deviceId = field(body, "deviceId");
        String owner = deviceId == null ? null : owners.putIfAbsent(field(body, "cardNumber"), deviceId);
        if (owner != null && !owner.equals(deviceId)) {
            send(exchange, 200, refused("token in use on another phone"));
        } else {
            send(exchange, 200, ok(body, ""));
        }
    }

    private void cancel(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        if (body == null || refusedToken(exchange, body)) {
            return;
        }
        cancel(field(body, "cardNumber"));
        send(exchange, 200, ok(body, ""));
    }

    private void transfer(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        if (body == null || refusedToken(exchange, body)) {
            return;
        }
        String cardNumber = field(body, "cardNumber");
        String tokenData = issued.get(cardNumber);
        byte[] keyMaterial = new byte[Math.max(0, tokenData.length() / 2 - 131)];
        random.nextBytes(keyMaterial);
        StringBuilder moved = new StringBuilder(tokenData.substring(0, Math.min(262, tokenData.length())));
        for (byte b : keyMaterial) {
            moved.append(String.format("%02X", b & 255));
        }
        issued.put(cardNumber, moved.toString());
        owners.remove(cardNumber);
        send(exchange, 200, ok(body, moved.toString()));
    }

    /** The request body, or null after answering 405 to anything but POST. */
    private static String body(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, refused("POST only"));
            return null;
        }
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Answers a refusal and returns true unless the body names an issued, not cancelled token with its data. */
    private boolean refusedToken(HttpExchange exchange, String body) throws IOException {
        String cardNumber = field(body, "cardNumber");
        String tokenData = issued.get(cardNumber == null ? "" : cardNumber);
        if (tokenData == null || !tokenData.equalsIgnoreCase(String.valueOf(field(body, "tokenData")))) {
            send(exchange, 200, refused("unknown token"));
        } else if (cancelled.contains(cardNumber)) {
            send(exchange, 200, refused("token cancelled"));
        } else {
            return false;
        }
        return true;
    }

    /** An "ok" answer for the body's token, with the token data when there is one to hand over. */
    private String ok(String body, String tokenData) {
        return "{\"result\":\"ok\",\"allowOfflineDays\":" + offlineDays.getOrDefault(field(body, "cardNumber"), 0)
                + (tokenData.isEmpty() ? "" : ",\"tokenData\":\"" + tokenData + "\"") + "}";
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
