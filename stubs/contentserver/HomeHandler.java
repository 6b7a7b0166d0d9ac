package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the remote home-screen data: GET /home/NAME.json answers data/home/NAME.json (the
 * home status and tab badges, the latest app version, the upgrade popups), 404 for a name without
 * a file.
 */
final class HomeHandler implements HttpHandler {
    private static final Pattern PATH = Pattern.compile("/home/([a-z]+)\\.json");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        File data = matcher.matches()
                ? new File(ContentServer.DATA_DIR, "home/" + matcher.group(1) + ".json") : null;
        if (data != null && data.isFile()) {
            ContentServer.send(exchange, 200, "application/json; charset=utf-8",
                    Files.readAllBytes(data.toPath()));
        } else {
            ContentServer.send(exchange, 404, "text/plain; charset=utf-8",
                    "no such data".getBytes(StandardCharsets.UTF_8));
        }
    }
}
