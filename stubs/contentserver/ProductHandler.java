package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the remote product lookup: GET /lingdong/BARCODE.do answers the product in
 * data/products/BARCODE.json, or {"error":...} when there is none. The query parameters (signature,
 * nonce, os, ...) are not checked.
 */
final class ProductHandler implements HttpHandler {
    private static final Pattern PATH = Pattern.compile("/lingdong/([0-9A-Za-z]+)\\.do");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        if (!matcher.matches()) {
            ContentServer.sendJson(exchange, "{\"error\":\"not a barcode\"}");
            return;
        }
        String barcode = matcher.group(1);
        File product = new File(ContentServer.DATA_DIR, "products/" + barcode + ".json");
        if (product.isFile()) {
            ContentServer.send(exchange, 200, "application/json; charset=utf-8",
                    Files.readAllBytes(product.toPath()));
        } else {
            ContentServer.sendJson(exchange, "{\"error\":\"no product with barcode " + barcode
                    + "\"}");
        }
    }
}
