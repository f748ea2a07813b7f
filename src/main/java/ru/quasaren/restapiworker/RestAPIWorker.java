/*
 * Sends form-encoded requests to endpoints under one base URL and wraps each reply in a
 * RequestResult. toDataString builds the key=value pairs joined by "&", which makeRequest uses as
 * the query string for GET and as the UTF-8 body for the other methods.
 */
package ru.quasaren.restapiworker;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RestAPIWorker {
    private final String API_URL;

    public enum HttpMethod {
        POST,
        PUT,
        DELETE,
        GET
    }

    public RestAPIWorker(String API_URL) {
        this.API_URL = API_URL.endsWith("/") ? API_URL.substring(0, API_URL.length() -1) : API_URL;
    }
    @SuppressWarnings("deprecation")
    public RequestResult makeRequest(String endpoint, @NotNull HttpMethod method, @NotNull Map<String, String> data) throws IOException {
        // GET sends the data as a URL-encoded query string; an empty map still adds "?".
        URL url = new URL(API_URL + endpoint + (method == HttpMethod.GET ? "?" + toDataString(data) : ""));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method.name());
        connection.setDoOutput(true);

        // The body stream is closed before getResponseCode, so the data is fully written before
        // the reply is awaited.
        if (method != HttpMethod.GET) {
            connection.setDoInput(true);
            try (OutputStream os = connection.getOutputStream()) {
                os.write(toDataString(data).getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
        }
        int code = connection.getResponseCode();

        // Only 200 counts as success, so 201 or 204 also yield a null result.
        if (code == HttpURLConnection.HTTP_OK) {
            return new RequestResult(code,
                    connection.getResponseMessage(),
                    new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } else {
            return  new RequestResult(code, connection.getResponseMessage(), null);
        }
    }

    @NotNull
    private String toDataString(Map<String, String> data) {
        StringBuilder builder = new StringBuilder();
        // The order follows the map's iteration order, for example {a: "x y"} gives "a=x+y&",
        // which is trimmed to "a=x+y".
        data.forEach((k,v) -> {
            builder.append(URLEncoder.encode(k, StandardCharsets.UTF_8));
            builder.append('=');
            builder.append(URLEncoder.encode(v, StandardCharsets.UTF_8));
            builder.append('&');
        });
        String result = builder.toString();
        // drop the trailing '&'
        return result.isEmpty() ? result : result.substring(0, result.length() - 1);
    }
}
