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
 * Stand-in for the remote server's plain files of an area: GET /AREA/NAME.EXT answers
 * data/AREA/NAME.EXT, 404 for a name without a file. The home screen's data (/home/NAME.json: the
 * home status and tab badges, the latest app version, the upgrade popups) and the web pages the
 * app opens (/pages/NAME.html) are served so.
 */
final class FileHandler implements HttpHandler {
    private final String mArea;
    private final String mContentType;
    private final Pattern mPath;

    FileHandler(String area, String extension, String contentType) {
        mArea = area;
        mContentType = contentType;
        mPath = Pattern.compile("/" + area + "/([a-z_]+\\." + extension + ")");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = mPath.matcher(exchange.getRequestURI().getPath());
        File data = matcher.matches() ? new File(ContentServer.DATA_DIR, mArea + "/" + matcher.group(1)) : null;
        if (data != null && data.isFile()) {
            ContentServer.send(exchange, 200, mContentType, Files.readAllBytes(data.toPath()));
        } else {
            ContentServer.send(exchange, 404, "text/plain; charset=utf-8",
                    "no such data".getBytes(StandardCharsets.UTF_8));
        }
    }
}
