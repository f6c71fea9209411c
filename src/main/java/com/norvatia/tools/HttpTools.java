/*
 * A small blocking HTTP client over HttpURLConnection. Every public get and post overload goes
 * through the one private request method. That method sends JSON headers, any caller headers and
 * an optional UTF-8 body, then returns the raw response bytes. The String overloads decode those
 * bytes as UTF-8, and postForBytes returns them unchanged for binary payloads such as images.
 */
package com.norvatia.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpTools {

    public static String get(String url) throws IOException {
        return get(url, null);
    }

    public static String get(String url, Map<String, String> headers) throws IOException {
        return new String(request("GET", url, null, headers), StandardCharsets.UTF_8);
    }

    public static String post(String url, String body) throws IOException {
        return post(url, body, null);
    }

    public static String post(String url, String body, Map<String, String> headers) throws IOException {
        return new String(request("POST", url, body, headers), StandardCharsets.UTF_8);
    }

    /**
     * POST that answers the raw bytes, such as an image
     */
    public static byte[] postForBytes(String url, String body) throws IOException {
        return request("POST", url, body, null);
    }

    private static byte[] request(String method, String url, String body, Map<String, String> headers) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setRequestMethod(method);
        http.setConnectTimeout(30000);
        http.setReadTimeout(30000);
        // The defaults are set first so that any entry in headers, applied afterwards, overrides
        // Content-Type or Accept under the same name.
        http.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        http.setRequestProperty("Accept", "application/json");
        if (headers != null) {
            headers.forEach(http::setRequestProperty);
        }
        // A null body, as passed by every get overload, skips the output stream, so no request
        // body is written.
        if (body != null) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status 400 or above the error stream is read instead, so a failed call returns the
        // server's error body rather than throwing; for example, a 404 yields the bytes of its
        // error page.
        InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        // getErrorStream can return null when the server sent no body, so the caller receives an
        // empty array.
        if (in == null) {
            return new byte[0];
        }
        try (in) {
            return in.readAllBytes();
        }
    }
}
