package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's remote content server: a small JDK HTTP server on 127.0.0.1:18080 that
 * the app's URLs (string resources) point at. Each area of the app has one handler class,
 * registered below by one line; the data they serve are plain files under DATA_DIR, read as
 * the project's root is the working directory.
 */
public final class ContentServer {
    public static final int PORT = 18080;
    public static final File DATA_DIR = new File("stubs/contentserver/data");

    private static HttpServer sServer;

    private ContentServer() {
    }

    /**
     * Starts the server unless it is running already.
     */
    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/lingdong/", new ProductHandler());
        server.createContext("/account/", new AccountHandler());
        server.createContext("/home/", new FileHandler("home", "json", "application/json; charset=utf-8"));
        server.createContext("/author/more/", new AuthorItemsHandler());
        server.createContext("/pages/", new FileHandler("pages", "html", "text/html; charset=utf-8"));
        server.start();
        sServer = server;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    /**
     * Sends a whole answer and closes the exchange.
     */
    static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8",
                json.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("content server on http://127.0.0.1:" + PORT + "/");
    }
}
