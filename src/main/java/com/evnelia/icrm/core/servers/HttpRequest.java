/*
 * Builds one request through chained calls: the URL at construction, then headers, method and
 * body. sendAndReadString sends it by opening a new connection, writing the body when there is
 * one, reading the whole reply as UTF-8 text and always disconnecting. The settings stay in
 * fields, so the same object can be sent again with the same settings.
 */
package com.evnelia.icrm.core.servers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Small HTTP client on HttpURLConnection. GET and DELETE get the query already in the URL; POST
 * and PUT send the data given to withData as a UTF-8 body. Error statuses do not throw: the
 * response carries the status and the error stream's text.
 */
public class HttpRequest {

    public enum Method {
        GET, POST, PUT, DELETE
    }

    private final String url;
    /**
     * Empty by default so the header loop runs without a null check.
     */
    private String[] headers = new String[0];
    /**
     * Stays GET unless prepare(Method) sets another method.
     */
    private Method method = Method.GET;
    private String data;

    public HttpRequest(String url) {
        this.url = url;
    }

    /**
     * Each header is a "Name: value" string, split on its first ':'.
     */
    public HttpRequest withHeaders(String[] headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Calling prepare() with no argument sets the method back to GET.
     */
    public HttpRequest prepare() {
        return prepare(Method.GET);
    }

    public HttpRequest prepare(Method method) {
        this.method = method;
        return this;
    }

    public HttpRequest withData(String data) {
        this.data = data;
        return this;
    }

    public HttpResponse sendAndReadString() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            for (String header : headers) {
                int colon = header.indexOf(':');
                // colon > 0 skips strings with no ':' or an empty name; "Accept: application/json"
                // gives the name Accept and the value application/json. Only the first colon
                // splits, so a value may contain colons.
                if (colon > 0) {
                    connection.setRequestProperty(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
                }
            }

            // A body is sent only for POST and PUT; data set on a GET or DELETE request is
            // ignored.
            if ((method == Method.POST || method == Method.PUT) && data != null) {
                byte[] body = data.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                // The body length is counted in bytes, not characters: é takes two bytes in UTF-8.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            int code = connection.getResponseCode();
            // getErrorStream can return null, for example when there is no error body; readText
            // turns that into an empty string.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(code, readText(in));
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path.
            connection.disconnect();
        }
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until end of stream, then decodes once, so a multi-byte
            // character split across two chunks stays whole.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
