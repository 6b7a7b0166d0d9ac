package unnamed;

import android.content.Context;

import com.sohu.inputmethod.sogou.dex.DimProduct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP GET of a URL with its parameters in the query; keeps the body of the last answer, which
 * getDimProduct reads as a product.
 */
public class ProductHttpClient {
    /** request's answer when the server could not be reached or the transfer broke off. */
    public static final int NETWORK_ERROR = 18;

    private static final int TIMEOUT_MILLIS = 15000;

    private final Map<String, String> mHeaders;
    private volatile HttpURLConnection mConnection;
    private String mBody;

    /**
     * @param headers extra request headers, or null
     */
    public ProductHttpClient(Context context, Map<String, String> headers) {
        mHeaders = headers;
    }

    /**
     * Returns the HTTP status, or NETWORK_ERROR.
     */
    public int request(String url, Map<String, String> params) {
        mBody = null;
        HttpURLConnection connection = null;
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() == null) {
                    continue; // a value the caller does not have is left out
                }
                query.append(query.length() == 0 ? '?' : '&')
                        .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url + query).openConnection();
            mConnection = connection;
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (mHeaders != null) {
                for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                mBody = read(connection.getInputStream());
            }
            return status;
        } catch (IOException e) {
            return NETWORK_ERROR;
        } finally {
            mConnection = null;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * The product in the last answer; a body that is no JSON object gives a product with an
     * error. Null when the last request got no answer of 200.
     */
    public DimProduct getDimProduct() {
        if (mBody == null) {
            return null;
        }
        try {
            return new DimProduct(new JSONObject(mBody));
        } catch (JSONException e) {
            return new DimProduct(new JSONObject(Collections.singletonMap("error",
                    "unreadable answer: " + e.getMessage())));
        }
    }

    /**
     * Breaks off the request in progress, if any.
     */
    public void cancelRequest() {
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * The last answer of 200 as a JSON object; null when there was none or it is no JSON object.
     */
    public JSONObject getJson() {
        try {
            return mBody == null ? null : new JSONObject(mBody);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The body of the last answer of 200, or null.
     */
    public String getBody() {
        return mBody;
    }
}
