package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the remote account services of the author pages (query parameters account,
 * author, ...):
 * - GET /account/follow and /account/unfollow change whom the account follows (kept while the
 *   server runs) and answer {"status":1}, or {"status":2} when refused: no account or author, or
 *   an unfollow of an author not followed.
 * - GET /account/reward (account, author, type, amount, item) makes a reward order and answers
 *   {"code":0,"pay":{orderid, account, author, type, amount, item, sign}}, sign being the SHA-256
 *   of the other fields; {"code":130} without an account (sign in again), {"code":1} for an
 *   amount other than 1, 3, 6 or 12 yuan or no author.
 */
final class AccountHandler implements HttpHandler {
    private static final List<String> AMOUNTS = Arrays.asList("1", "3", "6", "12");

    private final Map<String, Set<String>> mFollows = new HashMap<String, Set<String>>();
    private int mLastOrder;

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String account = query.get("account");
        String author = query.get("author");
        String path = exchange.getRequestURI().getPath();
        boolean unfollow = path.equals("/account/unfollow");
        if (path.equals("/account/reward")) {
            ContentServer.sendJson(exchange, reward(query));
        } else if (!unfollow && !path.equals("/account/follow")) {
            ContentServer.send(exchange, 404, "text/plain", new byte[0]);
        } else if (account == null || author == null) {
            ContentServer.sendJson(exchange, "{\"status\":2}");
        } else {
            Set<String> followed = mFollows.computeIfAbsent(account, key -> new HashSet<String>());
            boolean done = true; // a second follow leaves the one follow there is
            if (unfollow) {
                done = followed.remove(author);
            } else {
                followed.add(author);
            }
            ContentServer.sendJson(exchange, "{\"status\":" + (done ? 1 : 2) + "}");
        }
    }

    private String reward(Map<String, String> query) {
        if (query.get("account") == null) {
            return "{\"code\":130}";
        }
        if (query.get("author") == null || !AMOUNTS.contains(query.get("amount"))) {
            return "{\"code\":1}";
        }
        Map<String, String> order = new TreeMap<String, String>(query);
        order.put("orderid", String.valueOf(++mLastOrder));
        StringBuilder signed = new StringBuilder();
        StringBuilder json = new StringBuilder();
        for (Map.Entry<String, String> field : order.entrySet()) {
            signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
            json.append(quote(field.getKey())).append(':').append(quote(field.getValue()))
                    .append(',');
        }
        json.append("\"sign\":").append(quote(sha256(signed.toString())));
        return "{\"code\":0,\"pay\":{" + json + "}}";
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** The parameters of a raw query; empty values are left out. */
    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0 && equals < pair.length() - 1) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}
